package com.zenvaria.tv.ui.screens.tv.live

/**
 * Content type provider for indexed sports rows: every row shares one content type.
 */
class SportsGuidePaneSportsGuidePaneLambdaInlinedItemsIndexedClosure121x1x2x4x4x16x0x0x2(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The index is still read, so an out-of-range index throws.
        items[index]
        return "sports-row"
    }
}
