/*
 * Serves as a coroutine body that settles a shared deferred with one season lookup. Every path
 * completes [pending]: with null when the item has no season, otherwise with the lookup's result.
 * Any exception thrown by the lookup also becomes null through runCatching.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbSeasonDetails
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope

/**
 * Fetches the season of [item]'s episode once for every item of the same show and season; a
 * failed fetch completes [pending] with null, so waiting items keep only show-level fields.
 */
internal class TraktRepositoryEnrichLocalContinueWatchingItemSeasonDetailsDeferredSeasonClosure2x1(
    private val repository: TraktRepository,
    private val item: ContinueWatchingItem,
    private val apiKey: String,
    private val pending: CompletableDeferred<TmdbSeasonDetails?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Without a season number there is nothing to fetch, so waiters get null at once instead
        // of waiting forever.
        val season = item.season ?: return run { pending.complete(null); Unit }
        pending.complete(runCatching { repository.tmdbApi.getTvSeason(item.id, season, apiKey) }.getOrNull())
    }
}
