package com.zenvaria.tv.ui.screens.player.mobile

import com.zenvaria.tv.ui.screens.player.SubtitleFontOption

// Content type lookup for the font option list.
class MobilePlayerPanelsMobileSubtitlesSheetLambdaInlinedItemsDefaultClosure24x3x0x3(val contentType: (Any?) -> Any?, val items: List<SubtitleFontOption>) : Function1<Int, Any?> {
    /**
     * Only the item is passed to the content type, not its position.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items.get(index))
    }
}
