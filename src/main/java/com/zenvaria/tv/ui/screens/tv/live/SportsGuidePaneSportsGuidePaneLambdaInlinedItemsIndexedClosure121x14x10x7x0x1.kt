/*
 * Turns an index into a key by passing both the index and items[index] to key.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

class SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x14x10x7x0x1(
    private val key: (Int, IptvChannel) -> Any,
    private val items: List<IptvChannel>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        key(index, items[index])
}
