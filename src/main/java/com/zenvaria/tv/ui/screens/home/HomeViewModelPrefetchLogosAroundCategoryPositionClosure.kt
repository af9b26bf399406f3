/*
 * Fetches logo URLs for several media items in parallel on the model's network dispatcher at
 * background priority. It then merges the found URLs into the model's logo cache, schedules a
 * publish if the cache changed, and preloads the images.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class HomeViewModelPrefetchLogosAroundCategoryPositionClosure(
    private val itemsToLoad: List<MediaItem>,
    private val model: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val jobs = itemsToLoad.map { item ->
            scope.async(model.networkDispatcher) {
                val cacheKey = "${item.mediaType}_${item.id}"
                try {
                    val logoUrl = model.tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.BACKGROUND) {
                        model.mediaRepository.getLogoUrl(item.mediaType, item.id)
                    }
                    // A null URL yields null, so the item drops out of the map below; its key is
                    // mediaType_id.
                    logoUrl?.let { cacheKey to it }
                } catch (e: Exception) {
                    // Cancellation is rethrown so the scope can cancel; any other failure just
                    // skips this item.
                    if (e is CancellationException) throw e
                    null
                } finally {
                    // Runs on success, null or failure, so the item's in-flight mark is always
                    // cleared.
                    model.logoFetchInFlight.remove(cacheKey)
                }
            }
        }

        val results = jobs.awaitAll()
        val map = results.filterNotNull().toMap()

        if (map.isNotEmpty()) {
            val changed = model.putCachedLogos(map)
            if (changed) {
                model.scheduleLogoCachePublish(true)
            }
            // Preload the logo images as well.
            model.preloadLogoImages(map.values.toList())
        }
    }
}
