/*
 * Builds the full-screen player around one remembered ExoPlayer. The view model's state chooses
 * the stream and subtitle, and effects keyed on selection nonces reload the media item. Player
 * listeners write playing and completion state back into the view model. Polling loops save
 * progress, check skip intervals and warm seek-preview frames every few seconds. Teardown runs
 * through DisposableEffects, with remembered flags telling the final save whether a real source
 * played, a next episode took over or the player left for idle. Top-level helpers handle casting,
 * external hand-off, episode changes, progress percentages and media item building.
 */
package com.zenvaria.tv.ui.screens.player

import android.media.AudioManager
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cast
import androidx.compose.material.icons.filled.CastConnected
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.PlayerView
import com.zenvaria.tv.cast.CastDeviceChooserDialog
import com.zenvaria.tv.cast.CastManager
import com.zenvaria.tv.cast.CastManagerEntryPoint
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.network.IptvAccountAvailability
import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvAdmission
import com.zenvaria.tv.network.OkHttpProvider
import com.zenvaria.tv.ui.screens.player.engine.exoplayer.AiSubtitleRenderersFactory
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrameProvider
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewSource
import com.zenvaria.tv.ui.screens.player.preview.allowSecondarySeekPreviewExtraction
import com.zenvaria.tv.ui.screens.player.preview.supportsNativeKeyframes
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.EmbeddedSubtitleStore
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.SmartBilingualController
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.SubtitleTextTapExtractorsFactory
import dagger.hilt.android.EntryPointAccessors
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The video player: plays the stream the view model picked with Media3 ExoPlayer, with the
 * subtitle the view model selected, and hands Back to [PlayerScreenArgs.onBack].
 */
