/*
 * Upserts a captured chunk of watched-episode records in a single Supabase call, using the token
 * passed to invoke as authorization; the list is sent unchanged.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedEpisodeRecord

internal class TraktSyncServicePerformFullSyncClosure2x2x1(
    private val service: TraktSyncService,
    private val chunk: List<WatchedEpisodeRecord>
) : suspend (String) -> Unit {
    override suspend fun invoke(accessToken: String) {
        service.supabaseApi.upsertWatchedEpisodes(authorization = accessToken, records = chunk)
    }
}
