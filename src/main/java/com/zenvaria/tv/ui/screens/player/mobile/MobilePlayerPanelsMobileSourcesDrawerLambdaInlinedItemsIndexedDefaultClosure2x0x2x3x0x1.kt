package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.StreamSource

// Item key lookup for the indexed source list.
class MobilePlayerPanelsMobileSourcesDrawerLambdaInlinedItemsIndexedDefaultClosure2x0x2x3x0x1(
    val key: (Int, Any?) -> Any,
    val items: List<StreamSource>
) : Function1<Int, Any> {
    /**
     * The key receives both the position and the source, so it may use either to identify the
     * item.
     */
    override fun invoke(index: Int): Any {
        return key(index, items.get(index))
    }
}
