package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * Bumps the home tracking revision and refreshes Continue Watching whenever the
 * home tracking state changes.
 */
internal class HomeViewModelClosure20x1(
    private val viewModel: HomeViewModel,
) : FlowCollector<HomeTrackingState> {
    override suspend fun emit(value: HomeTrackingState) {
        // The revision is bumped before the refresh, so the refresh sees the new value.
        viewModel.homeTrackingRevision++
        viewModel.refreshContinueWatchingOnly(true)
    }
}
