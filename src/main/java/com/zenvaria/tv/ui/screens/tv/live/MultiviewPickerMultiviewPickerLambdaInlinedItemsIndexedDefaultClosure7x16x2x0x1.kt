/*
 * Supplies lazy-list keys by passing each index and its item to key.
 */
package com.zenvaria.tv.ui.screens.tv.live

class MultiviewPickerMultiviewPickerLambdaInlinedItemsIndexedDefaultClosure7x16x2x0x1<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
