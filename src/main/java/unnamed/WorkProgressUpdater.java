/*
 * Pairs a WorkDatabase with a WorkTaskExecutor in the ProgressUpdater role; its log tag is built
 * once, at class load, by WorkLogger.tagWithPrefix.
 */
package unnamed;

import androidx.work.impl.WorkDatabase;

public final class WorkProgressUpdater implements ProgressUpdater {
    public static final String TAG = WorkLogger.tagWithPrefix("WorkProgressUpdater");
    public final WorkDatabase workDatabase;
    public final WorkTaskExecutor taskExecutor;

    public WorkProgressUpdater(WorkDatabase workDatabase, WorkTaskExecutor taskExecutor) {
        this.workDatabase = workDatabase;
        this.taskExecutor = taskExecutor;
    }
}
