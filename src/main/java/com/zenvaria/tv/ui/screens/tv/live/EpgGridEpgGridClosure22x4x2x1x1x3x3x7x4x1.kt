/*
 * Decides where focus goes when moving into a channel's guide row, given a channel index and
 * probeEndTimeMs. It builds the row's programs by merging the snapshot and indexed now/next data
 * for that channel with mergeGuideSlices at clockTickMillis, then clipping the result with
 * programsInWindow to the window bounds. If hasFocusablePrograms accepts the list,
 * requestNearestProgramFocus receives the index and probe time; otherwise the guide is exited for
 * that channel and keepChannelFocus holds focus on the channel list.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.IptvNowNext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class EpgGridEpgGridClosure22x4x2x1x1x3x3x7x4x1(
    private val channels: List<EnrichedChannel>,
    private val clockTickMillis: Long,
    private val onExitEpg: (EnrichedChannel) -> Unit,
    private val nowNext: Map<String, IptvNowNext>,
    private val indexedGuideNowNext: Map<String, IptvNowNext>,
    private val windowStartMillis: Long,
    private val windowEndMillis: Long,
    private val scope: CoroutineScope,
    private val channelWindowOffset: Int,
    private val onRequestPreviousChannels: (() -> Unit)?,
    private val safeTotalChannelCount: Int,
    private val onRequestNextChannels: (() -> Unit)?,
    private val focusJobState: MutableState<Job?>,
    private val programFocusTargets: LinkedHashMap<String, List<ProgramFocusTarget>>,
    private val programFocusRequesters: LinkedHashMap<String, List<FocusRequester>>,
    private val channelListState: LazyListState,
    private val channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    private val firstChannelFocusRequester: FocusRequester,
    private val selectedChannelId: String?,
    private val selectedChannelFocusRequester: FocusRequester,
    private val activeChannelFocusIdState: MutableState<String?>,
    private val activeChannelFocusIndexState: MutableIntState,
    private val pendingChannelFocusIdState: MutableState<String?>,
) : Function2<Int, Int, Boolean> {
    override fun invoke(channelIndex: Int, probeEndTimeMs: Int): Boolean {
        // An out-of-range index gives null instead of throwing, which skips both branches below.
        val channel = channels.getOrNull(channelIndex)
        // A missing channel or a null merge result both end as an empty list through orEmpty, so
        // programs is never null.
        val programs = channel
            ?.let { current ->
                mergeGuideSlices(
                    snapshotNowNext = nowNext[current.id],
                    indexNowNext = indexedGuideNowNext[current.id],
                    clockTickMs = clockTickMillis,
                )?.let { programsInWindow(it, windowStartMillis, windowEndMillis) }
            }
            .orEmpty()
        // The check uses the same clockTickMillis as the merge, tying both decisions to one
        // moment.
        if (channel != null && hasFocusablePrograms(channel, programs, clockTickMillis)) {
            // Arguments are positional here, so their order must match the parameter list of
            // requestNearestProgramFocus exactly.
            requestNearestProgramFocus(
                channels,
                scope,
                channelWindowOffset,
                onRequestPreviousChannels,
                safeTotalChannelCount,
                onRequestNextChannels,
                focusJobState,
                programFocusTargets,
                programFocusRequesters,
                channelListState,
                channelIndex,
                probeEndTimeMs,
            )
            return true
        }

        // Reached when the channel exists but has no focusable programs; for example an empty
        // merged list leads here.
        if (channel != null) {
            // Exit is signalled before keepChannelFocus, the same order used when a program is
            // selected.
            onExitEpg.invoke(channel)
            keepChannelFocus(
                anchorIndex = channelIndex,
                channels = channels,
                channelFocusRequesters = channelFocusRequesters,
                firstChannelFocusRequester = firstChannelFocusRequester,
                selectedChannelId = selectedChannelId,
                selectedChannelFocusRequester = selectedChannelFocusRequester,
                scope = scope,
                channelWindowOffset = channelWindowOffset,
                onRequestPreviousChannels = onRequestPreviousChannels,
                safeTotalChannelCount = safeTotalChannelCount,
                onRequestNextChannels = onRequestNextChannels,
                activeChannelFocusIdState = activeChannelFocusIdState,
                activeChannelFocusIndexState = activeChannelFocusIndexState,
                pendingChannelFocusIdState = pendingChannelFocusIdState,
                focusJobState = focusJobState,
                channelListState = channelListState,
            )
        }
        // The result is true on every path, including an out-of-range index where nothing happens,
        // so callers always treat the move as handled.
        return true
    }
}
