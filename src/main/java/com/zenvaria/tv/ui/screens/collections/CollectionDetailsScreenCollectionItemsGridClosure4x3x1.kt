/*
 * Runs as a coroutine that watches the grid layout and item list through snapshotFlow. It maps
 * each visible cell to its media item and sends every changed list to
 * CollectionItemsGridVisibleDetails.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

/** Reports the media items currently visible in the grid and clears them when collection ends. */
internal class CollectionDetailsScreenCollectionItemsGridClosure4x3x1(
    private val gridState: LazyGridState,
    private val headerItems: Int,
    private val latestItems: State<List<MediaItem>>,
    private val latestOnVisibleDetailsChanged: State<(List<com.zenvaria.tv.data.model.MediaItem>) -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // snapshotFlow runs again whenever the layout info or the item state it reads changes.
            // distinctUntilChanged drops lists equal to the last one sent.
            snapshotFlow { visibleDetails() }
                .distinctUntilChanged()
                .collect(CollectionItemsGridVisibleDetails(latestOnVisibleDetailsChanged))
        } finally {
            // Runs however collection ends, including on cancellation, so the listener is left
            // with an empty list.
            latestOnVisibleDetailsChanged.value.invoke(emptyList())
        }
    }

    private fun visibleDetails(): List<MediaItem> {
        // Cell indices count header cells, so the header count is subtracted. With 2 headers, cell
        // 1 gives -1 and cell 3 gives item 1; getOrNull returns null for -1 and for indices past
        // the list, so mapNotNull drops them.
        val visibleIndices = gridState.layoutInfo.visibleItemsInfo
            .mapNotNull { info ->
                latestItems.value.getOrNull(info.index - headerItems)
            }
        return visibleIndices
    }
}
