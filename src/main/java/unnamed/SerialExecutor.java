/*
 * Runs submitted tasks on a backing ExecutorService one at a time. Each task is wrapped and queued
 * in pending, and the next one starts only when active is null. The shared lock guards both
 * pending and active.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.concurrent.ExecutorService;

public final class SerialExecutor implements TaskQueue {
    public final ExecutorService executor;
    public final ArrayDeque pending = new ArrayDeque();
    public final Object lock = new Object();
    public Runnable active;

    public SerialExecutor(ExecutorService executorService) {
        this.executor = executorService;
    }

    public final boolean hasPending() {
        boolean notEmpty;
        synchronized (this.lock) {
            notEmpty = !this.pending.isEmpty();
        }
        return notEmpty;
    }

    /**
     * Not synchronized itself; execute calls it while holding lock. An empty queue leaves active
     * null, so the next execute starts its task at once.
     */
    public final void runNext() {
        Runnable runnable = (Runnable) this.pending.poll();
        this.active = runnable;
        if (runnable != null) {
            this.executor.execute(runnable);
        }
    }

    @Override
    public final void execute(Runnable runnable) {
        synchronized (this.lock) {
            this.pending.add(new ScheduledTask2(this, runnable, (byte) 16));
            if (this.active == null) {
                runNext();
            }
        }
    }
}