@Composable
fun PlayerScreen(
    args: PlayerScreenArgs,
    viewModel: PlayerViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    // One store lives for the whole screen; the extractors fill it, and SmartBilingualController
    // and a DisposableEffect below receive it.
    val embeddedSubtitleStore = remember { EmbeddedSubtitleStore() }
    // The player's renderers with the AI subtitle hooks: the cues it shows go to the AI
    // translation and are kept as the buffered reference the view model reads.
    val rendererScope = rememberCoroutineScope()
    // rendererScope is the composition's scope, so any work the factory launches in it is
    // cancelled when the screen leaves composition.
    val aiRenderersFactory = remember { AiSubtitleRenderersFactory(context, viewModel.translationManager, rendererScope) }
    // Embedded text tracks of the stream are read into the store as the player extracts them, so
    // smart bilingual subtitles can pair them.
    val exoPlayer = remember {
        // Remembered without keys, so one player serves the whole screen and every effect keyed on
        // it runs once. The URL lambda reads uiState when it is called, so extracted text is filed
        // under the stream playing at that moment.
        ExoPlayer.Builder(context, aiRenderersFactory)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(
                    context,
                    SubtitleTextTapExtractorsFactory(
                        DefaultExtractorsFactory(),
                        embeddedSubtitleStore,
                        { viewModel.uiState.value.selectedStreamUrl.orEmpty() },
                    ),
                )
            )
            .build()
    }
    // Fetched once from the application component through the entry point; remember keeps
    // recompositions from repeating the lookup.
    val castManager = remember {
        EntryPointAccessors.fromApplication(context.applicationContext, CastManagerEntryPoint::class.java).castManager()
    }
    val isCasting by castManager.isCasting.collectAsState()
    val matchToast by viewModel.matchToast.collectAsState()
    val castError by castManager.errorMessage.collectAsState()
    // onCastClick opens the chooser, and the dialog's dismiss closes it.
    val showCastChooser = remember { mutableStateOf(false) }
    // What the closing teardown reads: the source given to the player, the source that reached
    // ready, its duration and liveness, and whether it ever played.
    val latestUiState = rememberUpdatedState(uiState)
    // Shared by the load effect, the ready listener and the teardown; for each load, open,
    // afterPrepare and noteReady are called in that order.
    val iptvVodGate = rememberIptvVodGate()
    // loadedSource is set when a URL goes to the player, and placeholderCheckedSource copies it on
    // STATE_READY. The two are equal only once that URL has reached ready.
    val loadedSource = remember { mutableStateOf<Any?>(null) }
    val placeholderCheckedSource = remember { mutableStateOf<Any?>(null) }
    // The duration and liveness are taken at ready; until then they are 0 and false.
    val playbackDuration = remember { mutableLongStateOf(0L) }
    val currentSourceIsLive = remember { mutableStateOf(false) }
    // Reset on each load and set on the first isPlaying=true, so a load that never played does not
    // count as started.
    val hasPlaybackStarted = remember { mutableStateOf(false) }
    // startNextEpisode sets this before the next episode opens, and the teardown receives it.
    val nextEpisodeTransition = remember { mutableStateOf(false) }
    val playerReleasedAtomic = remember { AtomicBoolean(false) }

    // The second argument is the effect body, keyed only on aiRenderersFactory, so it starts once
    // for the remembered factory.
    LaunchedEffect(aiRenderersFactory, PlayerScreenPlayerScreenContentClosure20x1(viewModel, aiRenderersFactory))

    // The keys are the content identity and the stream URL. imdbId, the preferred source and the
    // start position are not keys, so a change to only those does not reload.
    LaunchedEffect(args.mediaType, args.mediaId, args.seasonNumber, args.episodeNumber, args.streamUrl) {
        viewModel.loadMedia(
            mediaType = args.mediaType,
            mediaId = args.mediaId,
            seasonNumber = args.seasonNumber,
            episodeNumber = args.episodeNumber,
            imdbId = args.imdbId,
            streamUrl = args.streamUrl,
            preferredAddonId = args.preferredAddonId,
            preferredSourceName = args.preferredSourceName,
            startPositionMs = args.startPositionMs,
        )
    }

    // A new source (or the same one picked again) starts from the saved position; a new subtitle
    // keeps the current position.
    LaunchedEffect(uiState.selectedStreamUrl, uiState.streamSelectionNonce) {
        // With no URL selected there is nothing to load; the effect runs again when a URL or the
        // nonce changes.
        val url = uiState.selectedStreamUrl ?: return@LaunchedEffect
        // With the external player setting on, the stream is handed to another player app and this
        // one closes; with no app to take it, it plays here.
        if (viewModel.isExternalPlayerEnabled() && handOffToExternalPlayer(context, url, uiState.title, uiState.savedPosition)) {
            args.onBack()
            return@LaunchedEffect
        }
        // A stream of an IPTV provider's VOD library starts only when its account's panel does not
        // report every connection in use; a full account is told instead.
        val iptvAccount = viewModel.iptvVodAccount(uiState.selectedStream)
        if (iptvAccount != null) {
            val usage = PlayerScreenPlayerScreenContentAdmissionClosure59x1x1(viewModel)
            // A null usage is replaced by IptvAccountUsage(null, null) so that admit always gets a
            // value. Only a Full admission stops the load; any other result plays.
            if (IptvAccountAvailability.admit { usage(iptvAccount) ?: IptvAccountUsage(null, null) } is IptvAdmission.Full) {
                viewModel.reportIptvAccountBusy()
                // Returning here leaves the new stream unloaded until the next selection or nonce.
                return@LaunchedEffect
            }
        }
        // A stream of an IPTV provider's VOD library holds a connection of its account while it
        // plays; any other stream closes the previous one's.
        iptvVodGate.open(exoPlayer, viewModel.iptvVodStreamPolicy(uiState.selectedStream))
        // Recorded before prepare so that the ready callback for this load is matched to this URL.
        loadedSource.value = url
        // A fresh load has not played yet, so it does not count as started until isPlaying turns
        // true.
        hasPlaybackStarted.value = false
        // The media item carries the selected external subtitle, so the stream and the subtitle
        // load together.
        exoPlayer.setMediaItem(playerMediaItem(url, uiState.selectedSubtitle), uiState.savedPosition)
        exoPlayer.prepare()
        // Order is kept: the gate opens before the media is set, and afterPrepare follows prepare.
        iptvVodGate.afterPrepare()
        exoPlayer.playWhenReady = true
    }
    // Keyed only on the subtitle nonce; the stream URL is read but is not a key, so a stream
    // change alone does not rerun this.
    LaunchedEffect(uiState.subtitleSelectionNonce) {
        val url = uiState.selectedStreamUrl ?: return@LaunchedEffect
        // Before the first load there is no item to rebuild, and the stream effect will attach the
        // subtitle itself.
        if (exoPlayer.currentMediaItem == null) return@LaunchedEffect
        // Uses the live position rather than savedPosition, so a subtitle change resumes where the
        // viewer is.
        val position = exoPlayer.currentPosition
        exoPlayer.setMediaItem(playerMediaItem(url, uiState.selectedSubtitle), position)
        // The rebuilt item replaces the old one, so prepare is called again to load it with the
        // new subtitle configuration.
        exoPlayer.prepare()
    }

    val scope = rememberCoroutineScope()
    // One instance shared by the key handler, the idle-return effect and the exit listener below.
    val exitTransition = remember { PlayerExitTransition() }
    // playerReleased, isInPipMode and leftForIdle are handed to the idle-return effect, the exit
    // listener and the teardown.
    val playerReleased = remember { mutableStateOf(false) }
    val isInPipMode = remember { mutableStateOf(false) }
    val leftForIdle = remember { mutableStateOf(false) }
    val audioManager = remember { context.getSystemService(android.content.Context.AUDIO_SERVICE) as AudioManager }
    // The music stream's volume is read once, when the screen first composes; volumeBeforeMute
    // starts at the same level.
    val currentVolume = remember { mutableIntStateOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) }
    val volumeBeforeMute = remember { mutableIntStateOf(currentVolume.intValue) }
    val isMuted = remember { mutableStateOf(false) }
    // The closing teardown: the last progress save, the player's release, the IPTV VOD stream's
    // connection, and the volume left audible.
    DisposableEffect(exoPlayer) {
        // A DisposableEffect block must end with an onDispose result; the object built here is
        // that result, so its work runs when this effect leaves composition.
        PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure499x0x1(
            playerReleasedAtomic, viewModel, this, iptvVodGate, playerReleased, nextEpisodeTransition, leftForIdle,
            latestUiState, loadedSource, placeholderCheckedSource, args, playbackDuration, currentSourceIsLive,
            hasPlaybackStarted, exoPlayer, isMuted, currentVolume, volumeBeforeMute, audioManager,
        )
    }
    // Disposed before the teardown above: the volume it finds is the stream's at closing.
    DisposableEffect(audioManager) {
        // Reads the live level, which hardware keys may have changed since the screen opened.
        onDispose { currentVolume.intValue = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) }
    }
    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Only the change to true marks a start; a later pause leaves the flag set.
                if (isPlaying) hasPlaybackStarted.value = true
                // Writes the view model's backing flow directly; copy changes only isPlaying.
                viewModel._uiState.value = viewModel._uiState.value.copy(isPlaying = isPlaying)
                // Starts and pauses are saved (and scrobbled) as they happen.
                savePlaybackProgress(viewModel, exoPlayer)
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    // Marks this URL as having reached ready, which the seek previews and the
                    // final save both check. The duration and liveness are captured at the same
                    // moment.
                    placeholderCheckedSource.value = loadedSource.value
                    playbackDuration.longValue = playbackDurationMs(exoPlayer)
                    currentSourceIsLive.value = exoPlayer.isCurrentMediaItemLive
                    // Wall-clock milliseconds are passed, unlike the player positions used
                    // elsewhere.
                    iptvVodGate.noteReady(System.currentTimeMillis())
                }
                // completionHandled stops a repeated STATE_ENDED from running onPlaybackEnded
                // twice. It is set before the launch, so a second callback returns here.
                if (playbackState != Player.STATE_ENDED || viewModel._uiState.value.completionHandled) return
                viewModel._uiState.value = viewModel._uiState.value.copy(completionHandled = true)
                // The position and duration are taken at the end. The composition scope cancels
                // this work if the screen leaves first.
                scope.launch { onPlaybackEnded(this, args, viewModel, exoPlayer.currentPosition, playbackDurationMs(exoPlayer), nextEpisodeTransition) }
            }

            // A failed IPTV VOD stream asks its account's panel: a full account is told instead.
            override fun onPlayerError(error: PlaybackException) {
                // Launched so that the callback returns at once; streams that are not IPTV VOD
                // return at the account lookup.
                scope.launch {
                    val account = viewModel.iptvVodAccount(viewModel.uiState.value.selectedStream) ?: return@launch
                    val usage = PlayerScreenPlayerScreenContentExoPlayerOnPlayerErrorClosure1x2x3x1(viewModel)
                    if (IptvAccountAvailability.admit { usage(account) } is IptvAdmission.Full) {
                        PlayerScreenPlayerScreenContentExoPlayerOnPlayerErrorClosure1x2x3x2(viewModel).invoke()
                    }
                }
            }
        }
        exoPlayer.addListener(listener)
        onDispose {
            // Removed on dispose, so the player holds no callback into a screen that has left.
            exoPlayer.removeListener(listener)
        }
    }
    // While the player is open, coming back from an idle hour leaves it: the progress pulled from
    // the cloud stands and this stale player saves none of its own.
    DisposableEffect(viewModel) {
        // Set while this screen is composed; the object on the next line is the dispose result and
        // receives the view model.
        viewModel.idleReturnCoordinator.isPlayerOpen = true
        PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure429x0x1(viewModel)
    }
    // Read once when the screen first composes and passed to the effect below as the count at
    // opening.
    val idleReturnsAtStart = remember { viewModel.idleReturnCoordinator.idleReturns.value }
    // Keyed only on viewModel; the closure is the effect body and receives the exit state, the
    // player and onBack.
    LaunchedEffect(
        viewModel,
        PlayerScreenPlayerScreenContentClosure38x1x1(
            viewModel.idleReturnCoordinator, idleReturnsAtStart, exitTransition, exoPlayer, viewModel,
            args.onBack, playerReleased, isInPipMode, leftForIdle,
        ),
    )
    // A second listener on the player; the object built on the return line is the dispose result
    // and gets both the player and this listener.
    DisposableEffect(exoPlayer) {
        val listener = PlayerScreenPlayerScreenContentListenerClosure41x1x1(
            viewModel, exoPlayer, exitTransition, playerReleased, leftForIdle, args.onBack, isInPipMode,
        )
        exoPlayer.addListener(listener)
        PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure435x0x1(exoPlayer, listener)
    }
    // The intro, recap or ending the position is in is offered to skip, or skipped at once when the
    // profile says so.
    LaunchedEffect(exoPlayer) {
        // Polls every 500 ms. A non-null result is an end to jump to, and dismissing afterwards
        // keeps the skip button from showing for that interval.
        while (true) {
            delay(SKIP_CHECK_INTERVAL_MS)
            // With nothing loaded yet, the position means nothing, so the tick is skipped.
            if (exoPlayer.currentMediaItem == null) continue
            viewModel.updateSkipInterval(exoPlayer.currentPosition)?.let { end ->
                exoPlayer.seekTo(end)
                viewModel.dismissSkipInterval()
            }
        }
    }
    // While it plays, progress is saved every few seconds; the view model spaces out the writes.
    LaunchedEffect(exoPlayer) {
        // The isPlaying check means a paused player writes nothing here; pauses are saved by the
        // isPlaying listener instead.
        while (true) {
            delay(PROGRESS_SAVE_INTERVAL_MS)
            if (exoPlayer.isPlaying) savePlaybackProgress(viewModel, exoPlayer)
        }
    }
    DisposableEffect(embeddedSubtitleStore) {
        // The dispose result is given the store, so its handling is tied to the screen leaving.
        PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure472x0x1(embeddedSubtitleStore)
    }

    // Seek preview frames of the playing source, from the time it reached ready; the provider
    // closes with the screen.
    val seekPreviewProvider = remember { SeekPreviewFrameProvider(context, OkHttpProvider.playbackClient) }
    DisposableEffect(seekPreviewProvider) {
        // The dispose result is given the provider, tying it to the screen's lifetime.
        PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure374x0x1(seekPreviewProvider)
    }
    // Keyed on everything the source depends on. Right after a new load, loadedSource differs from
    // placeholderCheckedSource, so the provider gets null. At ready they match, and a source is
    // built with that duration.
    LaunchedEffect(loadedSource.value, placeholderCheckedSource.value, playbackDuration.longValue, currentSourceIsLive.value) {
        val url = (loadedSource.value as? String)?.takeIf { it == placeholderCheckedSource.value }
        // The add-on id and videoFormat are read when the effect runs but are not keys, so they
        // are the values at that moment.
        seekPreviewProvider.setSource(url?.let { seekPreviewSource(context, it, playbackDuration.longValue, currentSourceIsLive.value, uiState.selectedStream?.addonId.orEmpty(), exoPlayer.videoFormat) })
    }
    // While it plays with enough buffered, the frames around the position are decoded ahead.
    LaunchedEffect(seekPreviewProvider) {
        while (true) {
            delay(SEEK_PREVIEW_WARM_INTERVAL_MS)
            if (!exoPlayer.isPlaying) continue
            // A buffer behind the position clamps to 0. The step receives the buffered span and
            // the 20 s minimum.
            val buffered = (exoPlayer.bufferedPosition - exoPlayer.currentPosition).coerceAtLeast(0L)
            PlayerScreenPlayerScreenContentClosure31x1x1(seekPreviewProvider, exoPlayer, buffered, SEEK_PREVIEW_MIN_BUFFER_MS).invoke(this)
        }
    }
    // While it plays, the frame on screen is kept as the preview of its position where none is
    // kept near it, at the provider's frame width.
    val playerView = remember { mutableStateOf<PlayerView?>(null) }
    LaunchedEffect(seekPreviewProvider) {
        while (true) {
            delay(SEEK_PREVIEW_WARM_INTERVAL_MS)
            // With no active source, the tick waits without touching the surface.
            val source = seekPreviewProvider.active?.source ?: continue
            // Only a SurfaceView yields a surface here; any other view type gives null and the
            // tick is skipped.
            val surface = (playerView.value?.videoSurfaceView as? android.view.SurfaceView)?.holder?.surface
            val video = exoPlayer.videoSize
            // Skips when the player is paused, the surface is gone, or the video size is unknown.
            if (!exoPlayer.isPlaying || surface?.isValid != true || video.width <= 0 || video.height <= 0) continue
            val position = exoPlayer.currentPosition
            // A frame already kept in memory at this position means there is nothing to capture.
            if (seekPreviewProvider.memoryFrameAt(position) != null) continue
            // Keeps the video's aspect at the provider's width; for example, 320 wide with
            // 1920x1080 video gives 320*1080/1920 = 180. Long math avoids Int overflow, and the
            // result is at least 1.
            val height = (source.maxWidthPx.toLong() * video.height / video.width).toInt().coerceAtLeast(1)
            // A capture that throws IOException skips this tick instead of ending the loop.
            val bitmap = try {
                PlayerScreenPlayerScreenContentBitmapClosure30x1x1(surface, source.maxWidthPx, height).invoke(this)
            } catch (e: java.io.IOException) {
                continue
            }
            seekPreviewProvider.retainRenderedFrame(position, bitmap)
        }
    }

    // audioLanguage is a lambda, so the controller reads the selected track at the time it asks.
    SmartBilingualController(
        viewModel = viewModel,
        uiState = uiState,
        store = embeddedSubtitleStore,
        audioLanguage = { selectedAudioLanguage(exoPlayer) },
    )

    // While a device plays the title, the local player holds still.
    LaunchedEffect(isCasting) {
        // Only pauses here; stopping the cast resumes playback through onCastClick's play().
        if (isCasting) exoPlayer.pause()
    }

    // Back always goes to onBack; when a hand-off or an ending closes the screen, it uses the same
    // callback.
    BackHandler { args.onBack() }

    // On a TV the player's own D-pad chrome drives playback; on touch screens the touch player's.
    val isTv = !com.zenvaria.tv.util.LocalDeviceType.current.isTouchDevice
    val skipFocusRequester = remember { androidx.compose.ui.focus.FocusRequester() }
    // An index into ASPECT_MODES, starting at fit. Both players step it modulo the list size, so
    // zoom wraps back to fit.
    val aspectIndex = remember { androidx.compose.runtime.mutableIntStateOf(0) }
    // onPreviewKeyEvent sees keys before any child does, so the exit handler can swallow them
    // first.
    Box(
        modifier = Modifier.fillMaxSize().background(Color.Black)
            .onPreviewKeyEvent(PlayerScreenPlayerScreenContentClosure83x1x1(exitTransition)),
    ) {
        // The factory stores the view in playerView so the frame-capture loop can reach its
        // surface. useController=false turns off PlayerView's own controls, since the chrome below
        // draws its own. update reapplies the resize mode on each aspect change.
        AndroidView(
            factory = { PlayerView(it).apply { player = exoPlayer }.also { view -> playerView.value = view } },
            update = { view ->
                view.useController = false
                view.resizeMode = ASPECT_MODES[aspectIndex.intValue].first
            },
            modifier = Modifier.fillMaxSize(),
        )
        val skipLabel = viewModel.skipIntervalLabel()
        val skipTo = uiState.activeSkipInterval?.endMs
        // The button shows only with a label, an end and no dismissal; pressing it does what the
        // automatic skip does.
        if (skipLabel != null && skipTo != null && !uiState.skipIntervalDismissed) {
            androidx.compose.material3.Button(
                onClick = {
                    exoPlayer.seekTo(skipTo)
                    viewModel.dismissSkipInterval()
                },
                modifier = Modifier.align(Alignment.BottomEnd).padding(bottom = 120.dp, end = 48.dp)
                    .focusRequester(skipFocusRequester),
            ) { Text(stringResource(skipLabel)) }
        }
        // The name of the open drawer, null when none; these strings must match the when branches
        // in MobileDrawers.
        val mobileDrawer = remember { mutableStateOf<String?>(null) }
        if (!isTv) {
            com.zenvaria.tv.ui.screens.player.mobile.ArvioMobilePlayer(
                uiState = uiState,
                player = exoPlayer,
                drawer = mobileDrawer,
                onCycleAspectRatio = { aspectIndex.intValue = (aspectIndex.intValue + 1) % ASPECT_MODES.size },
                onVolumeBoostChange = { viewModel.setVolumeBoostDb(it) },
            )
            // Only touch screens get the drawer buttons; the TV chrome has its own menus.
            MobileDrawers(args, viewModel, uiState, exoPlayer, scope, mobileDrawer, Modifier.align(Alignment.TopStart), nextEpisodeTransition)
        }
        if (isTv) {
            com.zenvaria.tv.ui.screens.player.tv.ArvioTvPlayer(
                args = args,
                uiState = uiState,
                player = exoPlayer,
                viewModel = viewModel,
                aspectLabel = stringResource(ASPECT_MODES[aspectIndex.intValue].second),
                onAspect = { aspectIndex.intValue = (aspectIndex.intValue + 1) % ASPECT_MODES.size },
                onNextEpisode = {
                    scope.launch { playNextEpisode(this, args, viewModel, exoPlayer.currentPosition, playbackDurationMs(exoPlayer), exoPlayer.playbackState, nextEpisodeTransition) }
                },
                onBack = args.onBack,
                skipRequester = skipFocusRequester,
                seekPreviewProvider = seekPreviewProvider,
            )
        }
        // An error outranks the phase message, and the spinner shows on its own whenever loading.
        val message = uiState.error ?: uiState.phaseMessage
        if (uiState.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }
        // The stored args are spread as format arguments, so the text follows the current
        // language.
        if (message is PlayerMessage.Res) {
            Text(
                text = stringResource(message.id, *message.args.toTypedArray()),
                color = Color.White,
                modifier = Modifier.align(Alignment.BottomCenter).padding(32.dp),
            )
        }
        // A subtitle matched to the stream is told for a few seconds.
        matchToast?.let { toast ->
            LaunchedEffect(toast) { PlayerScreenPlayerScreenContentClosure83x3x9x1x1(toast.remembered, viewModel).invoke(this) }
            // Picks one of four strings by whether the match was remembered and whether an offset
            // applies. The offset prints in seconds, so 1500 ms shows as 1.5, and a blank label
            // falls back to the language.
            val text = when {
                toast.remembered && toast.offsetMs != 0L -> com.zenvaria.tv.R.string.player_match_remembered_offset
                toast.remembered -> com.zenvaria.tv.R.string.player_match_remembered
                toast.offsetMs != 0L -> com.zenvaria.tv.R.string.player_match_scored_offset
                else -> com.zenvaria.tv.R.string.player_match_scored
            }
            Text(
                text = stringResource(text, toast.subtitle.label.ifBlank { toast.subtitle.lang }, toast.offsetMs / 1000.0),
                color = Color.White,
                modifier = Modifier.align(Alignment.BottomStart).padding(32.dp),
            )
        }
        // The cast error is a string resource id, shown until clearError removes it.
        castError?.let { error ->
            Text(
                text = stringResource(error),
                color = Color.White,
                modifier = Modifier.align(Alignment.TopCenter).padding(32.dp),
            )
        }
        IconButton(
            onClick = {
                onCastClick(isCasting, castManager, exoPlayer, uiState.selectedStreamUrl, uiState.title, showCastChooser)
            },
            modifier = Modifier.align(Alignment.TopEnd).padding(16.dp),
        ) {
            // The icon and its description swap with isCasting, so the same button reads as cast
            // or stop.
            Icon(
                imageVector = if (isCasting) Icons.Filled.CastConnected else Icons.Filled.Cast,
                contentDescription = stringResource(
                    if (isCasting) com.zenvaria.tv.R.string.player_cd_stop_casting else com.zenvaria.tv.R.string.player_cd_cast_to_tv
                ),
                tint = Color.White,
            )
        }
    }

    // The dialog sits outside the Box and appears only while the flag is set.
    if (showCastChooser.value) {
        CastDeviceChooserDialog(castManager = castManager, onDismiss = { showCastChooser.value = false })
    }
}

