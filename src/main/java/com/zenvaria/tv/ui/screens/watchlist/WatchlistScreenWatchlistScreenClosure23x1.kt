/*
 * Drives logo prefetching by watching the grid's last visible index and passing each new value to
 * LogoPrefetchCollector. It does nothing in calendar, poster or collections mode.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class WatchlistScreenWatchlistScreenClosure23x1(
    private val calendarMode: Boolean,
    private val poster: Boolean,
    private val collections: Boolean,
    private val grid: LazyGridState,
    private val viewModel: WatchlistViewModel,
    private val items: List<MediaItem>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (calendarMode || poster || collections) {
            return
        }
        // Index of the last visible grid item, or 0 when nothing is visible
        snapshotFlow { grid.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: 0 }
            .collect(LogoPrefetchCollector(grid, viewModel, items))
    }
}
