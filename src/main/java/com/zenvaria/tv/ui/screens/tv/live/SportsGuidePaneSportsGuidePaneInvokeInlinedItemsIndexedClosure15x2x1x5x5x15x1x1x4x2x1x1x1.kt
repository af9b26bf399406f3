/*
 * Adapts a key function of index and item into one of index alone, reading the item from items.
 */
package com.zenvaria.tv.ui.screens.tv.live

class SportsGuidePaneSportsGuidePaneInvokeInlinedItemsIndexedClosure15x2x1x5x5x15x1x1x4x2x1x1x1(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
