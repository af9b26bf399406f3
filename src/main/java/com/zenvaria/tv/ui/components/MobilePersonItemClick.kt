/*
 * Packs a click callback and a media item into a no-argument function that passes the item's type
 * and id when invoked.
 */
package com.zenvaria.tv.ui.components

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

internal class MobilePersonItemClick(
    private val onMediaClick: (MediaType, Int) -> Unit,
    private val item: MediaItem,
) : Function0<Unit> {
    private fun invokeItemClick() {
        onMediaClick(item.mediaType, item.id)
    }

    override fun invoke() {
        invokeItemClick()
    }
}
