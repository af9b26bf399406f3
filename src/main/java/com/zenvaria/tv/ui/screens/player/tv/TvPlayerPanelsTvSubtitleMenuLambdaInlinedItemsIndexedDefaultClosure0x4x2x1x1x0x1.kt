package com.zenvaria.tv.ui.screens.player.tv

/**
 * Item key for the subtitle track list: applies [key] to the item at the index.
 */
class TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x1x0x1<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException on an invalid itemIndex; keys must stay unique within the
     * list.
     */
    override operator fun invoke(itemIndex: Int): Any = key(itemIndex, items[itemIndex])
}
