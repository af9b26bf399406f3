package com.zenvaria.tv.ui.screens.player.tv

/**
 * Item key for the audio track list: applies [key] to the item at the index.
 */
class TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x2x0x1<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Throws on an out-of-range itemIndex; the key function gets the index together with its item.
     */
    override operator fun invoke(itemIndex: Int): Any = key(itemIndex, items[itemIndex])
}
