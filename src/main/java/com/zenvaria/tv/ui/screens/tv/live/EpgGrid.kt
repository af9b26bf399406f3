/*
 * Draws the live screen's programme guide and moves the D-pad focus through it. EpgGrid holds the
 * scroll states, the focus maps and the focus state, and hands them to a ChannelRow and a
 * ProgramsRow for each loaded channel. Each ProgramsRow registers its cells' focus requesters and
 * minute targets under its channel id. nearestProgramIndex and requestNearestProgramFocus read
 * those maps to jump to the closest cell of another row. Channel moves go through
 * moveChannelFocus: it passes a row that is loaded to keepChannelFocus, and at either edge of the
 * loaded rows it asks for more rows instead. Every focus helper cancels the job stored by the
 * previous one before storing its own.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.focusRevealDelta
import com.zenvaria.tv.util.LocalDeviceType
import kotlinx.coroutines.CoroutineScope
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
import androidx.compose.ui.focus.FocusDirection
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
    focusMode: EpgGridFocusMode = EpgGridFocusMode.ChannelList,
    focusSelectedChannelSignal: Int = 0,
    onEnterEpg: (EnrichedChannel) -> Unit = {},
    onExitEpg: (EnrichedChannel) -> Unit = {},
    onMoveLeftFromChannels: () -> Unit = {},
    onChannelFocused: (EnrichedChannel) -> Unit = {},
    onChannelLongPress: (EnrichedChannel, Boolean) -> Unit = { _, _ -> },
    epgLoadingChannelIds: Set<String> = emptySet(),
    isGuideBackfillLoading: Boolean = false,
) {
    val channelListState = rememberLazyListState()
    // The grid's only horizontal scroll state. The header's half-hour marks scroll with it, and it
    // is also handed to every row's content, so the marks and the programme cells move together.
    val hScroll = rememberScrollState()
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()
    // Never below the rows already loaded, so a stale total cannot make the paging checks see an
    // early end. For example, offset 100 with 50 loaded rows and a total of 120 gives 150.
    val safeTotalChannelCount = totalChannelCount.coerceAtLeast(channelWindowOffset + channels.size)
    val halfHour = 30 * 60_000L
    // Recomputed only when the clock crosses a half hour. For example, a tick at 10:47 floors to
    // 10:30, so the window runs from 9:30 to 15:30.
    val windowStartMillis = remember(clockTickMillis / halfHour) { (clockTickMillis / halfHour) * halfHour - 2 * halfHour }
    val windowEndMillis = windowStartMillis + 12 * halfHour
    // 360 minutes at 4 dp a minute gives 1440 dp. That equals the header's twelve 120 dp marks, so
    // the marks line up with the cells.
    val totalWidth = (((windowEndMillis - windowStartMillis) / 60_000L) * pxPerMin).dp

    val channelFocusRequesters = remember { LinkedHashMap<String, FocusRequester>() }
    // Filled by each ProgramsRow under its channel id. A row's requester list and target list
    // follow the same programme order, so an index picked from the targets selects the matching
    // requester.
    val programFocusRequesters = remember { LinkedHashMap<String, List<FocusRequester>>() }
    val programFocusTargets = remember { LinkedHashMap<String, List<ProgramFocusTarget>>() }
    val firstChannelFocusRequester = remember { FocusRequester() }
    val selectedChannelFocusRequester = remember { FocusRequester() }
    // The channel row that last took the focus. moveChannelFocus starts from this id before
    // selectedChannelId. It falls back to the stored index when the id is not in channelIndexById.
    val activeChannelFocusId = remember { mutableStateOf<String?>(null) }
    val activeChannelFocusIndex = remember { mutableIntStateOf(-1) }
    // keepChannelFocus sets this to its target row and clears it only when its focus request
    // succeeds at once. Otherwise the value stays set and is handed to the job that
    // keepChannelFocus launches.
    val pendingChannelFocusId = remember { mutableStateOf<String?>(null) }
    val handledSelectedFocusSignal = remember { mutableIntStateOf(0) }
    // Holds at most one live focus job. Each helper cancels the stored job before storing its own,
    // so after a quick run of key presses only the last request stays active.
    val focusJob = remember { mutableStateOf<Job?>(null) }
    // Keyed on Unit, so it is set up once, and its dispose block runs only when the grid leaves
    // the composition.
    DisposableEffect(Unit) { EpgGridEpgGridVrsqKjULambdaInlinedOnDisposeClosure41x0x1(focusJob, pendingChannelFocusId) }
    // Rebuilt when the loaded list changes. It maps an id to its position in this window, not in
    // the whole list. If an id repeated, the later position would win.
    val channelIndexById = remember(channels) { HashMap<String, Int>().also { map -> channels.forEachIndexed { i, c -> map[c.id] = i } } }
    // The part of the timeline on screen: cells outside it (and a screen beside it) are not composed.
    val renderWindow = remember(hScroll) { derivedStateOf { GuideRenderWindow(hScroll.value, hScroll.value + hScroll.viewportSize) } }

    // The row that holds the guide's focus is kept on screen.
    val selectedIndex = channels.indexOfFirst { it.id == selectedChannelId }
    // Keyed on the position, so it animates only when the selected row moves. An index of -1,
    // meaning the selection is outside the loaded rows, scrolls nothing.
    LaunchedEffect(selectedIndex) {
        if (selectedIndex >= 0) channelListState.animateScrollToItem(selectedIndex)
    }
    // Runs again each time the caller changes focusSelectedChannelSignal.
    // handledSelectedFocusSignal and the channel focus state are passed along with it.
    LaunchedEffect(focusSelectedChannelSignal) {
        EpgGridEpgGridClosure16x1(
            focusSelectedChannelSignal, selectedChannelId, channelIndexById, channelListState, handledSelectedFocusSignal,
            activeChannelFocusId, activeChannelFocusIndex, channelFocusRequesters
        ).invoke(this)
    }
    // The timeline opens with the current time one column from its left edge.
    LaunchedEffect(windowStartMillis) {
        // Keyed on the window start, so it runs when the grid opens and again whenever the window
        // moves to a new half hour. The Now action launches it with the same arguments.
        EpgGridEpgGridClosure22x1x3x1x1(hScroll, density, clockTickMillis, windowStartMillis, pxPerMin, halfHourWidth).invoke(this)
    }
    // Held as updated state, so the long-running paging watcher always calls the latest callback
    // without being restarted.
    val currentNextPage = rememberUpdatedState(onRequestNextChannels)
    // Restarted whenever the list state, the offset, the loaded rows or the total change, so the
    // watcher always sees the current window.
    LaunchedEffect(channelListState, channelWindowOffset, channels, safeTotalChannelCount) {
        EpgGridEpgGridClosure20x1(
            channelListState, channelWindowOffset, onRequestPreviousChannels, channels, safeTotalChannelCount, currentNextPage
        ).invoke(this)
    }
    val currentVisibleRange = rememberUpdatedState(onVisibleRangeChanged)
    // Follows the same pattern as the paging watcher: the callback is read through updated state,
    // and the effect restarts only for a new list state or a new offset.
    LaunchedEffect(channelListState, channelWindowOffset) {
        EpgGridEpgGridClosure21x1(channelListState, channelWindowOffset, currentVisibleRange).invoke(this)
    }

    BoxWithConstraints(modifier = modifier.testTag("epg-grid")) {
        // When the selection is not among the loaded rows, coercing -1 to 0 falls back to the
        // first row. The result is null only when no rows are loaded.
        val selectedChannel = channels.getOrNull(selectedIndex.coerceAtLeast(0))
        Column(
            modifier = Modifier.fillMaxSize().then(
                if (selectedChannel != null) {
                    // The column-wide key handler is attached only when a row exists, because its
                    // callbacks are built around selectedChannel.
                    Modifier.onKeyEvent(
                        EpgGridEpgGridClosure22x4x1x1(
                            focusMode, onExitEpg, selectedChannel, this, onMoveLeftFromChannels, selectedChannelFocusRequester
                        )
                    )
                } else Modifier
            )
        ) {
        // The timeline header: an hour back, back to now, an hour forward, then the half-hour marks.
        Row(modifier = Modifier.fillMaxWidth().height(32.dp), verticalAlignment = Alignment.CenterVertically) {
            // As wide as the channel column, so the half-hour marks start exactly above the
            // programme timeline.
            Row(modifier = Modifier.width(channelColumnWidth), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                HeaderAction(stringResource(R.string.live_guide_earlier_programmes)) {
                    // Launched in the grid's coroutine scope, so the scroll ends when the grid
                    // leaves the composition.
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
            // Takes the width left beside the actions and scrolls with hScroll, the same state the
            // rows use.
            Row(modifier = Modifier.weight(1f).horizontalScroll(hScroll)) {
                var mark = windowStartMillis
                // Draws one label per half hour, from the window start up to but not including its
                // end. In the 10:47 example that is twelve 120 dp labels, 9:30 through 15:00.
                while (mark < windowEndMillis) {
                    Text(formatClock(mark), style = LiveType.timeMono, color = LiveColors.fgDim, modifier = Modifier.width(halfHourWidth))
                    mark += halfHour
                }
            }
        }
        // Fills the height below the 32 dp header.
        LazyColumn(state = channelListState, modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Rows are keyed by channel id. When paging shifts the window, each row's remembered
            // state, such as its programme focus requesters, stays with its channel rather than
            // with its position.
            val key = { _: Int, channel: Any? -> (channel as EnrichedChannel).id }
            // Built for each pass of the list content and called once per index. It receives every
            // piece of grid state the rows use, including the shared focus maps, hScroll and
            // renderWindow.
            val rowContent = EpgGridEpgGridVrsqKjULambdaInlinedItemsIndexedClosure66x3x4x0x0x3(
                channels, null, focusMode, channels, selectedChannelId, nowNext, emptyMap(), clockTickMillis,
                windowStartMillis, windowEndMillis, LiveDims.epgRowHeight, activeChannelFocusId, channelFocusRequesters,
                playingChannelId, null, favorites, false, { 1 }, gridFocused, channelColumnWidth, firstChannelFocusRequester,
                selectedChannelFocusRequester, onChannelSelect, onChannelLongPress, onMoveLeftFromChannels, onEnterEpg,
                channelWindowOffset, onRequestPreviousChannels, safeTotalChannelCount, onRequestNextChannels, scope,
                channelListState, activeChannelFocusIndex, pendingChannelFocusId, channelIndexById, onChannelFocused, hScroll,
                focusJob, programFocusTargets, programFocusRequesters, false, nowNext.keys, epgLoadingChannelIds,
                isGuideBackfillLoading, emptySet(), totalWidth, pxPerMin, onExitEpg, onProgramSelect, { _, _ -> }, emptySet(),
                renderWindow,
            )
            items(
                count = channels.size,
                key = EpgGridEpgGridVrsqKjULambdaInlinedItemsIndexedClosure66x3x4x0x0x1(key, channels),
                contentType = EpgGridEpgGridVrsqKjULambdaInlinedItemsIndexedClosure66x3x4x0x0x2(channels),
            ) { index -> rowContent(this, index) }
        }
        }
    }
}

/** Whether the guide's keys move over the channel column or over the programme cells. */
enum class EpgGridFocusMode { ChannelList, Epg }

