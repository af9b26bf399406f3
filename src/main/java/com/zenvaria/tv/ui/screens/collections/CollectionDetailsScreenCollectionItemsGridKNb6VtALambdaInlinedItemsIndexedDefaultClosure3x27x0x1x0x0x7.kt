package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem

class CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x7(
    private val items: List<MediaItem>,
    private val cardContentType: String
) : Function1<Int, Any?> {
    /**
     * Returns one content type for every index, so all cards can reuse each other's composition
     * slots.
     */
    override fun invoke(index: Int): Any? {
        // The item is still read; every card shares the same content type.
        items[index]
        return cardContentType
    }
}
