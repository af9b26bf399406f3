/*
 * Adapts several kinds of task target to Executor, with a kind byte choosing how execute hands a
 * task on. A task can be posted to a looper handler, wrapped and submitted to an executor service,
 * posted through a held handler, or run by the measurement runtime's scheduler.
 */
package unnamed;

import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class ExecutorDispatcher implements Executor {
    /**
     * Chooses the branch in execute and fixes the type that target must have.
     */
    public final byte kind;
    public final Object target;

    public ExecutorDispatcher(byte kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public ExecutorDispatcher(Looper looper) {
        this.kind = 0;
        // Kind 0 posts to a handler bound to the given looper.
        this.target = new LooperHandler(looper, (byte) 6);
    }

    public ExecutorDispatcher() {
        // Kind 5 has no case of its own and takes the default branch, which posts to the
        // main-looper handler.
        this.kind = 5;
        LooperHandler handler = new LooperHandler(Looper.getMainLooper(), (byte) 3, false);
        Looper.getMainLooper();
        this.target = handler;
    }

    @Override
    public void execute(Runnable command) {
        switch (this.kind) {
            case 0:
                ((LooperHandler) this.target).post(command);
                break;
            case 1:
                ((ExecutorService) this.target).execute(new WrappedRunnable(command, (byte) 0));
                break;
            case 2:
                ((HandlerHolder) this.target).handler.post(command);
                break;
            case 3:
                ((LooperHandler) this.target).post(command);
                break;
            case 4:
                RuntimeOwner owner = (RuntimeOwner) this.target;
                TaskScheduler scheduler = ((MeasurementRuntime) owner.runtime).scheduler;
                // The scheduler must be checked as ready before it receives the task.
                MeasurementRuntime.checkInitialized(scheduler);
                scheduler.runTask(command);
                break;
            default:
                ((LooperHandler) this.target).post(command);
        }

    }
}