/** A focusable programme cell of a row: its minutes from the window's start and whether it is on air. */
data class ProgramFocusTarget(val startMin: Int, val endMin: Int, val isLive: Boolean)

/** The horizontal pixels of the timeline on screen. */
data class GuideRenderWindow(val startPx: Int, val endPx: Int)

/**
 * The guide of a channel from the snapshot and from the guide index, as one slice cut again at
 * [clockTickMs] (each programme once, by start); null when neither has one.
 */
internal fun mergeGuideSlices(snapshotNowNext: IptvNowNext?, indexNowNext: IptvNowNext?, clockTickMs: Long): IptvNowNext? {
    /**
     * Either slice alone still yields a merged slice; only when both are missing is the result
     * null.
     */
    if (snapshotNowNext == null && indexNowNext == null) return null
    /**
     * Programmes whose end is not after their start are dropped first, so they cannot hide a valid
     * one. The snapshot comes first, so when both sources hold a programme with the same start,
     * distinctBy keeps the snapshot's copy.
     */
    val programs = listOfNotNull(snapshotNowNext, indexNowNext)
        .flatMap { it.recent + listOfNotNull(it.now, it.next, it.later) + it.upcoming }
        .filter { it.endUtcMillis > it.startUtcMillis }
        .distinctBy { it.startUtcMillis }
        .sortedBy { it.startUtcMillis }
    /**
     * The start must be strictly after the tick. A programme that starts exactly at the tick is
     * neither future nor recent, so it can appear only as now.
     */
    val future = programs.filter { it.startUtcMillis > clockTickMs }
    /**
     * now is the last on-air programme in start order, so among overlapping programmes the later
     * start wins. upcoming keeps the whole future list, including next and later.
     */
    return IptvNowNext(
        now = programs.lastOrNull { it.isLive(clockTickMs) },
        next = future.getOrNull(0),
        later = future.getOrNull(1),
        upcoming = future,
        recent = programs.filter { it.endUtcMillis <= clockTickMs },
    )
}

