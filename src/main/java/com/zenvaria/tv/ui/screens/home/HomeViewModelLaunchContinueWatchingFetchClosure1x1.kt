/*
 * Triggers a forced refresh of only the continue-watching data through the view model, ignoring
 * the given scope.
 */
package com.zenvaria.tv.ui.screens.home

import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLaunchContinueWatchingFetchClosure1x1(private val viewModel: HomeViewModel) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.refreshContinueWatchingOnly(force = true)
    }
}
