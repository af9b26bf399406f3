/*
 * Gives every row of the tree list the same content type, "CategorySidebar.tree", whatever the
 * index.
 */
package com.zenvaria.tv.ui.screens.tv.live

class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x5(
    private val items: List<LiveCategory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return "CategorySidebar.tree"
    }
}
