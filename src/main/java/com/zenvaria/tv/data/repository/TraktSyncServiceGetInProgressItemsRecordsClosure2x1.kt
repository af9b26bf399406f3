/*
 * Fetches a user's watch-history records for the active profile, newest update first and capped at
 * 500 rows, as a suspend function whose only input is the authorization string.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.WatchHistoryRecord

internal class TraktSyncServiceGetInProgressItemsRecordsClosure2x1(
    private val service: TraktSyncService,
    private val userId: String
) : suspend (String) -> List<WatchHistoryRecord> {
    override suspend fun invoke(table: String): List<WatchHistoryRecord> =
        service.supabaseApi.getMany(
            authorization = table,
            userId = "eq.$userId",
            profileId = "eq.${service.activeProfileId()}",
            order = "updated_at.desc",
            limit = 500
        )
}
