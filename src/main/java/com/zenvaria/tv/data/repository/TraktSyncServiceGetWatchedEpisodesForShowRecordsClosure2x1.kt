/*
 * Fetches watched-episode records for one show, filtered by user, active profile and show TMDB id.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedEpisodeRecord

internal class TraktSyncServiceGetWatchedEpisodesForShowRecordsClosure2x1(
    private val service: TraktSyncService,
    private val userId: String,
    private val showTmdbId: Int
) : suspend (String) -> List<WatchedEpisodeRecord> {

    /**
     * Each filter is sent as an "eq." equality string, so a showTmdbId of 1399 goes out as
     * "eq.1399".
     */
    override suspend fun invoke(table: String): List<WatchedEpisodeRecord> =
        service.supabaseApi.getWatchedEpisodesForShow(
            authorization = table,
            userId = "eq.$userId",
            profileId = "eq.${service.activeProfileId()}",
            showTmdbId = "eq.$showTmdbId"
        )
}
