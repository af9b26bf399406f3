/*
 * Handles one channel-row action in the EPG grid. It first reports the channel ch to onExitEpg. It
 * then hands every captured channel-list and focus value to keepChannelFocus, with this row's idx
 * as the anchor, and reports the event as handled. The MutableState and MutableIntState holders
 * are passed by reference, so writes made through them reach every reader of the same holders.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class EpgGridEpgGridClosure22x4x2x1x1x3x3x7x5x1(
    private val onExitEpg: (EnrichedChannel) -> Unit,
    private val ch: EnrichedChannel,
    private val idx: Int,
    private val channels: List<EnrichedChannel>,
    private val channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    private val firstChannelFocusRequester: FocusRequester,
    private val selectedChannelId: String?,
    private val selectedChannelFocusRequester: FocusRequester,
    private val scope: CoroutineScope,
    private val channelWindowOffset: Int,
    private val onRequestPreviousChannels: () -> Unit,
    private val safeTotalChannelCount: Int,
    private val onRequestNextChannels: () -> Unit,
    private val activeChannelFocusId: MutableState<String?>,
    private val activeChannelFocusIndex: MutableIntState,
    private val pendingChannelFocusId: MutableState<String?>,
    private val focusJob: MutableState<Job?>,
    private val channelListState: LazyListState,
) : () -> Boolean {
    override fun invoke(): Boolean {
        // Runs before keepChannelFocus, so the exit callback receives ch before any focus or
        // window request is made.
        onExitEpg(ch)
        // The fields go through unchanged, and idx becomes anchorIndex.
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
        // Always true, whatever keepChannelFocus did, so the caller sees the event as consumed.
        return true
    }
}
