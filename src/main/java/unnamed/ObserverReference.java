/*
 * Acts as a one-argument callback with two behaviours picked by a case byte. Case 0 passes the
 * argument, as a Throwable, to the receiver's onError. Any other value runs the argument as a
 * zero-argument function under the holder's SnapshotStateObserver. Both paths return c08.a.
 */
package unnamed;

import androidx.compose.runtime.snapshots.SnapshotStateObserver;

import kotlin.jvm.functions.Function1;

public final class ObserverReference extends FunctionReferenceAdapter implements Function1
{
    public final byte caseId;

    @Override
    public final Object invoke(final Object o) {
        final byte caseId = this.caseId;
        final c08 instance = c08.a;
        switch (caseId) {
            default:
                final ObserverHolder observerHolder = (ObserverHolder)this.receiver;
                final h16 booleanRef = new h16();
                final SnapshotStateObserver observer = observerHolder.observer;
                // Reads made by the function are tracked with onValueChanged as the change
                // callback. booleanRef is handed to the wrapper, and its flag is checked only
                // after observeReads returns.
                observer.observeReads((ZeroArgFunction)o, observerHolder.onValueChanged, new PackageFragmentFactory(booleanRef, (ZeroArgFunction)o, (byte)17));
                // When the flag is set, teardown runs in this order: the scope is cleared, the
                // handle is disposed unless already disposed, and then the observer is cleared and
                // stopped.
                if (booleanRef.i) {
                    observer.clear(observerHolder.scope);
                    final CompositionHandle handle = observerHolder.handle;
                    if (!handle.isDisposed()) {
                        handle.dispose();
                    }
                    observer.clear();
                    observer.stop();
                    break;
                }
                break;
            case 0:
                ((ErrorSink)this.receiver).onError((Throwable)o);
                break;
        }
        return instance;
    }

    public ObserverReference(final int n, final Object o, final Class clazz, final String s, final String s2, final int n2, final byte b) {
        super(n, o, clazz, s, s2, n2);
        this.caseId = b;
    }
}
