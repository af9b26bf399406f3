package com.zenvaria.tv.ui.screens.watchlist

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Loads full details for each tracker item.
 */
internal class WatchlistViewModelHydrateTrackerItemsClosure2(
    private val items: List<MediaItem>,
    private val model: WatchlistViewModel
) : suspend (CoroutineScope) -> List<MediaItem> {
    override suspend fun invoke(scope: CoroutineScope): List<MediaItem> {
        // At most 6 detail requests run at the same time.
        val semaphore = Semaphore(6)
        // The index is captured before the async work, so sourceOrder keeps the input order even
        // though requests finish in any order.
        return items.mapIndexed { order, item ->
            scope.async {
                semaphore.withPermit {
                    // A failed lookup falls back to the item itself, so one failure never fails
                    // the whole batch.
                    runCatching {
                        val detailed = when (item.mediaType) {
                            MediaType.MOVIE -> model.mediaRepository.getMovieDetails(item.id)
                            MediaType.TV -> model.mediaRepository.getTvDetails(item.id)
                        }
                        detailed.copy(sourceOrder = order)
                    }.getOrElse {
                        // Keep the original item when details cannot be loaded.
                        item.copy(sourceOrder = order)
                    }
                }
            }
        }.awaitAll()
    }
}
