/*
 * Future built over a set of input futures that keeps one piece of combined work in its task
 * field. When the base class reports completion, it submits that work to the work's own executor,
 * and interruption and cleanup act on the same field.
 */
package unnamed;

import java.util.concurrent.RejectedExecutionException;

public final class CombiningFuture extends ListFieldBase {
    public CombinedWork task;

    public CombiningFuture(com.google.common.collect.h inputs, boolean allMustSucceed, boolean collectsValues) {
        super(inputs, allMustSucceed, collectsValues);
    }

    @Override
    public final void interruptTask() {
        InterruptibleWork work = this.task;
        if (work != null) {
            work.interrupt();
        }
    }

    @Override
    public final void handleAllCompleted() {
        CombinedWork work = this.task;
        if (work != null) {
            try {
                work.executor.execute(work);
            } catch (RejectedExecutionException e) {
                // If the executor rejects the work, the owning future fails with the rejection
                // exception.
                work.owner.setException(e);
            }
        }
    }

    @Override
    public final void releaseResources(int reason) {
        if (reason == 0) {
            throw null;
        }
        // Reason 1 also drops the task reference, and the futures list is cleared for every
        // nonzero reason.
        if (reason == 1) {
            this.task = null;
        }
        this.futures = null;
    }
}
