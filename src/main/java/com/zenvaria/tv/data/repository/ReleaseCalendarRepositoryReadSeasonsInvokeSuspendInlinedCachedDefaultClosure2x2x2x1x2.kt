/*
 * Fetches a single season of a show from the API while it holds one of the repository's shared
 * permits. Each such request therefore counts against the same concurrency limit as every other
 * holder of those permits.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TmdbSeasonDetails
import com.zenvaria.tv.util.Constants
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withPermit

class ReleaseCalendarRepositoryReadSeasonsInvokeSuspendInlinedCachedDefaultClosure2x2x2x1x2(
    private val repository: ReleaseCalendarRepository,
    private val tvId: Int,
    private val season: Int,
    private val language: String
) : suspend (CoroutineScope) -> TmdbSeasonDetails {
    // Season requests share the repository's permits to limit concurrent calls.
    override suspend fun invoke(scope: CoroutineScope): TmdbSeasonDetails = repository.permits.withPermit {
        // withPermit releases the permit whether the request returns or throws, and a failure
        // reaches the caller unchanged.
        repository.tmdbApi.getTvSeason(
            tvId = tvId,
            season = season,
            apiKey = Constants.TMDB_API_KEY,
            language = language
        )
    }
}
