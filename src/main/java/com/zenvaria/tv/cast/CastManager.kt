/*
 * Keeps one app-wide casting state for two kinds of device. The Cast side becomes available only
 * when the shared CastContext task succeeds; its listener then tracks sessions and loads the media
 * stored by setMedia when a session starts. The DLNA side holds one controller at a time:
 * connectDlna loads on it in an IO coroutine, and a polling job then watches it until the tracker
 * ends it. Both sides feed isCasting and deviceName, which clear only when neither a Cast session
 * nor a renderer is left.
 */
package com.zenvaria.tv.cast

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.mediarouter.media.MediaRouteSelector
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.MediaSeekOptions
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.zenvaria.tv.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.Executors
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Sends playback to a Google Cast device or a DLNA renderer and tracks the session.
 *
 * A Google Cast session is started by the Cast framework once the device chooser selects a
 * route; the media set with [setMedia] is then loaded on it. A DLNA renderer is driven directly
 * through [DlnaController] and watched by [DlnaSessionTracker] polls.
 */
@Singleton
class CastManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {
    /**
     * SupervisorJob keeps one failed DLNA call from cancelling the polling job or other calls. The
     * scope lives as long as this singleton.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Stays null until the CastContext task succeeds, and stays null for good if that task fails.
     */
    private var castContext: CastContext? = null
    @Volatile
    private var castSession: CastSession? = null
    @Volatile
    private var dlna: DlnaController? = null
    private var dlnaPolling: Job? = null
    /**
     * Set by play and pause. The polling loop reads it so that a play retry does not undo a pause
     * the user made.
     */
    @Volatile
    private var userPaused = false

    /**
     * These are plain fields set by setMedia. connectDlna copies them into locals before
     * launching, so a later setMedia does not change a load that is already under way.
     */
    private var mediaUrl: String? = null
    private var mediaTitle = ""
    private var mediaMimeType: String? = null
    private var mediaPositionMs = 0L

    private val _isCasting = MutableStateFlow(false)
    /** True while a Cast session or a DLNA renderer is playing our media. */
    val isCasting: StateFlow<Boolean> = _isCasting.asStateFlow()

    private val _deviceName = MutableStateFlow<String?>(null)
    /** Name of the device being cast to, or null. */
    val deviceName: StateFlow<String?> = _deviceName.asStateFlow()

    private val _errorMessage = MutableStateFlow<Int?>(null)
    /** String resource of the last casting error, or null. */
    val errorMessage: StateFlow<Int?> = _errorMessage.asStateFlow()

    private val sessionListener = object : SessionManagerListener<CastSession> {
        // A started session gets the media loaded. A resumed session is only adopted, with no
        // load.
        override fun onSessionStarted(session: CastSession, sessionId: String) {
            onCastConnected(session)
            loadOnCast(session)
        }

        override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) =
            onCastConnected(session)

        // Every end or failure, including suspension, goes through onCastDisconnected.
        override fun onSessionEnded(session: CastSession, error: Int) = onCastDisconnected()

        override fun onSessionSuspended(session: CastSession, reason: Int) = onCastDisconnected()

        override fun onSessionStartFailed(session: CastSession, error: Int) = onCastDisconnected()

        override fun onSessionResumeFailed(session: CastSession, error: Int) = onCastDisconnected()

        override fun onSessionStarting(session: CastSession) = Unit

        override fun onSessionEnding(session: CastSession) = Unit

