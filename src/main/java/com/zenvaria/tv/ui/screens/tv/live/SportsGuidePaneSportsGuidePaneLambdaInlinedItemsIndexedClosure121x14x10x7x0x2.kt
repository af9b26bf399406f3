/*
 * Gives every channel index the same content type, "sports-channel", after reading items[index],
 * so an index out of range still throws.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel

class SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x14x10x7x0x2(
    private val items: List<IptvChannel>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return "sports-channel"
    }
}
