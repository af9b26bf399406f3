/*
 * Row item callback that ignores its item and index and does nothing.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

internal object NetflixHomeNetflixTvHomeRowsLayerClosure1x4x1x1x4x1x1x1 : (MediaItem, Int) -> Unit {
    override fun invoke(item: MediaItem, itemIndex: Int) = Unit
}
