/*
 * Handles selection of a program in a channel's guide row. It first signals onExitEpg for the
 * channel, then reports the channel and chosen program to onProgramSelect, and finally calls
 * keepChannelFocus anchored at the row index. The constructor captures everything keepChannelFocus
 * needs, so the callbacks, requesters and mutable focus states passed in must be the same objects
 * the grid uses elsewhere, or the focus it restores will not match what the grid shows.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.zenvaria.tv.data.model.IptvProgram
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

internal class EpgGridEpgGridClosure22x4x2x1x1x3x3x7x2x1(
    private val onExitEpg: (EnrichedChannel) -> Unit,
    private val channel: EnrichedChannel,
    private val onProgramSelect: (EnrichedChannel, IptvProgram) -> Unit,
    private val index: Int,
    private val channels: List<EnrichedChannel>,
    private val channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    private val firstChannelFocusRequester: FocusRequester,
    private val selectedChannelId: String?,
    private val selectedChannelFocusRequester: FocusRequester,
    private val scope: CoroutineScope,
    private val channelWindowOffset: Int,
    private val onRequestPreviousChannels: (() -> Unit)?,
    private val safeTotalChannelCount: Int,
    private val onRequestNextChannels: (() -> Unit)?,
    private val activeChannelFocusIdState: MutableState<String?>,
    private val activeChannelFocusIndexState: MutableIntState,
    private val pendingChannelFocusIdState: MutableState<String?>,
    private val focusJobState: MutableState<Job?>,
    private val channelListState: LazyListState,
) : Function1<IptvProgram, Unit> {
    override fun invoke(program: IptvProgram) {
        // Order matters: the exit is signalled before the selection, and focus is handled only
        // after both callbacks have returned.
        onExitEpg.invoke(channel)
        onProgramSelect.invoke(channel, program)
        // index is the row the selected program belonged to, so focus is kept around that row
        // rather than at the list start.
        keepChannelFocus(
            anchorIndex = index,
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
}
