/*
 * Reports whether an unfocused row should keep its artwork cached, based on caching being enabled
 * and on what the list shows.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.lazy.LazyListState

internal class NetflixHomeNetflixTvHomeRowsLayerCacheInactiveRowClosure1x4x1x1x4x2x1(
    private val cacheArtwork: Boolean,
    private val rowIsFocused: Boolean,
    private val listState: LazyListState,
    private val rowIndex: Int
) : () -> Boolean {
    /**
     * Visibility is checked for item rowIndex + 1, so row 2 needs list item 3 on screen.
     */
    override fun invoke(): Boolean =
        cacheArtwork && !rowIsFocused && listState.layoutInfo.visibleItemsInfo.any { it.index == rowIndex + 1 }
}
