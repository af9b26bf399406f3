/*
 * Maps a list index to a key by applying key to that item.
 */
package com.zenvaria.tv.ui.screens.search

class DiscoverFilterPanelDiscoverFilterPanelLambdaInlinedItemsClosure3x1x0x1(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
