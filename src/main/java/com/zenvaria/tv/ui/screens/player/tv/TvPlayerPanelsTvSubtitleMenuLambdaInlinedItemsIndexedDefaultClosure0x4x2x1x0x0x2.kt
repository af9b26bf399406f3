package com.zenvaria.tv.ui.screens.player.tv

/** Content type for the subtitle language list; every item has none. */
class TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x0x0x2<T>(
    private val items: List<T>
) : (Int) -> Any? {
    override operator fun invoke(itemIndex: Int): Any? {
        // Kept for the bounds check only; null puts every row in one shared content type.
        items[itemIndex]
        return null
    }
}