/**
 * The cast button: while casting it ends the session and playback goes on here; otherwise the
 * playing stream, its title and the local position are handed to [castManager] and the device
 * chooser opens.
 */
internal fun onCastClick(
    isCasting: Boolean,
    castManager: CastManager,
    exoPlayer: ExoPlayer,
    streamUrl: String?,
    title: String,
    showCastChooser: MutableState<Boolean>,
) {
    // Stopping the cast resumes local playback, which the isCasting effect had paused.
    if (isCasting) {
        castManager.stopCasting()
        exoPlayer.play()
        return
    }
    // An earlier error is cleared before a new attempt, so a stale message is not shown.
    castManager.clearError()
    // With no selected stream there is nothing to cast, and the chooser stays closed.
    val url = streamUrl ?: return
    // The MIME type from the current item may be null; the local position lets the device start
    // where this player is.
    castManager.setMedia(url, title, exoPlayer.currentMediaItem?.localConfiguration?.mimeType, exoPlayer.currentPosition)
    showCastChooser.value = true
}

private const val PROGRESS_SAVE_INTERVAL_MS = 10_000L
/**
 * Both preview loops tick every 5 s; the 20 s figure is handed to the warm-ahead step together
 * with the buffer it measured.
 */
private const val SEEK_PREVIEW_WARM_INTERVAL_MS = 5_000L
private const val SEEK_PREVIEW_MIN_BUFFER_MS = 20_000L

