/*
 * Runs as a coroutine that turns the grid layout into a triple: the raw index of the first visible
 * cell, the total cell count, and the visible media indices. Media indices are cell indices minus
 * the header count, with header cells left out. Each distinct triple goes to
 * CollectionItemsGridVisiblePosition, built from the same header count and the same latest-value
 * states. Because the first element keeps header cells in its count, the collector subtracts the
 * header count from it and adds it back to the last media index.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Collects the grid's scroll position (first visible index, total count and
 * visible media indices) and hands it to the position collector.
 */
internal class CollectionDetailsScreenCollectionItemsGridClosure4x4x1(
    private val gridState: LazyGridState,
    private val headerItems: Int,
    private val latestOnVisiblePositionChanged: State<(firstVisibleIndex: Int, columns: Int) -> Unit>,
    private val latestGridColumns: State<Int>,
    private val latestOnNearEnd: State<() -> Unit>,
    private val latestItems: State<List<MediaItem>>,
    private val latestOnVisibleItemsChanged: State<(List<MediaItem>) -> Unit>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // snapshotFlow does not complete by itself, so this call suspends until the coroutine is
        // cancelled.
        snapshotFlow { window() }.distinctUntilChanged().collect(
            CollectionItemsGridVisiblePosition(
                headerItems = headerItems,
                latestOnVisiblePositionChanged = latestOnVisiblePositionChanged,
                latestGridColumns = latestGridColumns,
                latestOnNearEnd = latestOnNearEnd,
                latestItems = latestItems,
                latestOnVisibleItemsChanged = latestOnVisibleItemsChanged,
            ),
        )
    }

    private fun window(): Triple<Int, Int, List<Int>> {
        val layoutInfo = gridState.layoutInfo
        // The first index falls back to 0 when no cell is visible. For example, with 1 header and
        // cells 0 to 4 visible, the triple is (0, total, [0, 1, 2, 3]).
        return Triple(
            first = layoutInfo.visibleItemsInfo.firstOrNull()?.index ?: 0,
            second = layoutInfo.totalItemsCount,
            third = layoutInfo.visibleItemsInfo
                .asSequence()
                .map { item -> item.index - headerItems }
                .filter { index -> index >= 0 }
                .toList(),
        )
    }
}
