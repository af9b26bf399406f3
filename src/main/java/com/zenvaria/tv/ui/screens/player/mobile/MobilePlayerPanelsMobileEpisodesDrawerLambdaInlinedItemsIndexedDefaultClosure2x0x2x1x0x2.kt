/*
 * Maps each index to a null result after reading items at that index, so an index out of range
 * throws.
 */
package com.zenvaria.tv.ui.screens.player.mobile

class MobilePlayerPanelsMobileEpisodesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x1x0x2(
    private val items: List<Any>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        @Suppress("UNUSED_EXPRESSION")
        items[index]
        return null
    }
}