/**
 * The playing [url] as a seek preview source: HLS and DASH count as adaptive, and frames are
 * extracted only where the heap allows it and the source is no IPTV provider's VOD file; a playing
 * [video] the keyframe worker decodes (size and codec) has its frames asked of the worker first.
 */
internal fun seekPreviewSource(context: android.content.Context, url: String, durationMs: Long, isLive: Boolean, addonId: String, video: androidx.media3.common.Format? = null): SeekPreviewSource {
    // memoryClass is the app's heap limit in MB; it is weighed together with the add-on to decide
    // whether extraction is allowed.
    val memoryClassMb = (context.applicationContext.getSystemService(android.content.Context.ACTIVITY_SERVICE) as android.app.ActivityManager).memoryClass
    // The headers are empty and the URL doubles as the cache identity, so the same URL reuses
    // cached frames.
    return SeekPreviewSource(
        url = url,
        headers = emptyMap(),
        cacheIdentity = url,
        durationMs = durationMs,
        isLive = isLive,
        isAdaptive = androidx.media3.common.util.Util.inferContentType(Uri.parse(url)) != androidx.media3.common.C.CONTENT_TYPE_OTHER,
        allowExtraction = allowSecondarySeekPreviewExtraction(memoryClassMb, addonId),
        useNativeKeyframes = video != null && supportsNativeKeyframes(video.width, video.height, video.sampleMimeType),
    )
}
/**
 * Skip intervals are checked every half second.
 */
