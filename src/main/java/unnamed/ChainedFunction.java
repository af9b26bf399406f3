/*
 * A single AsyncFunction whose behaviour is fixed by the kind byte given at construction. The
 * target is cast to the type that kind expects, so a mismatched pair throws ClassCastException on
 * the first apply. Kind 0 checks a result code and may trigger error handling. Kind 1 runs a
 * request on the dispatcher's executor. Any other kind wraps a future supplied by a holder.
 */
package unnamed;

import com.google.android.gms.internal.measurement.zzmk;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public final class ChainedFunction implements AsyncFunction {

    public final byte kind;
    public final Object target;

    public ChainedFunction(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final ListenableFuture apply(Object obj) {
        byte b = kind;
        Object outer = target;

        switch (b) {
            case 0 -> {
                ServiceErrorHandler handler = (ServiceErrorHandler) outer;
                int resultCode = ((zzmk) obj).i;
                // Only these result codes are handled, and only once.
                if ((resultCode == 29501
                        || resultCode == 29537
                        || resultCode == 29538
                        || resultCode == 29539
                        || resultCode == 29540
                        || resultCode == 29541
                        || resultCode == 29542
                        || resultCode == 29543
                        || resultCode == 29544)
                        && !handler.state.isHandled()) {
                    handler.handleError();
                }
                // The same completed future is returned whether or not the handler ran, so callers
                // cannot tell the two cases apart from the result.
                return ListenableFuture3.completed;
            }
            case 1 -> {
                RequestDispatcher dispatcher = (RequestDispatcher) outer;
                TaskRequest request = (TaskRequest) obj;
                // The task is returned right after it is submitted, so chained work waits on the
                // callable's completion rather than on the submission.
                RequestCallable callable = new RequestCallable(dispatcher, request);
                Executor executor = dispatcher.executors.executor();
                ListenableTask task = new ListenableTask(callable);
                executor.execute(task);
                return task;
            }
            default -> {
                FutureHolder holder = (FutureHolder) outer;
                // The provider is queried on every apply, so each call may wrap a different
                // future.
                return ParcelWriter.wrap((ListenableFuture) holder.futureProvider.get());
            }
        }
    }
}
