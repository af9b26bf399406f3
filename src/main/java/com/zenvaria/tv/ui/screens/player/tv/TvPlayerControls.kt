/*
 * Draws the playback overlay for remote-driven TV screens: a header with title metadata and clock
 * times, a row of icon buttons, and a seek bar with a frame preview. TvPlayerControls handles
 * layout and gives each button left, right, up and down handlers that request the caller's
 * FocusRequesters, so focus follows a fixed ring instead of a geometric search. TvPlayerIconButton
 * is the shared focusable button. TvPlayerMetadataChrome, with buildTvPlaybackBaseMetaLine, builds
 * the title block from the player state. Playback values and actions all come in as parameters;
 * the only local state is focus flags, the measured bar width and the two clock strings.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AspectRatio
import androidx.compose.material.icons.filled.ClosedCaption
import androidx.compose.material.icons.filled.Folder
import androidx.compose.material.icons.filled.Forward10
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Replay10
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.Tune
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex

import coil.compose.AsyncImage

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.screens.player.PlayerUiState
import com.zenvaria.tv.ui.screens.player.asYouTubeClipChrome
import com.zenvaria.tv.ui.screens.player.preview.ReadySeekPreview
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrame
import com.zenvaria.tv.ui.skin.LocalAccentColorOverride
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.TextPrimary

import kotlin.math.roundToInt

/**
 * Apart from focus and layout bookkeeping, the caller supplies position, duration, seeking state
 * and every callback. The caller must keep the same FocusRequester instances across
 * recompositions, because each button attaches one and requests others. While isSeeking is true,
 * seekPositionMs replaces positionMs in the elapsed label, the bar fill and the preview. The
 * next-episode requester is only attached when type is TV, and every handler that requests it
 * checks the same type first.
 */