private const val SKIP_CHECK_INTERVAL_MS = 500L

/**
 * On a touch screen: the Sources button, and Episodes for a show, each opening its drawer at the
 * side of the video. A picked source plays here; a picked episode opens from the same source.
 */
@Composable
private fun MobileDrawers(
    args: PlayerScreenArgs,
    viewModel: PlayerViewModel,
    uiState: PlayerUiState,
    player: Player,
    scope: kotlinx.coroutines.CoroutineScope,
    drawer: MutableState<String?>,
    modifier: Modifier,
    nextEpisodeTransition: MutableState<Boolean>,
) {
    // Loaded per media and season; a season with no episodes shows no Episodes button.
    val episodes = remember { mutableStateOf(emptyList<com.zenvaria.tv.data.model.Episode>()) }
    LaunchedEffect(args.mediaId, args.seasonNumber) { episodes.value = viewModel.currentSeasonEpisodes() }
    androidx.compose.foundation.layout.Row(modifier = modifier.padding(16.dp)) {
        androidx.compose.material3.TextButton(onClick = { drawer.value = "sources" }) {
            Text(stringResource(com.zenvaria.tv.R.string.sources), color = Color.White)
        }
        androidx.compose.material3.TextButton(onClick = { drawer.value = "subtitles" }) {
            Text(stringResource(com.zenvaria.tv.R.string.subtitles), color = Color.White)
        }
        androidx.compose.material3.TextButton(onClick = { drawer.value = "audio" }) {
            Text(stringResource(com.zenvaria.tv.R.string.audio), color = Color.White)
        }
        if (episodes.value.isNotEmpty()) {
            androidx.compose.material3.TextButton(onClick = { drawer.value = "episodes" }) {
                Text(stringResource(com.zenvaria.tv.R.string.episodes), color = Color.White)
            }
        }
    }
    Box(modifier = Modifier.fillMaxSize()) {
        val close = { drawer.value = null }
        // Every drawer aligns to the right edge and closes by clearing the name. A picked source
        // keeps the current position. Picking the episode already playing does nothing, and any
        // other episode goes through startNextEpisode with this episode's progress.
        when (drawer.value) {
            "sources" -> com.zenvaria.tv.ui.screens.player.mobile.MobileSourcesDrawer(
                streams = uiState.streams,
                selectedStream = uiState.selectedStream,
                onSelectSource = { viewModel.selectStream(it, player.currentPosition) },
                onClose = close,
                modifier = Modifier.align(Alignment.CenterEnd),
            )
            "subtitles" -> com.zenvaria.tv.ui.screens.player.mobile.MobileSubtitlesSheet(
                subtitles = uiState.subtitles,
                selectedSubtitle = uiState.selectedSubtitle,
                subtitleFont = uiState.subtitleFont,
                onSelectSubtitle = { viewModel.selectSubtitle(it) },
                onDisableSubtitles = { viewModel.selectSubtitle(null) },
                onUpdateSubtitleFont = { viewModel.setSubtitleFontPref(it) },
                onClose = close,
                modifier = Modifier.align(Alignment.CenterEnd),
            )
            "audio" -> com.zenvaria.tv.ui.screens.player.mobile.MobileAudioTrackSheet(
                audioTracks = com.zenvaria.tv.ui.screens.player.tv.audioTrackInfos(player),
                selectedAudioIndex = com.zenvaria.tv.ui.screens.player.tv.selectedAudioTrackIndex(player),
                onSelectAudio = { com.zenvaria.tv.ui.screens.player.tv.selectAudioTrack(player, it) },
                onClose = close,
                modifier = Modifier.align(Alignment.CenterEnd),
            )
            "episodes" -> com.zenvaria.tv.ui.screens.player.mobile.MobileEpisodesDrawer(
                episodes = episodes.value,
                currentEpisodeNumber = args.episodeNumber,
                onSelectEpisode = { episode ->
                    if (episode.episodeNumber != args.episodeNumber) {
                        scope.launch {
                            startNextEpisode(this, args, viewModel, episode.identity, player.currentPosition, playbackDurationMs(player),
                                progressPercentOf(player), player.playbackState, nextEpisodeTransition)
                        }
                    }
                },
                onClose = close,
                modifier = Modifier.align(Alignment.CenterEnd),
            )
        }
    }
}

