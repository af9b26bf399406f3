/*
 * Turns Trakt watchlist entries into MediaItems in two passes: a synchronous fast mapping of each
 * entry, then concurrent hydration, at most four at a time, of the entries for which the fast path
 * returned null. Results are written back by index, so the output keeps watchlist order.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchlistItem
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

// Maps what it can synchronously, then hydrates the rest in parallel while keeping the original order.
internal class TraktRepositoryMapWatchlistItemsFastWithFallbackClosure2(
    private val watchlist: List<TraktWatchlistItem>,
    private val repository: TraktRepository
) : suspend (CoroutineScope) -> List<MediaItem> {
    override suspend fun invoke(scope: CoroutineScope): List<MediaItem> {
        // Slots match watchlist positions; filterNotNull drops any slot still null.
        val resolved = MutableList<MediaItem?>(watchlist.size) { null }
        val fallbackIndexed = mutableListOf<Pair<Int, TraktWatchlistItem>>()
        watchlist.forEachIndexed { index, item ->
            val fastMapped = repository.mapWatchlistItemFast(item, index)
            if (fastMapped != null) {
                resolved[index] = fastMapped
            } else {
                fallbackIndexed += index to item
            }
        }
        // When every entry fast-mapped, returns without starting any coroutines.
        if (fallbackIndexed.isEmpty()) return resolved.filterNotNull()
        val fallbackSemaphore = Semaphore(4)
        // awaitAll throws if any hydration fails.
        fallbackIndexed.map { (index, item) ->
            scope.async {
                fallbackSemaphore.withPermit {
                    index to repository.hydrateWatchlistItem(item, index)
                }
            }
        }.awaitAll().forEach { (index, item) ->
            resolved[index] = item
        }
        return resolved.filterNotNull()
    }
}
