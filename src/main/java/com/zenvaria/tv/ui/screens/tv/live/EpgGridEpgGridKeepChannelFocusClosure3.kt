package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EpgGridEpgGridKeepChannelFocusClosure3(
    private val rowIdx: Int,
    private val channelListState: LazyListState,
    private val channelFocusRequesters: LinkedHashMap<String, FocusRequester>,
    private val channel: EnrichedChannel,
    private val firstChannelFocusRequester: FocusRequester,
    private val selectedChannelId: String?,
    private val selectedChannelFocusRequester: FocusRequester,
    private val pendingChannelFocusId: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Reveal runs in its own coroutine so focus retries are not held up by scrolling.
        scope.launch { revealRow(channelListState, rowIdx) }
        // One frame first, giving the revealed row a chance to compose its requester.
        withFrameNanos { }
        // Retry over up to 8 frames until a requester is available and requesting focus does not throw.
        repeat(8) { i ->
            val requester = channelFocusRequesters[channel.id]
                ?: when {
                    // Row 0 and the selected channel have dedicated requesters that stand in when
                    // the map has no entry yet.
                    rowIdx == 0 -> firstChannelFocusRequester
                    channel.id == selectedChannelId -> selectedChannelFocusRequester
                    else -> null
                }
            // requestFocus answers false (or throws) while the target is not attached; that counts
            // as a failed try, not an error.
            if (requester != null && runCatching { requester.requestFocus(FocusDirection.Enter) }.getOrDefault(false)) {
                pendingChannelFocusId.value = null
                return
            }
            // No wait after the last try, so at most eight frames pass in all.
            if (i < 7) {
                withFrameNanos { }
            }
        }
        // The pending id is cleared even when every try fails, so a stale request is never retried
        // later.
        pendingChannelFocusId.value = null
    }
}
