package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls the audio list to the focused track while the audio tab is active.
 */
internal class TvPlayerPanelsTvSubtitleMenuClosure1x3x1(
    private val activeTab: Int,
    private val focusedIndex: Int,
    private val audioListState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Scrolls only while activeTab is 1; a negative focusedIndex leaves the audio list at its
        // current position.
        if (activeTab == 1 && focusedIndex >= 0) {
            audioListState.animateScrollToItem(focusedIndex)
        }
    }
}
