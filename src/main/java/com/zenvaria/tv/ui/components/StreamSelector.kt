/*
 * Builds the pre-playback source picker over a dimmed backdrop. Streams are grouped into an
 * all-sources tab plus one tab per distinct add-on name, and the selected tab filters the list.
 * Each stream becomes a SourcePresentation row with quality, size and cached badges. Focus zone,
 * focused tab, selected tab and focused stream live in state holders that the small internal
 * getters and setters read and write, so the key handler given the same holders shares that state
 * with the composable. The back handler feeds animatables that the graphics layer reads, and calls
 * onClose only after the gesture is committed and its joined job ends.
 */
package com.zenvaria.tv.ui.components

import androidx.activity.BackEventCompat
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.SuccessGreen
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope

/**
 * What a source row shows for one stream: its add-on, a title line and its badges.
 */
data class SourcePresentation(
    val stream: StreamSource,
    val title: String,
    val badges: List<PlaybackBadge>
)

/**
 * The source picker shown before playback: the found streams in one list, with a tab per add-on
 * on the side. D-pad: up/down move in the focused column, right enters the tabs, left goes back
 * to the streams, Enter plays; Back (or the predictive back swipe) closes it.
 */
@Composable
fun StreamSelector(
    streams: List<StreamSource>,
    isLoading: Boolean,
    onSelect: (StreamSource) -> Unit,
    onClose: () -> Unit,
    modifier: Modifier = Modifier
) {
    /**
     * Resolved in composition so it can key tabLabels; a locale change rebuilds the tab list.
     */
    val allSourcesLabel = stringResource(R.string.stream_tab_all_sources)
    /**
     * Blank add-on names get no tab, and distinct keeps first-seen order: sources A, blank, A, B
     * give tabs A and B. Streams with a blank source still show under the all-sources tab.
     */
    val addonTabs = remember(streams) { streams.map { it.source }.filter { it.isNotBlank() }.distinct() }
    /**
     * Index 0 is always the all-sources tab, so add-on tabs start at index 1.
     */
    val tabLabels = remember(addonTabs, allSourcesLabel) { listOf(allSourcesLabel) + addonTabs }
    /**
     * Starts on all sources. It is not keyed on streams, so it keeps its value when the stream
     * list changes.
     */
    val selectedTabIndex = remember { mutableIntStateOf(0) }
    val focusedTabIndex = remember { mutableIntStateOf(0) }
    val focusedStreamIndex = remember { mutableIntStateOf(0) }
    /**
     * Records which column D-pad focus is in; the view compares it with "streams" and "addons".
     */
    val focusZone = remember { mutableStateOf("streams") }
    /**
     * Starts at EDGE_NONE until a back swipe reports its edge.
     */
    val swipeEdge = remember { mutableIntStateOf(BackEventCompat.EDGE_NONE) }
    /**
     * The graphics layer reads these three: progress for scale, exit offset for vertical
     * translation and exit alpha for opacity. They start at rest and fully visible.
     */
    val progressAnimatable = remember { Animatable(0f) }
    val exitOffsetAnimatable = remember { Animatable(0f) }
    val exitAlphaAnimatable = remember { Animatable(1f) }
    /**
     * Attached to the outer box, which is the focusable that receives key events.
     */
    val focusRequester = remember { FocusRequester() }
    val listState = rememberLazyListState()
    /**
     * Passed to the key handler alongside the focus state.
     */
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl

    /**
     * getOrNull yields null when the stored index is past the last tab.
     */
    val selectedTab = tabLabels.getOrNull(getSelectedTabIndex(selectedTabIndex))
    val flatStreams = remember(streams, selectedTab) {
        // Tab 0 returns the stream list itself, unfiltered. Other tabs keep only streams whose
        // source equals the tab label exactly.
        if (getSelectedTabIndex(selectedTabIndex) == 0) streams else streams.filter { it.source == selectedTab }
    }
    val cachedLabel = stringResource(R.string.stream_source_cached)
    /**
     * Remembered per filtered list and cached label, so badges are rebuilt only when one of them
     * changes.
     */
    val presentations = remember(flatStreams, cachedLabel) { flatStreams.map { sourcePresentation(it, cachedLabel) } }

    /**
     * The progress flow completes when back is committed and is cancelled when the gesture is
     * given up. Only completion reaches the exit step and onClose.
     */
    PredictiveBackHandler { progress ->
        try {
            // Each back event goes to the collector built with the progress animatable and the
            // swipe-edge holder. collect returns only after the gesture is committed.
            progress.collect(StreamSelectorStreamSelectorClosure5x1x1(progressAnimatable, swipeEdge))
            // coroutineScope lets the closure launch its job in this handler's scope, and join
            // waits for that job, so onClose runs only after it has ended.
            coroutineScope {
                StreamSelectorStreamSelectorClosure5x1x2(exitOffsetAnimatable, 160f, exitAlphaAnimatable, progressAnimatable)
                    .invoke(this)
                    .join()
            }
            onClose()
        } catch (e: CancellationException) {
            // The swipe was given up: the sheet returns to its place.
            progressAnimatable.snapTo(0f)
            // Rethrown so the handler's coroutine still ends as cancelled.
            throw e
        }
    }

    /**
     * requestFocus throws if the requester is not yet attached. Any failure is dropped, and focus
     * stays where it was.
     */
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    /**
     * Re-runs when the focused index or the list length changes, and scrolls the clamped index
     * into view. A stored index of 5 over 3 streams scrolls to item 2; with no streams there is
     * nothing to scroll to.
     */
    LaunchedEffect(focusedStreamIndex.intValue, flatStreams.size) {
        if (flatStreams.isNotEmpty()) listState.animateScrollToItem(currentStreamFocusIndex(flatStreams, focusedStreamIndex))
    }

    /**
     * focusRequester sits before focusable in the chain, so it targets this box. onPreviewKeyEvent
     * sees every key while the box or anything inside it has focus.
     */
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .graphicsLayer {
                // Full progress draws the sheet at 94 % size, and half progress at 97 %.
                val scale = 1f - 0.06f * progressAnimatable.value
                scaleX = scale
                scaleY = scale
                translationY = exitOffsetAnimatable.value
                // Reading the animatables inside the layer block updates drawing without
                // recomposing the content.
                alpha = exitAlphaAnimatable.value
            }
            .focusRequester(focusRequester)
            .onPreviewKeyEvent(
                StreamSelectorStreamSelectorClosure16x1x2x1(
                    isRtl, onClose, tabLabels, flatStreams, focusedStreamIndex, focusZone,
                    focusedTabIndex, selectedTabIndex, onSelect
                )
            )
            .focusable()
    ) {
        // The outer padding keeps the backdrop visible around the sheet, and the second padding
        // insets the content inside the dark rounded panel.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(32.dp)
                .background(BackgroundDark, RoundedCornerShape(16.dp))
                .padding(24.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            Column(modifier = Modifier.weight(1f).fillMaxHeight()) {
                Text(stringResource(R.string.stream_title_select_source), style = ZenvariaTypography.sectionTitle, color = TextPrimary)
                Spacer(Modifier.height(16.dp))
                // The searching text shows only while nothing is listed; once the filtered list
                // holds any stream, rows show even while loading continues. A tab with no matching
                // streams after loading shows the no-sources text.
                when {
                    flatStreams.isEmpty() && isLoading ->
                        Text(stringResource(R.string.stream_searching_addons), style = ZenvariaTypography.body, color = TextSecondary)
                    flatStreams.isEmpty() ->
                        Text(stringResource(R.string.stream_no_sources_found), style = ZenvariaTypography.body, color = TextSecondary)
                    else -> LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // A row is drawn as focused only while focus is in the streams column. It
                        // plays only if it has a non-blank url or info hash; otherwise it is
                        // dimmed and ignores clicks.
                        itemsIndexed(presentations) { index, presentation ->
                            SourceRow(
                                presentation = presentation,
                                selected = getFocusZone(focusZone) == "streams" &&
                                    index == currentStreamFocusIndex(flatStreams, focusedStreamIndex),
                                valid = !presentation.stream.url.isNullOrBlank() || !presentation.stream.infoHash.isNullOrBlank(),
                                cachedLabel = cachedLabel,
                                onAction = { onSelect(presentation.stream) }
                            )
                        }
                    }
                }
            }
            // The tab column appears only when at least one add-on tab exists besides all sources.
            if (tabLabels.size > 1) {
                Column(modifier = Modifier.width(220.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Focused means the D-pad highlight in this column and gets the background;
                    // selected means the active filter and only brightens the text.
                    tabLabels.forEachIndexed { index, label ->
                        val focused = getFocusZone(focusZone) == "addons" && getFocusedTabIndex(focusedTabIndex) == index
                        val selected = getSelectedTabIndex(selectedTabIndex) == index
                        Text(
                            text = label,
                            style = ZenvariaTypography.label,
                            color = if (focused || selected) TextPrimary else TextSecondary,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier
                                .fillMaxWidth()
                                .background(if (focused) BackgroundElevated else Color.Transparent, RoundedCornerShape(8.dp))
                                .clickable {
                                    // A click selects and focuses the tab together, and puts
                                    // stream focus back on the first row, because the filtered
                                    // list has changed.
                                    setSelectedTabIndex(selectedTabIndex, index)
                                    setFocusedTabIndex(focusedTabIndex, index)
                                    resetStreamFocus(focusedStreamIndex)
                                }
                                .padding(horizontal = 12.dp, vertical = 8.dp)
                        )
                    }
                }
            }
        }
    }
}

