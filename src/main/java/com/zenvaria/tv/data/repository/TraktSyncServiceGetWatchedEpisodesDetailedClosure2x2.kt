/*
 * Loads the watched-episode records for one user and the active profile in a single request with
 * no offset or limit, given only the authorization string.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedEpisodeRecord

internal class TraktSyncServiceGetWatchedEpisodesDetailedClosure2x2(
    private val service: TraktSyncService,
    private val userId: String
) : suspend (String) -> List<WatchedEpisodeRecord> {
    override suspend fun invoke(table: String): List<WatchedEpisodeRecord> =
        service.supabaseApi.getWatchedEpisodes(
            authorization = table,
            userId = "eq.$userId",
            profileId = "eq.${service.activeProfileId()}"
        )
}
