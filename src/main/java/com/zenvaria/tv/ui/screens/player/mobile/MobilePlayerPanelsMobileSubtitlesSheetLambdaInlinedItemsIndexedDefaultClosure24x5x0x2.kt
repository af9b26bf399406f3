package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.Subtitle

// Content type of a subtitle item; all items share the default (null) type.
class MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsIndexedDefaultClosure24x5x0x2(val items: List<Subtitle>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The call still throws for an out-of-range index, even though the item itself is not
        // used.
        items.get(index)
        return null
    }
}
