/*
 * Produces a list key by passing the index and the item at that index to key.
 */
package com.zenvaria.tv.ui.screens.player.mobile

class MobilePlayerPanelsMobileAudioTrackSheetLambdaInlinedItemsIndexedDefaultClosure5x1x0x1(
    private val key: (Int, Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
