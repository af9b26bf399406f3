/*
 * Keeps scheduled live recordings moving. Changes to the store go through add or cancel. kick then
 * decides whether the recording service should run now, and schedule arms a single WorkManager
 * wake before the earliest waiting recording. Every decision reads a LiveRecordingStore snapshot
 * against the current wall clock, so each call works from the latest saved list. The wake worker
 * calls back into schedule and, when the service cannot start from the background, into
 * notifyStartBlocked.
 */
package com.zenvaria.tv.recording

import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.zenvaria.tv.R
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlin.math.max

object LiveRecordingScheduler {

    /**
     * There is one unique work name, so enqueueing with REPLACE leaves at most one pending wake.
     */
    private const val WORK_NAME = "live-recording-wake"
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300,000.
     */
    private const val EARLY_MS = 5 * 60 * 1000L
    /**
     * The id is fixed, so each blocked-start notice replaces the previous one instead of stacking.
     */
    private const val NOTIFICATION_ID = 0x5EC1

    fun newId(): String = UUID.randomUUID().toString()

    // 插入一条定时录制，再看是否立刻开录并重排唤醒
    fun add(context: Context, recording: LiveRecording) {
        // The upsert must come first, because kick reads the store and would otherwise miss the
        // new entry.
        LiveRecordingStore.upsert(context, recording)
        kick(context)
    }

    // 用户取消：进行中的交给服务停下，未开始的直接标记
    fun cancel(context: Context, id: String) {
        // An unknown id returns without touching the store or the wake.
        val recording = LiveRecordingStore.snapshot(context).firstOrNull { it.id == id } ?: return
        if (recording.isActive) {
            LiveRecordingService.stop(context, id)
        } else {
            LiveRecordingStore.modify(context, id) { it.copy(status = "cancelled") }
        }
        // Rescheduling afterwards recomputes the wake from the updated list.
        schedule(context)
    }

    // 看一眼当下该不该立刻拉起录制服务，再重排下一次
    fun kick(context: Context) {
        val now = System.currentTimeMillis()
        // Start and Missed entries count as due. A waiting entry also counts if it starts within 3
        // hours (10,800,000 ms): a recordFrom two hours ahead is due now, one four hours ahead is
        // not.
        val due = LiveRecordingStore.snapshot(context).any { recording ->
            when (recording.dueAt(now)) {
                RecordingDue.Start, RecordingDue.Missed -> true
                RecordingDue.Wait -> recording.recordFrom - now <= 3 * 60 * 60 * 1000L
                RecordingDue.Done -> false
            }
        }
        if (due) LiveRecordingService.start(context)
        // schedule runs whether or not the service was started.
        schedule(context)
    }

    // 后台无法直接开启 FGS 时，提供一个明确的通知让用户交互后再录制
    internal fun notifyStartBlocked(context: Context) {
        // The earliest non-final recording supplies the title; with none, nothing is posted.
        val pending = LiveRecordingStore.snapshot(context)
            .filter { !it.isFinal }
            .minByOrNull { it.recordFrom } ?: return
        LiveRecordingService.ensureChannel(context)
        val intent = LiveRecordingService.startIntent(context)
        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls, and
        // FLAG_IMMUTABLE keeps its intent fixed.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // From Android O, a foreground service must be launched through getForegroundService.
        val pi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getForegroundService(context, 1, intent, flags)
        } else {
            PendingIntent.getService(context, 1, intent, flags)
        }
        val builder = NotificationCompat.Builder(context, "live_recordings")
            .setSmallIcon(R.drawable.ic_launcher_monochrome)
            .setContentTitle(context.getString(R.string.recording_notification_tap_to_start, pending.title))
            .setContentText(context.getString(R.string.recording_notification_tap_hint))
            .setContentIntent(pi)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        // Any exception while posting is swallowed, so the caller carries on.
        runCatching { NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build()) }
    }

    // 在最早一条等待中的录制开始前 5 分钟唤醒；没有等待中的录制就取消唤醒
    fun schedule(context: Context) {
        val now = System.currentTimeMillis()
        // Only Wait entries are considered, and the one with the earliest recordFrom wins.
        val next = LiveRecordingStore.snapshot(context)
            .filter { it.dueAt(now) == RecordingDue.Wait }
            .minByOrNull { it.recordFrom }
        val workManager = WorkManager.getInstance(context.applicationContext)
        if (next == null) {
            workManager.cancelUniqueWork(WORK_NAME)
            return
        }
        val wakeAt = next.recordFrom - EARLY_MS
        // A recordFrom two hours ahead gives a delay of 1 h 55 min. One 3 minutes ahead gives a
        // negative value, clamped to 0, so the worker runs at once.
        val delay = max(wakeAt - now, 0L)
        workManager.enqueueUniqueWork(
            WORK_NAME,
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequestBuilder<LiveRecordingWakeWorker>()
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .build()
        )
    }
}
