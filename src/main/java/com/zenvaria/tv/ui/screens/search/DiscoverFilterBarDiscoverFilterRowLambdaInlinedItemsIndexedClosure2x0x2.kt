/*
 * Returns one constant string for every index, after casting that item to DiscoverChip, which
 * throws otherwise.
 */
package com.zenvaria.tv.ui.screens.search

class DiscoverFilterBarDiscoverFilterRowLambdaInlinedItemsIndexedClosure2x0x2(
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index] as DiscoverChip
        return "DiscoverFilterBar.chips"
    }
}
