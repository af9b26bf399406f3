package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class EpgGridEpgGridRequestNearestProgramFocusClosure3(
    private val rowIdx: Int,
    private val channelListState: LazyListState,
    private val anchorStartMin: Int,
    private val preferLive: Boolean,
    private val channels: List<EnrichedChannel>,
    private val programFocusTargets: LinkedHashMap<String, List<ProgramFocusTarget>>,
    private val programFocusRequesters: LinkedHashMap<String, List<FocusRequester>>,
    private val channel: EnrichedChannel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scroll runs in its own child coroutine so the focus retries below start without
        // waiting for it to finish.
        scope.launch(block = EpgGridEpgGridRequestNearestProgramFocusClosure3x1(rowIdx, channelListState))
        // Retry for up to 8 frames until the programme is composed and accepts focus
        var attempt = 0
        while (attempt < 8) {
            // The index is looked up again on each attempt because the targets map fills in as
            // rows compose.
            val idx = nearestProgramIndex(channels, programFocusTargets, rowIdx, anchorStartMin, preferLive)
            val requester = idx?.let { programFocusRequesters[channel.id]?.getOrNull(it) }
            if (requester != null) {
                // requestFocus answers false (or throws) while the requester is not yet attached to
                // a composed node, so either counts as "not yet".
                val granted = runCatching { requester.requestFocus(FocusDirection.Enter) }.getOrDefault(false)
                if (granted) break
            }
            // After 8 frames without focus the loop gives up silently.
            withFrameNanos { /* wait for the next frame */ }
            attempt++
        }
    }
}
