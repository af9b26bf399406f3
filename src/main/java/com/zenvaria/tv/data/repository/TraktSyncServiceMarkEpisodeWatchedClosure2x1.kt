/*
 * Upserts a watched-episode record that marks one episode of a show as watched for a user and the
 * active profile, built from values captured when the instance is created.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedEpisodeRecord

internal class TraktSyncServiceMarkEpisodeWatchedClosure2x1(
    private val service: TraktSyncService,
    private val userId: String,
    private val showTmdbId: Int,
    private val season: Int,
    private val episode: Int,
    private val showTraktId: Int?,
    private val now: String
) : suspend (String) -> Unit {

    override suspend fun invoke(table: String) {
        // watchedAt and updatedAt both take the same captured timestamp, watched is always true,
        // source is a fixed tag, and showTraktId may be null when no Trakt id is known.
        service.supabaseApi.upsertWatchedEpisode(
            authorization = table,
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
