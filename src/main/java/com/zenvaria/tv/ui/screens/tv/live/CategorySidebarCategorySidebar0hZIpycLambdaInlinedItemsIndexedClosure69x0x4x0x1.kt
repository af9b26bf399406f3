package com.zenvaria.tv.ui.screens.tv.live

// Maps a list index to the item key computed from the index and its category
class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x1(
    private val key: (Int, LiveCategory) -> Any,
    private val items: List<LiveCategory>,
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if the index is outside the captured list; the list must
     * match the one the lazy list counts.
     */
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
