/*
 * Fetches one item's logo URL while holding a BACKGROUND-priority permit. It returns a cache key
 * and URL pair, or null when there is no logo or the fetch fails.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelPreloadLogosForCategoryTargetJobLogoJobsClosure1x1x1(
    private val item: MediaItem,
    private val homeViewModel: HomeViewModel
) : suspend (CoroutineScope) -> Pair<String, String>? {

    override suspend fun invoke(scope: CoroutineScope): Pair<String, String>? = with(homeViewModel) {
        val cacheKey = "${item.mediaType}_${item.id}"
        try {
            // Route through TmdbPriorityDispatcher at BACKGROUND priority.
            val logoUrl = tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.BACKGROUND) {
                mediaRepository.getLogoUrl(item.mediaType, item.id)
            }
            // A null URL gives null, which the caller can tell apart from a found logo.
            if (logoUrl != null) cacheKey to logoUrl else null
        } catch (e: Exception) {
            // A failed fetch yields no logo; cancellation still propagates
            if (e is CancellationException) throw e
            null
        } finally {
            // The key leaves logoFetchInFlight on success, failure and cancellation alike, so the
            // item can be requested again.
            logoFetchInFlight.remove(cacheKey)
        }
    }
}
