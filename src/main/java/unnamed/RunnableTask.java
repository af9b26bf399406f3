/*
 * Task that runs a wrapped Runnable and describes itself with that Runnable's class and address
 * plus the timestamp and blocking mode kept by ScheduledTaskBase.
 */
package unnamed;

public final class RunnableTask extends ScheduledTaskBase {
    /**
     * Underlying task to be completed.
     */
    public final Runnable block;

    /**
     * limitValue and shouldConsumeToken go straight to ScheduledTaskBase. block must be non-null,
     * since run and toString dereference it.
     */
    public RunnableTask(Runnable block, long limitValue, boolean shouldConsumeToken) {
        super(limitValue, shouldConsumeToken);
        this.block = block;
    }

    @Override
    public final void run() {
        this.block.run();
    }

    /**
     * String representation of the task.
     */
    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("Task[");
        Runnable block = this.block;
        return StringBuilderSupport.appendToString(builder.append(block.getClass().getSimpleName()).append('@')
                .append(DebugStrings.hexAddress(block)).append(", ").append(this.timestamp).append(", "),
                this.blocking ? "Blocking" : "Non-blocking", ']');
    }
}
