/*
 * Maps a list index to a key by passing the index and that item to key.
 */
package com.zenvaria.tv.ui.screens.search

class DiscoverFilterBarDiscoverFilterRowLambdaInlinedItemsIndexedClosure2x0x1(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
