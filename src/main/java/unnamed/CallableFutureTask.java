/*
 * Adapts a Callable into a RunnableFuture: the constructor wraps the callable in a task built with
 * a reference to this future, run executes that task, and afterDone interrupts the task if the
 * future was interrupted, then drops it. The volatile task field is the only state these paths
 * share.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;

public final class CallableFutureTask extends TrustedFutureBase implements RunnableFuture {
    public volatile RunnableTask task;

    public CallableFutureTask(Callable callable) {
        this.task = new CallableRunnableTask(this, callable);
    }

    public CallableFutureTask() {
    }

    @Override
    public final void afterDone() {
        super.afterDone();
        if (wasInterrupted()) {
            RunnableTask current = this.task;
            if (current != null) {
                current.interruptTask();
            }
        }
        // Clearing the task releases the callable once the future is done, and a later run then
        // finds null and does nothing.
        this.task = null;
    }

    @Override
    public final String pendingToString() {
        // Reads the volatile field once, so the null check and the string use the same task.
        RunnableTask current = this.task;
        if (current == null) {
            return super.pendingToString();
        }
        return "task=[" + current + "]";
    }

    @Override
    public final void run() {
        RunnableTask current = this.task;
        if (current != null) {
            current.run();
        }
        this.task = null;
    }
}
