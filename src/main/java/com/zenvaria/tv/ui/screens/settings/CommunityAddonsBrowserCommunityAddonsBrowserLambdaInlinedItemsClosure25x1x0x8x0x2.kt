package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CommunityAddon

// Maps a list index to the item's lazy-list content type.
class CommunityAddonsBrowserCommunityAddonsBrowserLambdaInlinedItemsClosure25x1x0x8x0x2(
    private val contentType: (CommunityAddon) -> Any?,
    private val items: List<CommunityAddon>,
) : (Int) -> Any? {
    /**
     * A null content type is allowed and still means one shared type for those items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
