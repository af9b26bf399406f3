package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import kotlinx.coroutines.CoroutineScope

/**
 * Loads season episode lists for the given continue-watching items, keyed by (show id, season), with both
 * loaders bound to the view model's media repository.
 */
internal class HomeViewModelSanitizeContinueWatchingItemsSeasonsClosure2x1(
    private val nonLiveItems: List<ContinueWatchingItem>,
    private val cacheOnly: Boolean,
    private val model: HomeViewModel,
) : suspend (CoroutineScope) -> Map<Pair<Int, Int>, List<Episode>?> {
    /**
     * The scope argument is not used; work runs in the caller's coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope): Map<Pair<Int, Int>, List<Episode>?> {
        return loadContinueWatchingSeasons(
            nonLiveItems,
            cacheOnly,
            HomeViewModelSanitizeContinueWatchingItemsSeasonsClosure2x1x1(model.mediaRepository),
            HomeViewModelSanitizeContinueWatchingItemsSeasonsClosure2x1x2(model.mediaRepository),
        )
    }
}
