package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

/** Refreshes the watched badges on every signal. */
internal class HomeViewModelClosure22x1(
    private val viewModel: HomeViewModel,
) : FlowCollector<Unit> {
    override suspend fun emit(value: Unit) {
        // The Unit value carries nothing; every emission triggers a refresh.
        viewModel.refreshWatchedBadges(true)
    }
}
