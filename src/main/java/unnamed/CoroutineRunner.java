/*
 * Coroutine that builds its body continuation in the constructor and starts it from onStart by
 * dispatching it with the unit value.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.DispatchException;

public final class CoroutineRunner extends CoroutineBase {
    public final StartContinuation coroutine;

    public CoroutineRunner(CoroutineContext context, Function2 block) {
        super(context, false);
        // This runner is passed as both the receiver and the completion of the block.
        this.coroutine = CoroutineIntrinsics.createUnintercepted(this, this, block);
    }

    @Override
    public final void onStart() {
        try {
            StartContinuation continuation = this.coroutine;
            try {
                DispatchedResume.resumeCancellable(CoroutineIntrinsics.intercepted(continuation), UnitValue.INSTANCE);
            } catch (Throwable error) {
                // A DispatchException is unwrapped to its i field, so the recorded failure holds
                // the underlying cause.
                Throwable cause = error instanceof DispatchException ? ((DispatchException) error).i : error;
                // The coroutine is completed as a Failure before the cause is rethrown out of
                // onStart.
                resumeWith(new Failure(cause));
                throw cause;
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
