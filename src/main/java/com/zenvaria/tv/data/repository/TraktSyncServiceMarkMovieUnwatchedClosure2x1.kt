/*
 * Deletes one user's watched-movie row for a TMDB id through the Supabase API, authorized by the
 * token given to invoke.
 */
package com.zenvaria.tv.data.repository

internal class TraktSyncServiceMarkMovieUnwatchedClosure2x1(
    private val service: TraktSyncService,
    private val userId: String,
    private val tmdbId: Int
) : suspend (String) -> Unit {
    override suspend fun invoke(accessToken: String) {
        // Each filter carries the PostgREST eq. equality prefix; the profile id is taken when the
        // call runs.
        service.supabaseApi.deleteWatchedMovie(
            authorization = accessToken,
            userId = "eq.$userId",
            profileId = "eq.${service.activeProfileId()}",
            tmdbId = "eq.$tmdbId"
        )
    }
}
