/*
 * Casts the element at an index to String and returns "category_group" for every index.
 */
package com.zenvaria.tv.ui.screens.tv

class TvScreenCategoryRailLambdaInlinedItemsIndexedClosure8x0x2(
    private val items: List<Any>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        items[index] as String
        return "category_group"
    }
}
