/*
 * Builds a list key for a position by passing the index and the category at that index to the
 * supplied key function.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

class NetflixHomeNetflixTvHomeRowsLayerE3xlaJELambdaInlinedItemsIndexedClosure0x24x0x0x1(
    private val key: (Int, Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
