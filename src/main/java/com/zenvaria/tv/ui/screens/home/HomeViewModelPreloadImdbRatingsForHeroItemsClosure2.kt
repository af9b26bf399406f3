/*
 * Fetches IMDb ratings one item at a time for the given items, skipping non-actionable and IPTV
 * items and any key already in cardImdbRatings. Each non-blank rating is written to both
 * cardImdbRatings and CardRatings on the main dispatcher. A failed fetch only skips that item, and
 * cancellation is rethrown.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.CardRatings
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class HomeViewModelPreloadImdbRatingsForHeroItemsClosure2(
    private val items: List<MediaItem>,
    private val homeViewModel: HomeViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        with(homeViewModel) {
            items
                .filter { isActionableMediaItem(it) && !isIptvItem(it) }
                .forEach { item ->
                    val key = "${item.mediaType}_${item.id}"
                    if (cardImdbRatings.containsKey(key)) return@forEach
                    try {
                        val rating = mediaRepository.getImdbRating(item.mediaType, item.id)
                        // Null or blank ratings are never stored, so those items are fetched again
                        // on a later call.
                        if (!rating.isNullOrBlank()) {
                            // Immediate dispatch runs the writes without a re-dispatch when the
                            // caller is already on the main thread.
                            withContext(Dispatchers.Main.immediate) {
                                cardImdbRatings[key] = rating
                                CardRatings.put(item.mediaType, item.id, rating)
                            }
                        }
                    } catch (e: Exception) {
                        // Skip items whose rating can't be loaded, but let cancellation through
                        if (e is CancellationException) throw e
                    }
                }
        }
    }
}
