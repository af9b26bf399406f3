/*
 * Classifies the category at an index into one of three row-type strings: collection row, ranked
 * row or plain category row.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

class HomeScreenTvHomeRowsLayerXU9onR4LambdaInlinedItemsIndexedClosure9x7x0x0x2(
    private val items: List<Category>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val category = items[index]
        return when {
            // The id prefix is checked first, so a collection row whose title contains "Top 10"
            // still counts as a collection row.
            category.id.startsWith("collection_row_") -> "home_collection_row"
            category.title.contains("Top 10", ignoreCase = true) -> "home_ranked_row"
            else -> "home_category_row"
        }
    }
}
