package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Maps a grid index to the span of the item at that position.
 */
class WatchlistScreenWatchlistScreenLambdaInlinedItemsDefaultClosure89x6x9x1x6x2x3x3x0x2(
    private val span: Function2<LazyGridItemSpanScope, Any?, GridItemSpan>,
    private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * Converts the index-based span query the grid makes into an element-based one, so the span
     * rule sees the item itself rather than its position.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, items.get(index))
    }
}
