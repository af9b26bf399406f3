package com.zenvaria.tv.ui.screens.player.tv

/**
 * Item key for the subtitle language list: applies [key] to the item at the index.
 */
class TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x0x0x1<T>(
    private val key: (Int, T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Throws IndexOutOfBoundsException if itemIndex is outside items; the lazy list only asks for
     * valid indices.
     */
    override operator fun invoke(itemIndex: Int): Any = key(itemIndex, items[itemIndex])
}
