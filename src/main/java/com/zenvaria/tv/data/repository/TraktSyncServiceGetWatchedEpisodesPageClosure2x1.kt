/*
 * Fetches one page of watched-episode records for a user and the active profile, taking the start
 * position from an AtomicReference that the caller can change between calls.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedEpisodeRecord
import java.util.concurrent.atomic.AtomicReference

internal class TraktSyncServiceGetWatchedEpisodesPageClosure2x1(
    private val service: TraktSyncService,
    private val userId: String,
    private val offset: AtomicReference<Int?>,
    private val pageSize: Int
) : suspend (String) -> List<WatchedEpisodeRecord> {
    /**
     * The offset is read at call time and must be non-null or the !! throws; with offset 200 and
     * pageSize 100 the request asks for up to 100 rows from position 200.
     */
    override suspend fun invoke(table: String): List<WatchedEpisodeRecord> =
        service.supabaseApi.getWatchedEpisodes(
            authorization = table,
            userId = "eq.$userId",
            profileId = "eq.${service.activeProfileId()}",
            offset = offset.get()!!,
            limit = pageSize
        )
}