/**
 * For example, 30 min into a 60 min title gives 50; an unknown duration gives 0, and overshoot
 * clamps to 100.
 */
private fun progressPercentOf(player: Player): Int {
    val duration = playbackDurationMs(player)
    return if (duration > 0L) ((player.currentPosition.toDouble() / duration.toDouble()) * 100).toInt().coerceIn(0, 100) else 0
}

/** The picture's fit modes the aspect button steps through, with their names. */
private val ASPECT_MODES = listOf(
    androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT to com.zenvaria.tv.R.string.player_aspect_fit,
    androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FILL to com.zenvaria.tv.R.string.player_aspect_fill,
    androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_ZOOM to com.zenvaria.tv.R.string.player_aspect_zoom,
)

/** The next episode at the user's asking: its progress so far is saved first; nothing after the last one. */
internal suspend fun playNextEpisode(
    scope: kotlinx.coroutines.CoroutineScope,
    args: PlayerScreenArgs,
    viewModel: PlayerViewModel,
    position: Long,
    duration: Long,
    playbackState: Int,
    nextEpisodeTransition: MutableState<Boolean>? = null,
) {
    // Without both a season and an episode number, the call returns with nothing saved.
    val season = args.seasonNumber ?: return
    val episode = args.episodeNumber ?: return
    // A null result means there is nothing to move to, and the call returns before saving.
    val next = PlayerScreenPlayerScreenContentNextClosure8x1x1(
        viewModel, args, com.zenvaria.tv.data.model.EpisodeIdentity.canonical(season, episode),
    ).invoke(scope) ?: return
    // Clamped to 0..100; for example, 42 min of a 44 min episode gives 95.
    val percent = if (duration > 0L) ((position.toDouble() / duration.toDouble()) * 100).toInt().coerceIn(0, 100) else 0
    startNextEpisode(scope, args, viewModel, next, position, duration, percent, playbackState, nextEpisodeTransition)
}