/** A row's programmes can take the focus when one of them is on air or still to come. */
internal fun hasFocusablePrograms(channel: EnrichedChannel, programs: List<IptvProgram>, clockTickMillis: Long): Boolean =
    programs.any { it.endUtcMillis > clockTickMillis }

/** Scrolls the channel list the least that shows row [index] whole. */
internal suspend fun revealRow(channelListState: LazyListState, index: Int) {
    val info = channelListState.layoutInfo
    // Searches only the rows that are currently laid out.
    val item = info.visibleItemsInfo.firstOrNull { it.index == index }
    if (item == null) {
        // A row that is off screen is jumped to without animation and placed at the top of the
        // list.
        channelListState.scrollToItem(index)
        return
    }
    val viewport = info.viewportEndOffset - info.viewportStartOffset
    // Both edges are measured from the viewport start, so the delta depends only on where the row
    // sits on screen. A delta of zero leaves the list where it is.
    val delta = focusRevealDelta(item.offset - info.viewportStartOffset, item.offset + item.size - info.viewportStartOffset, viewport)
    if (delta != 0f) channelListState.scrollBy(delta)
}

/** Near either end of the loaded window (the paging watcher's 30 rows) the neighbouring rows are asked for. */
internal fun requestMoreRowsIfNeeded(
    index: Int,
    channelWindowOffset: Int,
    channels: List<EnrichedChannel>,
    safeTotalChannelCount: Int,
    onRequestPreviousChannels: (() -> Unit)?,
    onRequestNextChannels: (() -> Unit)?,
) {
    // Example: 100 loaded rows at offset 200 out of 1000. Index 20 asks for earlier rows, and
    // index 75, at or past 99 minus 30, asks for later rows. A window of 61 rows or fewer can ask
    // both ways at once. No request is made at the true ends of the list.
    if (index <= 30 && channelWindowOffset > 0) onRequestPreviousChannels?.invoke()
    if (index >= channels.lastIndex - 30 && channelWindowOffset + channels.size < safeTotalChannelCount) {
        onRequestNextChannels?.invoke()
    }
}

