package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.StreamSource

// Content type of a source item; all items share the default (null) type.
class MobilePlayerPanelsMobileSourcesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x3x0x2(val items: List<StreamSource>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // The call still throws for an out-of-range index, even though the item itself is not
        // used.
        items.get(index)
        return null
    }
}
