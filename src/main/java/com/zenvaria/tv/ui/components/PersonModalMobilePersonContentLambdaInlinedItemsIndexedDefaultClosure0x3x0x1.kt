/*
 * Turns an (index, item) key function into an index-only key lookup for a lazy list by fetching
 * items[index] before calling it.
 */
package com.zenvaria.tv.ui.components

import com.zenvaria.tv.data.model.MediaItem

class PersonModalMobilePersonContentLambdaInlinedItemsIndexedDefaultClosure0x3x0x1(
    private val key: (Int, MediaItem) -> Any,
    private val items: List<MediaItem>,
) : Function1<Int, Any> {
    private fun invokeKey(index: Int): Any = key(index, items[index])

    override fun invoke(index: Int): Any {
        return invokeKey(index)
    }
}
