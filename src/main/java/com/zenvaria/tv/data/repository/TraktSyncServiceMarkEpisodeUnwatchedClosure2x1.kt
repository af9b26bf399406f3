/*
 * Deletes the watched-episode record matching one user, the active profile, a show TMDB id, a
 * season and an episode.
 */
package com.zenvaria.tv.data.repository

internal class TraktSyncServiceMarkEpisodeUnwatchedClosure2x1(
    private val service: TraktSyncService,
    private val userId: String,
    private val showTmdbId: Int,
    private val season: Int,
    private val episode: Int
) : suspend (String) -> Unit {

    override suspend fun invoke(table: String) {
        // All five filters are equality matches, so only that exact episode is targeted; season 2,
        // episode 5 becomes "eq.2" and "eq.5".
        service.supabaseApi.deleteWatchedEpisode(
            authorization = table,
            userId = "eq.$userId",
            profileId = "eq.${service.activeProfileId()}",
            showTmdbId = "eq.$showTmdbId",
            season = "eq.$season",
            episode = "eq.$episode"
        )
    }
}
