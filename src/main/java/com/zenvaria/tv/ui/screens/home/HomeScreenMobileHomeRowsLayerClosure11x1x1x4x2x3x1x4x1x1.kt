/*
 * Click action that passes its category's id to the view-all callback.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

internal class HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x3x1x4x1x1(
    private val onViewAllCategory: (String) -> Unit,
    private val category: Category
) : Function0<Unit> {
    override fun invoke() {
        onViewAllCategory(category.id)
    }
}