/** The index of the cell of row [rowIdx] nearest [anchorStartMin]; with [preferLive] the cell on air when there is one. */
internal fun nearestProgramIndex(
    channels: List<EnrichedChannel>,
    programFocusTargets: LinkedHashMap<String, List<ProgramFocusTarget>>,
    rowIdx: Int,
    anchorStartMin: Int,
    preferLive: Boolean,
): Int? {
    // An index outside the loaded rows, or a row that has registered no targets, gives null.
    val channel = channels.getOrNull(rowIdx) ?: return null
    val targets = programFocusTargets[channel.id].orEmpty()
    if (targets.isEmpty()) return null
    // With preferLive, the first on-air cell wins whatever the anchor is.
    if (preferLive) targets.indexOfFirst { it.isLive }.takeIf { it >= 0 }?.let { return it }
    // The distance is 0 when the anchor falls inside a cell's minutes; otherwise it is the gap to
    // the cell's nearer edge. Ties go to the earlier cell. For example, cells 0–30 and 30–90 with
    // anchor 95 score 66 and 6, so index 1 is picked.
    return targets.indices.minByOrNull { i ->
        val target = targets[i]
        when {
            anchorStartMin < target.startMin -> target.startMin - anchorStartMin
            // The plus one treats the end as exclusive. A cell that ends exactly at the anchor
            // scores 1, which loses to a cell starting there, which scores 0.
            anchorStartMin >= target.endMin -> anchorStartMin - target.endMin + 1
            else -> 0
        }
    }
}

