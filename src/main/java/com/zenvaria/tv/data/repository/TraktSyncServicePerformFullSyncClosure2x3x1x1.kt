/*
 * Upserts one captured watch-history record through the Supabase API, authorized by the token
 * handed to invoke when the closure runs.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchHistoryRecord

internal class TraktSyncServicePerformFullSyncClosure2x3x1x1(
    private val service: TraktSyncService,
    private val record: WatchHistoryRecord
) : suspend (String) -> Unit {
    override suspend fun invoke(accessToken: String) {
        service.supabaseApi.upsertWatchHistory(authorization = accessToken, record = record)
    }
}
