package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls the subtitle track list to the focused track while the track
 * panel has focus.
 */
internal class TvPlayerPanelsTvSubtitleMenuClosure1x2x1(
    private val subtitlePanelFocus: Int,
    private val subtitleTrackIndex: Int,
    private val trackListState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Scrolls only when focus value is 1, the track panel; a negative subtitleTrackIndex means
        // nothing is focused and leaves the list where it is.
        if (subtitlePanelFocus == 1 && subtitleTrackIndex >= 0) {
            trackListState.animateScrollToItem(subtitleTrackIndex)
        }
    }
}
