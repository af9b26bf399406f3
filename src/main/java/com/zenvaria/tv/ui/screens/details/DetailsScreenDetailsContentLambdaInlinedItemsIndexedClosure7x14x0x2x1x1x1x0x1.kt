/*
 * Turns a key function that takes both index and item into a key lookup by index alone, reading
 * the item from the fixed list.
 */
package com.zenvaria.tv.ui.screens.details

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x2x1x1x1x0x1(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
