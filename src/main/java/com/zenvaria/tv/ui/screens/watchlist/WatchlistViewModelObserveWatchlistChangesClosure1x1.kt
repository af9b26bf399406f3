/*
 * Collects watchlist emissions and, when My Watchlist is the selected source, orders and enriches
 * the items. The result is cached under that source's id, published as separate movie and TV
 * lists, and then used to request logos.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.flow.FlowCollector

internal class WatchlistViewModelObserveWatchlistChangesClosure1x1(
    private val viewModel: WatchlistViewModel
) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        // Skip while a Trakt sync is in flight.
        if (viewModel.traktSyncInFlight) return
        // Edits that arrive while another source is selected leave both the cache and the UI state
        // untouched.
        if (viewModel._uiState.value.selectedSourceId != WatchlistSourceItem.MyWatchlist.id) return
        val watchlistDisplayOrder = viewModel.watchlistDisplayOrder(value)
        val items = viewModel.enrichWithPlaybackProgress(watchlistDisplayOrder)
        // The cache is written before the state update, so it holds the same ordered, enriched
        // list that the screen shows.
        viewModel.sourceItemsCache[WatchlistSourceItem.MyWatchlist.id] = items
        // Split the enriched items into the movie and TV sections.
        viewModel._uiState.value = viewModel._uiState.value.copy(
            isLoading = false,
            movies = items.filter { it.mediaType == MediaType.MOVIE },
            tvShows = items.filter { it.mediaType == MediaType.TV },
            error = null
        )
        // Items whose type is neither MOVIE nor TV stay in the cache and are passed here, but they
        // appear in neither section.
        viewModel.fetchLogos(items)
    }
}