/** Saves this episode's progress (at most two seconds), then opens [next] from the same source. */
private suspend fun startNextEpisode(
    scope: kotlinx.coroutines.CoroutineScope,
    args: PlayerScreenArgs,
    viewModel: PlayerViewModel,
    next: com.zenvaria.tv.data.model.EpisodeIdentity,
    position: Long,
    duration: Long,
    percent: Int,
    playbackState: Int,
    nextEpisodeTransition: MutableState<Boolean>? = null,
) {
    // The next episode saves this one's progress itself; the closing teardown saves none.
    nextEpisodeTransition?.value = true
    // The add-on, source name and binge group of the playing stream are passed on as empty strings
    // when missing.
    val stream = viewModel.uiState.value.selectedStream
    PlayerScreenPlayerScreenContentPlayNextEpisodeClosure1x1x1(
        duration > 0L, args, next, stream?.addonId.orEmpty(), stream?.source.orEmpty(),
        stream?.behaviorHints?.bingeGroup.orEmpty(), viewModel, position, duration, percent, playbackState,
    ).invoke(scope)
}

/**
 * The end of an episode starts the next one (after its progress is saved) when it may play on its
 * own, from the same add-on, source name and binge group; any other end is saved as watched and
 * closes the player.
 */
internal suspend fun onPlaybackEnded(
    scope: kotlinx.coroutines.CoroutineScope,
    args: PlayerScreenArgs,
    viewModel: PlayerViewModel,
    position: Long,
    duration: Long,
    nextEpisodeTransition: MutableState<Boolean>? = null,
) {
    val season = args.seasonNumber
    val episode = args.episodeNumber
    // Only TV content with both numbers looks for a next episode; movies go straight to the finish
    // branch.
    val next = if (args.mediaType == com.zenvaria.tv.data.model.MediaType.TV && season != null && episode != null) {
        PlayerScreenPlayerScreenContentNextClosure8x1x1(
            viewModel, args, com.zenvaria.tv.data.model.EpisodeIdentity.canonical(season, episode),
        ).invoke(scope)
    } else {
        null
    }
    // When canAutoplayNextEpisode refuses, the ending finishes as it would for a movie.
    if (next != null && viewModel.canAutoplayNextEpisode(next)) {
        // Progress is passed as 100 with state ENDED, because the episode ran to its end.
        startNextEpisode(scope, args, viewModel, next, position, duration, 100, Player.STATE_ENDED, nextEpisodeTransition)
    } else {
        PlayerScreenPlayerScreenContentFinishPlaybackClosure1x1x1(args.onBack, viewModel, position, duration).invoke(scope)
    }
}

