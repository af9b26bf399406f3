/*
 * Looks up textless poster and backdrop artwork for hero items one at a time at background
 * priority. It stores full image URLs in the model's heroTextlessArt map. Each item gets up to
 * three entries keyed mediaType_id plus :checked, :poster or :backdrop.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HomeViewModelPreloadImdbRatingsForHeroItemsClosure(
    private val items: List<MediaItem>,
    private val model: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only actionable, non-IPTV items with a positive id are queried.
        val targets = items.filter { model.isActionableMediaItem(it) && !model.isIptvItem(it) && it.id > 0 }
        for (item in targets) {
            val cacheKey = "${item.mediaType}_${item.id}"
            val alreadyChecked = model.heroTextlessArt.containsKey("$cacheKey:checked")
            if (alreadyChecked) continue

            try {
                val artwork = model.tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.BACKGROUND) {
                    model.mediaRepository.getTextlessArtwork(item.mediaType, item.id)
                }
                // Cache population on the main dispatcher.
                withContext(Dispatchers.Main.immediate) {
                    // Set even when no artwork comes back, so the item is skipped on later calls.
                    model.heroTextlessArt["$cacheKey:checked"] = ""
                    artwork?.posterPath?.let { path ->
                        model.heroTextlessArt["$cacheKey:poster"] = "https://image.tmdb.org/t/p/w780$path"
                    }
                    artwork?.backdropPath?.let { path ->
                        model.heroTextlessArt["$cacheKey:backdrop"] = "https://image.tmdb.org/t/p/w1280$path"
                    }
                }
            } catch (e: Exception) {
                // Other errors leave no :checked entry, so the item is tried again on a later
                // call.
                if (e is CancellationException) throw e
            }
        }
    }
}
