package com.zenvaria.tv.ui.screens.collections

/** LazyGrid item key adapter for the skeleton placeholders. */
class CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x1(
    private val key: (Int, Int) -> Any,
    private val items: List<Int>,
) : (Int) -> Any {
    /**
     * The key function gets both the position and the value stored at that position in items.
     */
    override fun invoke(index: Int): Any = key(index, items[index])
}
