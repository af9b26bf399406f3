/*
 * Loads titles similar to one media item, plus logos for some of them, and stores both in the
 * details state. The similar list is fetched under a DEFERRED permit from the view model's TMDB
 * dispatcher. Each logo lookup then takes its own permit and runs as an async child of the
 * supplied scope.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class DetailsViewModelLoadDetailsClosure1x12(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val similarItems =
            runCatching {
                viewModel.tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.DEFERRED) {
                    viewModel.mediaRepository.getSimilar(mediaType, mediaId)
                }
            }.getOrNull()

        // A failed or empty similar lookup skips the update, so the state keeps whatever similar
        // data it already had.
        if (!similarItems.isNullOrEmpty()) {
            // Logos are fetched in parallel for the first eight similar titles only.
            val logoMap =
                similarItems
                    .take(8)
                    .map { item ->
                        scope.async {
                            // The key joins the item's media type, as a string, with its id, so
                            // items that share an id but differ in type get separate entries.
                            val key = "${item.mediaType}_${item.id}"
                            val logoUrl =
                                runCatching {
                                    viewModel.tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.DEFERRED) {
                                        viewModel.mediaRepository.getLogoUrl(item.mediaType, item.id)
                                    }
                                }.getOrNull()
                            // A missing or blank logo, or a failed await below, drops that item
                            // from the map, so logoMap can hold fewer than eight entries.
                            if (!logoUrl.isNullOrBlank()) key to logoUrl else null
                        }
                    }.mapNotNull { runCatching { it.await() }.getOrNull() }
                    .toMap()
            viewModel.updateState(requestMediaId, requestMediaType) {
                it.copy(
                    similar = similarItems,
                    similarLogos = logoMap
                )
            }
        }
    }
}
