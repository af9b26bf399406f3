/*
 * Turns a key function that takes an index and an item into one that takes only an index, by
 * looking up items[index].
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem

class NetflixHomeNetflixContentRowK1mFIYLambdaInlinedItemsIndexedClosure29x1x0x1(
    val key: (Int, MediaItem) -> Any,
    val items: List<MediaItem>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