@Composable
fun TvPlayerControls(
    visible: Boolean,
    state: PlayerUiState,
    isPlaying: Boolean,
    collapseMetadata: Boolean,
    positionMs: Long,
    durationMs: Long,
    progress: Float,
    isSeeking: Boolean,
    seekPositionMs: Long,
    timeFormat: String,
    aspectLabel: String,
    type: MediaType,
    season: Int?,
    episode: Int?,
    accentColor: Color,
    frame: SeekPreviewFrame? = null,
    formatTime: (Long) -> String,
    formatTimeOfDay: (Long, String) -> String,
    playPauseRequester: FocusRequester,
    rewindRequester: FocusRequester,
    forwardRequester: FocusRequester,
    subtitlesRequester: FocusRequester,
    subtitleSettingsRequester: FocusRequester,
    sourcesRequester: FocusRequester,
    aspectRequester: FocusRequester,
    nextEpisodeRequester: FocusRequester,
    progressRequester: FocusRequester,
    skipRequester: FocusRequester,
    onPlayPause: () -> Unit,
    onRewind: () -> Unit,
    onForward: () -> Unit,
    onAspect: () -> Unit,
    onSubtitles: () -> Unit,
    onSubtitleSettings: () -> Unit,
    onSources: () -> Unit,
    onNextEpisode: () -> Unit,
    onSeekTo: (Long) -> Unit,
    onSeekEnd: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Fades in over 150 ms and out over 200 ms. Once hidden, the content leaves composition, so
    // the focus flags and bar width inside are reset each time the overlay reappears.
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(tween(150)),
        exit = fadeOut(tween(200))
    ) {
        // Local alias for the typography object used by the header and progress labels.
        val _theme = ZenvariaTypography
        Box(
            modifier = Modifier.fillMaxSize()
        ) {
            // Header: metadata on the left, clock and end time on the right.
            Row(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .fillMaxWidth()
                    .padding(start = 28.dp, top = 30.dp, end = 48.dp)
                    .zIndex(4f),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                // The block expands only while paused and not told to collapse. weight with fill =
                // false caps it at the space left beside the clock column without stretching it to
                // fill that space.
                TvPlayerMetadataChrome(
                    state = state,
                    type = type,
                    season = season,
                    episode = episode,
                    expanded = !isPlaying && !collapseMetadata,
                    accentColor = accentColor,
                    modifier = Modifier.weight(1f, fill = false)
                )
                Column(
                    horizontalAlignment = Alignment.End
                ) {
                    // Both strings start empty and are filled by the effect below, so the end-time
                    // line stays hidden until its text is non-blank.
                    val clockText = remember { mutableStateOf("") }
                    val endsAtText = remember { mutableStateOf("") }
                    // The last argument is the effect body, built from both state holders, the
                    // formatter and the current values. It is relaunched whenever duration,
                    // position or time format changes, so the texts follow playback updates.
                    LaunchedEffect(
                        durationMs,
                        positionMs,
                        timeFormat,
                        TvPlayerControlsTvPlayerControlsClosure1x1x1x1x1x1(
                            clockText,
                            formatTimeOfDay,
                            timeFormat,
                            durationMs,
                            positionMs,
                            endsAtText
                        )
                    )
                    // A blank end time skips both the label and its bottom padding.
                    if (endsAtText.value.isNotBlank()) {
                        Text(
                            text = stringResource(R.string.ends_at) + " " + endsAtText.value,
                            color = Color.White.copy(alpha = 0.55f),
                            style = _theme.label.copy(fontSize = 13.sp),
                            maxLines = 1,
                            modifier = Modifier.padding(bottom = 2.dp)
                        )
                    }
                    // The clock line is always laid out, even while its text is still empty.
                    Text(
                        text = clockText.value,
                        style = _theme.label.copy(fontSize = 15.sp, fontWeight = FontWeight.Medium),
                        color = Color.White.copy(alpha = 0.9f),
                        maxLines = 1
                    )
                }
            }

            // Bottom: transport buttons above the progress row.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(
                            0f to Color.Transparent,
                            0.3f to Color.Black.copy(alpha = 0.2f),
                            1f to Color.Black.copy(alpha = 0.7f)
                        )
                    )
                    .padding(horizontal = 48.dp)
                    .padding(top = 24.dp, bottom = 24.dp)
            ) {
                // Buttons sit left to right in the same order their left and right handlers
                // follow, so the row acts as a ring. Right on the last button returns to
                // subtitles, and left on subtitles goes to the last button.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Positional arguments are icon, content description, requester, button size
                    // and icon size. Every button in the row sends down to the seek bar.
                    TvPlayerIconButton(
                        Icons.Default.ClosedCaption,
                        stringResource(R.string.subtitles) + " / " + stringResource(R.string.audio),
                        subtitlesRequester,
                        40.dp,
                        20.dp,
                        onClick = onSubtitles,
                        onLeft = {
                            if (type == MediaType.TV) {
                                // For TV the next-episode button is last in the row, so left from
                                // subtitles wraps to it.
                                nextEpisodeRequester.requestFocus()
                            } else {
                                // Other types have no next-episode button, so the wrap lands on
                                // aspect.
                                aspectRequester.requestFocus()
                            }
                        },
                        onRight = { subtitleSettingsRequester.requestFocus() },
                        onDown = { progressRequester.requestFocus() }
                    )
                    // 12 dp gaps separate buttons within a group, while 20 dp gaps set off the
                    // rewind, play and forward group.
                    Spacer(modifier = Modifier.width(12.dp))
                    TvPlayerIconButton(
                        Icons.Default.Tune,
                        stringResource(R.string.subtitle_settings_title),
                        subtitleSettingsRequester,
                        40.dp,
                        20.dp,
                        onClick = onSubtitleSettings,
                        onLeft = { subtitlesRequester.requestFocus() },
                        onRight = { sourcesRequester.requestFocus() },
                        onDown = { progressRequester.requestFocus() }
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    TvPlayerIconButton(
                        Icons.Default.Folder,
                        stringResource(R.string.sources),
                        sourcesRequester,
                        40.dp,
                        20.dp,
                        onClick = onSources,
                        onLeft = { subtitleSettingsRequester.requestFocus() },
                        onRight = { rewindRequester.requestFocus() },
                        onDown = { progressRequester.requestFocus() }
                    )
                    Spacer(modifier = Modifier.width(20.dp))
                    // The transport group is larger (46, 56 and 46 dp) than the 40 dp side
                    // buttons.
                    TvPlayerIconButton(
                        Icons.Default.Replay10,
                        stringResource(R.string.player_cd_rewind),
                        rewindRequester,
                        46.dp,
                        24.dp,
                        onClick = onRewind,
                        onLeft = { sourcesRequester.requestFocus() },
                        onRight = { playPauseRequester.requestFocus() },
                        onDown = { progressRequester.requestFocus() }
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    // The icon and spoken label follow isPlaying while the requester stays the
                    // same, so focus is kept when playback toggles. Play/pause is the only button
                    // with an up handler; every other button keeps the empty default.
                    TvPlayerIconButton(
                        if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                        stringResource(if (isPlaying) R.string.player_cd_pause else R.string.play),
                        playPauseRequester,
                        56.dp,
                        32.dp,
                        onClick = onPlayPause,
                        onLeft = { rewindRequester.requestFocus() },
                        onRight = { forwardRequester.requestFocus() },
                        onUp = {
                            // Only move up when the skip button is on screen.
                            if (state.activeSkipInterval != null && !state.skipIntervalDismissed) {
                                // When no interval is active, or it was dismissed, up does
                                // nothing.
                                skipRequester.requestFocus()
                            }
                        },
                        onDown = { progressRequester.requestFocus() }
                    )
                    Spacer(modifier = Modifier.width(12.dp))
                    TvPlayerIconButton(
                        Icons.Default.Forward10,
                        stringResource(R.string.player_cd_forward),
                        forwardRequester,
                        46.dp,
                        24.dp,
                        onClick = onForward,
                        onLeft = { playPauseRequester.requestFocus() },
                        onRight = { aspectRequester.requestFocus() },
                        onDown = { progressRequester.requestFocus() }
                    )
                    Spacer(modifier = Modifier.width(20.dp))
                    // The aspect label is formatted into the content description, so the spoken
                    // label names the current mode.
                    TvPlayerIconButton(
                        Icons.Default.AspectRatio,
                        stringResource(R.string.player_cd_aspect, aspectLabel),
                        aspectRequester,
                        40.dp,
                        20.dp,
                        onClick = onAspect,
                        onLeft = { forwardRequester.requestFocus() },
                        onRight = {
                            if (type == MediaType.TV) {
                                // Mirrors the subtitles left handler: right goes to next episode
                                // for TV and otherwise wraps back to subtitles.
                                nextEpisodeRequester.requestFocus()
                            } else {
                                subtitlesRequester.requestFocus()
                            }
                        },
                        onDown = { progressRequester.requestFocus() }
                    )
                    // The next-episode button and its requester exist only for TV.
                    if (type == MediaType.TV) {
                        Spacer(modifier = Modifier.width(12.dp))
                        TvPlayerIconButton(
                            Icons.Default.SkipNext,
                            stringResource(R.string.next_episode),
                            nextEpisodeRequester,
                            40.dp,
                            20.dp,
                            onClick = onNextEpisode,
                            onLeft = { aspectRequester.requestFocus() },
                            onRight = { subtitlesRequester.requestFocus() },
                            onDown = { progressRequester.requestFocus() }
                        )
                    }
                }
                Spacer(modifier = Modifier.height(6.dp))

                // Progress row: current position, seek bar, duration.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The fixed 55 dp width keeps the bar from shifting as the time text changes
                    // length.
                    Text(
                        text = formatTime(if (isSeeking) seekPositionMs else positionMs),
                        style = _theme.label.copy(fontSize = 13.sp),
                        color = Color.White.copy(alpha = 0.9f),
                        maxLines = 1,
                        modifier = Modifier.width(55.dp)
                    )
                    // Drives track height, colors and preview visibility, and is also handed to
                    // the key handler.
                    val progressFocused = remember { mutableStateOf(false) }
                    // Pixel width of the seek area, 0 until the first layout pass; the preview
                    // offset depends on it.
                    var barWidth by remember { mutableIntStateOf(0) }
                    // focusRequester and onFocusChanged come before focusable, so both bind to
                    // this focus target, and the key handler receives keys while the bar holds
                    // focus. The handler is built from onSeekTo, onSeekEnd, the play/pause
                    // requester and the focus flag.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .height(20.dp)
                            .onSizeChanged { barWidth = it.width }
                            .focusRequester(progressRequester)
                            .onFocusChanged { focusState ->
                                progressFocused.value = focusState.isFocused
                                // Moving focus off the bar mid-seek calls onSeekEnd, so seeking
                                // mode does not outlast focus on the bar.
                                if (!focusState.isFocused && isSeeking) {
                                    onSeekEnd()
                                }
                            }
                            .focusable()
                            .onKeyEvent(
                                TvPlayerControlsTvPlayerControlsClosure1x1x2x2x3x1(
                                    onSeekTo,
                                    onSeekEnd,
                                    playPauseRequester,
                                    progressFocused
                                )
                            )
                            .background(Color.Transparent),
                        contentAlignment = Alignment.Center
                    ) {
                        // Focus doubles the track from 4 dp to 8 dp; the preview's vertical offset
                        // depends on this value.
                        val trackHeight = if (progressFocused.value) 8.dp else 4.dp
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(trackHeight)
                                .background(
                                    Color.White.copy(alpha = if (progressFocused.value) 0.25f else 0.15f),
                                    RoundedCornerShape(8.dp)
                                )
                        )
                        // Fill fraction from the shown position; for example, 30 000 ms of 120 000
                        // ms gives 0.25. The clamp keeps a seek target past either end inside the
                        // bar.
                        val shownProgress = if (durationMs > 0L) {
                            ((if (isSeeking) seekPositionMs else positionMs).toFloat() / durationMs).coerceIn(0f, 1f)
                        } else {
                            // With zero or negative duration there is nothing to divide by, so the
                            // caller's progress is used unclamped.
                            progress
                        }
                        // An overlay with the track's height and start alignment, so the fill
                        // grows from the left.
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(trackHeight)
                                .align(Alignment.Center),
                            contentAlignment = Alignment.CenterStart
                        ) {
                            // fillMaxWidth with the fraction draws the played part, which has zero
                            // width at 0.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth(shownProgress)
                                    .fillMaxHeight()
                                    .background(
                                        if (progressFocused.value) accentColor else accentColor.copy(alpha = 0.8f),
                                        RoundedCornerShape(8.dp)
                                    )
                            )
                        }

                        // Preview card sits above the track, centered on the playhead and kept inside the bar.
                        val previewWidth = 200.dp
                        // 16:9 card: 200 dp wide gives 112.5 dp tall.
                        val previewHeight = previewWidth * 9f / 16f
                        val density = LocalDensity.current
                        // Pixel width is needed because barWidth is in pixels.
                        val previewWidthPx = with(density) { previewWidth.toPx() }
                        // The bar box is 20 dp tall, so the track's top edge is 10 dp minus half
                        // the track height. Subtracting a 4 dp gap and the card height gives a
                        // negative offset that lifts the card above the track. Focused: 10 − 4 − 4
                        // − 112.5 = −110.5 dp. Unfocused: 10 − 2 − 4 − 112.5 = −108.5 dp. Both are
                        // rounded to pixels.
                        val previewOffsetY = with(density) {
                            (10.dp - trackHeight / 2f - 4.dp - previewHeight).roundToPx()
                        }
                        // Centers the card on the playhead, then clamps it between 0 and barWidth
                        // minus the card width. With barWidth 1000 px and a 400 px card: 0.5 gives
                        // 500 − 200 = 300; 0.1 gives −100, clamped to 0; 0.95 gives 750, clamped
                        // to 600. If the bar is narrower than the card, the upper bound becomes 0
                        // and the card sits at the left edge.
                        val previewOffsetX = if (barWidth > 0) {
                            (shownProgress * barWidth - previewWidthPx / 2f)
                                .coerceIn(0f, (barWidth - previewWidthPx).coerceAtLeast(0f))
                                .roundToInt()
                        } else {
                            // Before measurement there is no width to center on.
                            0
                        }
                        // Shows the same position as the elapsed label. It is visible only while
                        // seeking or focused, and only when the duration is positive. zIndex draws
                        // it over the track and its siblings.
                        ReadySeekPreview(
                            frame = frame,
                            positionMs = if (isSeeking) seekPositionMs else positionMs,
                            modifier = Modifier
                                .align(Alignment.TopStart)
                                .offset { IntOffset(previewOffsetX, previewOffsetY) }
                                .zIndex(12f)
                                .width(previewWidth),
                            visible = (isSeeking || progressFocused.value) && durationMs > 0L,
                            cornerRadius = 6.dp
                        )
                    }
                    Spacer(modifier = Modifier.width(8.dp))
                    // Dimmer than the elapsed label but the same fixed width, so the bar gets
                    // equal margins on both sides.
                    Text(
                        text = formatTime(durationMs),
                        style = _theme.label.copy(fontSize = 13.sp),
                        color = Color.White.copy(alpha = 0.5f),
                        maxLines = 1,
                        modifier = Modifier.width(55.dp)
                    )
                }
            }
        }
    }
}

