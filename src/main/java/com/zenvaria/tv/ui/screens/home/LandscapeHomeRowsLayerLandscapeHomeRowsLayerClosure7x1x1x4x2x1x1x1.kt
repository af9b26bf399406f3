package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

/**
 * Opens the full listing for this row by passing only the category id.
 */
internal class LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x1x1x1(
    private val onViewAllCategory: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onViewAllCategory(category.id)
    }
}
