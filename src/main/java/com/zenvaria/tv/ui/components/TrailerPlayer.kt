/*
 * Plays a trailer preview for a key. After an optional delay it resolves stream URLs through an
 * injected extractor, then plays them on a player borrowed from the shared pool. A key-scoped
 * effect resolves the URLs and sets shouldPlay. The visible block leases a player only while the
 * lifecycle is RESUMED, loads the media at the saved position, and attaches a listener and a
 * lifecycle observer to it. The listener reports "playing" on the first rendered frame and, on
 * errors, switches to a fallback or cached URL. The view stays transparent until that first frame
 * and then fades in.
 */
package com.zenvaria.tv.ui.components

import android.view.LayoutInflater
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.currentStateAsState
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MergingMediaSource
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.zenvaria.tv.R
import dagger.hilt.android.EntryPointAccessors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Trailer preview player.
 *
 * Playback goes through the shared [TrailerPlaybackPool]; the last playback
 * position is remembered per [youtubeKey] so a re-acquired lease can resume.
 *
 * Exposes [onPlayingChanged] so callers can gate UI on whether the trailer
 * is currently playing.
 *
 * @param delayMs  Idle time (ms) before the trailer begins. Defaults to 0.
 */
@Composable
fun TrailerPlayer(
    youtubeKey: String,
    modifier: Modifier = Modifier,
    delayMs: Long = 0L,
    volume: Float = 0f,
    onPlayingChanged: (Boolean) -> Unit = {},
) {
    val context = LocalContext.current
    // Wrapping the callback lets effects and listeners started earlier always call the newest
    // lambda without being restarted.
    val currentOnPlayingChanged = rememberUpdatedState(onPlayingChanged)
    // These states are keyed on youtubeKey, so a new key starts them again at false or null.
    var shouldPlay by remember(youtubeKey) { mutableStateOf(false) }
    var videoUrl by remember(youtubeKey) { mutableStateOf<String?>(null) }
    var audioUrl by remember(youtubeKey) { mutableStateOf<String?>(null) }
    var fallbackVideoUrl by remember(youtubeKey) { mutableStateOf<String?>(null) }

    // There is no key here, so the entry point and the extractor are looked up once for as long as
    // this call stays in composition.
    val extractorEntryPoint = remember {
        EntryPointAccessors.fromApplication(context, TrailerPlayerEntryPoint::class.java)
    }
    val extractor = remember {
        extractorEntryPoint.inAppYouTubeExtractor()
    }

    // Wait `delayMs` after the key changes before we start extracting /
    // rendering a trailer.
    LaunchedEffect(youtubeKey) {
        // A key change cancels and restarts this effect. A delay still pending for the old key
        // never finishes, and the old trailer is hidden while the new one resolves.
        shouldPlay = false
        videoUrl = null
        audioUrl = null
        fallbackVideoUrl = null
        currentOnPlayingChanged.value(false)
        kotlinx.coroutines.delay(delayMs)
        withContext(Dispatchers.IO) {
            // Muxed URLs (video, audio and fallback) are preferred. If that lookup returns null, a
            // single playable URL is tried, and it may also be null.
            val urls = extractor.getMuxedStreamUrls(youtubeKey)
            if (urls != null) {
                videoUrl = urls.videoUrl
                audioUrl = urls.audioUrl
                fallbackVideoUrl = urls.fallbackVideoUrl
            } else {
                videoUrl = extractor.getPlayableStreamUrl(youtubeKey)
                audioUrl = null
                fallbackVideoUrl = null
            }
        }
        // Playback is only enabled when some video URL was found. Otherwise the caller is told
        // nothing is playing.
        if (videoUrl != null) {
            shouldPlay = true
        } else {
            currentOnPlayingChanged.value(false)
        }
    }

    // Entry has no animation because the player view fades itself in via firstFrameAlpha. Leaving
    // fades out the whole block.
    AnimatedVisibility(
        visible = shouldPlay && videoUrl != null,
        modifier = modifier,
        enter = androidx.compose.animation.EnterTransition.None,
        exit = fadeOut()
    ) {
        // These are keyed on youtubeKey, so a saved position or first-frame flag never carries
        // over into another trailer.
        var firstFrameShown by remember(youtubeKey) { mutableStateOf(false) }
        var lastPositionMs by remember(youtubeKey) { mutableLongStateOf(0L) }

        // Alpha moves from 0 to 1 over 600 ms after the first frame renders, so nothing shows
        // before real video does.
        val firstFrameAlpha by animateFloatAsState(
            targetValue = if (firstFrameShown) 1f else 0f,
            animationSpec = tween(600),
            label = "trailerFirstFrameFade"
        )

        val lifecycleOwner = LocalLifecycleOwner.current

        // Both are read as Compose state, so a change recomposes and reruns the lease effect
        // below.
        val lifecycleState by lifecycleOwner.lifecycle.currentStateAsState()
        val poolAvailability by TrailerPlaybackPool.availability.collectAsState()

        // Acquire/release the pool lease reactively. Re-running on lifecycle /
        // pool changes lets the lease be re-acquired as soon as RESUMED.
        var lease by remember(youtubeKey) { mutableStateOf<TrailerPlaybackPool.Lease?>(null) }
        // When the lifecycle drops below RESUMED, onDispose releases the old lease and no new one
        // is taken. Each return to RESUMED, or each change in pool availability, tries a fresh
        // acquire.
        DisposableEffect(youtubeKey, lifecycleState, poolAvailability) {
            val acquired = if (lifecycleState.isAtLeast(Lifecycle.State.RESUMED)) {
                TrailerPlaybackPool.acquire(
                    context = context,
                    onSkip = {
                        // Lease lost: save position so a later acquire can resume.
                        lease?.player?.let { player ->
                            if (player.playbackState != Player.STATE_ENDED) {
                                // Negative positions clamp to 0. If playback had ended, the
                                // earlier saved position is kept, so a finished trailer is not
                                // resumed at its end.
                                lastPositionMs = player.currentPosition.coerceAtLeast(0L)
                            }
                        }
                        lease = null
                        firstFrameShown = false
                        currentOnPlayingChanged.value(false)
                    },
                )
            } else {
                null
            }
            // This is null whenever the lifecycle is not RESUMED.
            lease = acquired
            onDispose {
                // Only the lease captured by this run is released, not whatever lease holds when
                // disposal happens.
                acquired?.release()
                lease = null
            }
        }

        // Player listener and lifecycle observer, recreated whenever the
        // underlying player instance changes.
        val activeLease = lease?.takeIf { it.isOwner }
        // Only a lease that still reports isOwner exposes its player. Otherwise the block returns
        // early, which drops the effects and the view below from composition.
        val player = activeLease?.player
        if (player == null || activeLease == null) return@AnimatedVisibility

        // Volume is applied again whenever the player instance or the volume value changes.
        LaunchedEffect(player, volume) { player.volume = volume }
        // The URLs are keys, so the media is reloaded when they change, when the key changes, or
        // when a new player is leased.
        LaunchedEffect(player, videoUrl, audioUrl, youtubeKey) {
            val src = videoUrl ?: return@LaunchedEffect
            val audioSrc = audioUrl
            // A null or blank audio URL means one combined stream is loaded. Otherwise video and
            // audio are merged.
            if (audioSrc.isNullOrBlank()) {
                // Loading starts at lastPositionMs. For example, if the lease was lost at 12400
                // ms, the new player starts at 12400 ms instead of 0.
                player.setMediaItem(
                    MediaItem.fromUri(src),
                    lastPositionMs.coerceAtLeast(0L)
                )
            } else {
                // Separate video and audio streams are merged into one source, so they play together.
                val factory = DefaultMediaSourceFactory(context)
                player.setMediaSource(
                    MergingMediaSource(
                        factory.createMediaSource(MediaItem.fromUri(src)),
                        factory.createMediaSource(MediaItem.fromUri(audioSrc))
                    ),
                    lastPositionMs.coerceAtLeast(0L)
                )
            }
            player.prepare()
            // The flag is cleared before play so the view stays transparent until this load
            // renders a frame.
            firstFrameShown = false
            currentOnPlayingChanged.value(false)
            player.play()
        }

        // This is rebuilt when the owner or the player changes. onDispose detaches both, so a
        // player passed on to another holder no longer updates this state.
        DisposableEffect(lifecycleOwner, player) {
            val listener = object : Player.Listener {
                // "Playing" is reported as true only from here. onIsPlayingChanged below only ever
                // reports false.
                override fun onRenderedFirstFrame() {
                    firstFrameShown = true
                    currentOnPlayingChanged.value(true)
                }
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (!isPlaying) currentOnPlayingChanged.value(false)
                }
                override fun onPlayerError(error: PlaybackException) {
                    // On a bad HTTP status, the fallback URL is tried once. It is cleared before
                    // switching, so a second failure reaches the cached-URL path. Audio is dropped
                    // because the fallback is a single stream.
                    if (error.errorCode == PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS &&
                        !fallbackVideoUrl.isNullOrBlank()
                    ) {
                        val fallback = fallbackVideoUrl!!
                        fallbackVideoUrl = null
                        audioUrl = null
                        videoUrl = fallback
                        player.setMediaItem(
                            MediaItem.fromUri(fallback),
                            lastPositionMs.coerceAtLeast(0L)
                        )
                        player.prepare()
                        player.play()
                        return
                    }
                    currentOnPlayingChanged.value(false)
                    // Any cached URL is accepted whatever its age, since maxAgeMs is
                    // Long.MAX_VALUE. The player switches only if that URL differs from the
                    // current one, and the player calls run on Main.
                    kotlinx.coroutines.CoroutineScope(Dispatchers.IO).launch {
                        val cached = extractor.getCachedPlayableStreamUrl(youtubeKey, maxAgeMs = Long.MAX_VALUE)
                        if (cached != null && cached != videoUrl) {
                            withContext(Dispatchers.Main) {
                                audioUrl = null
                                videoUrl = cached
                                player.setMediaItem(MediaItem.fromUri(cached))
                                player.prepare()
                                player.play()
                            }
                        }
                    }
                }
            }
            // Ownership is checked on every event, so a player now held elsewhere is never paused
            // or resumed from here. Resume plays only when shouldPlay is set.
            val lifecycleObserver = LifecycleEventObserver { _, event ->
                if (!activeLease.isOwner) return@LifecycleEventObserver
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> player.pause()
                    Lifecycle.Event.ON_RESUME -> if (shouldPlay) player.play()
                    else -> Unit
                }
            }
            player.addListener(listener)
            lifecycleOwner.lifecycle.addObserver(lifecycleObserver)
            // If the owner is already below RESUMED when the listener attaches, playback is paused
            // straight away.
            if (!lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                player.pause()
            }
            onDispose {
                lifecycleOwner.lifecycle.removeObserver(lifecycleObserver)
                player.removeListener(listener)
            }
        }

        // The view is inflated once, and update rebinds it if the player instance changes. The
        // controller is disabled, and neither the view nor its children take focus. Zoom fills the
        // area by cropping, and clipToBounds keeps the cropped overflow hidden. onRelease unbinds
        // the player when the view is removed.
        AndroidView(
            factory = { ctx ->
                LayoutInflater.from(ctx)
                    .inflate(R.layout.trailer_player_view, null)
                    .let { it as PlayerView }
                    .apply {
                        this.player = player
                        useController = false
                        controllerAutoShow = false
                        hideController()
                        descendantFocusability = android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
                        isFocusable = false
                        resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                        keepScreenOn = true
                    }
            },
            modifier = Modifier
                .fillMaxSize()
                .clipToBounds()
                .graphicsLayer { alpha = firstFrameAlpha }
                .testTag("native_trailer_$youtubeKey"),
            update = { view ->
                // Keep the view bound to the current player instance.
                if (view.player !== player) view.player = player
            },
            onRelease = { it.player = null }
        )
    }
}
