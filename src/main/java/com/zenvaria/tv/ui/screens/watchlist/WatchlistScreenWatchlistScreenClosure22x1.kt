/*
 * Watches the grid's last visible item index through snapshotFlow and passes each new value to
 * LoadMoreCollector, which decides whether to fetch the next page. The flags and items are
 * captured when this block is built, so the collector sees them as they were then.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope

internal class WatchlistScreenWatchlistScreenClosure22x1(
    private val grid: LazyGridState,
    private val calendarMode: Boolean,
    private val collections: Boolean,
    private val error: String?,
    private val loading: Boolean,
    private val loadingMore: Boolean,
    private val hasMore: Boolean,
    private val items: List<MediaItem>,
    private val serverMode: Boolean,
    private val viewModel: WatchlistViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Index of the last visible grid item, or -1 when nothing is visible
        snapshotFlow { grid.layoutInfo.visibleItemsInfo.lastOrNull()?.index ?: -1 }
            .collect(LoadMoreCollector(calendarMode, collections, error, loading, loadingMore, hasMore, items, serverMode, viewModel))
    }
}
