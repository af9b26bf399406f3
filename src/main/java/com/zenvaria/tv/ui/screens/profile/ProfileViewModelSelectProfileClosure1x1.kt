/*
 * Coroutine body that clears the Trakt, watch-history, watchlist and IPTV repository caches only
 * when the newly selected profile differs from the current one; reselecting the same profile keeps
 * them.
 */
package com.zenvaria.tv.ui.screens.profile

import kotlinx.coroutines.CoroutineScope

internal class ProfileViewModelSelectProfileClosure1x1(
    private val isSameProfile: Boolean,
    private val viewModel: ProfileViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!isSameProfile) {
            viewModel.traktRepository.clearAllProfileCaches()
            viewModel.watchHistoryRepository.clearProfileCaches()
            viewModel.watchlistRepository.clearWatchlistCache()
            viewModel.iptvRepository.invalidateCache()
        }
    }
}
