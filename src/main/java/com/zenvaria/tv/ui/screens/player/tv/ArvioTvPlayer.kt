/*
 * Draws the TV player's on-screen controls and side panels over the video and keeps their state in
 * remembered Compose state. A polling effect copies position, duration and audio tracks from the
 * Player every half second, and the controls, the seek preview and the auto-hide timer read that
 * state. The subtitle menu, subtitle settings and error panel share one focus target, the outer
 * Box, whose key handler gets the state holders and callbacks. D-pad presses therefore move
 * indices and flags that these panels only draw. Picking an item calls PlayerViewModel or changes
 * the Player's track selection, then closes the panel and shows the controls again.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.media3.common.C
import androidx.media3.common.Player
import androidx.media3.common.TrackSelectionOverride
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.AudioTrackInfo
import com.zenvaria.tv.ui.screens.player.PlayerMessage
import com.zenvaria.tv.ui.screens.player.PlayerScreenArgs
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import com.zenvaria.tv.ui.screens.player.PlayerViewModel
import com.zenvaria.tv.ui.screens.player.formatPlayerClockTime
import com.zenvaria.tv.ui.screens.player.preview.SEEK_THUMBNAILS_AVAILABLE
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrame
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrameProvider
import com.zenvaria.tv.ui.screens.player.preview.loadSeekPreviewFrame
import com.zenvaria.tv.ui.skin.LocalAccentColorOverride
import com.zenvaria.tv.ui.skin.resolveAccentColor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The TV player's chrome over the video: the D-pad controls (TvPlayerControls), the subtitle and
 * audio menu, the subtitle settings, the source menu and the error choice, all driven from one key
 * handler on the focused container.
 */
