/*
 * Wraps a call to moveChannelFocus with a fixed delta of 1 as a no-argument Boolean function, so a
 * caller can keep it and invoke it later. The constructor captures the channel list, the
 * id-to-index map, the window offset and total count, the paging callbacks, the focus requesters,
 * the coroutine scope and the mutable focus states, and invoke forwards each one unchanged by
 * name. The states are shared by reference, so anything moveChannelFocus writes to them is seen by
 * every other holder of the same objects.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Plain values such as channelWindowOffset, safeTotalChannelCount and channels are fixed when the
 * instance is built, so a shifted window needs a new instance.
 */
internal class EpgGridEpgGridClosure22x4x2x1x1x3x3x5x1(
    private val selectedChannelId: String?,
    private val channelIndexById: HashMap<String, Int>,
    private val channelWindowOffset: Int,
    private val onRequestPreviousChannels: (() -> Unit)?,
    private val channels: List<EnrichedChannel>,
    private val onRequestNextChannels: (() -> Unit)?,
    private val activeChannelFocusIdState: MutableState<String?>,
    private val channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    private val firstChannelFocusRequester: FocusRequester,
    private val selectedChannelFocusRequester: FocusRequester,
    private val scope: CoroutineScope,
    private val safeTotalChannelCount: Int,
    private val activeChannelFocusIndexState: MutableIntState,
    private val pendingChannelFocusIdState: MutableState<String?>,
    private val focusJobState: MutableState<Job?>,
    private val channelListState: LazyListState,
) : Function0<Boolean> {
    override fun invoke(): Boolean {
        // The Boolean result comes straight from moveChannelFocus, and delta 1 is the only thing
        // that sets this apart from its delta -1 twin.
        return moveChannelFocus(
            selectedChannelId = selectedChannelId,
            channelIndexById = channelIndexById,
            channelWindowOffset = channelWindowOffset,
            onRequestPreviousChannels = onRequestPreviousChannels,
            channels = channels,
            onRequestNextChannels = onRequestNextChannels,
            activeChannelFocusIdState = activeChannelFocusIdState,
            channelFocusRequesters = channelFocusRequesters,
            firstChannelFocusRequester = firstChannelFocusRequester,
            selectedChannelFocusRequester = selectedChannelFocusRequester,
            scope = scope,
            safeTotalChannelCount = safeTotalChannelCount,
            activeChannelFocusIndexState = activeChannelFocusIndexState,
            pendingChannelFocusIdState = pendingChannelFocusIdState,
            focusJobState = focusJobState,
            channelListState = channelListState,
            delta = 1,
        )
    }
}
