/*
 * Gives every valid index the same constant string; the item read at that index is ignored.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaItem

class DetailsScreenDetailsCollectionRailNbWgWpALambdaInlinedItemsIndexedClosure0x0x0x0x0x2(
    private val items: List<MediaItem>,
) : (Int) -> Any { override fun invoke(index: Int): Any = items[index].let { "DetailsScreen.collectionItems" } }
