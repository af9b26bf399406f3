/*
 * Asks the view model for the next page when the last visible grid index it receives gets near the
 * end of the list, using mode and loading flags that were fixed when the collector was built.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class LoadMoreCollector(
    private val calendarMode: Boolean,
    private val collections: Boolean,
    private val error: String?,
    private val loading: Boolean,
    private val loadingMore: Boolean,
    private val hasMore: Boolean,
    private val items: List<MediaItem>,
    private val serverMode: Boolean,
    private val viewModel: WatchlistViewModel,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // No request is made while another view is shown, an error is set, a load is running, or
        // there is nothing more to fetch.
        if (calendarMode || collections || error != null ||
            loading || loadingMore || !hasMore
        ) {
            return
        }
        // Loads when the index is within 16 of the end: with 40 items, index 24 triggers (24 >=
        // 24) and index 23 does not.
        if (items.isEmpty() || value >= items.size - 16) {
            if (serverMode) viewModel.loadMoreLibrary() else viewModel.loadMoreActiveSource()
        }
    }
}