@Composable
fun ArvioTvPlayer(
    args: PlayerScreenArgs,
    uiState: PlayerUiState,
    player: Player,
    viewModel: PlayerViewModel,
    aspectLabel: String,
    onAspect: () -> Unit,
    onNextEpisode: () -> Unit,
    onBack: () -> Unit,
    /** Focuses the skip intro/recap/ending button the screen shows. */
    skipRequester: FocusRequester = remember { FocusRequester() },
    /** Gives the seek bar its preview frames; none without it. */
    seekPreviewProvider: SeekPreviewFrameProvider? = null,
) {
    // Handed to the key handler and used after a source is picked; its coroutines end when the
    // player leaves composition.
    val scope = rememberCoroutineScope()
    // White when no accent is set; the CompositionLocalProvider below gives it to everything
    // inside, so TvMenuRow highlights with the same colour.
    val accent = resolveAccentColor(Color.White)
    // Focus target of the outer Box; while the controls are hidden or a panel or the error is up,
    // focus is put here so its key handler sees the presses.
    val containerFocusRequester = remember { FocusRequester() }
    // These requesters go to TvPlayerControls so each button can be focused; the key handler also
    // gets the play, subtitle, subtitle-settings and source requesters.
    val playButtonFocusRequester = remember { FocusRequester() }
    val rewindRequester = remember { FocusRequester() }
    val forwardRequester = remember { FocusRequester() }
    val subtitleButtonFocusRequester = remember { FocusRequester() }
    val subtitleSettingsBtnFocusRequester = remember { FocusRequester() }
    val sourceButtonFocusRequester = remember { FocusRequester() }
    val aspectRequester = remember { FocusRequester() }
    val nextEpisodeRequester = remember { FocusRequester() }
    val progressRequester = remember { FocusRequester() }

    // True on open, so the controls show first and the hide timer starts once playback runs.
    val showControls = remember { mutableStateOf(true) }
    // The three panel flags are independent; TvPlayerControls is hidden while any of them, or an
    // error, is set.
    val showSubtitleMenu = remember { mutableStateOf(false) }
    val showSubtitleSettings = remember { mutableStateOf(false) }
    val showSourceMenu = remember { mutableStateOf(false) }
    // 0 is Retry and 1 is Back, matching the row order in the error panel.
    val errorModalFocusIndex = remember { mutableIntStateOf(0) }
    // 0, 1 and 2 are the delay, size and vertical-position rows, in the order the settings panel
    // lists them.
    val subtitleSettingsRow = remember { mutableIntStateOf(0) }
    // Starts at 0 each time this composable enters composition.
    val subtitleSyncOffsetMs = remember { mutableLongStateOf(0L) }
    // Keyed on the view model's value: the local copy follows it whenever it changes, and local
    // edits show at once in between.
    val subtitleSizePct = remember(uiState.subtitleSizePct) { mutableIntStateOf(uiState.subtitleSizePct) }
    // A stored 0 shows as 1, so the position never reads below 1%.
    val subtitleVerticalPct = remember(uiState.subtitleVerticalPct) { mutableIntStateOf(uiState.subtitleVerticalPct.coerceAtLeast(1)) }
    val subtitleMenuTab = remember { mutableIntStateOf(0) }
    // audioMenuIndex, subtitlePanelFocus, subtitleLangIndex and subtitleTrackIndex are moved by
    // the key handler and only read by TvSubtitleMenu.
    val audioMenuIndex = remember { mutableIntStateOf(0) }
    val subtitlePanelFocus = remember { mutableIntStateOf(0) }
    val subtitleLangIndex = remember { mutableIntStateOf(0) }
    val subtitleTrackIndex = remember { mutableIntStateOf(0) }
    // Each increment is a new key for the hide timer, so any counted press restarts its countdown.
    val interactionCount = remember { mutableIntStateOf(0) }

    // Filled by the polling loop below and read by the controls and by onSeekTo.
    val positionMs = remember { mutableLongStateOf(0L) }
    val durationMs = remember { mutableLongStateOf(0L) }
    val isSeeking = remember { mutableStateOf(false) }
    val seekPositionMs = remember { mutableLongStateOf(0L) }
    val audioTracks = remember { mutableStateOf(emptyList<AudioTrackInfo>()) }

    // The position line follows playback twice a second.
    LaunchedEffect(player) {
        // Never ends by itself; it stops when the effect is cancelled, that is when player changes
        // or the composable leaves.
        while (true) {
            // Negative positions read as 0.
            positionMs.longValue = player.currentPosition.coerceAtLeast(0L)
            // An unknown duration (C.TIME_UNSET, or 0 or less) is stored as 0, which onSeekTo
            // treats as no upper limit.
            durationMs.longValue = player.duration.takeIf { it > 0L && it != C.TIME_UNSET } ?: 0L
            // Re-read on each tick, so a change of stream or tracks shows within half a second.
            audioTracks.value = audioTrackInfos(player)
            delay(500L)
        }
    }
    // While seeking, the frame at the seek position is loaded for the bar's preview card where this
    // build shows thumbnails (SEEK_THUMBNAILS_AVAILABLE); a newer seek position replaces the load.
    val seekPreviewFrame = remember { mutableStateOf<SeekPreviewFrame?>(null) }
    LaunchedEffect(seekPreviewProvider, isSeeking.value, seekPositionMs.longValue) {
        // Returns without loading when thumbnails are off, no provider was given or no seek is in
        // progress.
        if (!SEEK_THUMBNAILS_AVAILABLE || seekPreviewProvider == null || !isSeeking.value) return@LaunchedEffect
        // A null frame leaves the previous one shown.
        loadSeekPreviewFrame(seekPreviewProvider, seekPositionMs.longValue, playbackPaused = !player.isPlaying)
            ?.let { seekPreviewFrame.value = it }
    }
    // While playing, the controls hide after a few seconds without a key press.
    LaunchedEffect(showControls.value, interactionCount.intValue, uiState.isPlaying) {
        // Nothing hides while paused, so the controls stay up until playback resumes.
        if (showControls.value && uiState.isPlaying) {
            // The countdown restarts from zero whenever a key changes: a counted press 3 s in
            // means the controls hide 5 s after that press, not 2 s later.
            delay(CONTROLS_HIDE_DELAY_MS)
            showControls.value = false
            // Focus moves to the container so the next press still reaches its handler while the
            // controls are hidden.
            containerFocusRequester.requestFocus()
        }
    }
    // A LaunchedEffect keyed on Unit runs once when this composable enters composition and isn't
    // restarted by recompositions.
    LaunchedEffect(Unit, block = ArvioTvPlayerArvioTvPlayerClosure9x6x1x1(containerFocusRequester))
    // With the controls hidden, or a menu or the error up, the keys go to the container's handler.
    val containerTakesKeys = !showControls.value || showSubtitleMenu.value || showSubtitleSettings.value || uiState.error != null
    LaunchedEffect(containerTakesKeys) {
        // requestFocus throws when the requester isn't attached to a composed node yet;
        // runCatching drops that case.
        if (containerTakesKeys) runCatching { containerFocusRequester.requestFocus() }
    }

    // Each track keeps its index in the whole subtitle list, which the menu's click hands back.
    val subtitleGroups: List<Pair<String, List<Pair<Int, Subtitle>>>> = uiState.subtitles
        .withIndex()
        .groupBy { it.value.lang.ifBlank { "?" } }
        .map { (lang, subs) -> lang to subs.map { it.index to it.value } }
    // Decides from player.isPlaying at the moment of the press, not from uiState.
    val togglePlayPause = { if (player.isPlaying) player.pause() else player.play() }
    // Rebuilt on each recomposition with the current audio tracks and subtitle groups; it gets the
    // state holders themselves, so its writes show in the panels below.
    val keyHandler = ArvioTvPlayerArvioTvPlayerClosure8x1(
        uiState = uiState,
        onBack = onBack,
        onRetryPlayback = { uiState.selectedStream?.let { viewModel.selectStream(it) } },
        onUpdateSubtitleDelay = { viewModel.setSubtitleDelayMs(it) },
        onUpdateSubtitleSize = { viewModel.setSubtitleSizePct(it) },
        onUpdateSubtitleVerticalPosition = { viewModel.setSubtitleVerticalPct(it) },
        coroutineScope = scope,
        audioTracks = audioTracks.value,
        subtitleGroups = subtitleGroups,
        onSelectSubtitle = { viewModel.selectSubtitle(it) },
        onTogglePlayPause = togglePlayPause,
        onForward10 = { player.seekTo(player.currentPosition + SEEK_STEP_MS) },
        onRewind10 = { player.seekTo((player.currentPosition - SEEK_STEP_MS).coerceAtLeast(0L)) },
        errorModalFocusIndex = errorModalFocusIndex,
        showSubtitleSettings = showSubtitleSettings,
        subtitleSettingsRow = subtitleSettingsRow,
        subtitleSyncOffsetMs = subtitleSyncOffsetMs,
        subtitleSizePct = subtitleSizePct,
        subtitleVerticalPct = subtitleVerticalPct,
        showControls = showControls,
        subtitleSettingsBtnFocusRequester = subtitleSettingsBtnFocusRequester,
        showSubtitleMenu = showSubtitleMenu,
        subtitleMenuTab = subtitleMenuTab,
        audioMenuIndex = audioMenuIndex,
        subtitlePanelFocus = subtitlePanelFocus,
        subtitleLangIndex = subtitleLangIndex,
        subtitleTrackIndex = subtitleTrackIndex,
        onSelectAudioTrack = { selectAudioTrack(player, it) },
        subtitleButtonFocusRequester = subtitleButtonFocusRequester,
        showSourceMenu = showSourceMenu,
        sourceButtonFocusRequester = sourceButtonFocusRequester,
        playButtonFocusRequester = playButtonFocusRequester,
        interactionCount = interactionCount,
    )

    CompositionLocalProvider(LocalAccentColorOverride provides accent) {
        // The requester is attached before focusable, so requesting focus through
        // containerFocusRequester focuses this Box; onKeyEvent then sees keys while the Box or a
        // child has focus.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .focusRequester(containerFocusRequester)
                .onKeyEvent(keyHandler)
                .focusable()
        ) {
            // onSeekTo moves a pending position, not playback: from 60 s, two +10 s steps give 80
            // s, clamped to 0..duration (no upper limit while duration is 0), and onSeekEnd then
            // makes a single player.seekTo to it.
            TvPlayerControls(
                visible = showControls.value && !showSubtitleMenu.value && !showSubtitleSettings.value &&
                    !showSourceMenu.value && uiState.error == null,
                state = uiState,
                isPlaying = uiState.isPlaying,
                collapseMetadata = false,
                positionMs = positionMs.longValue,
                durationMs = durationMs.longValue,
                progress = 0f,
                isSeeking = isSeeking.value,
                seekPositionMs = seekPositionMs.longValue,
                timeFormat = "24h",
                aspectLabel = aspectLabel,
                type = args.mediaType,
                season = args.seasonNumber,
                episode = args.episodeNumber,
                accentColor = accent,
                frame = seekPreviewFrame.value,
                formatTime = ::formatPlaybackTime,
                formatTimeOfDay = ::formatPlayerClockTime,
                playPauseRequester = playButtonFocusRequester,
                rewindRequester = rewindRequester,
                forwardRequester = forwardRequester,
                subtitlesRequester = subtitleButtonFocusRequester,
                subtitleSettingsRequester = subtitleSettingsBtnFocusRequester,
                sourcesRequester = sourceButtonFocusRequester,
                aspectRequester = aspectRequester,
                nextEpisodeRequester = nextEpisodeRequester,
                progressRequester = progressRequester,
                skipRequester = skipRequester,
                onPlayPause = togglePlayPause,
                onRewind = { player.seekTo((player.currentPosition - SEEK_STEP_MS).coerceAtLeast(0L)) },
                onForward = { player.seekTo(player.currentPosition + SEEK_STEP_MS) },
                onAspect = onAspect,
                onSubtitles = {
                    subtitleMenuTab.intValue = 0
                    subtitlePanelFocus.intValue = 0
                    showSubtitleMenu.value = true
                    containerFocusRequester.requestFocus()
                },
                onSubtitleSettings = {
                    subtitleSettingsRow.intValue = 0
                    showSubtitleSettings.value = true
                    containerFocusRequester.requestFocus()
                },
                onSources = { showSourceMenu.value = true },
                onNextEpisode = onNextEpisode,
                onSeekTo = { delta ->
                    val from = if (isSeeking.value) seekPositionMs.longValue else positionMs.longValue
                    val limit = durationMs.longValue.takeIf { it > 0L } ?: Long.MAX_VALUE
                    seekPositionMs.longValue = (from + delta).coerceIn(0L, limit)
                    isSeeking.value = true
                    interactionCount.intValue++
                },
                onSeekEnd = {
                    if (isSeeking.value) player.seekTo(seekPositionMs.longValue)
                    isSeeking.value = false
                },
            )
            if (showSubtitleMenu.value) {
                // Closing a menu always brings the controls back, which also restarts the hide
                // timer.
                val closeMenu = {
                    showSubtitleMenu.value = false
                    showControls.value = true
                }
                // A click's index points into the whole subtitle list; an index that no longer
                // exists is ignored, but the menu still closes. selectedAudioIndex is recomputed
                // on each recomposition.
                TvSubtitleMenu(
                    subtitleGroups = subtitleGroups,
                    selectedSubtitle = uiState.selectedSubtitle,
                    audioTracks = audioTracks.value,
                    selectedAudioIndex = selectedAudioTrackIndex(player),
                    activeTab = subtitleMenuTab.intValue,
                    subtitlePanelFocus = subtitlePanelFocus.intValue,
                    subtitleLangIndex = subtitleLangIndex.intValue,
                    subtitleTrackIndex = subtitleTrackIndex.intValue,
                    focusedIndex = audioMenuIndex.intValue,
                    onSelectSubtitle = { index ->
                        uiState.subtitles.getOrNull(index)?.let { viewModel.selectSubtitle(it) }
                        closeMenu()
                    },
                    onSubtitlesOff = {
                        viewModel.selectSubtitle(null)
                        closeMenu()
                    },
                    onSelectAudio = { track ->
                        selectAudioTrack(player, track)
                        closeMenu()
                    },
                    modifier = Modifier.align(Alignment.CenterEnd),
                )
            }
            // Draws only; the values change through the key handler.
            if (showSubtitleSettings.value) {
                TvMenuPanel(Modifier.align(Alignment.CenterEnd)) {
                    // This order fixes the meaning of subtitleSettingsRow, so a row added or moved
                    // here must be matched in the key handler.
                    val rows = listOf(
                        stringResource(R.string.subtitle_delay) to "${subtitleSyncOffsetMs.longValue} ms",
                        stringResource(R.string.subtitle_size) to "${subtitleSizePct.intValue}%",
                        stringResource(R.string.subtitle_vertical_position) to "${subtitleVerticalPct.intValue}%",
                    )
                    rows.forEachIndexed { index, (label, value) ->
                        TvMenuRow("$label  $value", focused = index == subtitleSettingsRow.intValue, selected = false)
                    }
                }
            }
            if (showSourceMenu.value) {
                TvSourceMenu(uiState, Modifier.align(Alignment.CenterEnd)) { stream ->
                    viewModel.selectStream(stream)
                    // The menu flag clears first, then the controls return and a coroutine is
                    // launched with sourceButtonFocusRequester.
                    showSourceMenu.value = false
                    showControls.value = true
                    scope.launch(block = ArvioTvPlayerArvioTvPlayerClosure9x22x1x1(sourceButtonFocusRequester))
                }
            }
            val error = uiState.error
            // Only a PlayerMessage.Res error draws this panel, its text filled from the string
            // resource with error.args.
            if (error is PlayerMessage.Res) {
                TvMenuPanel(Modifier.align(Alignment.Center)) {
                    Text(stringResource(error.id, *error.args.toTypedArray()), color = Color.White)
                    Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                        // A setup error has no Retry row, so Back shows as focused whatever
                        // errorModalFocusIndex holds.
                        if (!uiState.isSetupError) {
                            TvMenuRow(stringResource(R.string.retry), focused = errorModalFocusIndex.intValue == 0, selected = false)
                        }
                        TvMenuRow(
                            stringResource(R.string.back),
                            focused = uiState.isSetupError || errorModalFocusIndex.intValue == 1,
                            selected = false,
                        )
                    }
                }
            }
        }
    }
}

