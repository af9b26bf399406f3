package com.zenvaria.tv.ui.screens.tv.live

// Content type shared by every item of this list
class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x11(
    private val items: List<LiveCategory>,
) : (Int) -> Any {
    /**
     * The index is still bounds-checked against the list even though every item returns the same
     * type.
     */
    override fun invoke(i: Int): Any {
        val category = items[i]
        return "CategorySidebar.tree3"
    }
}
