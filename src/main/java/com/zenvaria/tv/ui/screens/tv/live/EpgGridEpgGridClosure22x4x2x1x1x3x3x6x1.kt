/*
 * Handles a channel row gaining focus by first checking the shared pending id, then recording this
 * channel and its index as the active focus. After that, requestMoreRowsIfNeeded receives the
 * index and window figures, and only then is onChannelFocused told about the channel.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

internal class EpgGridEpgGridClosure22x4x2x1x1x3x3x6x1(
    private val channel: EnrichedChannel,
    private val index: Int,
    private val onChannelFocused: (EnrichedChannel) -> Unit,
    private val pendingChannelFocusIdState: MutableState<String?>,
    private val activeChannelFocusIdState: MutableState<String?>,
    private val activeChannelFocusIndexState: MutableIntState,
    private val channelWindowOffset: Int,
    private val onRequestPreviousChannels: (() -> Unit)?,
    private val channels: List<EnrichedChannel>,
    private val safeTotalChannelCount: Int,
    private val onRequestNextChannels: (() -> Unit)?,
) : Function0<Unit> {
    override fun invoke() {
        val pendingId = pendingChannelFocusIdState.value
        // Ignore focus while another channel is still waiting to receive it.
        if (pendingId != null && pendingId != channel.id) {
            return
        }
        // Clearing the pending id here releases the guard above, so later focus events on other
        // rows are accepted again.
        pendingChannelFocusIdState.value = null
        activeChannelFocusIdState.value = channel.id
        activeChannelFocusIndexState.intValue = index
        // The active state is written before this call, so anything it triggers already sees this
        // channel as active.
        requestMoreRowsIfNeeded(
            index = index,
            channelWindowOffset = channelWindowOffset,
            channels = channels,
            safeTotalChannelCount = safeTotalChannelCount,
            onRequestPreviousChannels = onRequestPreviousChannels,
            onRequestNextChannels = onRequestNextChannels,
        )
        // The callback runs last, after all shared focus state names this channel.
        onChannelFocused.invoke(channel)
    }
}