/**
 * One 10 s step for the buttons and the key handler's callbacks alike.
 */
private const val SEEK_STEP_MS = 10_000L
/**
 * 5 s without a counted press before the controls hide during playback.
 */
private const val CONTROLS_HIDE_DELAY_MS = 5_000L

/** The title's sources; the focused one is picked with OK. */
@Composable
private fun TvSourceMenu(uiState: PlayerUiState, modifier: Modifier, onPick: (com.zenvaria.tv.data.model.StreamSource) -> Unit) {
    // Focus target for the first row only.
    val first = remember { FocusRequester() }
    TvMenuPanel(modifier) {
        Text(stringResource(R.string.sources), color = Color.White)
        LazyColumn {
            itemsIndexed(uiState.streams) { index, stream ->
                val focused = remember { mutableStateOf(false) }
                // clickable makes each row focusable and reacts to OK, and onFocusChanged mirrors
                // its focus into focused for drawing.
                Box(
                    modifier = Modifier
                        .then(if (index == 0) Modifier.focusRequester(first) else Modifier)
                        .onFocusChanged { focused.value = it.isFocused }
                        .clickable { onPick(stream) }
                ) {
                    // Blank parts are dropped: source "A", quality "1080p" and an empty size give
                    // "A · 1080p". selected marks the stream whose URL is playing.
                    TvMenuRow(
                        listOf(stream.source, stream.quality, stream.size).filter { it.isNotBlank() }.joinToString(" · "),
                        focused = focused.value,
                        selected = stream.url == uiState.selectedStreamUrl,
                    )
                }
            }
        }
    }
    // Keyed on whether the list is empty, so focus moves to the first row once streams exist;
    // runCatching covers a first row that isn't composed yet.
    LaunchedEffect(uiState.streams.isNotEmpty()) { runCatching { first.requestFocus() } }
}

