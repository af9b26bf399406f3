/*
 * Returns one constant content type for every lazy list index, and the items[index] read still
 * throws for an out-of-range index.
 */
package com.zenvaria.tv.ui.components

import com.zenvaria.tv.data.model.MediaItem

class PersonModalPersonModalLambdaInlinedItemsIndexedDefaultClosure10x1x1x1x1x0x0x2(
    private val items: List<MediaItem>,
) : Function1<Int, Any> {
    private fun invokeContentType(index: Int): Any {
        items[index]
        return "PersonModal.person"
    }

    override fun invoke(index: Int): Any {
        return invokeContentType(index)
    }
}
