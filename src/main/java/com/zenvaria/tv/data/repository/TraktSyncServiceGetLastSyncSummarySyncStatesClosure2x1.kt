/*
 * Lists sync-state records for one user and the active profile; the profile id is read from the
 * service on each call, so a profile switch affects later invocations.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.SyncStateRecord

internal class TraktSyncServiceGetLastSyncSummarySyncStatesClosure2x1(
    private val service: TraktSyncService,
    private val userId: String
) : suspend (String) -> List<SyncStateRecord> {
    override suspend fun invoke(table: String): List<SyncStateRecord> =
        service.supabaseApi.listSyncStates(
            authorization = table,
            userId = "eq.$userId",
            profileId = "eq.${service.activeProfileId()}"
        )
}
