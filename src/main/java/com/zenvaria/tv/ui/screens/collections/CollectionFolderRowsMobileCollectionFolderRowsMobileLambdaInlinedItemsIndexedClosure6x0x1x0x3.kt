/*
 * Builds one catalog row of a collection folder's lazy list: it reads the row state at the index,
 * titles it with the folder title, adds an optional view-all action and passes all of this to
 * FolderCatalogRow with a staggered entrance.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem

/** Renders one catalog row of a collection folder, animated in by its position. */
class CollectionFolderRowsMobileCollectionFolderRowsMobileLambdaInlinedItemsIndexedClosure6x0x1x0x3(
    private val items: List<*>,
    private val folder: CatalogConfig,
    private val onOpen: (MediaItem) -> Unit,
    private val openedAt: Long,
    private val onViewAll: (ServiceHome.ViewAll) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Every element of items must be a ServiceHomeRowState, or this cast throws.
        val rowState = items[index] as ServiceHomeRowState
        val title = serviceHomeRowTitle(rowState, folder.title)
        val viewAll = rowState.row.viewAll
        // When the row has no view-all target, the handler is null, so FolderCatalogRow gets no
        // click action.
        val onViewAllClick: (() -> Unit)? = if (viewAll == null) null else ({ onViewAll(viewAll) })
        // The entrance index is offset by one, so row 0 waits 70 ms, and index 4 waits 5 × 70 =
        // 350 ms, which is the cap.
        FolderCatalogRow(
            title,
            rowState.items,
            onOpen,
            onViewAllClick,
            Modifier.collectionEntrance(openedAt, 1 + index)
        )
    }
}
