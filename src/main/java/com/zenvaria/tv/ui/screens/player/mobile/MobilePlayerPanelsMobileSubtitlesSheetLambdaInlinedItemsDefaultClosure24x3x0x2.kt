package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.ui.screens.player.SubtitleFontOption

// Item key lookup for the font option list.
class MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsDefaultClosure24x3x0x2(val key: (Any?) -> Any?, val items: List<SubtitleFontOption>) : Function1<Int, Any?> {
    /**
     * Only the item is passed to the key, not its position.
     */
    override fun invoke(index: Int): Any? {
        return key(items.get(index))
    }
}
