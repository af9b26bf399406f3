/*
 * Turns an index-and-category key function into an index-only one by looking the category up in
 * items. The index must be within items' bounds.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

class HomeScreenTvHomeRowsLayerXU9onR4LambdaInlinedItemsIndexedClosure9x7x0x0x1(
    private val key: (Int, Category) -> Any,
    private val items: List<Category>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
