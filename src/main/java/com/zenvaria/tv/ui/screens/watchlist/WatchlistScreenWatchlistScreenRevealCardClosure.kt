/*
 * Scrolls the watchlist grid so that a focused card is brought into view, and runs as a suspending
 * block on a coroutine scope.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.withFrameNanos

import kotlinx.coroutines.CoroutineScope

internal class WatchlistScreenWatchlistScreenRevealCardClosure(
    private val grid: LazyGridState,
    private val index: Int,
    private val columns: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Wait one frame so the layout info reflects the latest focus change
        withFrameNanos { }
        val layout = grid.layoutInfo
        val item = layout.visibleItemsInfo.firstOrNull { info -> info.index == index }
        // When the card is not laid out, this scrolls to the first index of its row. For example,
        // index 7 with 3 columns gives 7 / 3 * 3 = 6, and a column count of zero would throw.
        if (item == null) {
            // Card is off screen: jump to the first card of its row
            grid.animateScrollToItem(index / columns * columns)
        } else {
            // Measures the card against the viewport minus its content padding. A zero delta
            // leaves the grid where it is, so no animation starts.
            val delta: Int = libraryRowAnchorScrollDelta(
                item.offset.y,
                item.size.height,
                layout.beforeContentPadding + layout.viewportStartOffset,
                layout.viewportEndOffset - layout.afterContentPadding
            )
            if (delta != 0) {
                grid.animateScrollBy(delta.toFloat(), tween(durationMillis = 160))
            }
        }
    }
}
