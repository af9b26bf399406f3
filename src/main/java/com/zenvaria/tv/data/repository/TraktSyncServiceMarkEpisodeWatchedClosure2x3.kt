/*
 * Deletes the watch-history entries for one episode of a TV show, scoped to a user and the active
 * profile.
 */
package com.zenvaria.tv.data.repository

internal class TraktSyncServiceMarkEpisodeWatchedClosure2x3(
    private val service: TraktSyncService,
    private val userId: String,
    private val showTmdbId: Int,
    private val season: Int,
    private val episode: Int
) : suspend (String) -> Unit {

    override suspend fun invoke(table: String) {
        // mediaType is fixed to "eq.tv", so rows of another media type, such as a movie with the
        // same TMDB id, fall outside this delete.
        service.supabaseApi.deleteWatchHistory(
            authorization = table,
            userId = "eq.$userId",
            profileId = "eq.${service.activeProfileId()}",
            showTmdbId = "eq.$showTmdbId",
            mediaType = "eq.tv",
            season = "eq.$season",
            episode = "eq.$episode"
        )
    }
}
