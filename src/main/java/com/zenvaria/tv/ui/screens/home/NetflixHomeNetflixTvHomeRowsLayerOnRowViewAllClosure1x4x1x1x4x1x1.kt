/*
 * Forwards the captured category's id to the view-all callback, turning it into a no-argument
 * action bound to one row.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

internal class NetflixHomeNetflixTvHomeRowsLayerOnRowViewAllClosure1x4x1x1x4x1x1(
    private val onViewAllCategory: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onViewAllCategory(category.id)
    }
}
