package com.zenvaria.tv.ui.screens.tv.live

// Content type shared by every item of this list
class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x2(
    private val items: List<LiveCategory>,
) : (Int) -> Any {
    /**
     * One shared content type lets every row in this section reuse the same composition slot.
     */
    override fun invoke(i: Int): Any {
        val category = items[i]
        return "CategorySidebar.visibleTopCategories"
    }
}
