/*
 * Returns one constant value for every valid index; reading items[index] first makes an
 * out-of-range index throw.
 */
package com.zenvaria.tv.ui.screens.tv.live

class CategorySidebarCategorySidebar0hZIpycLambdaInlinedItemsIndexedClosure69x0x4x0x3x2(
    private val items: List<LiveCategory>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        items[index]
        return "CategorySidebar.section"
    }
}
