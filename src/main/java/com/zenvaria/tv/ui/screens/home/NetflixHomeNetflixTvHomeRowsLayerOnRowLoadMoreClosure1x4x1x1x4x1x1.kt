/*
 * Forwards the captured category's id to the load-more callback, turning it into a no-argument
 * action bound to one row.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Category

internal class NetflixHomeNetflixTvHomeRowsLayerOnRowLoadMoreClosure1x4x1x1x4x1x1(
    private val onLoadMoreCategory: (String) -> Unit,
    private val category: Category
) : () -> Unit {
    override fun invoke() {
        onLoadMoreCategory(category.id)
    }
}
