/*
 * Deletes watched entries for a movie through the Supabase API, matching user, active profile, the
 * TMDB id in the showTmdbId column, and media type movie.
 */
package com.zenvaria.tv.data.repository

internal class TraktSyncServiceMarkMovieWatchedClosure2x2(
    private val service: TraktSyncService,
    private val userId: String,
    private val tmdbId: Int
) : suspend (String) -> Unit {
    override suspend fun invoke(accessToken: String) {
        // The profile id is read from activeProfileId() at call time.
        service.supabaseApi.deleteWatchedEntries(
            userId = "eq.$userId",
            profileId = "eq.${service.activeProfileId()}",
            showTmdbId = "eq.$tmdbId",
            mediaType = "eq.movie",
            authorization = accessToken
        )
    }
}
