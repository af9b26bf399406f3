/*
 * Adapts a span lambda over position and element into the index-only form a lazy grid span
 * callback uses.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/** LazyGrid item span adapter for the skeleton placeholders. */
class CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x2(
    private val span: LazyGridItemSpanScope.(Int, Int) -> GridItemSpan,
    private val items: List<Int>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * Looks up items[index], then runs span with scope as receiver.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        scope.span(index, items[index])
}
