package com.zenvaria.tv.ui.screens.tv.live

/**
 * Content type of a rail row: every row shares the same type.
 */
internal class TouchCategoryRailTouchCategoryRailLambdaInlinedItemsIndexedClosure4x0x2(
    private val items: List<TouchCategoryRailItem>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Indexing the list still throws for an index outside the rail, though the value itself is
        // unused.
        items[index]
        return "rail"
    }
}