/**
 * True when the player holds the selected source, that source reached ready (its video checked),
 * started playing and is no live stream, with a known duration or as a matched IPTV VOD title.
 */
internal fun playingCheckedRealSource(
    latestUiState: State<PlayerUiState>,
    loadedSource: MutableState<Any?>,
    placeholderCheckedSource: MutableState<Any?>,
    args: PlayerScreenArgs,
    duration: MutableLongState,
    currentSourceIsLive: MutableState<Boolean>,
    hasPlaybackStarted: MutableState<Boolean>,
): Boolean {
    // During a stream switch, loadedSource still holds the old URL while selectedStreamUrl is the
    // new one, so this is false. Before ready the checked source differs, and with an unknown
    // duration only a matched IPTV VOD title passes.
    val loaded = loadedSource.value ?: return false
    return loaded == latestUiState.value.selectedStreamUrl &&
        placeholderCheckedSource.value == loaded &&
        hasPlaybackStarted.value &&
        !currentSourceIsLive.value &&
        (duration.longValue > 0L || matchedIptvVodPlayback(args, latestUiState))
}

/** Whether the playing source is a matched title of an IPTV provider's VOD library. */
internal fun matchedIptvVodPlayback(args: PlayerScreenArgs, latestUiState: State<PlayerUiState>): Boolean =
    isMatchedIptvVodPlayback(
        args.mediaType, args.mediaId, args.seasonNumber, args.episodeNumber,
        latestUiState.value.selectedStream?.addonId.orEmpty(),
    )

/** The player's duration in ms; 0 while it is unknown. */
internal fun playbackDurationMs(player: Player): Long =
    player.duration.takeIf { it > 0L && it != androidx.media3.common.C.TIME_UNSET } ?: 0L

/** Hands the player's position, duration and state to the view model's progress saving. */
internal fun savePlaybackProgress(viewModel: PlayerViewModel, player: Player, closing: Boolean = false) {
    // A live item is reported to the view model before every save.
    if (player.isCurrentMediaItemLive) viewModel.onLivePlaybackDetected()
    val duration = playbackDurationMs(player)
    val position = player.currentPosition
    // The same clamp as elsewhere: a position past the duration still gives 100.
    val percent = if (duration > 0L) ((position.toDouble() / duration.toDouble()) * 100).toInt().coerceIn(0, 100) else 0
    viewModel.saveProgress(
        position = position,
        duration = duration,
        progressPercent = percent,
        playbackState = player.playbackState,
        isPlaying = player.isPlaying,
        closing = closing,
    )
}

/**
 * Opens [url] in the video player app that takes it, with the [title] and the start [positionMs]
 * that common players read; false when no app can play it.
 */
internal fun handOffToExternalPlayer(context: android.content.Context, url: String, title: String, positionMs: Long): Boolean {
    val intent = android.content.Intent(android.content.Intent.ACTION_VIEW)
        .setDataAndType(Uri.parse(url), "video/*")
        .putExtra("title", title)
        .putExtra("position", positionMs.coerceIn(0L, Int.MAX_VALUE.toLong()).toInt())
        .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        context.startActivity(intent)
        true
    } catch (e: android.content.ActivityNotFoundException) {
        false
    }
}

/** The language of the audio track playing, or null. */
internal fun selectedAudioLanguage(player: Player): String? =
    player.currentTracks.groups
        .firstOrNull { it.type == androidx.media3.common.C.TRACK_TYPE_AUDIO && it.isSelected }
        ?.let { group -> (0 until group.length).firstOrNull { group.isTrackSelected(it) }?.let { group.getTrackFormat(it).language } }

/** The media item for [url], with [subtitle] as a side-loaded text track when it is external. */
internal fun playerMediaItem(url: String, subtitle: Subtitle?): MediaItem {
    val builder = MediaItem.Builder().setUri(url)
    // Embedded subtitles are already in the stream and a blank URL has nothing to load, so only
    // external ones are attached. A blank language becomes null rather than an empty tag, and the
    // default flag lets the track selector choose it.
    if (subtitle != null && !subtitle.isEmbedded && subtitle.url.isNotBlank()) {
        builder.setSubtitleConfigurations(
            listOf(
                MediaItem.SubtitleConfiguration.Builder(Uri.parse(subtitle.url))
                    .setMimeType(subtitleMimeType(subtitle.url))
                    .setLanguage(subtitle.lang.ifBlank { null })
                    .setLabel(subtitle.label)
                    .setSelectionFlags(androidx.media3.common.C.SELECTION_FLAG_DEFAULT)
                    .build()
            )
        )
    }
    return builder.build()
}

private fun subtitleMimeType(url: String): String {
    // The query is dropped before the extension is checked; for example, sub.VTT?token=1 becomes
    // sub.vtt, which is WebVTT. Any other extension is treated as SubRip.
    val path = url.substringBefore('?').lowercase()
    return when {
        path.endsWith(".vtt") -> MimeTypes.TEXT_VTT
        path.endsWith(".ass") || path.endsWith(".ssa") -> MimeTypes.TEXT_SSA
        else -> MimeTypes.APPLICATION_SUBRIP
    }
}

/** The clock time of [epochMs] in [format] ("24h" or "12h"). */
internal fun formatPlayerClockTime(epochMs: Long, format: String): String =
    SimpleDateFormat(if (format == "12h") "h:mm a" else "HH:mm", Locale.getDefault()).format(Date(epochMs))
