/*
 * Builds one watched-episode record from the captured show, season and episode values and upserts
 * it through the Supabase API, using the token passed to invoke as authorization.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedEpisodeRecord

internal class TraktSyncServiceMarkEpisodeWatchedInSupabaseOnlyClosure2x1(
    private val service: TraktSyncService,
    private val userId: String,
    private val showTmdbId: Int,
    private val season: Int,
    private val episode: Int,
    private val showTraktId: Int?,
    private val now: String
) : suspend (String) -> Unit {
    override suspend fun invoke(accessToken: String) {
        // The profile id is read from activeProfileId() when the call runs, not when the closure
        // is built; watched is always true, and watchedAt and updatedAt share the same now string.
        service.supabaseApi.upsertWatchedEpisode(
            authorization = accessToken,
            record = WatchedEpisodeRecord(
                userId = userId,
                profileId = service.activeProfileId(),
                showTmdbId = showTmdbId,
                season = season,
                episode = episode,
                showTraktId = showTraktId,
                watched = true,
                watchedAt = now,
                source = "arvio",
                updatedAt = now
            )
        )
    }
}
