/*
 * Runs when the scheduler's wake fires and checks whether any recording should start now. If one
 * should, it tries to start the recording service and falls back to a tap-to-start notification
 * when that start is refused. Otherwise it re-arms the next wake.
 */
package com.zenvaria.tv.recording

import android.content.Context
import androidx.work.ListenableWorker.Result
import androidx.work.Worker
import androidx.work.WorkerParameters
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject

class LiveRecordingWakeWorker @AssistedInject constructor(
    @Assisted context: Context,
    @Assisted params: WorkerParameters
) : Worker(context, params) {

    override fun doWork(): Result {
        val now = System.currentTimeMillis()
        // Unlike kick, Missed entries do not count here; a waiting entry starting within 3 hours
        // does.
        val due = LiveRecordingStore.snapshot(applicationContext).any { recording ->
            when (recording.dueAt(now)) {
                RecordingDue.Start -> true
                RecordingDue.Wait -> recording.recordFrom - now <= 3 * 60 * 60 * 1000L
                RecordingDue.Missed, RecordingDue.Done -> false
            }
        }
        // 后台被拦住时退化为通知，引导用户手点一次让系统放行 FGS
        if (due && !LiveRecordingService.start(applicationContext)) {
            LiveRecordingScheduler.notifyStartBlocked(applicationContext)
        }
        if (!due) LiveRecordingScheduler.schedule(applicationContext)
        // Returns success on every path, so WorkManager never retries this run.
        return Result.success()
    }
}