@Composable
private fun TvMenuPanel(modifier: Modifier, content: @Composable () -> Unit) {
    // The outer padding keeps a margin around the dark panel, and the inner padding spaces the
    // content inside it.
    Column(
        modifier = modifier
            .fillMaxHeight()
            .padding(24.dp)
            .background(Color.Black.copy(alpha = 0.85f), RoundedCornerShape(12.dp))
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) { content() }
}

@Composable
private fun TvMenuRow(text: String, focused: Boolean, selected: Boolean) {
    val accent = LocalAccentColorOverride.current ?: Color.White
    // Focused rows invert to black text on the accent, selected ones take accent text, and the
    // rest are white.
    Text(
        text = text,
        color = if (focused) Color.Black else if (selected) accent else Color.White,
        modifier = Modifier
            .background(if (focused) accent else Color.Transparent, RoundedCornerShape(6.dp))
            .padding(horizontal = 12.dp, vertical = 6.dp),
    )
}

/** The stream's audio tracks, in the player's order. */
internal fun audioTrackInfos(player: Player): List<AudioTrackInfo> =
    player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }.flatMap { group ->
        (0 until group.length).map { index ->
            val format = group.getTrackFormat(index)
            // selectAudioTrack finds a track by building this same value and comparing with ==, so
            // both constructions must stay alike.
            AudioTrackInfo(format.label, format.language, format.codecs ?: format.sampleMimeType, format.channelCount)
        }
    }