/**
 * Focusable round icon button used for every control in the row. Local focus state scales the
 * button, fills its circle with the accent color and swaps the icon tint. Key events go to a
 * handler built from onClick and the four direction callbacks, and directions left at their
 * defaults run an empty lambda.
 */
@Composable
fun TvPlayerIconButton(
    icon: ImageVector,
    contentDescription: String,
    focusRequester: FocusRequester,
    size: Dp = 32.dp,
    iconSize: Dp = 22.dp,
    onClick: () -> Unit,
    onFocusChange: (Boolean) -> Unit = {},
    onLeft: () -> Unit = {},
    onRight: () -> Unit = {},
    onUp: () -> Unit = {},
    onDown: () -> Unit = {},
) {
    // Uses the composition-local accent if one is provided, otherwise white; the focused icon is
    // tinted black against either.
    val accent = LocalAccentColorOverride.current ?: Color.White
    var isFocused by remember { mutableStateOf(false) }
    // Animates to 1.15 when focused and to 1 otherwise, using the default spring.
    val iconScale by animateFloatAsState(
        targetValue = if (isFocused) 1.15f else 1f,
        label = "iconScale"
    )
    // A private interaction source with no indication means clickable adds no ripple, so the
    // circle background is the only focus cue.
    val iconInteractionSource = remember { MutableInteractionSource() }
    // The requester and focus observer come before focusable so they bind to it. graphicsLayer
    // comes before background, so the scale applies to the circle as well as the icon. clickable
    // runs onClick for pointer taps.
    Box(
        modifier = Modifier
            .size(size)
            .focusRequester(focusRequester)
            .onFocusChanged {
                // The local flag drives scale, background and tint, and onFocusChange receives the
                // same value.
                isFocused = it.isFocused
                onFocusChange(it.isFocused)
            }
            .focusable()
            .onKeyEvent(TvPlayerControlsTvPlayerIconButtonClosure7x1(onClick, onLeft, onRight, onUp, onDown))
            .clickable(
                interactionSource = iconInteractionSource,
                indication = null,
                onClick = onClick
            )
            .graphicsLayer {
                // The scale is read inside the layer block, so animation frames update the layer
                // without recomposing the Box.
                scaleX = iconScale
                scaleY = iconScale
            }
            .background(
                if (isFocused) accent else Color.Transparent,
                CircleShape
            ),
        contentAlignment = Alignment.Center
    ) {
        // Icon size is independent of button size; the defaults put a 22 dp icon in a 32 dp
        // circle.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(iconSize),
            tint = if (isFocused) Color.Black else Color.White
        )
    }
}

