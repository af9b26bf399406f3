package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbSeasonDetails
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Enriches one continue-watching item while holding a permit from the given semaphore, so the
 * number of enrichments running at once is capped by that semaphore's permits. The same
 * seasonCache map is handed to every call that receives it, so season lookups stored there as
 * Deferred values can be reused.
 */
internal class TraktRepositoryLoadLocalContinueWatchingClosure2x1x1(
    private val semaphore: Semaphore,
    private val repository: TraktRepository,
    private val item: ContinueWatchingItem,
    private val seasonCache: ConcurrentHashMap<Pair<Int, Int?>, Deferred<TmdbSeasonDetails?>>
) : suspend (CoroutineScope) -> ContinueWatchingItem {
    override suspend fun invoke(scope: CoroutineScope): ContinueWatchingItem =
        semaphore.withPermit {
            // The permit is released whether this call returns or throws, because withPermit frees
            // it in a finally block.
            repository.enrichLocalContinueWatchingItem(
                item = item,
                seasonCache = seasonCache
            )
        }
}
