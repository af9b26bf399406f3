/*
 * Responds to the active profile id the first time it appears and whenever it changes.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

internal class HomeViewModelClosure6x1(
    private val viewModel: HomeViewModel
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        val previous = viewModel.activeRuntimeProfileId
        // For the first id, it records the id and fetches continue-watching without reloading home
        // data.
        if (previous == null) {
            viewModel.activeRuntimeProfileId = value
            viewModel.launchContinueWatchingFetch()
        } else if (previous != value) {
            viewModel.resetProfileRuntimeState(value)
            viewModel.loadHomeData()
            viewModel.launchContinueWatchingFetch()
        }
    }
}