/** One stream: its title line, add-on name and badges; [selected] draws the focus frame. */
@Composable
private fun SourceRow(
    presentation: SourcePresentation,
    selected: Boolean,
    valid: Boolean,
    cachedLabel: String,
    onAction: () -> Unit
) {
    // Border width drops to 0 when the row is not selected. The alpha layer sits inside background
    // and border, so an invalid row dims its texts but not its frame.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) BackgroundElevated else Color.Transparent, RoundedCornerShape(10.dp))
            .border(if (selected) 2.dp else 0.dp, if (selected) TextPrimary else Color.Transparent, RoundedCornerShape(10.dp))
            .clickable(enabled = valid, onClick = onAction)
            .graphicsLayer { alpha = if (valid) 1f else 0.5f }
            .padding(horizontal = 16.dp, vertical = 10.dp)
    ) {
        Text(presentation.title, style = ZenvariaTypography.cardTitle, color = TextPrimary, maxLines = 2, overflow = TextOverflow.Ellipsis)
        Spacer(Modifier.height(4.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
            // Shown before the badges; when quality is blank, the title above repeats this name.
            Text(presentation.stream.source, style = ZenvariaTypography.caption, color = TextSecondary)
            // The cached badge is recognised by its text equalling cachedLabel, which colours it
            // green; other badges use the primary text colour.
            presentation.badges.forEach { badge ->
                Text(
                    text = badge.text,
                    style = ZenvariaTypography.caption,
                    color = if (badge.text == cachedLabel) SuccessGreen else TextPrimary,
                    modifier = Modifier
                        .background(BackgroundElevated, RoundedCornerShape(4.dp))
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                )
            }
        }
    }
}

