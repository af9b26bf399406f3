/*
 * Same key mapping for the second list: it takes the category at index and returns key(index,
 * category).
 */
package com.zenvaria.tv.ui.screens.tv.live

class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x7(
    private val key: (Int, LiveCategory) -> Any,
    private val items: List<LiveCategory>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(index, item)
    }
}
