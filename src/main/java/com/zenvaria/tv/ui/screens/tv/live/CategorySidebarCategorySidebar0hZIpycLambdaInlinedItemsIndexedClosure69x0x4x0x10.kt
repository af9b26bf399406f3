package com.zenvaria.tv.ui.screens.tv.live

// Maps a list index to the item key computed from the index and its category
class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x10(
    private val key: (Int, LiveCategory) -> Any,
    private val items: List<LiveCategory>,
) : (Int) -> Any {
    /**
     * Keys must be unique within the list, since the lazy list uses them to keep item state across
     * reorders.
     */
    override fun invoke(i: Int): Any {
        return key(i, items[i])
    }
}
