package com.zenvaria.tv.recording

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.StalkerPortalSupport
import com.zenvaria.tv.network.IptvPlaybackConnections
import com.zenvaria.tv.network.IptvProviderRequestGuard
import com.zenvaria.tv.network.OkHttpProvider
import com.zenvaria.tv.ui.screens.player.safePlaybackHeaders
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.ConnectionPool
import okhttp3.OkHttpClient

/**
 * Foreground service that records live TV.
 *
 * One job per recording, keyed by id so a later loop pass never starts it
 * twice. Each job moves on to the recording's next channel candidate when
 * one fails.
 */
@AndroidEntryPoint
class LiveRecordingService : Hilt_LiveRecordingService() {

    @Inject
    lateinit var iptvRepository: IptvRepository

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val running = ConcurrentHashMap<String, Job>()
    private var loop: Job? = null

    // Created on first use.
    private val client: OkHttpClient by lazy { createClient() }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Promote on every start command, since the service may be started with
        // startForegroundService and must call startForeground promptly.
        startInForeground()
        when (intent?.action) {
            // Stopping is handled before the loop check so the loop sees the cancelled entry on
            // its next pass.
            ACTION_STOP -> intent?.getStringExtra(EXTRA_ID)?.let { stopRecording(it) }
        }
        // Only one loop runs; repeated start commands reuse it while it is active.
        if (loop?.isActive != true) loop = scope.launch { runLoop() }
        return START_STICKY
    }

    /**
     * Promote to foreground, with the data-sync type where the platform
     * supports one.
     */
    private fun startInForeground() {
        ensureChannel(this)
        val notification = buildNotification()
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE ->
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ->
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            else ->
                startForeground(NOTIFICATION_ID, notification)
        }
    }

    override fun onDestroy() {
        // Cancelling the scope ends the loop and every recording job together.
        scope.cancel()
        super.onDestroy()
    }

    /** Starts what is due, refreshes the notification and stops once idle. */
    private suspend fun runLoop() {
        while (true) {
            val now = System.currentTimeMillis()
            for (rec in LiveRecordingStore.snapshot(this)) {
                when (rec.dueAt(now)) {
                    // The running map keeps a recording from being launched twice when it stays
                    // due over several loop passes.
                    RecordingDue.Start -> if (running[rec.id]?.isActive != true) {
                        running[rec.id] = scope.launch { record(rec.id) }
                    }
                    // A missed recording is only settled when no job is still running for it, so
                    // an active capture past its window finishes on its own.
                    RecordingDue.Missed -> if (running[rec.id]?.isActive != true) {
                        // Missed its window: keep what was captured, otherwise mark it failed.
                        LiveRecordingStore.modify(this, rec.id) {
                            if (it.bytes > 0L) {
                                it.copy(status = "done")
                            } else {
                                it.copy(status = "failed", error = getString(R.string.recording_error_missed))
                            }
                        }
                    }
                    else -> {}
                }
            }

            // Drop finished jobs so the idle check below sees only recordings still capturing.
            running.entries.removeIf { !it.value.isActive }

            val pending = LiveRecordingStore.snapshot(this)
            // A scheduled recording starting within STAY_AHEAD_MS keeps the service alive rather
            // than relying on the scheduler.
            val waiting = pending.any {
                it.dueAt(now) == RecordingDue.Wait && it.recordFrom - now <= STAY_AHEAD_MS
            }
            updateNotification()

            // Reschedule before stopping so later recordings still get a wake-up after the service
            // is gone.
            if (running.isEmpty() && !waiting) {
                // Nothing running and nothing due soon: reschedule and stop.
                LiveRecordingScheduler.schedule(this)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopForeground(STOP_FOREGROUND_REMOVE)
                } else {
                    @Suppress("DEPRECATION")
                    stopForeground(true)
                }
                stopSelf()
                return
            }
            delay(LOOP_MS)
        }
    }

    private suspend fun record(id: String) {
        // The recording may have been removed since it was scheduled; then there is nothing to do.
        val rec = LiveRecordingStore.snapshot(this).firstOrNull { it.id == id } ?: return
        val recordUntil = rec.recordUntil
        var filePath: String? = rec.filePath
        var bytesSoFar = rec.bytes
        var lastError: String? = null
        // Channels that failed in the current round; cleared before each retry round.
        val failed = HashSet<String>()
        // Channels that can never be recorded (protected or unsupported).
        val unsupported = HashSet<String>()
        // Attempts continue until the end time, so a dropped stream resumes on the same or another
        // channel within the window.
        while (System.currentTimeMillis() < recordUntil) {
            val channel = rec.channels.firstOrNull { it.id !in failed && it.id !in unsupported }
            if (channel == null) {
                // Only when some channel is still recordable is the failed set cleared for another
                // round; if all are unsupported the loop ends.
                if (rec.channels.any { it.id !in unsupported }) {
                    // Every candidate failed this pass. Don't hammer — wait
                    // and then try them all again.
                    failed.clear()
                    delay(RETRY_ROUND_MS)
                    continue
                }
                break
            }
            // DRM channels are marked unsupported for good, so later rounds skip them instead of
            // retrying.
            if (channel.drmInfo != null) {
                unsupported.add(channel.id)
                lastError = getString(R.string.recording_error_protected)
                continue
            }
            // A recording is background load by nature, so never let it
            // take a slot the viewer is watching with. With no spare
            // slot it waits until one frees.
            val policy = runCatching { iptvRepository.streamPolicyFor(channel) }.getOrNull()
            val session = policy?.let {
                IptvPlaybackConnections.sessions.tryOpenSpare(it.account, it.effectiveLimit)
            }
            // No policy means no connection limit applies, so recording goes ahead on the shared
            // client; a policy with no spare slot means wait.
            if (policy != null && session == null) {
                LiveRecordingStore.modify(this, id) {
                    it.copy(status = "waiting", error = getString(R.string.recording_waiting_connection))
                }
                updateNotification()
                delay(WAIT_FOR_CONNECTION_MS)
                continue
            }
            LiveRecordingStore.modify(this, id) {
                it.copy(
                    status = "recording",
                    recordedChannelName = channel.name,
                    error = null,
                    startedAt = it.startedAt.takeIf { started -> started > 0L } ?: System.currentTimeMillis(),
                )
            }
            updateNotification()
            val outcome = try {
                val url = playableUrl(channel)
                val headers = safePlaybackHeaders(BASE_HEADERS + channel.requestHeaders)
                LiveStreamRecorder(session?.callFactory(client) ?: client, headers).record(
                    url,
                    recordUntil,
                    { extension ->
                        val existing = filePath
                        if (existing != null) {
                            File(existing)
                        } else {
                            val file = File(
                                LiveRecordingStore.directory(this),
                                recordingFileName(rec.title, rec.programmeStart, extension),
                            )
                            filePath = file.absolutePath
                            // Persist the path as soon as the file exists so the entry points at
                            // it even if the job is cancelled mid-stream.
                            LiveRecordingStore.modify(this, id) { it.copy(filePath = file.absolutePath) }
                            file
                        }
                    },
                    { written ->
                        val total = bytesSoFar + written
                        LiveRecordingStore.modify(this, id) { it.copy(bytes = total) }
                    },
                )
            } catch (e: Exception) {
                // Cancellation must propagate so a stopped or destroyed job ends instead of being
                // counted as a stream failure and moved to the next channel.
                if (e.isRecordingCancellation()) throw e
                RecordOutcome.StreamFailed(e.message ?: e.javaClass.simpleName, 0L)
            } finally {
                // Release the provider slot after each attempt, whether it completed, failed or
                // was cancelled, so the viewer and later retries can use it.
                session?.close()
            }
            // Accumulate across channel switches and retries so the stored byte count covers the
            // whole file; outcome.bytes is only what this attempt wrote.
            bytesSoFar += outcome.bytes
            LiveRecordingStore.modify(this, id) { it.copy(bytes = bytesSoFar) }
            when (outcome) {
                is RecordOutcome.Completed -> break
                is RecordOutcome.DiskFull -> {
                    lastError = getString(R.string.recording_error_disk_full)
                    break
                }
                is RecordOutcome.Unsupported -> {
                    unsupported.add(channel.id)
                    lastError = getString(R.string.recording_error_protected)
                }
                is RecordOutcome.StreamFailed -> {
                    failed.add(channel.id)
                    lastError = getString(R.string.recording_error_stream, outcome.reason)
                }
            }
        }
        LiveRecordingStore.modify(this, id) {
            when {
                // A cancelled entry is left untouched so the stop request's status is not
                // overwritten by the job winding down.
                it.status == "cancelled" -> it
                bytesSoFar > 0L -> it.copy(
                    status = "done",
                    error = lastError?.takeIf { error -> error == getString(R.string.recording_error_disk_full) },
                )
                else -> it.copy(
                    status = "failed",
                    error = lastError ?: getString(R.string.recording_error_missed),
                )
            }
        }
        updateNotification()
    }

    /**
     * The address to record from. Stalker channels that cannot be played
     * directly are resolved through the portal first.
     */
    private suspend fun playableUrl(channel: IptvChannel): String {
        val raw = channel.streamUrl.trim()
        if (!channel.id.startsWith("stalker:")) return raw
        if (StalkerPortalSupport.canPlayDirectLiveStream(channel, raw, false)) return raw
        // Portal resolution is tried first; a blank result falls through to the sanitized command
        // below.
        val resolved = iptvRepository.resolveStalkerStreamUrl(channel.id, raw)?.trim().orEmpty()
        if (resolved.isNotBlank()) return resolved
        // Fall back to the channel's own command when it is a routable address.
        val cmd = StalkerPortalSupport.sanitizePlaybackCommand(raw)
        if (StalkerPortalSupport.isRoutableStreamAddress(cmd)) return cmd
        // Throwing here is caught by the record attempt and counted as a stream failure for this
        // channel.
        error("Stalker portal returned no playable link")
    }

    /**
     * Client for recording streams: tracked by the playback connection
     * counter and guarded like the other IPTV clients.
     */
    private fun createClient(): OkHttpClient {
        val builder = OkHttpClient.Builder()
            .addInterceptor(IptvPlaybackConnections())
            .connectionPool(ConnectionPool(4, 2, TimeUnit.MINUTES))
            .retryOnConnectionFailure(true)
            .followRedirects(true)
            .followSslRedirects(true)
            .addInterceptor(IptvProviderRequestGuard.shared.preflightInterceptor(true))
            .addNetworkInterceptor(IptvProviderRequestGuard.shared.playbackInterceptor())
            .dns(OkHttpProvider.dns)
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
        return builder.build()
    }

    private fun buildNotification(): Notification {
        val all = LiveRecordingStore.snapshot(this)
        val active = all.filter { it.isActive }
        // The earliest scheduled recording is named when nothing is active.
        val next = all.filter { it.status == "scheduled" }.minByOrNull { it.recordFrom }
        val text = when {
            active.isNotEmpty() ->
                getString(R.string.recording_notification_recording,
                    active.joinToString(", ") { it.title })
            next != null ->
                getString(R.string.recording_notification_scheduled, next.title)
            else -> getString(R.string.recording_notification_idle)
        }
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_launcher_monochrome)
            .setContentTitle(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setCategory(NotificationCompat.CATEGORY_PROGRESS)
        // Tapping the notification opens the app when it has a launch intent; without one the
        // notification has no content action.
        packageManager.getLaunchIntentForPackage(packageName)?.let { launch ->
            builder.setContentIntent(
                PendingIntent.getActivity(
                    this, 0, launch,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
            )
        }
        // Only the first active recording gets a stop action; its hash is the request code so each
        // id gets its own PendingIntent.
        active.firstOrNull()?.let { rec ->
            builder.addAction(
                0, getString(R.string.recording_stop),
                PendingIntent.getService(
                    this, rec.id.hashCode(),
                    Intent(this, LiveRecordingService::class.java)
                        .setAction(ACTION_STOP).putExtra(EXTRA_ID, rec.id),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                )
            )
        }
        return builder.build()
    }

    private fun updateNotification() {
        // Posting may be refused, for example without notification permission; the recording
        // continues regardless.
        runCatching {
            NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, buildNotification())
        }
    }

    private fun stopRecording(id: String) {
        running.remove(id)?.cancel()
        LiveRecordingStore.modify(this, id) {
            // Stopping keeps partial captures as done; only recordings with no bytes become
            // cancelled.
            if (it.bytes > 0L) it.copy(status = "done") else it.copy(status = "cancelled")
        }
        updateNotification()
    }

    companion object {
        const val CHANNEL_ID = "live_recordings"
        private const val NOTIFICATION_ID = 24256
        private const val ACTION_STOP = "com.zenvaria.tv.recording.STOP"
        private const val EXTRA_ID = "id"

        private const val LOOP_MS = 10_000L
        /** How long to idle before retrying channels that all failed. */
        private const val RETRY_ROUND_MS = 30_000L
        /** How long to wait for a spare provider connection before trying again. */
        private const val WAIT_FOR_CONNECTION_MS = 20_000L
        /** Keep the service running when a recording starts within this window. */
        const val STAY_AHEAD_MS = 3L * 60 * 60 * 1000

        /** Headers sent with every recording request. */
        private val BASE_HEADERS: Map<String, String> = mapOf(
            "Accept" to "*/*",
            "Accept-Encoding" to "identity",
            "User-Agent" to OkHttpProvider.userAgentOr("VLC/3.0.20 LibVLC/3.0.20"),
        )

        fun startIntent(context: Context): Intent =
            Intent(context, LiveRecordingService::class.java)

        /** Starts the service in the foreground; false if the system refuses. */
        fun start(context: Context): Boolean = try {
            ContextCompat.startForegroundService(context, startIntent(context))
            true
        } catch (e: Exception) {
            false
        }

        /** Creates the notification channel used by recordings. */
        fun ensureChannel(context: Context) {
            val nm = NotificationManagerCompat.from(context)
            // Notification channels exist only from API 26; earlier versions use no channel.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
            val channel = NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.recording_channel_name),
                NotificationManager.IMPORTANCE_LOW,
            )
            nm.createNotificationChannel(channel)
        }

        fun stop(context: Context, id: String) {
            // Failures to deliver the stop intent are ignored, so the caller cannot tell whether
            // it arrived.
            runCatching {
                context.startService(
                    Intent(context, LiveRecordingService::class.java)
                        .setAction(ACTION_STOP).putExtra(EXTRA_ID, id)
                )
            }
        }
    }
}
