package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.Subtitle

class MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsIndexedDefaultClosure24x6x0x2(
    private val items: List<Subtitle>
) : Function1<Int, Any?> {

    override fun invoke(index: Int): Any? {
        // The item is read, but no content type is set
        items[index]
        return null
    }
}