/** Focuses the programme of row [index] nearest [nowOffsetMinutes] (the one on air when [strict]), revealing the row. */
internal fun requestNearestProgramFocus(
    channels: List<EnrichedChannel>,
    scope: CoroutineScope,
    channelWindowOffset: Int,
    onRequestPreviousChannels: (() -> Unit)?,
    totalChannelCount: Int,
    onRequestNextChannels: (() -> Unit)?,
    focusJob: MutableState<Job?>,
    programFocusTargets: LinkedHashMap<String, List<ProgramFocusTarget>>,
    programFocusRequesters: LinkedHashMap<String, List<FocusRequester>>,
    channelListState: LazyListState,
    index: Int,
    nowOffsetMinutes: Int,
    strict: Boolean = false,
) {
    // A row index outside the loaded rows does nothing, not even paging.
    val channel = channels.getOrNull(index) ?: return
    requestMoreRowsIfNeeded(index, channelWindowOffset, channels, totalChannelCount, onRequestPreviousChannels, onRequestNextChannels)
    // The earlier focus job is cancelled before anything else, so it cannot move the focus after
    // this request.
    focusJob.value?.cancel()
    val idx = nearestProgramIndex(channels, programFocusTargets, index, nowOffsetMinutes, strict)
    // Null when the row has no target, or when the row's requester list is shorter than the chosen
    // index.
    val requester = idx?.let { programFocusRequesters[channel.id]?.getOrNull(it) }
    // A focus request that throws counts as a failure. On success, the launched job gets only the
    // row index and the list state. On failure, it also gets the anchor, the strict flag and the
    // focus maps. Either way, the job is stored so the next call can cancel it.
    focusJob.value = if (requester != null && runCatching { requester.requestFocus(FocusDirection.Enter) }.getOrDefault(false)) {
        scope.launch(block = EpgGridEpgGridRequestNearestProgramFocusClosure2(index, channelListState))
    } else {
        scope.launch(
            block = EpgGridEpgGridRequestNearestProgramFocusClosure3(
                index, channelListState, nowOffsetMinutes, strict, channels, programFocusTargets, programFocusRequesters, channel
            )
        )
    }
}

/** Puts the focus on the channel row [anchorIndex] (kept inside the loaded rows), revealing it. */
internal fun keepChannelFocus(
    anchorIndex: Int,
    channels: List<EnrichedChannel>,
    channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    firstChannelFocusRequester: FocusRequester,
    selectedChannelId: String?,
    selectedChannelFocusRequester: FocusRequester,
    scope: CoroutineScope,
    channelWindowOffset: Int,
    onRequestPreviousChannels: (() -> Unit)?,
    safeTotalChannelCount: Int,
    onRequestNextChannels: (() -> Unit)?,
    activeChannelFocusIdState: MutableState<String?>,
    activeChannelFocusIndexState: MutableIntState,
    pendingChannelFocusIdState: MutableState<String?>,
    focusJobState: MutableState<Job?>,
    channelListState: LazyListState,
) {
    // With no loaded rows nothing changes, not even the stored focus state.
    if (channels.isEmpty()) return
    // An out-of-range anchor is clamped to the first or last loaded row, so the focus never leaves
    // the window.
    val rowIdx = anchorIndex.coerceIn(0, channels.lastIndex)
    val channel = channels[rowIdx]
    // The focus state points at the target before any request is made. A following move therefore
    // counts from this row even if the focus arrives late.
    pendingChannelFocusIdState.value = channel.id
    activeChannelFocusIdState.value = channel.id
    activeChannelFocusIndexState.intValue = rowIdx
    // Paging is checked against the clamped row, so focusing a row near either edge asks for the
    // neighbouring rows.
    requestMoreRowsIfNeeded(rowIdx, channelWindowOffset, channels, safeTotalChannelCount, onRequestPreviousChannels, onRequestNextChannels)
    focusJobState.value?.cancel()
    val requester = channelFocusRequesters[channel.id]
    // A focus request that throws counts as a failure, and the launched job is stored so the next
    // call can cancel it.
    focusJobState.value = if (requester != null && runCatching { requester.requestFocus(FocusDirection.Enter) }.getOrDefault(false)) {
        // pending is cleared only here, on immediate success. On failure it stays set and is
        // passed to the launched job.
        pendingChannelFocusIdState.value = null
        scope.launch(block = EpgGridEpgGridKeepChannelFocusClosure2(rowIdx, channelListState))
    } else {
        scope.launch(
            block = EpgGridEpgGridKeepChannelFocusClosure3(
                rowIdx, channelListState, channelFocusRequesters, channel, firstChannelFocusRequester, selectedChannelId,
                selectedChannelFocusRequester, pendingChannelFocusIdState
            )
        )
    }
}

