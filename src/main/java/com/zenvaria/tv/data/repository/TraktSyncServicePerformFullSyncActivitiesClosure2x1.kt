/*
 * Fetches Trakt's last-activities summary with the given access token and the service's client id,
 * and returns it unchanged.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktLastActivities

internal class TraktSyncServicePerformFullSyncActivitiesClosure2x1(
    private val service: TraktSyncService
) : suspend (String) -> TraktLastActivities {
    override suspend fun invoke(accessToken: String): TraktLastActivities =
        service.traktApi.getLastActivities(accessToken, service.clientId)
}
