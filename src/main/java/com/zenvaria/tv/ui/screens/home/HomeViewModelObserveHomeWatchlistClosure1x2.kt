/*
 * Stores the profile id on the view model only when the flag is enabled, otherwise null, and
 * clears the home watchlist items in both cases.
 */
package com.zenvaria.tv.ui.screens.home

internal class HomeViewModelObserveHomeWatchlistClosure1x2(
    private val viewModel: HomeViewModel,
) : suspend (Pair<String, Boolean>) -> Unit {
    override suspend fun invoke(profileFlag: Pair<String, Boolean>) {
        val (profileId, enabled) = profileFlag
        viewModel.homeWatchlistProfileId = profileId.takeIf { enabled }
        viewModel._homeWatchlistItems.value = emptyList()
    }
}
