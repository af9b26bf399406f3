/*
 * Handles each grid window triple by reporting the scroll position, triggering the near-end
 * callback, and sending a slice of items that reaches one row past the visible ones.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts as the grid scrolls: forwards position/columns to listeners,
 * calls onNearEnd when the last visible item nears the end, and emits the
 * slice of items around the visible ones.
 */
internal class CollectionItemsGridVisiblePosition(
    private val headerItems: Int,
    private val latestOnVisiblePositionChanged: State<(firstVisibleIndex: Int, columns: Int) -> Unit>,
    private val latestGridColumns: State<Int>,
    private val latestOnNearEnd: State<() -> Unit>,
    private val latestItems: State<List<MediaItem>>,
    private val latestOnVisibleItemsChanged: State<(List<MediaItem>) -> Unit>,
) : FlowCollector<Triple<Int, Int, List<Int>>> {
    override suspend fun emit(value: Triple<Int, Int, List<Int>>) {
        val firstIndex = value.first
        val totalItems = value.second
        val grid = value.third
        // The index sent is header-relative, so it is negative while header cells are visible.
        // With 2 headers and first cell 0, it sends -2.
        latestOnVisiblePositionChanged.value.invoke(
            firstIndex - headerItems,
            latestGridColumns.value,
        )

        // Converts the last media index back to a cell index; when no media cell is visible it
        // uses the first cell index.
        val lastIndex = grid.lastOrNull()?.plus(headerItems) ?: firstIndex
        // The near-end callback needs more than 12 cells and one of the last three visible. For 20
        // cells, that means lastIndex 17 or more.
        if (totalItems > 12 && lastIndex >= totalItems - 3) {
            latestOnNearEnd.value.invoke()
        }

        if (grid.isNotEmpty()) {
            val mediaItems = latestItems.value
            val startMediaIndex = grid.firstOrNull()?.takeIf { it >= 0 } ?: 0
            // Extends one row past the last visible item, clamped to the last item index. With
            // visible items 4 to 9, 3 columns and 10 items, the end is min(12, 9) = 9.
            val endMediaIndex = ((grid.lastOrNull() ?: startMediaIndex) + latestGridColumns.value)
                .coerceAtMost(mediaItems.lastIndex)
            // The check skips the slice when the item list is shorter than the grid. With an empty
            // list, lastIndex is -1, so the end is below the start.
            if (startMediaIndex <= endMediaIndex) {
                val visibleItems = mediaItems.subList(startMediaIndex, endMediaIndex + 1)
                latestOnVisibleItemsChanged.value.invoke(visibleItems)
            }
        }
    }
}
