package com.zenvaria.tv.music

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Music playback. Drives a [MediaController] connected to
 * [MusicPlaybackService] and exposes the queue and playback status as
 * [state] (a [MusicPlaybackState]).
 *
 * Also publishes the current song to [MusicNowPlaying] and registers its
 * play/pause and stop callbacks there.
 */
@Singleton
class MusicPlayer @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val repository: MusicRepository,
) {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    internal val _state = MutableStateFlow(MusicPlaybackState())
    val state: StateFlow<MusicPlaybackState> = _state.asStateFlow()

    // Created on first use by controller().
    private var controller: MediaController? = null

    // Tracks by media id, to map the controller's items back to tracks.
    internal val tracks = mutableMapOf<String, MusicTrack>()

    // Radio started by a single-track play.
    private var radioJob: Job? = null

    // Pending sleep timer.
    private var sleepJob: Job? = null

    // Key (index#mediaId) of the queue entry whose play was last reported.
    private var reportedFor: String? = null

    // Key (index/mediaId) of the entry currently buffering without playing, or null.
    private var loadingSong: String? = null
    private var loadingWatch: Job? = null

    private var ticker: Job? = null

    internal suspend fun controller(): MediaController {
        // Returns the cached controller; the build below only happens while none has been stored
        // yet.
        controller?.let { return it }
        val token = SessionToken(
            context, ComponentName(context, MusicPlaybackService::class.java)
        )
        val future = MediaController.Builder(context, token).buildAsync()
        val built = suspendCancellableCoroutine<MediaController> { cont ->
            future.addListener({
                runCatching { future.get() }
                    .onSuccess { cont.resume(it) }
                    .onFailure { cont.resumeWithException(it) }
            }, ContextCompat.getMainExecutor(context))
            // If the waiting coroutine is cancelled, the pending future is handed to this closure
            // instead of resuming.
            cont.invokeOnCancellation(MusicPlayerControllerBuiltClosure1x2(future))
        }
        // Another call may have stored a controller while this one was being built; that one is
        // kept and this one is released.
        controller?.let { built.release(); return it }
        // The listener is attached before the first sync, so no event after this point is missed.
        built.addListener(listener)
        controller = built
        // Publishes the controller's existing state at once, since it may already hold a queue
        // from the service.
        sync(built)
        return built
    }

    // region queue commands

    /**
     * Replaces the queue and starts playing at [startIndex] (clamped to the
     * queue). With [shuffle], shuffle mode is enabled and playback starts at
     * a random track. A failure ends up as the state's problem.
     */
    fun playQueue(queue: List<MusicTrack>, startIndex: Int = 0, shuffle: Boolean = false) {
        if (queue.isEmpty()) return
        scope.launch {
            try {
                val c = controller()
                // Tracks are registered before the items are set, so sync can resolve every new
                // media id.
                queue.forEach { tracks[it.id] = it }
                // Shuffle mode is set before the items are.
                c.shuffleModeEnabled = shuffle
                // coerceIn keeps an out-of-range startIndex inside the queue; the empty case
                // already returned above.
                val start = if (shuffle) queue.indices.random() else startIndex.coerceIn(queue.indices)
                c.setMediaItems(queue.map { it.toMediaItem() }, start, 0L)
                c.prepare()
                c.play()
            } catch (t: Throwable) {
                // Any failure, including the controller build, surfaces as an OTHER problem in the
                // state rather than being thrown.
                _state.update {
                    it.copy(problem = MusicPlaybackProblem(
                        MusicPlaybackProblem.Kind.OTHER, detail = t.message
                    ))
                }
            }
        }
        // Runs synchronously, before the launched block, so an earlier radio is cancelled on every
        // playQueue call.
        radioJob?.cancel()
        // A single track without shuffle starts a radio seeded from it.
        if (queue.size == 1 && !shuffle) startRadio(queue.single())
    }

    /** Add to the end of the CURRENT queue (starts a fresh one if empty). */
    fun addToQueue(track: MusicTrack) {
        // An empty controller queue goes through playQueue, so a single added track also starts a
        // radio.
        withController { c ->
            if (c.mediaItemCount == 0) playQueue(listOf(track))
            else {
                tracks[track.id] = track
                c.addMediaItem(track.toMediaItem())
            }
        }
    }

    /** "Play next": right after the current song. */
    fun playNext(track: MusicTrack) {
        withController { c ->
            if (c.mediaItemCount == 0) playQueue(listOf(track))
            else {
                tracks[track.id] = track
                // Inserted at the current index plus one; on an empty queue playQueue is used
                // instead.
                c.addMediaItem(c.currentMediaItemIndex + 1, track.toMediaItem())
            }
        }
    }

    fun removeFromQueue(index: Int) {
        withController { c ->
            if (index !in 0 until c.mediaItemCount || index == c.currentMediaItemIndex) return@withController
            c.removeMediaItem(index)
        }
    }

    /** Moves an entry; ignored when an index is out of range or both are equal. */
    fun moveInQueue(from: Int, to: Int) {
        withController { c ->
            if (from !in 0 until c.mediaItemCount || to !in 0 until c.mediaItemCount || from == to) {
                return@withController
            }
            c.moveMediaItem(from, to)
        }
    }

    fun skipTo(index: Int) {
        withController { c ->
            if (index in 0 until c.mediaItemCount) c.seekToDefaultPosition(index)
        }
    }

    fun next() { withController { it.seekToNext() } }

    fun previous() { withController { it.seekToPrevious() } }

    fun togglePlay() {
        withController { c ->
            if (c.isPlaying) c.pause()
            else {
                // An idle player (after stop or an error) needs prepare before play has any
                // effect.
                if (c.playbackState == Player.STATE_IDLE) c.prepare()
                c.play()
            }
        }
    }

    /** Turns shuffle mode on or off. */
    fun toggleShuffle() { withController { it.shuffleModeEnabled = !it.shuffleModeEnabled } }

    /** Off → all → one → off. */
    fun cycleRepeat() {
        withController { c ->
            c.repeatMode = when (c.repeatMode) {
                Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
                Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                else -> Player.REPEAT_MODE_OFF
            }
        }
    }

    fun seekTo(positionMs: Long) { withController { it.seekTo(positionMs) } }

    fun stop() {
        withController {
            it.stop()
            // Clearing the items leaves an empty queue, so later adds take the playQueue path.
            it.clearMediaItems()
        }
    }

    //  sleep timer


    /** Arms a sleep timer for [minutes]; the end time goes to the state's sleepAtMs. */
    fun setSleepTimer(minutes: Int) {
        sleepJob?.cancel()
        // The Long literal keeps the product in Long; 90 minutes gives 5 400 000 ms.
        val endsAt = System.currentTimeMillis() + minutes * 60_000L
        _state.update { it.copy(sleepAtMs = endsAt, sleepAtEndOfTrack = false) }
        sleepJob = scope.launch(block = MusicPlayerSetSleepTimerClosure2(endsAt, this))
    }

    /**
     * "Sleep at the end of this song": pause when the current track finishes.
     * Replaces a running sleep timer.
     */
    fun sleepAtEndOfTrack() {
        sleepJob?.cancel()
        // A timer's fade may have lowered the volume, so it is set back to full when the timer is
        // replaced.
        restoreVolume()
        _state.update { it.copy(sleepAtMs = null, sleepAtEndOfTrack = true) }
    }

    fun cancelSleepTimer() {
        sleepJob?.cancel()
        restoreVolume()
        _state.update { it.copy(sleepAtMs = null, sleepAtEndOfTrack = false) }
    }

    private fun restoreVolume() = withController { c ->
        if (c.volume < 1f) c.volume = 1f
    }

    // region radio

    private fun startRadio(seed: MusicTrack) {
        radioJob = scope.launch(block = MusicPlayerStartRadioClosure(seed, this))
    }

    //  sync


    // region internals

    private fun withController(block: (MediaController) -> Unit) {
        // Commands are queued on the main scope and wait for the controller, so callers never
        // block.
        scope.launch(block = MusicPlayerWithControllerClosure(block, this))
    }

    private fun sync(p: Player) {
        // Tracks missing from the map are dropped, so the published queue can be shorter than the
        // controller's; the index checks below depend on that size comparison.
        val queue = (0 until p.mediaItemCount).mapNotNull { tracks[p.getMediaItemAt(it).mediaId] }
        _state.update {
            it.copy(
                queue = queue,
                // Only trust the index when the map resolved the whole queue;
                // otherwise index and queue would not line up.
                index = if (queue.size == p.mediaItemCount) p.currentMediaItemIndex else -1,
                isPlaying = p.isPlaying,
                isBuffering = p.playbackState == Player.STATE_BUFFERING,
                positionMs = p.currentPosition.coerceAtLeast(0),
                // Falls back to the track's own duration while the player has none.
                durationMs = p.duration.takeIf { it > 0 }
                    ?: (queue.getOrNull(p.currentMediaItemIndex)?.durationSec ?: 0) * 1000L,
                shuffle = p.shuffleModeEnabled,
                repeatMode = p.repeatMode,
                upNext = if (queue.size == p.mediaItemCount) p.upcoming() else emptyList(),
                problem = p.playerError?.let { MusicPlaybackProblem.of(it) },
            )
        }
        // Current song and play state for plugins.
        val current = _state.value.current
        MusicNowPlaying.publish(
            current?.let { MusicNowPlaying.Song(it.title, it.artist, it.coverUrl, p.isPlaying) }
        )
        if (p.isPlaying) startTicker(p) else stopTicker()
        watchLoading(p)
    }

    /** Watches how long the current entry buffers without playing, keyed by
     *  index and media id: after [PREPARING_NOTE_MS] the wait becomes
     *  PREPARING, after [SLOW_NOTE_MS] SLOW. A changed key resets the wait. */
    private fun watchLoading(p: Player) {
        // Only buffering while not playing counts as a wait; any other state yields a null key and
        // clears the note.
        val key = if (p.playbackState == Player.STATE_BUFFERING && !p.isPlaying) {
            "${p.currentMediaItemIndex}/${p.currentMediaItem?.mediaId}"
        } else null
        // Called on every player event, so an unchanged key must return here or the running wait
        // would restart and never reach PREPARING.
        if (key == loadingSong) return
        loadingWatch?.cancel()
        loadingWatch = null
        loadingSong = key
        // Checked first so an unchanged NONE does not emit a needless state update.
        if (_state.value.loadingWait != MusicPlaybackState.LoadingWait.NONE) {
            _state.update { it.copy(loadingWait = MusicPlaybackState.LoadingWait.NONE) }
        }
        if (key == null) return
        // The launched job is cancelled whenever the key changes, so a stale note cannot be set
        // for an entry that already moved on or started playing.
        loadingWatch = scope.launch {
            delay(PREPARING_NOTE_MS)
            _state.update { it.copy(loadingWait = MusicPlaybackState.LoadingWait.PREPARING) }
            // Delays are cumulative: with 3 000 and 15 000 ms, the second delay is 12 000 ms, so
            // SLOW appears 15 s after buffering began.
            delay(SLOW_NOTE_MS - PREPARING_NOTE_MS)
            _state.update { it.copy(loadingWait = MusicPlaybackState.LoadingWait.SLOW) }
        }
    }

    /** Indices following the current one in playback order (shuffle
     *  included), walked with `getNextWindowIndex`, at most one per window. */
    private fun Player.upcoming(): List<Int> {
        val timeline = currentTimeline
        // No timeline or no current item means nothing is upcoming.
        if (timeline.isEmpty || currentMediaItemIndex == C.INDEX_UNSET) return emptyList()
        val result = mutableListOf<Int>()
        var index = currentMediaItemIndex
        // At most windowCount steps, so the walk ends even if the timeline loops.
        repeat(timeline.windowCount) {
            // Repeat off, so the walk ends at the end of the queue.
            index = timeline.getNextWindowIndex(index, Player.REPEAT_MODE_OFF, shuffleModeEnabled)
            if (index == C.INDEX_UNSET) return result
            result += index
        }
        return result
    }

    /** Position updates while playing. */
    private fun startTicker(p: Player) {
        // Sync runs on every event; an active ticker is kept rather than started twice.
        if (ticker?.isActive == true) return
        ticker = scope.launch(block = MusicPlayerStartTickerClosure(p, this))
    }

    private fun stopTicker() {
        ticker?.cancel()
        ticker = null
    }

    /** Reports a play once half the track, or four minutes if that is less,
     *  has been reached; each queue entry reports once. */
    internal fun maybeReportPlayed(p: Player, positionMs: Long) {
        val item = p.currentMediaItem ?: return
        val id = item.mediaId ?: return
        // The index is part of the key so the same track queued twice reports once per entry,
        // while repeated events for one entry report only once.
        val key = "${p.currentMediaItemIndex}#$id"
        if (key == reportedFor) return
        // Without a known duration there is no threshold, so nothing is reported until the player
        // has one.
        val duration = p.duration.takeIf { it > 0 } ?: return
        // Example: a 6-minute track (360 000 ms) gives min(180 000, 240 000) = 180 000 ms; a
        // 10-minute track caps at 240 000 ms.
        val threshold = minOf(duration / 2, 240_000L)
        if (positionMs < threshold) return
        // Marked before the launch so later ticks for this entry return early even while the
        // report is still running.
        reportedFor = key
        val track = tracks[id]
        // The report runs on IO; the track may be null if the id was never registered.
        scope.launch(Dispatchers.IO, block = MusicPlayerMaybeReportPlayedClosure(track, this, id))
    }

    internal fun MusicTrack.toMediaItem(): MediaItem {
        // A streamUrl that does not parse cleanly still yields a Uri object, so errors show later
        // as a player error.
        val uri = Uri.parse(streamUrl)
        return MediaItem.Builder()
            .setMediaId(id)
            .setUri(uri)
            // The URI is repeated in the request metadata, which reaches the session service.
            .setRequestMetadata(
                MediaItem.RequestMetadata.Builder().setMediaUri(uri).build()
            )
            .setMediaMetadata(
                MediaMetadata.Builder()
                    .setTitle(title)
                    .setArtist(artist)
                    .setAlbumTitle(album)
                    .setArtworkUri(coverUrl?.let(Uri::parse))
                    .setIsPlayable(true)
                    .setIsBrowsable(false)
                    .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC)
                    .build()
            )
            .build()
    }

    private companion object {
        /** Length of the sleep timer's volume fade. */
        const val SLEEP_FADE_MS = 8_000L

        /** Buffering time before the "preparing" note. */
        const val PREPARING_NOTE_MS = 3_000L

        /** Buffering time before the "slow" note. */
        const val SLOW_NOTE_MS = 15_000L

        /** Radio length in tracks. */
        const val RADIO_SIZE = 25
    }

    private val listener = object : Player.Listener {
        override fun onEvents(player: Player, events: Player.Events) = sync(player)

        // Sleep at end of track: an automatic move to the next item pauses it
        // at its start.
        override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
            // Only automatic transitions count; a user skip does not trigger the sleep pause.
            if (_state.value.sleepAtEndOfTrack && reason == Player.MEDIA_ITEM_TRANSITION_REASON_AUTO) {
                controller?.pause()
                // Seeking to zero keeps the next song at its start for when playback resumes.
                controller?.seekTo(0)
                _state.update { it.copy(sleepAtEndOfTrack = false) }
            }
        }

        // The queue ended: the sleep-at-end flag is disarmed.
        override fun onPlaybackStateChanged(playbackState: Int) {
            // With no next item there is no transition, so the flag is cleared here instead.
            if (playbackState == Player.STATE_ENDED && _state.value.sleepAtEndOfTrack) {
                _state.update { it.copy(sleepAtEndOfTrack = false) }
            }
        }
    }

    init {
        // Plugins get callbacks rather than this class.
        MusicNowPlaying.togglePlay = MusicPlayerClosure(this)
        MusicNowPlaying.stopPlayback = MusicPlayerClosure2(this)
    }
}
