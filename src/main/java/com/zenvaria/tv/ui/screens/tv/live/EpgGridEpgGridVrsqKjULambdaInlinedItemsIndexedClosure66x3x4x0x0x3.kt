/*
 * Renders one row of the live TV guide grid for the list item at a given index: a fixed-width
 * channel cell, a 1 dp divider and a horizontally scrolling strip of programmes. The class is a
 * composable function object that is invoked once per list item. Every row shares the
 * constructor's state holders, focus requester maps and the single horizontal ScrollState, so
 * focus and scroll position stay coordinated across rows. For each row it merges the two now/next
 * guide sources, cuts programmes to the visible time window and picks a placeholder text. It then
 * hands key and focus callbacks, built as remembered closure objects, to ChannelRow and
 * ProgramsRow.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.ui.focus.arvioManualBringIntoViewBoundary
import com.zenvaria.tv.util.LocalDeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class EpgGridEpgGridVrsqKjULambdaInlinedItemsIndexedClosure66x3x4x0x0x3(
    private val items: List<EnrichedChannel>,
    private val scrollResetKey: String?,
    private val focusMode: EpgGridFocusMode,
    private val channels: List<EnrichedChannel>,
    private val selectedChannelId: String?,
    private val nowNext: Map<String, IptvNowNext>,
    private val indexedGuideNowNext: Map<String, IptvNowNext>,
    private val clockTickMillis: Long,
    private val windowStartMillis: Long,
    private val windowEndMillis: Long,
    private val rowHeight: Dp,
    private val activeChannelFocusId: MutableState<String?>,
    private val channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    private val playingChannelId: String?,
    private val playbackQuality: LivePlaybackQuality?,
    private val favorites: Set<String>,
    private val compact: Boolean,
    private val variantCountFor: (EnrichedChannel) -> Int,
    private val gridFocused: Boolean,
    private val channelColumnWidth: Dp,
    private val firstChannelFocusRequester: FocusRequester,
    private val selectedChannelFocusRequester: FocusRequester,
    private val onChannelSelect: (EnrichedChannel) -> Unit,
    private val onChannelLongPress: (EnrichedChannel, Boolean) -> Unit,
    private val onMoveLeftFromChannels: () -> Unit,
    private val onEnterEpg: (EnrichedChannel) -> Unit,
    private val channelWindowOffset: Int,
    private val onRequestPreviousChannels: () -> Unit,
    private val safeTotalChannelCount: Int,
    private val onRequestNextChannels: () -> Unit,
    private val scope: CoroutineScope,
    private val channelListState: LazyListState,
    private val activeChannelFocusIndex: MutableIntState,
    private val pendingChannelFocusId: MutableState<String?>,
    private val channelIndexById: HashMap<String, Int>,
    private val onChannelFocused: (EnrichedChannel) -> Unit,
    private val hScroll: ScrollState,
    private val focusJob: MutableState<Job?>,
    private val programFocusTargets: LinkedHashMap<String, List<ProgramFocusTarget>>,
    private val programFocusRequesters: LinkedHashMap<String, List<FocusRequester>>,
    private val hasGuideSource: Boolean,
    private val indexedGuideLoadedIds: Set<String>,
    private val epgLoadingChannelIds: Set<String>,
    private val isGuideBackfillLoading: Boolean,
    private val epgAttemptedChannelIds: Set<String>,
    private val totalWidth: Dp,
    private val pxPerMin: Float,
    private val onExitEpg: (EnrichedChannel) -> Unit,
    private val onProgramSelect: (EnrichedChannel, IptvProgram) -> Unit,
    private val onProgramFocused: (EnrichedChannel, IptvProgram) -> Unit,
    private val remindedProgrammeIds: Set<String>,
    private val renderWindow: State<GuideRenderWindow>,
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val channel = items[index]
        // Keyed on channel.id, so a row slot reused for another channel gets a fresh requester
        // instead of inheriting the previous channel's focus target.
        val focusRequester = remember(channel.id) { FocusRequester() }
        // derivedStateOf recomputes only when state read inside the closure changes, and the
        // closure is handed activeChannelFocusId. The remember keys rebuild the derived state when
        // the channel, the scroll reset key or the focus mode changes.
        val locallyFocused by remember(channel.id, scrollResetKey, focusMode) {
            derivedStateOf(
                EpgGridEpgGridLocallyFocusedClosure22x4x2x1x1x3x2x1(channel, focusMode, activeChannelFocusId)
            )
        }
        // Keyed on the first channel's id as well as the selected id, so the anchor is re-derived
        // when the head of the list changes. The result decides below whether this row also
        // carries selectedChannelFocusRequester.
        val isFocusAnchor by remember(channel.id, scrollResetKey, selectedChannelId, channels.firstOrNull()?.id) {
            derivedStateOf(
                EpgGridEpgGridIsFocusAnchorClosure22x4x2x1x1x3x2x1(
                    channel,
                    selectedChannelId,
                    channels,
                    activeChannelFocusId,
                )
            )
        }
        // The effect object is created once per channel and requester pair and receives the shared
        // channelFocusRequesters map. Because channel.id and focusRequester are also effect keys,
        // the effect is disposed and run again when the row switches to another channel.
        DisposableEffect(
            channel.id,
            focusRequester,
            remember(channel, focusRequester) {
                EpgGridEpgGridClosure22x4x2x1x1x3x1x1(channelFocusRequesters, channel, focusRequester)
            },
        )

        // Slot 0 keeps the last merged guide, slot 1 the last programme list, so equal results keep their identity.
        val previousResults = remember(channel.id) { arrayOfNulls<Any?>(2) }
        // Recomputed when either guide slice for this channel changes or the clock ticks. If the
        // merged result equals the earlier one, the earlier instance is returned, so guide keeps
        // its identity. The programs block below is keyed on guide, so an unchanged merge also
        // skips the window filter.
        val guide = remember(channel.id, nowNext[channel.id], indexedGuideNowNext[channel.id], clockTickMillis) {
            val merged = mergeGuideSlices(nowNext[channel.id], indexedGuideNowNext[channel.id], clockTickMillis)
            val previous = previousResults[0] as IptvNowNext?
            val result = if (previous == null || merged != previous) merged else previous
            previousResults[0] = result
            result
        }
        // A null guide yields an empty list, which then drives the loading and placeholder choice
        // further down.
        val programs = remember(guide, windowStartMillis, windowEndMillis) {
            @Suppress("UNCHECKED_CAST")
            val previous = previousResults[1] as List<IptvProgram>?
            val result = (guide?.let { programsInWindow(it, windowStartMillis, windowEndMillis) } ?: emptyList())
                .reuseIfEqual(previous)
            previousResults[1] = result
            result
        }
        // Keyed on the clock tick as well, because whether a programme can take focus is computed
        // against the current time.
        val hasFocusablePrograms = remember(channel, programs, clockTickMillis) {
            hasFocusablePrograms(channel, programs, clockTickMillis)
        }
        // Touch devices skip the manual bring-into-view boundary on the row modifier; other
        // devices get it.
        val touchDevice = LocalDeviceType.current.isTouchDevice

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(rowHeight)
                .then(if (!touchDevice) Modifier.arvioManualBringIntoViewBoundary() else Modifier)
                .semantics(properties = EpgGridEpgGridClosure22x4x2x1x1x3x2x1),
        ) {
            // A known playing channel takes precedence, and the selected id is used only when
            // nothing is playing. Example: with playing "b" and selected "a", only row "b" is
            // marked; with playing null and selected "a", row "a" is marked.
            val isPlaying = if (playingChannelId != null) {
                channel.id == playingChannelId
            } else {
                channel.id == selectedChannelId
            }
            val quality = channel.displayQuality(playbackQuality)
            val isFavorite = favorites.contains(channel.id)
            val variantCount = variantCountFor(channel)
            // The cell shows as focused only while the grid as a whole holds focus, so a locally
            // active row does not highlight once focus has left the grid.
            val isFocused = gridFocused && locallyFocused
            // Several focusRequester modifiers on one node let any of them move focus here. These
            // are the row's own requester, firstChannelFocusRequester for index 0, and
            // selectedChannelFocusRequester for the anchor row.
            val channelModifier = Modifier
                .width(channelColumnWidth)
                .testTag("iptv-channel:" + channel.id)
                .background(LiveColors.panelDeep)
                .focusRequester(focusRequester)
                .then(if (index == 0) Modifier.focusRequester(firstChannelFocusRequester) else Modifier)
                .then(if (isFocusAnchor) Modifier.focusRequester(selectedChannelFocusRequester) else Modifier)

            // Arguments are positional, so their order must match ChannelRow's parameters. The
            // odd-index flag here is the same one given to ProgramsRow, which keeps both halves of
            // a row in step. Each callback object is remembered against the values it captures, so
            // ChannelRow gets the same instance across recompositions unless one of those inputs
            // changes.
            ChannelRow(
                channel,
                clockTickMillis,
                guide,
                isPlaying,
                isFavorite,
                index % 2 == 1,
                remember(onChannelSelect, channel) {
                    EpgGridEpgGridClosure22x4x2x1x1x3x3x1x1(onChannelSelect, channel)
                },
                remember(onChannelLongPress, channel) {
                    EpgGridEpgGridClosure22x4x2x1x1x3x3x2x1(onChannelLongPress, channel)
                },
                onMoveLeftFromChannels,
                remember(
                    hasFocusablePrograms, clockTickMillis, windowStartMillis, onEnterEpg, channel, channels,
                    channelWindowOffset, onRequestPreviousChannels, safeTotalChannelCount, onRequestNextChannels,
                    scope, channelListState, index, activeChannelFocusId, activeChannelFocusIndex,
                    pendingChannelFocusId, selectedChannelId,
                ) {
                    // Receives hasFocusablePrograms, the window start, the shared programme focus
                    // target and requester maps, and the channel-window paging callbacks. It is
                    // rebuilt whenever any key changes, including each clock tick.
                    EpgGridEpgGridClosure22x4x2x1x1x3x3x3x1(
                        hasFocusablePrograms,
                        clockTickMillis,
                        windowStartMillis,
                        onEnterEpg,
                        channel,
                        index,
                        channels,
                        scope,
                        channelWindowOffset,
                        onRequestPreviousChannels,
                        safeTotalChannelCount,
                        onRequestNextChannels,
                        focusJob,
                        programFocusTargets,
                        programFocusRequesters,
                        channelListState,
                        channelFocusRequesters,
                        firstChannelFocusRequester,
                        selectedChannelId,
                        selectedChannelFocusRequester,
                        activeChannelFocusId,
                        activeChannelFocusIndex,
                        pendingChannelFocusId,
                    )
                },
                remember(
                    activeChannelFocusId, selectedChannelId, channelIndexById, channelWindowOffset,
                    onRequestPreviousChannels, channels, onRequestNextChannels, safeTotalChannelCount,
                    activeChannelFocusIndex, pendingChannelFocusId, scope, channelListState,
                ) {
                    // Built from the same inputs and keys as the next callback, but from a
                    // different closure class. The two fill adjacent parameter slots of
                    // ChannelRow.
                    EpgGridEpgGridClosure22x4x2x1x1x3x3x4x1(
                        selectedChannelId,
                        channelIndexById,
                        channelWindowOffset,
                        onRequestPreviousChannels,
                        channels,
                        onRequestNextChannels,
                        activeChannelFocusId,
                        channelFocusRequesters,
                        firstChannelFocusRequester,
                        selectedChannelFocusRequester,
                        scope,
                        safeTotalChannelCount,
                        activeChannelFocusIndex,
                        pendingChannelFocusId,
                        focusJob,
                        channelListState,
                    )
                },
                remember(
                    activeChannelFocusId, selectedChannelId, channelIndexById, channelWindowOffset,
                    onRequestPreviousChannels, channels, onRequestNextChannels, safeTotalChannelCount,
                    activeChannelFocusIndex, pendingChannelFocusId, scope, channelListState,
                ) {
                    // Shares its key list with the previous callback, so both are rebuilt together
                    // when the selected or active channel, the index map or the channel window
                    // changes.
                    EpgGridEpgGridClosure22x4x2x1x1x3x3x5x1(
                        selectedChannelId,
                        channelIndexById,
                        channelWindowOffset,
                        onRequestPreviousChannels,
                        channels,
                        onRequestNextChannels,
                        activeChannelFocusId,
                        channelFocusRequesters,
                        firstChannelFocusRequester,
                        selectedChannelFocusRequester,
                        scope,
                        safeTotalChannelCount,
                        activeChannelFocusIndex,
                        pendingChannelFocusId,
                        focusJob,
                        channelListState,
                    )
                },
                remember(
                    pendingChannelFocusId, channel, activeChannelFocusId, activeChannelFocusIndex, index,
                    channelWindowOffset, onRequestPreviousChannels, channels, safeTotalChannelCount,
                    onRequestNextChannels, onChannelFocused,
                ) {
                    // The only ChannelRow callback that is given onChannelFocused along with the
                    // row index and the pending and active focus state.
                    EpgGridEpgGridClosure22x4x2x1x1x3x3x6x1(
                        channel,
                        index,
                        onChannelFocused,
                        pendingChannelFocusId,
                        activeChannelFocusId,
                        activeChannelFocusIndex,
                        channelWindowOffset,
                        onRequestPreviousChannels,
                        channels,
                        safeTotalChannelCount,
                        onRequestNextChannels,
                    )
                },
                variantCount,
                rowHeight,
                isFocused,
                quality,
                !compact,
                channelModifier,
            )
            // 1 dp vertical divider between the channel column and the programme strip.
            Box(
                modifier = Modifier
                    .width(1.dp)
                    .fillMaxHeight()
                    .background(LiveColors.divider),
            )
            // weight(1f) gives the strip whatever width remains after the channel column and the
            // divider. Every row scrolls through the same hScroll instance, so programme columns
            // stay aligned in time across rows.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .horizontalScroll(hScroll),
            ) {
                // True when a guide source exists but this channel's id is not yet in
                // indexedGuideLoadedIds. Example: source present and id absent gives pending true,
                // while source absent gives false whatever the set holds.
                val guidePending = hasGuideSource && !indexedGuideLoadedIds.contains(channel.id)
                // Loading is reported only when nothing is on screen yet. That means an empty
                // programme list, together with either this channel's own fetch in flight or a
                // global backfill running.
                val guideLoading = hasGuideSource && programs.isEmpty() &&
                    (epgLoadingChannelIds.contains(channel.id) || isGuideBackfillLoading)
                // Any of the five slices counts as data, including recent ones, even when none of
                // them falls inside the visible window.
                val hasGuideData = guide != null && (
                    guide.now != null || guide.next != null || guide.later != null ||
                        guide.upcoming.isNotEmpty() || guide.recent.isNotEmpty()
                    )
                val epgAttempted = epgAttemptedChannelIds.contains(channel.id)
                // A channel with neither an EPG id nor a tvg name has nothing to match against a
                // guide.
                val hasGuideIdentity = !channel.source.epgId.isNullOrBlank() ||
                    !channel.source.tvgName.isNullOrBlank()
                // The first matching branch wins, so the order decides the text. Example: a
                // channel that is loading shows the loading text even without a guide identity. A
                // channel with an EPG id, no data, a guide source and an id already in the loaded
                // set reaches the hasGuideSource branch. Guide data clears the placeholder to an
                // empty string.
                val placeholder = when {
                    guideLoading -> stringResource(R.string.live_placeholder_loading_guide)
                    !hasGuideIdentity -> stringResource(R.string.live_empty_no_programme)
                    hasGuideData -> ""
                    guidePending -> stringResource(R.string.live_placeholder_guide_pending)
                    hasGuideSource -> if (!epgAttempted && guidePending) {
                        stringResource(R.string.live_placeholder_guide_pending)
                    } else {
                        stringResource(R.string.live_placeholder_no_guide_matched)
                    }
                    else -> stringResource(R.string.live_placeholder_no_guide_source)
                }
                val emptyLabel = stringResource(R.string.live_empty_no_programme)

                // Positional arguments again, in ProgramsRow's parameter order. renderWindow.value
                // is read here during composition, so every row that reads it recomposes when the
                // render window changes. The Epg focus mode is passed as a boolean.
                ProgramsRow(
                    channel,
                    programs,
                    placeholder,
                    emptyLabel,
                    clockTickMillis,
                    windowStartMillis,
                    windowEndMillis,
                    totalWidth,
                    pxPerMin,
                    index % 2 == 1,
                    false,
                    focusMode == EpgGridFocusMode.Epg,
                    rowHeight,
                    renderWindow.value,
                    remember(hScroll) { EpgGridEpgGridClosure22x4x2x1x1x3x3x7x1x1(hScroll) },
                    remember(
                        onExitEpg, channel, onProgramSelect, channels, channelWindowOffset,
                        onRequestPreviousChannels, safeTotalChannelCount, onRequestNextChannels,
                        activeChannelFocusId, activeChannelFocusIndex, pendingChannelFocusId, selectedChannelId,
                        scope, channelListState, index,
                    ) {
                        // Captures both onExitEpg and onProgramSelect together with this row's
                        // channel and index, plus the shared channel focus requesters and paging
                        // callbacks.
                        EpgGridEpgGridClosure22x4x2x1x1x3x3x7x2x1(
                            onExitEpg,
                            channel,
                            onProgramSelect,
                            index,
                            channels,
                            channelFocusRequesters,
                            firstChannelFocusRequester,
                            selectedChannelId,
                            selectedChannelFocusRequester,
                            scope,
                            channelWindowOffset,
                            onRequestPreviousChannels,
                            safeTotalChannelCount,
                            onRequestNextChannels,
                            activeChannelFocusId,
                            activeChannelFocusIndex,
                            pendingChannelFocusId,
                            focusJob,
                            channelListState,
                        )
                    },
                    remember(focusMode, onChannelFocused, channel, onProgramFocused) {
                        // Rebuilt when the focus mode changes, as well as when either focus
                        // callback or the channel changes.
                        EpgGridEpgGridClosure22x4x2x1x1x3x3x7x3x1(
                            focusMode,
                            onChannelFocused,
                            channel,
                            onProgramFocused,
                        )
                    },
                    remember(
                        channels, nowNext, indexedGuideNowNext, clockTickMillis, windowStartMillis, windowEndMillis,
                        channelWindowOffset, onRequestPreviousChannels, safeTotalChannelCount,
                        onRequestNextChannels, scope, channelListState, onExitEpg, activeChannelFocusId,
                        activeChannelFocusIndex, pendingChannelFocusId, selectedChannelId,
                    ) {
                        // Unlike the neighbouring closures, this one gets the whole nowNext and
                        // indexedGuideNowNext maps and the time window instead of a single channel
                        // or index. Because it is keyed on those maps and the clock tick, it is
                        // recreated on every guide update or tick.
                        EpgGridEpgGridClosure22x4x2x1x1x3x3x7x4x1(
                            channels,
                            clockTickMillis,
                            onExitEpg,
                            nowNext,
                            indexedGuideNowNext,
                            windowStartMillis,
                            windowEndMillis,
                            scope,
                            channelWindowOffset,
                            onRequestPreviousChannels,
                            safeTotalChannelCount,
                            onRequestNextChannels,
                            focusJob,
                            programFocusTargets,
                            programFocusRequesters,
                            channelListState,
                            channelFocusRequesters,
                            firstChannelFocusRequester,
                            selectedChannelId,
                            selectedChannelFocusRequester,
                            activeChannelFocusId,
                            activeChannelFocusIndex,
                            pendingChannelFocusId,
                        )
                    },
                    remember(
                        onExitEpg, channel, channels, channelWindowOffset, onRequestPreviousChannels,
                        safeTotalChannelCount, onRequestNextChannels, activeChannelFocusId,
                        activeChannelFocusIndex, pendingChannelFocusId, selectedChannelId, scope,
                        channelListState, index,
                    ) {
                        // Takes the same inputs as the exit-and-select callback above except
                        // onProgramSelect, and is keyed the same way on this row's channel and
                        // index.
                        EpgGridEpgGridClosure22x4x2x1x1x3x3x7x5x1(
                            onExitEpg,
                            channel,
                            index,
                            channels,
                            channelFocusRequesters,
                            firstChannelFocusRequester,
                            selectedChannelId,
                            selectedChannelFocusRequester,
                            scope,
                            channelWindowOffset,
                            onRequestPreviousChannels,
                            safeTotalChannelCount,
                            onRequestNextChannels,
                            activeChannelFocusId,
                            activeChannelFocusIndex,
                            pendingChannelFocusId,
                            focusJob,
                            channelListState,
                        )
                    },
                    index,
                    programFocusRequesters,
                    programFocusTargets,
                    remindedProgrammeIds,
                )
            }
        }
    }
}
