/*
 * Adapts a two-argument key function over an item list into an index-only key lookup.
 */
package com.zenvaria.tv.ui.screens.tv.live

class EpgGridEpgGridVrsqKjULambdaInlinedItemsIndexedClosure66x3x4x0x0x1(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