/** Moves the channel focus [delta] rows from the row that holds it; false at either end of the whole list. */
internal fun moveChannelFocus(
    selectedChannelId: String?,
    channelIndexById: HashMap<String, Int>,
    channelWindowOffset: Int,
    onRequestPreviousChannels: (() -> Unit)?,
    channels: List<EnrichedChannel>,
    onRequestNextChannels: (() -> Unit)?,
    activeChannelFocusIdState: MutableState<String?>,
    channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    firstChannelFocusRequester: FocusRequester,
    selectedChannelFocusRequester: FocusRequester,
    scope: CoroutineScope,
    safeTotalChannelCount: Int,
    activeChannelFocusIndexState: MutableIntState,
    pendingChannelFocusIdState: MutableState<String?>,
    focusJobState: MutableState<Job?>,
    channelListState: LazyListState,
    delta: Int,
): Boolean {
    // The starting row comes from the active focus id, or else the selected id, looked up in the
    // index map. If neither maps to a loaded row, the stored index is used, with -1 read as row 0.
    val current = (activeChannelFocusIdState.value ?: selectedChannelId)?.let { channelIndexById[it] }
        ?: activeChannelFocusIndexState.intValue.coerceAtLeast(0)
    val target = current + delta
    // A move past the loaded rows asks for the next page in that direction instead of moving the
    // focus.
    if (target !in channels.indices) {
        requestMoreRowsIfNeeded(current, channelWindowOffset, channels, safeTotalChannelCount, onRequestPreviousChannels, onRequestNextChannels)
        // Returns true, consuming the key, while more rows exist beyond that edge, so the focus
        // stays put until the page arrives. At the real start or end it returns false and leaves
        // the key unhandled. For example, row 0 with delta -1 at offset 0 returns false.
        return if (delta < 0) channelWindowOffset > 0 else channelWindowOffset + channels.size < safeTotalChannelCount
    }
    keepChannelFocus(
        target, channels, channelFocusRequesters, firstChannelFocusRequester, selectedChannelId, selectedChannelFocusRequester,
        scope, channelWindowOffset, onRequestPreviousChannels, safeTotalChannelCount, onRequestNextChannels,
        activeChannelFocusIdState, activeChannelFocusIndexState, pendingChannelFocusIdState, focusJobState, channelListState,
    )
    // A move that stays inside the loaded rows always reports the key as handled, whether or not
    // its focus request succeeded at once.
    return true
}

@Composable
private fun HeaderAction(label: String, onClick: () -> Unit) {
    // A plain clickable label in the badge style, with no key handling of its own.
    Text(label, style = LiveType.badge, color = LiveColors.fgDim, maxLines = 1, modifier = Modifier.clickable(onClick = onClick))
}

