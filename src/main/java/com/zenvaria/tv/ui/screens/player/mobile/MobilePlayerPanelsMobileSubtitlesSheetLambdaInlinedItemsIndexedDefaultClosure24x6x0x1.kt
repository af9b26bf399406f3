/*
 * Supplies the lazy-list key for an index by passing that index and the subtitle stored there to
 * key.
 */
package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.data.model.Subtitle

class MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsIndexedDefaultClosure24x6x0x1(
    private val key: (Int, Subtitle) -> Any,
    private val items: List<Subtitle>
) : Function1<Int, Any> {

    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
