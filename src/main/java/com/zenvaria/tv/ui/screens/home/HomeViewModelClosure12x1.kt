package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.flow.FlowCollector

/**
 * Refreshes continue watching whenever a positive value is emitted.
 */
internal class HomeViewModelClosure12x1(
    private val viewModel: HomeViewModel
) : FlowCollector<Long> {
    /**
     * Zero and negative values are ignored. Only a positive value forces a refresh.
     */
    override suspend fun emit(l: Long) {
        if (l > 0L) {
            viewModel.refreshContinueWatchingOnly(force = true)
        }
    }
}