/** The place of the playing audio track in the list audioTrackInfos gives, or -1 when none is selected. */
internal fun selectedAudioTrackIndex(player: Player): Int {
    // Counts across all audio groups in the same order as audioTrackInfos: with groups of 2 and 3
    // tracks, the second track of the second group gives 3.
    var index = 0
    for (group in player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }) {
        for (track in 0 until group.length) {
            if (group.isTrackSelected(track)) return index
            index++
        }
    }
    // Also returned when there are no audio tracks.
    return -1
}

/** Plays [track] from here on, in place of the audio the player chose. */
internal fun selectAudioTrack(player: Player, track: AudioTrackInfo) {
    // A track is found by rebuilding its AudioTrackInfo; the first match wins, and no match leaves
    // the selection as it was.
    val audioGroups = player.currentTracks.groups.filter { it.type == C.TRACK_TYPE_AUDIO }
    for (group in audioGroups) {
        for (index in 0 until group.length) {
            val format = group.getTrackFormat(index)
            if (AudioTrackInfo(format.label, format.language, format.codecs ?: format.sampleMimeType, format.channelCount) == track) {
                // The override replaces any earlier override for the audio type, so only one audio
                // choice is forced at a time.
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    .setOverrideForType(TrackSelectionOverride(group.mediaTrackGroup, index))
                    .build()
                return
            }
        }
    }
}

/** 3725000 ms as "1:02:05", 65000 as "1:05". */
internal fun formatPlaybackTime(ms: Long): String {
    // Negative input counts as 0 and leftover milliseconds are dropped, so 59999 shows as "0:59".
    val total = (ms.coerceAtLeast(0L) / 1000L)
    val hours = total / 3600
    val minutes = (total % 3600) / 60
    val seconds = total % 60
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds) else "%d:%02d".format(minutes, seconds)
}
