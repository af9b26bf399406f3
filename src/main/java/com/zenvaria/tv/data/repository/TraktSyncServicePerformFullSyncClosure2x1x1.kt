/*
 * Upserts a whole chunk of watched-movie records in one Supabase call, authorized by the token
 * passed to invoke; the captured list is sent as is.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedMovieRecord

internal class TraktSyncServicePerformFullSyncClosure2x1x1(
    private val service: TraktSyncService,
    private val chunk: List<WatchedMovieRecord>
) : suspend (String) -> Unit {
    override suspend fun invoke(accessToken: String) {
        service.supabaseApi.upsertWatchedMovies(authorization = accessToken, records = chunk)
    }
}
