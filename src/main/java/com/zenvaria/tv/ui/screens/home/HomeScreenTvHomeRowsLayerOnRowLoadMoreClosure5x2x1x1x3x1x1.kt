/*
 * Binds the load-more callback to one category, so a row can trigger it without knowing the id.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

internal class HomeScreenTvHomeRowsLayerOnRowLoadMoreClosure5x2x1x1x3x1x1(
    private val onLoadMoreCategory: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onLoadMoreCategory.invoke(category.id)
    }
}
