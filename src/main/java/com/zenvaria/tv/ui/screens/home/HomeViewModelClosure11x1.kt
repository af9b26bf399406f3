/*
 * Forces a continue-watching refresh on the view model for every Unit emission.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

internal class HomeViewModelClosure11x1(
    private val viewModel: HomeViewModel
) : FlowCollector<Unit> {
    override suspend fun emit(c: Unit) {
        viewModel.refreshContinueWatchingOnly(force = true)
    }
}
