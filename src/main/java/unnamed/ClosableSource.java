/*
 * Declares a closeable source that supplies SourceResult values, plus a tree of nested interfaces
 * that add no methods of their own. Local and remote sources are both just subtypes of
 * ClosableSource. The Components interfaces group handle, stream, batch, callback, option and
 * setting types under one namespace. Some of them inherit from Closeable, Iterable or each other.
 */
package unnamed;

import java.io.Closeable;

public interface ClosableSource extends ValueSupplier<SourceResult>, Closeable {

    public interface LocalSource extends ClosableSource {
    }

    public interface RemoteSource extends ClosableSource {
    }

    public interface Components {

        public interface ResourceHandle extends Closeable {

            public interface HandleListener {
            }

            public interface HandleState {
            }
        }

        public interface Streams {

            public interface StreamHandle extends Closeable {
            }
        }

        public interface Batches {

            public interface BatchItem {
            }

            /**
             * A batch handle is iterated as BatchItem values and is closeable.
             */
            public interface BatchHandle extends Iterable<BatchItem>, Closeable {
            }
        }

        /**
         * Events adds nothing beyond Callbacks, so any Events value can be used where Callbacks is
         * expected.
         */
        public interface Events extends Callbacks {
        }

        public interface Callbacks {
        }

        public interface Options {
        }

        public interface Settings {
        }
    }

    public interface Marker {
    }
}
