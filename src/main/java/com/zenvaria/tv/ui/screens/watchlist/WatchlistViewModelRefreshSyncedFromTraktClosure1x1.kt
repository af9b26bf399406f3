/*
 * Wraps syncTraktWatchlistSuspend as a scope-receiving block that returns its Boolean result
 * unchanged; the scope parameter goes unused.
 */
package com.zenvaria.tv.ui.screens.watchlist

import kotlinx.coroutines.CoroutineScope

internal class WatchlistViewModelRefreshSyncedFromTraktClosure1x1(
    private val viewModel: WatchlistViewModel
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        return viewModel.syncTraktWatchlistSuspend()
    }
}
