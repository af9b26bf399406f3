/*
 * Zero-argument callback that, when invoked, hands the captured category's id to the view-all
 * handler.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

internal class LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x3x1x1(
    private val itemKeys: List<String>
) : Function2<Int, MediaItem, Any> {
    override fun invoke(index: Int, item: MediaItem): Any = itemKeys[index]
}
