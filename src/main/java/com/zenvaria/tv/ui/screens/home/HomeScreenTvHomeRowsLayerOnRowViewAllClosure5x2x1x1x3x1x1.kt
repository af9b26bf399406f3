/*
 * Binds the view-all callback to one category, so a row can trigger it without knowing the id.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

internal class HomeScreenTvHomeRowsLayerOnRowViewAllClosure5x2x1x1x3x1x1(
    private val onViewAllCategory: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onViewAllCategory.invoke(category.id)
    }
}
