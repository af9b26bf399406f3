package com.zenvaria.tv.ui.screens.tv.live

class SportsGuidePaneSportsGuidePaneInvokeInlinedItemsIndexedClosure15x2x1x5x5x15x1x1x4x2x1x1x2(
    private val items: List<Any?>
) : (Int) -> Any {
    /**
     * The same content type for every index lets all cards reuse the same compositions.
     */
    override fun invoke(index: Int): Any {
        // The item is looked up, but every card shares one content type.
        items[index]
        return "sports-card"
    }
}
