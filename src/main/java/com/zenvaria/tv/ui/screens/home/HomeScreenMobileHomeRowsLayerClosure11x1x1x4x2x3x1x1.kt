/*
 * Key function for a row's items that returns the precomputed key at the item's position.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

internal class HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x3x1x1(private val itemKeys: List<Any>) : Function2<Int, MediaItem, Any> {
    override fun invoke(index: Int, item: MediaItem): Any {
        // The item is ignored, and itemKeys must be at least as long as the row or this throws.
        return itemKeys[index]
    }
}
