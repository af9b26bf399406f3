package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCard

/** Renders one media card of a folder catalog row. */
class CollectionFolderRowsMobileFolderCatalogRowLambdaInlinedItemsDefaultClosure0x1x0x4(
    private val items: List<*>,
    private val onOpen: (MediaItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Items must be MediaItem; anything else throws ClassCastException.
        val item = items[index] as MediaItem
        // Portrait cards at the folder width; a click passes this card's item to onOpen.
        MediaCard(
            item = item,
            width = FOLDER_CARD_WIDTH,
            isLandscape = false,
            showTitle = true,
            onClick = { onOpen(item) }
        )
    }
}
