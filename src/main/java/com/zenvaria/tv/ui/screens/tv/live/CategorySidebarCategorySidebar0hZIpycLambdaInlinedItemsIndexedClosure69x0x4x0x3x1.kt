/*
 * Turns a lazy-list index into an item key by calling key with that index and the category stored
 * there.
 */
package com.zenvaria.tv.ui.screens.tv.live

class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x3x1(
    private val key: (Int, LiveCategory) -> Any,
    private val items: List<LiveCategory>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key.invoke(index, items[index])
    }
}
