/*
 * Function that ignores its input and builds a new StreamHandle over a StreamProvider made from
 * the stored source and options. On each call it marks the shared creation state as created.
 */
package unnamed;

import j$.util.function.Function$_CC;

import java.util.function.Function;

public final class StreamFactory implements Function {
    public final StreamOptions options;
    public final SourceConfig source;
    public final CreationState state;

    public StreamFactory(SourceConfig sourceConfig, StreamOptions streamOptions, CreationState creationState) {
        this.source = sourceConfig;
        this.options = streamOptions;
        this.state = creationState;
    }

    @Override
    public final Function andThen(Function function) {
        // andThen and compose use the desugaring library's default implementations.
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object obj) {
        StreamProvider provider = new StreamProvider(this.source, this.options);
        StreamHandle handle = new StreamHandle(provider);
        // The flag is set only after both objects are built, so a failed construction leaves it
        // unset.
        this.state.created = true;
        return handle;
    }

    @Override
    public final Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