/**
 * The channel column of a guide row: number, name (starred when a favourite), stream variants and
 * quality, and the on-air programme's progress. On a TV it takes the D-pad: Right enters the row's
 * programmes, Up and Down move between channels, Left leaves the guide.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun ChannelRow(
    channel: EnrichedChannel,
    clockTickMillis: Long,
    guide: IptvNowNext?,
    isPlaying: Boolean,
    isFavorite: Boolean,
    isAlternate: Boolean,
    onClick: () -> Unit,
    onLongPress: (Boolean) -> Unit,
    onMoveLeft: () -> Unit,
    onMoveRight: () -> Boolean,
    onMoveUp: () -> Boolean,
    onMoveDown: () -> Boolean,
    onFocused: () -> Unit,
    variantCount: Int,
    rowHeight: Dp,
    isFocused: Boolean,
    quality: Quality,
    showQuality: Boolean,
    modifier: Modifier = Modifier,
) {
    // A focused row gets focusBg behind it, so its text switches to the background colour.
    val textColor = if (isFocused) LiveColors.bg else LiveColors.fg
    Box(
        modifier = modifier
            .height(rowHeight)
            .background(
                when {
                    isFocused -> LiveColors.focusBg
                    isPlaying -> LiveColors.panelRaised
                    isAlternate -> LiveColors.panelDeep
                    else -> LiveColors.bg
                }
            )
            .onFocusChanged { if (it.isFocused) onFocused() }
            .onKeyEvent { event ->
                if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                // Only key-down events reach this point. Right, Up and Down return their
                // callback's answer, so a false leaves the key unhandled here.
                when (event.key) {
                    Key.DirectionRight -> onMoveRight()
                    Key.DirectionUp -> onMoveUp()
                    Key.DirectionDown -> onMoveDown()
                    // Left is always consumed, whatever onMoveLeft does.
                    Key.DirectionLeft -> { onMoveLeft(); true }
                    else -> false
                }
            }
            .combinedClickable(onClick = onClick, onLongClick = { onLongPress(false) })
            .padding(horizontal = 10.dp),
    ) {
        Row(modifier = Modifier.fillMaxHeight(), verticalAlignment = Alignment.CenterVertically) {
            // A fixed width, so names start at the same x in every row.
            Text(channel.number.toString(), style = LiveType.numberMono, color = textColor, modifier = Modifier.width(36.dp))
            // With fill set to false, a long name can shrink and ellipsize while the badges after
            // it keep their room.
            Text(
                text = if (isFavorite) "★ ${channel.name}" else channel.name,
                style = LiveType.cellTitle,
                color = textColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f, fill = false),
            )
            // Shown only when the channel has more than one stream variant.
            if (variantCount > 1) Text("×$variantCount", style = LiveType.badge, color = LiveColors.fgDim, modifier = Modifier.padding(start = 6.dp))
            // UNKNOWN maps to null, which hides the badge even when showQuality is set.
            val qualityLabel = when (quality) {
                Quality.SD -> "SD"
                Quality.HD -> "HD"
                Quality.FHD -> "FHD"
                Quality.K4 -> "4K"
                Quality.UNKNOWN -> null
            }
            if (showQuality && qualityLabel != null) {
                Box(modifier = Modifier.padding(start = 6.dp)) { Badge(qualityLabel, LiveColors.fg, LiveColors.panelRaised) }
            }
        }
        // guide.now is checked against the tick again, because the slice can lag behind the clock.
        // A programme that has already ended hides the bar.
        val onAir = guide?.now?.takeIf { it.isLive(clockTickMillis) }
        if (onAir != null) {
            // The bar's width is the programme's progress clamped to 0..1. A value outside that
            // range fills none or all of the row.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth(liveProgrammeProgress(onAir, clockTickMillis).coerceIn(0f, 1f))
                    .height(2.dp)
                    .background(LiveColors.fgDim),
            )
        }
    }
}

/**
 * A channel's programmes over the window, each cell at its start time and as wide as its part of
 * the window; cells far outside [renderWindow] are left out. While [interactive] (the guide's keys
 * are on the programmes) each cell takes the focus: Up and Down go to the nearest programme of the
 * row above or below, Left from the first cell goes back to the channel. On a TV the row's focus
 * requesters and targets are registered under the channel while it is composed.
 */
