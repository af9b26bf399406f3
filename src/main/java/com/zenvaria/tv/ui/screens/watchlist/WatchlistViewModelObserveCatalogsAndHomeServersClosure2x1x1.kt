/*
 * Coroutine body that asks the home-server repository to refresh missing libraries; any exception
 * propagates to the launching scope.
 */
package com.zenvaria.tv.ui.screens.watchlist

import kotlinx.coroutines.CoroutineScope

internal class WatchlistViewModelObserveCatalogsAndHomeServersClosure2x1x1(
    private val viewModel: WatchlistViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.homeServerRepository.refreshMissingLibraries()
    }
}
