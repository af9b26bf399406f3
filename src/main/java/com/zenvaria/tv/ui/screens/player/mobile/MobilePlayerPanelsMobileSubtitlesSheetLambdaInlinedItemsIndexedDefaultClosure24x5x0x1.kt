package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.Subtitle

// Item key lookup for the indexed subtitle list.
class MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsIndexedDefaultClosure24x5x0x1(
    val key: (Int, Any?) -> Any,
    val items: List<Subtitle>
) : Function1<Int, Any> {
    /**
     * The key receives both the position and the subtitle, so it may use either to identify the
     * item.
     */
    override fun invoke(index: Int): Any {
        return key(index, items.get(index))
    }
}
