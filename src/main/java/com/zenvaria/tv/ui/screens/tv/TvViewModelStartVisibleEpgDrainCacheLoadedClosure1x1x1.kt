package com.zenvaria.tv.ui.screens.tv

import kotlinx.coroutines.CoroutineScope

internal class TvViewModelStartVisibleEpgDrainCacheLoadedClosure1x1x1(
    private val viewModel: TvViewModel,
    private val batchSet: LinkedHashSet<String>
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // Always reports true once the cache refresh for this batch has run.
        viewModel.refreshGuideFromCache(batchSet)
        // The true result only signals that this batch's cache refresh finished; it is never
        // false.
        return true
    }
}
