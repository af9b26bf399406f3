/*
 * Upserts one watched-movie record, fixed when the closure is built, through the Supabase API,
 * authorized by the token passed to invoke.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchedMovieRecord

internal class TraktSyncServiceMarkMovieWatchedClosure2x1(
    private val service: TraktSyncService,
    private val record: WatchedMovieRecord
) : suspend (String) -> Unit {
    override suspend fun invoke(accessToken: String) {
        service.supabaseApi.upsertWatchedMovie(authorization = accessToken, record = record)
    }
}
