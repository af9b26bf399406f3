/*
 * Adapts a ScheduledFuture to the QuerySource interface, so disposing the handle cancels the
 * scheduled task.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class ScheduledFutureHandle implements QuerySource {
    public final ScheduledFuture future;

    public ScheduledFutureHandle(ScheduledFuture scheduledFuture) {
        this.future = scheduledFuture;
    }

    @Override // unnamed.QuerySource
    public final void dispose() {
        // Passing false means a run already in progress is not interrupted; cancel stops only runs
        // that have not yet started.
        this.future.cancel(false);
    }

    @Override
    public final String toString() {
        return "DisposableFutureHandle[" + this.future + "]";
    }
}
