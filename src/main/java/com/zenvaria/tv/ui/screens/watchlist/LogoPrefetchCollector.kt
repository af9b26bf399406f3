/*
 * Sends the view model a slice of the items to prefetch logos for, running from the first visible
 * grid cell to a little past the last visible index it receives.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.foundation.lazy.grid.LazyGridState
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class LogoPrefetchCollector(
    private val grid: LazyGridState,
    private val viewModel: WatchlistViewModel,
    private val items: List<MediaItem>,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        val firstVisible: Int = grid.firstVisibleItemIndex
        // Both bounds are clamped to the list size; with 30 items, first visible 10 and index 20,
        // the slice is subList(10, 30).
        val start: Int =
            (if ((firstVisible > items.size)) items.size else firstVisible)
        // Reaches 16 items past the last visible one, as long as the list is that long.
        var end: Int = value + 17
        if ((end > items.size)) end = items.size
        viewModel.prefetchLogos(items.subList(start, end))
    }
}
