/*
 * Binds one media item to a click handler, so each invocation forwards that captured item to the
 * handler unchanged.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem

/** Item click action. */
internal class CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x11x2x2x1(
    private val onItemClick: (MediaItem) -> Unit,
    private val item: MediaItem,
) : () -> Unit {
    override fun invoke() {
        onItemClick(item)
    }
}