        override fun onSessionResuming(session: CastSession, sessionId: String) = Unit
    }

    init {
        // The Cast framework needs Google Play services; without them the task fails and only
        // DLNA stays available.
        runCatching {
            CastContext.getSharedInstance(context, Executors.newSingleThreadExecutor())
                .addOnSuccessListener { cast ->
                    castContext = cast
                    cast.sessionManager.addSessionManagerListener(sessionListener, CastSession::class.java)
                    // A session that is already running when the context arrives is adopted
                    // without loading media on it.
                    cast.sessionManager.currentCastSession?.let(::onCastConnected)
                }
                .addOnFailureListener { e -> Log.w(TAG, "Google Cast unavailable", e) }
        }.onFailure { Log.w(TAG, "Google Cast unavailable", it) }
    }

    /** Route selector for Google Cast devices, or null while the Cast framework is unavailable. */
    fun routeSelector(): MediaRouteSelector? = runCatching { castContext?.mergedSelector }.getOrNull()

    /** The media that a chosen device plays, starting at [positionMs]. */
    fun setMedia(url: String, title: String, mimeType: String?, positionMs: Long) {
        mediaUrl = url
        mediaTitle = title
        mediaMimeType = mimeType
        mediaPositionMs = positionMs
    }

    /** False when there is no media or it is served from this device, where no TV can reach it. */
    fun canCast(): Boolean {
        val host = mediaUrl?.let { Uri.parse(it).host } ?: return false
        return host != "localhost" && !host.startsWith("127.") && host != "::1" && host != "[::1]"
    }

    fun reportLocalSource() {
        _errorMessage.value = R.string.cast_error_local_source
    }

    fun clearError() {
        _errorMessage.value = null
    }

    /** Casts the current media to [device], ending any earlier DLNA session. */
    fun connectDlna(device: DlnaDevice) {
        // The earlier renderer is ended first, so its polling stops before the new controller
        // takes over.
        disconnectDlna()
        val c = DlnaController(device)
        dlna = c
        userPaused = false
        _deviceName.value = device.friendlyName
        _isCasting.value = true
        val url = mediaUrl ?: return
        val title = mediaTitle
        val mimeType = mediaMimeType
        val positionMs = mediaPositionMs
        scope.launch {
            // Only UriRejected ends the session at once. Any other outcome, including
            // PlayRejected, goes on to seek and poll, and the tracker is told whether play was
            // refused.
            when (val outcome = c.load(url, title, mimeType)) {
                DlnaLoadOutcome.UriRejected -> endDlna(c, R.string.cast_error_format_refused)
                else -> {
                    if (positionMs > 0L) c.seek(positionMs)
                    startDlnaPolling(c, outcome == DlnaLoadOutcome.PlayRejected)
                }
            }
        }
    }

    fun disconnectDlna() {
        val ctrl = dlna ?: return
        // State is cleared at once, before the launched closure runs with the controller on IO.
        endDlna(ctrl, null)
        scope.launch(block = CastManagerDisconnectDlnaClosure(ctrl))
    }

    /** Ends casting to whichever device is in use. */
    fun stopCasting() {
        disconnectDlna()
        // Passing true asks the Cast framework to stop playback on the receiver as the session
        // ends. Errors thrown by the call are swallowed.
        runCatching { castContext?.sessionManager?.endCurrentSession(true) }
    }

    fun play() {
        userPaused = false
        // Both sides get the command: DLNA through an IO coroutine, and Cast directly when a
        // session and its media client exist.
        dlna?.let { c -> scope.launch(block = CastManagerPlayClosure1x1(c)) }
        castSession?.remoteMediaClient?.play()
    }

    fun pause() {
        userPaused = true
        dlna?.let { c -> scope.launch(block = CastManagerPauseClosure1x1(c)) }
        castSession?.remoteMediaClient?.pause()
    }

    fun seekTo(positionMs: Long) {
        dlna?.let { c -> scope.launch(block = CastManagerSeekToClosure1x1(c, positionMs)) }
        castSession?.remoteMediaClient?.seek(MediaSeekOptions.Builder().setPosition(positionMs).build())
    }

    private fun startDlnaPolling(c: DlnaController, playRejected: Boolean) {
        // If another connect replaced c while it was loading, no polling starts for c.
        if (dlna !== c) return
        dlnaPolling?.cancel()
        dlnaPolling = scope.launch {
            val tracker = DlnaSessionTracker(nowMs = CastManagerStartDlnaPollingTrackerClosure)
            tracker.start(playRejected)
            // The loop stops when it is cancelled or when c is no longer the current controller.
            // Each round waits POLL_INTERVAL_MS first, so the first poll comes one second after
            // start.
            while (isActive && dlna === c) {
                delay(POLL_INTERVAL_MS)
                val positionMs = c.positionMs()
                val state = c.transportState()
                // A null position is passed on as a failed read. A null result from onPoll keeps
                // the loop going, NO_PLAYBACK ends the session with an error message, and any
                // other reason ends it quietly.
                when (tracker.onPoll(positionMs != null, state)) {
                    null -> Unit
                    DlnaSessionTracker.EndReason.NO_PLAYBACK -> return@launch endDlna(c, R.string.cast_error_no_playback)
                    else -> return@launch endDlna(c, null)
                }
                // The tracker decides on a play retry from the transport state and the user's
                // pause, and records the retry before play is sent.
                if (tracker.shouldRetryPlay(state, userPaused)) {
                    tracker.notePlayRetry()
                    c.play()
                }
            }
        }
    }

    /** Forgets [c] if it is still the current renderer, reporting [error] when given. */
    private fun endDlna(c: DlnaController, error: Int?) {
        // Identity check: a late call for an old controller must not end the one now in use.
        if (dlna !== c) return
        dlna = null
        if (error != null) _errorMessage.value = error
        // While a Cast session is still live, the shared flows keep showing casting.
        if (castSession == null) {
            _isCasting.value = false
            _deviceName.value = null
        }
        // The job is detached before it is cancelled, because endDlna can be called from inside
        // that same job, which then returns right away.
        val polling = dlnaPolling
        dlnaPolling = null
        polling?.cancel()
    }

    private fun onCastConnected(session: CastSession) {
        castSession = session
        _deviceName.value = session.castDevice?.friendlyName
        _isCasting.value = true
    }

    private fun onCastDisconnected() {
        castSession = null
        // While a renderer is still in use, the DLNA side keeps the flows on.
        if (dlna == null) {
            _isCasting.value = false
            _deviceName.value = null
        }
    }

    private fun loadOnCast(session: CastSession) {
        val url = mediaUrl ?: return
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE).apply {
            putString(MediaMetadata.KEY_TITLE, mediaTitle)
        }
        val info = MediaInfo.Builder(url)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType(mediaMimeType ?: "video/*")
            .setMetadata(metadata)
            .build()
        session.remoteMediaClient?.load(
            MediaLoadRequestData.Builder()
                .setMediaInfo(info)
                .setAutoplay(true)
                .setCurrentTime(mediaPositionMs)
                .build()
        )
    }

    private companion object {
        const val TAG = "CastManager"
        const val POLL_INTERVAL_MS = 1_000L
    }
}
