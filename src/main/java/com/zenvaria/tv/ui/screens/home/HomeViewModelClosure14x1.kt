/*
 * Reloads all home data on each emission, then refreshes the launcher continue-watching
 * repository, ignoring its failures except cancellation.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector
import java.util.concurrent.CancellationException

internal class HomeViewModelClosure14x1(
    private val viewModel: HomeViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(c: Unit) {
        viewModel.loadHomeData()
        try {
            viewModel.launcherContinueWatchingRepository.refreshForCurrentProfile()
        } catch (e: Exception) { if (e is CancellationException) throw e }
    }
}
