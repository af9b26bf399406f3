/*
 * Maps an index to a key by passing the index and the media item there to key.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaItem

class DetailsScreenDetailsCollectionRailNbWgWpALambdaInlinedItemsIndexedClosure0x0x0x0x0x1(
    private val key: (Int, MediaItem) -> Any,
    private val items: List<MediaItem>,
) : (Int) -> Any { override fun invoke(index: Int): Any = key(index, items[index]) }
