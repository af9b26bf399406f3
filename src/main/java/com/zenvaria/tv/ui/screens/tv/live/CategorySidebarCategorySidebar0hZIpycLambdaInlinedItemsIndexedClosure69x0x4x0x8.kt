/*
 * Tags every row of the second list with content type "CategorySidebar.tree2", which differs from
 * the tree list's type.
 */
package com.zenvaria.tv.ui.screens.tv.live

class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x8(
    private val items: List<LiveCategory>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return "CategorySidebar.tree2"
    }
}
