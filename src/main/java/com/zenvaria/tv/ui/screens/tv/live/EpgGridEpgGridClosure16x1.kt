/*
 * Scrolls the channel list to the selected channel and moves focus onto its row, once for each new
 * focus signal. handledSelectedFocusSignal stores the last signal that was served, so a repeated
 * value is skipped. A value of zero means no request.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class EpgGridEpgGridClosure16x1(
    private val focusSelectedChannelSignal: Int,
    private val selectedChannelId: String?,
    private val channelIndexById: HashMap<String, Int>,
    private val channelListState: LazyListState,
    private val handledSelectedFocusSignal: MutableIntState,
    private val activeChannelFocusId: MutableState<String?>,
    private val activeChannelFocusIndex: MutableIntState,
    private val channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Without this check, any re-run with the same signal would pull focus back to the
        // selected row again.
        if (focusSelectedChannelSignal == 0 ||
            handledSelectedFocusSignal.intValue == focusSelectedChannelSignal) return
        val target = selectedChannelId ?: return
        val idx = channelIndexById[target] ?: return
        if (channelListState.layoutInfo.visibleItemsInfo.any { it.index == idx }) {
            revealRow(channelListState, idx)
        } else {
            // The target lands two rows below the top where possible. For example, idx 5 scrolls
            // to 3, and idx 1 is clamped to 0.
            channelListState.scrollToItem((idx - 2).coerceAtLeast(0))
        }
        // The active id and index are set before any focus attempt. If all eight attempts fail,
        // they still point at the target, but the signal stays unhandled.
        activeChannelFocusId.value = target
        activeChannelFocusIndex.intValue = idx
        // The row may not be composed yet, so focus is retried for a few frames.
        repeat(8) {
            val requested = channelFocusRequesters[target]
                ?.let { requester -> runCatching { requester.requestFocus() }.isSuccess } == true
            if (requested) {
                // The signal is marked handled only on success, so a later run with the same
                // signal tries again.
                handledSelectedFocusSignal.intValue = focusSelectedChannelSignal
                return
            }
            withFrameNanos { }
        }
    }
}
