package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Loads the hero details of every item in parallel and returns the primary network logos that
 * were found. Each load holds [HomeViewModel.heroDetailsPrefetchSemaphore] and a background
 * permit of the TMDB dispatcher; successful snapshots are written to the hero details cache.
 */
internal class HomeViewModelPrefetchHeroDetailsForFocusWindowProviderLogoUrlsClosure(
    private val itemsToLoad: List<MediaItem>,
    private val model: HomeViewModel
) : suspend (CoroutineScope) -> List<String> {
    override suspend fun invoke(scope: CoroutineScope): List<String> {
        return itemsToLoad
            .map { item ->
                scope.async(model.networkDispatcher) {
                    val key = model.heroDetailsKey(item)
                    try {
                        try {
                            // Acquired inside the inner try so a failed or cancelled acquire skips
                            // release and never frees a permit it does not hold.
                            model.heroDetailsPrefetchSemaphore.acquire()
                            try {
                                model.tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.BACKGROUND) {
                                    model.loadHeroDetailsSnapshot(item)
                                }?.let {
                                    model.heroDetailsCache[key] = it
                                    it.primaryNetworkLogo
                                }
                            } finally {
                                // The semaphore permit is held across the dispatcher wait, so it
                                // also caps how many loads queue for the TMDB lane.
                                model.heroDetailsPrefetchSemaphore.release()
                            }
                        } catch (e: Exception) {
                            // Cancellation propagates; any other failure leaves this item out of
                            // the result.
                            if (e is CancellationException) throw e
                            null
                        }
                    } finally {
                        // Outer finally clears the in-flight key even when acquire throws, so the
                        // item can be fetched again.
                        model.heroDetailsFetchInFlight.remove(key)
                    }
                }
            }
            .awaitAll()
            .filterNotNull()
    }
}
