/*
 * Handles watchlist emissions for one profile by rebuilding the home watchlist items from the
 * repository's cached items rather than the emitted list, and only while that profile is both the
 * home watchlist profile and the current one.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.flow.FlowCollector

internal class HomeViewModelObserveHomeWatchlistClosure1x3x1x1x1(
    private val viewModel: HomeViewModel,
    private val profileId: String,
) : FlowCollector<List<MediaItem>> {
    override suspend fun emit(value: List<MediaItem>) {
        if (viewModel.homeWatchlistProfileId == profileId && viewModel.profileManager.getProfileIdSync() == profileId) {
            viewModel._homeWatchlistItems.value =
                homeWatchlistDisplayItems(viewModel.watchlistRepository.getCachedItems())
        }
    }
}
