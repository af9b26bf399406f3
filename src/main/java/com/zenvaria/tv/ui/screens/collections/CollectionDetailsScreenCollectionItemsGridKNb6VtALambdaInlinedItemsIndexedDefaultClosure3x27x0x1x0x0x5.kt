/*
 * Adapts a key function of index and element into an index-only one by looking up items[index]
 * first.
 */
package com.zenvaria.tv.ui.screens.collections

class CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x5(
    private val key: Function2<Int, Any?, Any?>,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(index, items[index])
    }
}