/** The row content of a stream: quality and size as badges, a cached torrent marked as such. */
private fun sourcePresentation(stream: StreamSource, cachedLabel: String): SourcePresentation {
    // Badges come in the order quality, size, then cached. Blank fields add nothing, and a null
    // behaviorHints counts as not cached. Quality 1080p, a blank size and cached give 1080p, then
    // the cached label.
    val badges = buildList {
        stream.quality.takeIf { it.isNotBlank() }?.let { add(PlaybackBadge(it)) }
        stream.size.takeIf { it.isNotBlank() }?.let { add(PlaybackBadge(it)) }
        if (stream.behaviorHints?.cached == true) add(PlaybackBadge(cachedLabel))
    }
    // Blank quality falls back to the add-on name: a blank quality with source A gives the title
    // A.
    val title = stream.quality.ifBlank { stream.source }
    return SourcePresentation(stream, title, badges)
}

/** The focused stream index, kept inside the list. */
internal fun currentStreamFocusIndex(flatStreams: List<StreamSource>, focusedStreamIndex: MutableIntState): Int =
    focusedStreamIndex.intValue.coerceIn(0, (flatStreams.size - 1).coerceAtLeast(0))

/**
 * Stores any index, even one out of range; readers clamp it through currentStreamFocusIndex.
 */
internal fun focusStream(focusedStreamIndex: MutableIntState, index: Int) {
    focusedStreamIndex.intValue = index
}

/** Back to the first stream of the list. */
internal fun resetStreamFocus(focusedStreamIndex: MutableIntState) {
    focusedStreamIndex.intValue = 0
}

/**
 * These accessors take the holders as parameters, so code outside the composable can read and
 * change the same state.
 */
internal fun getFocusZone(focusZone: MutableState<String>): String = focusZone.value

/**
 * Any string is accepted; a value other than the two the view compares against leaves no row or
 * tab highlighted.
 */
internal fun setFocusZone(focusZone: MutableState<String>, zone: String) {
    focusZone.value = zone
}

/**
 * Focused and selected tab indices move separately, so focus can rest on one tab while another
 * stays the active filter.
 */
internal fun getFocusedTabIndex(focusedTabIndex: MutableIntState): Int = focusedTabIndex.intValue

internal fun setFocusedTabIndex(focusedTabIndex: MutableIntState, index: Int) {
    focusedTabIndex.intValue = index
}

internal fun getSelectedTabIndex(selectedTabIndex: MutableIntState): Int = selectedTabIndex.intValue

/**
 * Not checked against the tab count. An out-of-range index gives a null selected tab, and so an
 * empty filtered list.
 */
internal fun setSelectedTabIndex(selectedTabIndex: MutableIntState, index: Int) {
    selectedTabIndex.intValue = index
}

/** The edge ([BackEventCompat.EDGE_LEFT]/[BackEventCompat.EDGE_RIGHT]) the back swipe started from. */
internal fun setSwipeEdge(swipeEdge: MutableIntState, edge: Int) {
    swipeEdge.intValue = edge
}