@Composable
internal fun ProgramsRow(
    channel: EnrichedChannel,
    programs: List<IptvProgram>,
    placeholder: String,
    emptyLabel: String,
    clockTickMillis: Long,
    windowStartMillis: Long,
    windowEndMillis: Long,
    totalWidth: Dp,
    pxPerMin: Float,
    isAlternate: Boolean,
    isSelected: Boolean,
    interactive: Boolean,
    rowHeight: Dp,
    renderWindow: GuideRenderWindow,
    scrollValue: () -> Int,
    onProgramSelect: (IptvProgram) -> Unit,
    onProgramFocused: (IptvProgram) -> Unit,
    onVerticalMove: (Int, Int) -> Boolean,
    onExitToChannels: () -> Boolean,
    index: Int,
    focusRequesters: LinkedHashMap<String, List<FocusRequester>>,
    focusTargets: LinkedHashMap<String, List<ProgramFocusTarget>>,
    remindedProgrammeIds: Set<String>,
) {
    val density = LocalDensity.current
    val isTouch = LocalDeviceType.current.isTouchDevice
    // One requester per programme, in programme order. A new programme list gets new requesters.
    val rowFocusRequesters = remember(programs) { programs.map { FocusRequester() } }
    // Minutes are clipped to the window. With the window starting at 9:30, a 9:00 to 10:00
    // programme gives startMin 0 and endMin 30. Also keyed on the tick, so isLive follows
    // programmes as they go on and off air.
    val rowFocusTargets = remember(programs, windowStartMillis, clockTickMillis) {
        programs.map { program ->
            ProgramFocusTarget(
                startMin = ((program.startUtcMillis.coerceAtLeast(windowStartMillis) - windowStartMillis) / 60_000L).toInt(),
                endMin = ((program.endUtcMillis.coerceAtMost(windowEndMillis) - windowStartMillis) / 60_000L).toInt(),
                isLive = program.isLive(clockTickMillis),
            )
        }
    }
    // Touch devices register nothing. Because of the keys, a new programme list, window or device
    // type replaces the row's entries under its channel id.
    DisposableEffect(channel.id, rowFocusRequesters, rowFocusTargets, isTouch) {
        if (!isTouch) {
            focusRequesters[channel.id] = rowFocusRequesters
            focusTargets[channel.id] = rowFocusTargets
        }
        EpgGridProgramsRowMvr6mlULambdaInlinedOnDisposeClosure1x5x0x1(
            isTouch, focusRequesters, channel, rowFocusRequesters, focusTargets, rowFocusTargets
        )
    }
    Box(
        modifier = Modifier
            .width(totalWidth)
            .height(rowHeight)
            .background(if (isAlternate) LiveColors.panelDeep else LiveColors.bg),
    ) {
        // An empty row shows placeholder, or emptyLabel when placeholder is empty; the loop below
        // then draws nothing.
        if (programs.isEmpty()) {
            Text(
                placeholder.ifEmpty { emptyLabel },
                style = LiveType.bodySynopsis,
                color = LiveColors.fgMute,
                modifier = Modifier.align(Alignment.CenterStart).padding(start = 12.dp),
            )
        }
        // A screen's width of the timeline either side of the part on screen stays composed.
        val span = (renderWindow.endPx - renderWindow.startPx).coerceAtLeast(0)
        programs.forEachIndexed { i, program ->
            val start = program.startUtcMillis.coerceAtLeast(windowStartMillis)
            val end = program.endUtcMillis.coerceAtMost(windowEndMillis)
            // Cells are clipped to the window, so a programme that began earlier starts at x 0.
            // For example, a 10:15 to 11:00 programme in a window starting at 9:30 starts 45
            // minutes in, at 180 dp, and is 180 dp wide.
            val startDp = ((start - windowStartMillis) / 60_000f * pxPerMin).dp
            val width = ((end - start) / 60_000f * pxPerMin).dp
            // Converted to pixels so they can be compared with renderWindow and the scroll value,
            // which are in pixels.
            val startPx = with(density) { startDp.roundToPx() }
            val widthPx = with(density) { width.roundToPx() }
            // A cell is skipped when it ends more than one screen width left of the visible part
            // or starts more than one screen width right of it. When span is 0, every cell is
            // drawn.
            if (span > 0 && (startPx + widthPx < renderWindow.startPx - span || startPx > renderWindow.endPx + span)) return@forEachIndexed
            // The cell's clipped start minute is the anchor that Up and Down pass to
            // onVerticalMove for the row above or below.
            val target = rowFocusTargets[i]
            // Only the first cell's Left goes back to the channel column; other cells return false
            // and leave the key unhandled by this callback. Reminders match on channel id and
            // programme start joined by a colon. The title offset is the scroll minus the cell
            // start, clamped to the cell width: scroll 300, start 200 and width 400 give 100.
            ProgramCell(
                program = program,
                nowMs = clockTickMillis,
                width = width,
                isLive = program.isLive(clockTickMillis),
                isPast = program.endUtcMillis <= clockTickMillis,
                isSelected = isSelected,
                interactive = interactive,
                hasReminder = remindedProgrammeIds.contains(channel.id + ":" + program.startUtcMillis),
                onClick = { onProgramSelect(program) },
                onFocused = { onProgramFocused(program) },
                onKeyLeft = { if (i == 0) onExitToChannels() else false },
                onKeyUp = { onVerticalMove(index - 1, target.startMin) },
                onKeyDown = { onVerticalMove(index + 1, target.startMin) },
                rowHeight = rowHeight,
                // The title stays in view while the timeline scrolls past the cell's start.
                titleOffsetPx = { (scrollValue() - startPx).coerceIn(0, widthPx) },
                focusRequester = if (interactive && !isTouch) rowFocusRequesters[i] else null,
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
