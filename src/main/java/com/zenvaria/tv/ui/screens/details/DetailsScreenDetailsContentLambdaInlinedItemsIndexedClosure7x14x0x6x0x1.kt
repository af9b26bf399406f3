/*
 * Adapts an index-and-item key function into a key lookup by index, over a fixed list.
 */
package com.zenvaria.tv.ui.screens.details

class DetailsScreenDetailsContentLambdaInlinedItemsIndexedClosure7x14x0x6x0x1(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
