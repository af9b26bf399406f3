package com.zenvaria.tv.ui.screens.collections

/** Content type shared by all skeleton placeholders. */
class CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x3(
    private val items: List<Int>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Reading the element keeps an out-of-range index failing here; every placeholder shares
        // one content type.
        items[index]
        return "skeleton"
    }
}