/**
 * Builds the top-left title block: a thin accent bar beside a column holding a logo or title, an
 * optional title line, a season/episode or year line, and, when expanded, up to three lines of
 * overview. expanded widens the block, lengthens and brightens the bar, and reveals the overview.
 */
@Composable
fun TvPlayerMetadataChrome(
    state: PlayerUiState,
    type: MediaType,
    season: Int?,
    episode: Int?,
    expanded: Boolean,
    accentColor: Color,
    modifier: Modifier = Modifier
) {
    // Every field below is read from this converted state, which is also what the meta-line
    // builder receives.
    val chromeState = state.asYouTubeClipChrome()
    // For TV a non-blank episode title wins, and a null or blank one falls back to the title.
    // Other types always use the title.
    val displayEpisodeTitle = if (type == MediaType.TV) {
        chromeState.episodeTitle?.takeIf { it.isNotBlank() } ?: chromeState.title
    } else {
        chromeState.title
    }
    val baseMetaLine = buildTvPlaybackBaseMetaLine(chromeState, type, season, episode)
    // Trimmed, with null becoming empty, so a whitespace-only overview counts as absent in the
    // checks below.
    val overview = chromeState.overview?.trim().orEmpty()
    val logoHeight = 44.dp
    val logoWidth = 230.dp
    Row(
        modifier = modifier.widthIn(max = if (expanded) 620.dp else 520.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // The accent bar has a fixed height chosen by the same conditions that decide what the
        // column shows: 138 dp with an overview, 104 dp expanded, 86 dp otherwise.
        Box(
            modifier = Modifier
                .padding(top = 2.dp)
                .width(2.dp)
                .height(
                    when {
                        expanded && overview.isNotBlank() -> 138.dp
                        expanded -> 104.dp
                        else -> 86.dp
                    }
                )
                .background(accentColor.copy(alpha = if (expanded) 0.78f else 0.46f))
        )
        Spacer(modifier = Modifier.width(16.dp))
        Column(
            modifier = Modifier.widthIn(max = if (expanded) 560.dp else 470.dp),
            verticalArrangement = Arrangement.spacedBy(if (expanded) 5.dp else 4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            val logoUrl = chromeState.logoUrl
            // With a logo, the image takes this slot and the text title moves to a smaller line
            // below it. Without a logo, the title is shown here at 18 sp. If both are missing, the
            // slot is empty.
            if (!logoUrl.isNullOrBlank()) {
                // Fit with start alignment keeps the logo's proportions inside 230 by 44 dp, flush
                // left.
                AsyncImage(
                    model = chromeState.logoUrl,
                    contentDescription = chromeState.title,
                    modifier = Modifier
                        .width(logoWidth)
                        .height(logoHeight),
                    alignment = Alignment.CenterStart,
                    contentScale = ContentScale.Fit
                )
            } else if (displayEpisodeTitle.isNotBlank()) {
                Text(
                    text = displayEpisodeTitle,
                    style = ZenvariaTypography.sectionTitle.copy(
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    color = TextPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            val logoUrlForTitle = chromeState.logoUrl
            // Shown only beside a logo, so the title text is never drawn twice.
            if (!logoUrlForTitle.isNullOrBlank() && displayEpisodeTitle.isNotBlank()) {
                Text(
                    text = displayEpisodeTitle,
                    style = ZenvariaTypography.sectionTitle.copy(
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Bold
                    ),
                    color = TextPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // The line is empty when there is no season, episode or year, and is then omitted.
            if (baseMetaLine.isNotBlank()) {
                Text(
                    text = baseMetaLine,
                    style = ZenvariaTypography.caption.copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    ),
                    color = TextPrimary.copy(alpha = 0.78f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            // Uses the same condition as the tallest accent-bar height.
            if (expanded && overview.isNotBlank()) {
                Text(
                    text = overview,
                    style = ZenvariaTypography.body.copy(fontSize = 13.sp),
                    color = TextPrimary.copy(alpha = 0.76f),
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.widthIn(max = 540.dp)
                )
            }
        }
    }
}

/**
 * Composable only because it reads string resources. For TV it lists season and episode labels,
 * skipping each one that is null; for other types it uses the trimmed release year if non-blank.
 * Season 2 and episode 5 give the two formatted strings joined by " | ", and no parts give an
 * empty string.
 */
@Composable
private fun buildTvPlaybackBaseMetaLine(
    state: PlayerUiState,
    type: MediaType,
    season: Int?,
    episode: Int?
): String {
    val parts = ArrayList<String>()
    if (type == MediaType.TV) {
        if (season != null) {
            parts.add(stringResource(R.string.season, season))
        }
        if (episode != null) {
            parts.add(stringResource(R.string.episode, episode))
        }
    } else {
        // The year is trimmed before the blank check, so whitespace alone adds nothing.
        state.releaseYear?.trim()?.takeIf { it.isNotBlank() }?.let { parts.add(it) }
    }
    // distinct drops identical entries before joining, and a single part produces no separator.
    return parts.distinct().joinToString(" | ")
}
