package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

/**
 * Scrolls the language list to the selected language; negative indices
 * scroll to the first item.
 */
internal class TvPlayerPanelsTvSubtitleMenuClosure1x1x1(
    private val langListState: LazyListState,
    private val subtitleLangIndex: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A negative subtitleLangIndex clamps to 0, so -1 scrolls to the first row rather than
        // throwing; larger values are passed through unchanged.
        val targetIndex = if (subtitleLangIndex < 0) 0 else subtitleLangIndex
        langListState.animateScrollToItem(targetIndex)
    }
}
