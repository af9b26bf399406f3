/*
 * Gives every row index in the similar-titles list the same content type, "similar", whatever item
 * sits at that index.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaItem

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x6x0x2(
    private val items: List<MediaItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        items[index]
        return "similar"
    }
}
