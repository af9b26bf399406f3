package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Maps a grid index to the span of the indexed item at that position.
 */
class WatchlistScreenWatchlistScreenLambdaInlinedItemsIndexedDefaultClosure89x6x9x1x6x2x3x6x0x2(
    private val span: Function3<LazyGridItemSpanScope, Int, Any?, GridItemSpan>,
    private val items: List<Any?>,
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    /**
     * Passes both position and element so the span rule can depend on either.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        return span.invoke(scope, index, items.get(index))
    }
}
