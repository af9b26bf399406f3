/*
 * Turns a key function of index and item into one of index alone, reading the item from the list.
 */
package com.zenvaria.tv.ui.screens.details

class DetailsScreenDetailsReviewRailBMayBOLambdaInlinedItemsIndexedClosure0x0x0x0x1(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
