package com.zenvaria.tv.ui.screens.player.tv

/** Content type for the subtitle track list; every item has none. */
class TvPlayerPanelsTvSubtitleMenuLambdaInlinedItemsIndexedDefaultClosure0x4x2x1x1x0x2<T>(
    private val items: List<T>
) : (Int) -> Any? {
    override operator fun invoke(itemIndex: Int): Any? {
        // Read only for its bounds check; every row shares the null content type.
        items[itemIndex]
        return null
    }
}
