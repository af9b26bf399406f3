/*
 * Opens the details screen for one item by passing its media type and id to onNavigateToDetails.
 */
package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

internal class WatchlistScreenWatchlistScreenClosure24x5x9x2x3x3x1x6x1x5x2x3x1(
    private val onNavigateToDetails: (MediaType, Int) -> Unit,
    private val item: MediaItem,
) : () -> Unit {
    override fun invoke() {
        onNavigateToDetails(item.mediaType, item.id)
    }
}
