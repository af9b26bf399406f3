package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.CommunityAddon

// Maps a list index to the item's lazy-list key.
class CommunityAddonsBrowserCommunityAddonsBrowserLambdaInlinedItemsClosure25x1x0x8x0x1(
    private val key: (CommunityAddon) -> Any,
    private val items: List<CommunityAddon>,
) : (Int) -> Any {
    /**
     * The index must be within items; a key that two addons share breaks lazy-list item identity.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
