package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Width of one half-hour column of the guide's timeline. */
private val halfHourWidth = 120.dp

/** The timeline's scale: dp per minute (a half-hour column is 30 minutes of 4 dp). */
private const val pxPerMin = 4f

/** Width of the channel column on the left of each row. */
private val channelColumnWidth = 220.dp

/**
 * The guide grid: a row per channel, its number and name on the left and its programmes laid out
 * over a time window on a timeline that all rows scroll together. The window starts an hour before
 * the half hour of [clockTickMillis] and runs six hours; the header moves it an hour back or
 * forward or back to now. [selectedChannelId] is the row that holds the guide's focus while
 * [gridFocused]; [playingChannelId] is marked as playing. Scrolling near either end of the loaded
 * [channels] (a window of [totalChannelCount] starting at [channelWindowOffset]) asks for more.
 */
@Composable
fun EpgGrid(
    channels: List<EnrichedChannel>,
    nowNext: Map<String, IptvNowNext>,
    selectedChannelId: String?,
    playingChannelId: String?,
    favorites: Set<String>,
    gridFocused: Boolean,
    clockTickMillis: Long,
    onChannelSelect: (EnrichedChannel) -> Unit,
    onProgramSelect: (EnrichedChannel, IptvProgram) -> Unit,
    modifier: Modifier = Modifier,
    channelWindowOffset: Int = 0,
    totalChannelCount: Int = channels.size,
    onRequestPreviousChannels: () -> Unit = {},
    onRequestNextChannels: () -> Unit = {},
    onVisibleRangeChanged: (Int, Int) -> Unit = { _, _ -> },
) {
    val channelListState = rememberLazyListState()
    val hScroll = rememberScrollState()
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    val safeTotalChannelCount = totalChannelCount.coerceAtLeast(channelWindowOffset + channels.size)
    val halfHour = 30 * 60_000L
    val windowStartMillis = remember(clockTickMillis / halfHour) { (clockTickMillis / halfHour) * halfHour - 2 * halfHour }
    val windowEndMillis = windowStartMillis + 12 * halfHour
    val totalWidth = (((windowEndMillis - windowStartMillis) / 60_000L) * pxPerMin).dp

    val channelFocusRequesters = remember { LinkedHashMap<String, FocusRequester>() }
    val firstChannelFocusRequester = remember { FocusRequester() }
    val selectedChannelFocusRequester = remember { FocusRequester() }
    val activeChannelFocusId = remember { mutableStateOf<String?>(null) }
    val pendingChannelFocusId = remember { mutableStateOf<String?>(null) }
    val focusJob = remember { mutableStateOf<Job?>(null) }
    DisposableEffect(Unit) { EpgGridEpgGridVrsqKjULambdaInlinedOnDisposeClosure41x0x1(focusJob, pendingChannelFocusId) }

    // The row that holds the guide's focus is kept on screen.
    val selectedIndex = channels.indexOfFirst { it.id == selectedChannelId }
    LaunchedEffect(selectedIndex) {
        if (selectedIndex >= 0) channelListState.animateScrollToItem(selectedIndex)
    }
    // The timeline opens with the current time one column from its left edge.
    LaunchedEffect(windowStartMillis) {
        EpgGridEpgGridClosure22x1x3x1x1(hScroll, density, clockTickMillis, windowStartMillis, pxPerMin, halfHourWidth).invoke(this)
    }
    val currentNextPage = rememberUpdatedState(onRequestNextChannels)
    LaunchedEffect(channelListState, channelWindowOffset, channels, safeTotalChannelCount) {
        EpgGridEpgGridClosure20x1(
            channelListState, channelWindowOffset, onRequestPreviousChannels, channels, safeTotalChannelCount, currentNextPage
        ).invoke(this)
    }
    val currentVisibleRange = rememberUpdatedState(onVisibleRangeChanged)
    LaunchedEffect(channelListState, channelWindowOffset) {
        EpgGridEpgGridClosure21x1(channelListState, channelWindowOffset, currentVisibleRange).invoke(this)
    }

    Column(modifier = modifier.testTag("epg-grid")) {
        // The timeline header: an hour back, back to now, an hour forward, then the half-hour marks.
        Row(modifier = Modifier.fillMaxWidth().height(32.dp), verticalAlignment = Alignment.CenterVertically) {
            Row(modifier = Modifier.width(channelColumnWidth), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                HeaderAction(stringResource(R.string.live_guide_earlier_programmes)) {
                    scope.launch { EpgGridEpgGridClosure22x1x1x1x1(hScroll, density, halfHourWidth).invoke(this) }
                }
                HeaderAction(stringResource(R.string.live_badge_now)) {
                    scope.launch {
                        EpgGridEpgGridClosure22x1x3x1x1(hScroll, density, clockTickMillis, windowStartMillis, pxPerMin, halfHourWidth)
                            .invoke(this)
                    }
                }
                HeaderAction(stringResource(R.string.live_guide_later_programmes)) {
                    scope.launch { EpgGridEpgGridClosure22x1x2x1x1(hScroll, density, halfHourWidth).invoke(this) }
                }
            }
            Row(modifier = Modifier.weight(1f).horizontalScroll(hScroll)) {
                var mark = windowStartMillis
                while (mark < windowEndMillis) {
                    Text(formatClock(mark), style = LiveType.timeMono, color = LiveColors.fgDim, modifier = Modifier.width(halfHourWidth))
                    mark += halfHour
                }
            }
        }
        LazyColumn(state = channelListState, modifier = Modifier.fillMaxWidth().weight(1f)) {
            val key = { _: Int, channel: Any? -> (channel as EnrichedChannel).id }
            items(
                count = channels.size,
                key = EpgGridEpgGridVrsqKjULambdaInlinedItemsIndexedClosure66x3x4x0x0x1(key, channels),
                contentType = EpgGridEpgGridVrsqKjULambdaInlinedItemsIndexedClosure66x3x4x0x0x2(channels),
            ) { index ->
                val channel = channels[index]
                val focusRequester = remember(channel.id) { FocusRequester() }
                val isFocusAnchor by remember(channel.id, selectedChannelId, channels.firstOrNull()?.id) {
                    derivedStateOf(
                        EpgGridEpgGridIsFocusAnchorClosure22x4x2x1x1x3x2x1(channel, selectedChannelId, channels, activeChannelFocusId)
                    )
                }
                DisposableEffect(
                    channel.id,
                    focusRequester,
                    remember(channel, focusRequester) {
                        EpgGridEpgGridClosure22x4x2x1x1x3x1x1(channelFocusRequesters, channel, focusRequester)
                    },
                )
                val guide = nowNext[channel.id]
                val programs = remember(guide, windowStartMillis, windowEndMillis) {
                    guide?.let { programsInWindow(it, windowStartMillis, windowEndMillis) }.orEmpty()
                }
                val isPlaying = if (playingChannelId != null) channel.id == playingChannelId else channel.id == selectedChannelId
                val isFocused = gridFocused && isFocusAnchor
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(LiveDims.epgRowHeight)
                        .semantics(properties = EpgGridEpgGridClosure22x4x2x1x1x3x2x1),
                ) {
                    val onSelect = remember(onChannelSelect, channel) { EpgGridEpgGridClosure22x4x2x1x1x3x3x1x1(onChannelSelect, channel) }
                    Row(
                        modifier = Modifier
                            .width(channelColumnWidth)
                            .fillMaxHeight()
                            .testTag("iptv-channel:" + channel.id)
                            .background(
                                when {
                                    isFocused -> LiveColors.focusBg
                                    isPlaying -> LiveColors.panelRaised
                                    else -> LiveColors.panelDeep
                                }
                            )
                            .focusRequester(focusRequester)
                            .then(if (index == 0) Modifier.focusRequester(firstChannelFocusRequester) else Modifier)
                            .then(if (isFocusAnchor) Modifier.focusRequester(selectedChannelFocusRequester) else Modifier)
                            .clickable(onClick = onSelect)
                            .padding(horizontal = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        val textColor = if (isFocused) LiveColors.bg else LiveColors.fg
                        Text(channel.number.toString(), style = LiveType.numberMono, color = textColor, modifier = Modifier.width(36.dp))
                        Text(
                            text = if (favorites.contains(channel.id)) "★ ${channel.name}" else channel.name,
                            style = LiveType.cellTitle,
                            color = textColor,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    Box(modifier = Modifier.width(1.dp).fillMaxHeight().background(LiveColors.divider))
                    Box(modifier = Modifier.weight(1f).fillMaxHeight().horizontalScroll(hScroll)) {
                        ProgrammeLane(
                            channel, programs, clockTickMillis, windowStartMillis, windowEndMillis, totalWidth, hScroll, onProgramSelect
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun HeaderAction(label: String, onClick: () -> Unit) {
    Text(label, style = LiveType.badge, color = LiveColors.fgDim, maxLines = 1, modifier = Modifier.clickable(onClick = onClick))
}

/** One channel's programmes, each cell placed at its start time and as wide as its part of the window. */
@Composable
private fun ProgrammeLane(
    channel: EnrichedChannel,
    programs: List<IptvProgram>,
    clockTickMillis: Long,
    windowStartMillis: Long,
    windowEndMillis: Long,
    totalWidth: Dp,
    hScroll: ScrollState,
    onProgramSelect: (EnrichedChannel, IptvProgram) -> Unit,
) {
    val density = LocalDensity.current
    val scrollValue = remember(hScroll) { EpgGridEpgGridClosure22x4x2x1x1x3x3x7x1x1(hScroll) }
    Box(modifier = Modifier.width(totalWidth).fillMaxHeight()) {
        if (programs.isEmpty()) {
            Text(
                stringResource(R.string.live_empty_no_programme),
                style = LiveType.bodySynopsis,
                color = LiveColors.fgMute,
                modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp),
            )
        }
        programs.forEach { program ->
            val start = program.startUtcMillis.coerceAtLeast(windowStartMillis)
            val end = program.endUtcMillis.coerceAtMost(windowEndMillis)
            val startDp = ((start - windowStartMillis) / 60_000f * pxPerMin).dp
            val width = ((end - start) / 60_000f * pxPerMin).dp
            val startPx = with(density) { startDp.roundToPx() }
            val widthPx = with(density) { width.roundToPx() }
            ProgramCell(
                program = program,
                nowMs = clockTickMillis,
                width = width,
                isLive = program.isLive(clockTickMillis),
                isPast = program.endUtcMillis <= clockTickMillis,
                isSelected = false,
                interactive = false,
                onClick = { onProgramSelect(channel, program) },
                // The title stays in view while the timeline scrolls past the cell's start.
                titleOffsetPx = { (scrollValue() - startPx).coerceIn(0, widthPx) },
                modifier = Modifier.offset(x = startDp),
            )
        }
    }
}

/** The guide slice's programmes that overlap the window, in start order, each once. */
internal fun programsInWindow(guide: IptvNowNext, windowStartMillis: Long, windowEndMillis: Long): List<IptvProgram> =
    (guide.recent + listOfNotNull(guide.now, guide.next, guide.later) + guide.upcoming)
        .distinctBy { it.startUtcMillis }
        .filter { it.endUtcMillis > windowStartMillis && it.startUtcMillis < windowEndMillis && it.endUtcMillis > it.startUtcMillis }
        .sortedBy { it.startUtcMillis }
