/*
 * Gives every index a null content type after reading that item.
 */
package com.zenvaria.tv.ui.screens.tv.live

class MultiviewPickerMultiviewPickerLambdaInlinedItemsIndexedDefaultClosure7x16x2x0x2(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        items[it]
        return null
    }
}
