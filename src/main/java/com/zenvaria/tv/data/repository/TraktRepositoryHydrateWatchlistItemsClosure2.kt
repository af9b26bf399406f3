/*
 * Hydrates Trakt watchlist entries concurrently, with the shared semaphore limiting how many
 * hydrateWatchlistItem calls run at once. Each entry's position in the watchlist is passed along
 * with it. Null results are discarded and the remaining items are re-sorted.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchlistItem
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal class TraktRepositoryHydrateWatchlistItemsClosure2(
    private val watchlist: List<TraktWatchlistItem>,
    private val semaphore: Semaphore,
    private val repository: TraktRepository
) : suspend (CoroutineScope) -> List<MediaItem> {

    override suspend fun invoke(scope: CoroutineScope): List<MediaItem> {
        // Completion order does not matter because of the final sort. Items sort by ascending
        // sourceOrder, and ties go newest addedAt first. Example: (sourceOrder 1, older), (0,
        // any), (1, newer) ends as 0, then 1-newer, then 1-older.
        return watchlist.mapIndexed { index, item ->
            scope.async { semaphore.withPermit { repository.hydrateWatchlistItem(item, index) } }
        }.awaitAll()
            .filterNotNull()
            .sortedWith(compareBy<MediaItem> { it.sourceOrder }.thenByDescending { it.addedAt })
    }
}
