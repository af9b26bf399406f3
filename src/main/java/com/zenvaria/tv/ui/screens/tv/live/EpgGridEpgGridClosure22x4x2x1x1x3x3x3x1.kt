/*
 * Boolean-returning action for one channel row that branches on whether the row has a focusable
 * program. With one, it enters EPG mode and delegates to requestNearestProgramFocus. Without one,
 * it delegates to keepChannelFocus. Every field is captured state passed straight to those
 * helpers, including the focus-job and active or pending channel focus states and the requester
 * maps, so the class itself holds no state of its own.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Moves focus into the channel's programs when it has any, otherwise keeps focus on the channel list.
 */
internal class EpgGridEpgGridClosure22x4x2x1x1x3x3x3x1(
    private val hasFocusable: Boolean,
    private val clockTickMillis: Long,
    private val windowStartMillis: Long,
    private val onEnterEpg: (EnrichedChannel) -> Unit,
    private val ch: EnrichedChannel,
    private val idx: Int,
    private val channels: List<EnrichedChannel>,
    private val scope: CoroutineScope,
    private val channelWindowOffset: Int,
    private val onRequestPreviousChannels: () -> Unit,
    private val safeTotalChannelCount: Int,
    private val onRequestNextChannels: () -> Unit,
    private val focusJob: MutableState<Job?>,
    private val programFocusTargets: LinkedHashMap<String, List<ProgramFocusTarget>>,
    private val programFocusRequesters: LinkedHashMap<String, List<FocusRequester>>,
    private val channelListState: LazyListState,
    private val channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    private val firstChannelFocusRequester: FocusRequester,
    private val selectedChannelId: String?,
    private val selectedChannelFocusRequester: FocusRequester,
    private val activeChannelFocusId: MutableState<String?>,
    private val activeChannelFocusIndex: MutableIntState,
    private val pendingChannelFocusId: MutableState<String?>
) : () -> Boolean {
    override fun invoke(): Boolean {
        // hasFocusable is fixed when the instance is built, so a later change in the row's
        // programs is not seen until a new instance replaces this one.
        if (hasFocusable) {
            // Long division truncates to whole minutes, so a tick 95,999 ms past the window start
            // gives 1. A tick before the start gives a negative offset.
            val nowOffsetMinutes = ((clockTickMillis - windowStartMillis) / 60_000L).toInt()
            onEnterEpg(ch)
            // The helper gets the row's index in channels together with channelWindowOffset, the
            // safe total count passed as totalChannelCount, the minute offset and strict = true.
            requestNearestProgramFocus(
                channels = channels,
                scope = scope,
                channelWindowOffset = channelWindowOffset,
                onRequestPreviousChannels = onRequestPreviousChannels,
                totalChannelCount = safeTotalChannelCount,
                onRequestNextChannels = onRequestNextChannels,
                focusJob = focusJob,
                programFocusTargets = programFocusTargets,
                programFocusRequesters = programFocusRequesters,
                channelListState = channelListState,
                index = idx,
                nowOffsetMinutes = nowOffsetMinutes,
                strict = true
            )
        } else {
            // Focus stays in the channel list, anchored at this row, using the first-channel and
            // selected-channel requesters and the requester map. The same mutable states are
            // passed under State-suffixed parameter names.
            keepChannelFocus(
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
                activeChannelFocusIdState = activeChannelFocusId,
                activeChannelFocusIndexState = activeChannelFocusIndex,
                pendingChannelFocusIdState = pendingChannelFocusId,
                focusJobState = focusJob,
                channelListState = channelListState,
                anchorIndex = idx
            )
        }
        // Both branches reach this line, so the caller sees true whichever helper ran.
        return true
    }
}
