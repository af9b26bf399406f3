/*
 * Coroutine body that runs the view model's suspending Trakt watchlist sync and returns its
 * Boolean result unchanged, without catching errors.
 */
package com.zenvaria.tv.ui.screens.watchlist

import kotlinx.coroutines.CoroutineScope

internal class WatchlistViewModelLoadWatchlistInstantSyncedFromTraktClosure1x1(
    private val viewModel: WatchlistViewModel
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return viewModel.syncTraktWatchlistSuspend()
    }
}
