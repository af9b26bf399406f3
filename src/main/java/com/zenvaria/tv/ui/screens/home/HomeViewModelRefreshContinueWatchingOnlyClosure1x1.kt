/*
 * Wraps an already resolved Continue Watching list in the shape of a launch or withContext block;
 * the scope argument is ignored.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.repository.ContinueWatchingItem
import kotlinx.coroutines.CoroutineScope

/** Persists the resolved Continue Watching list to the cache. */
internal class HomeViewModelRefreshContinueWatchingOnlyClosure1x1(
    private val viewModel: HomeViewModel,
    private val resolvedContinueWatching: List<ContinueWatchingItem>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.persistContinueWatchingCache(resolvedContinueWatching)
    }
}
