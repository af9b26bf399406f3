/*
 * Requests all anime items from the Simkl API with the given authorization header, the service's
 * clientId and extended full_anime_seasons data. It then decodes the response through
 * decodeAllItems under the anime type.
 */
package com.zenvaria.tv.data.repository.simkl

import com.zenvaria.tv.data.api.SimklAllItemsResponse

internal class SimklSyncServiceRefreshSnapshotAnimeClosure2x1(
    private val service: SimklSyncService,
    private val authHeader: String,
) : suspend () -> SimklAllItemsResponse {
    override suspend fun invoke(): SimklAllItemsResponse = with(service) {
        decodeAllItems(
            "anime",
            simklApi.getAllItems(
                authorization = authHeader,
                clientId = clientId,
                typePath = "anime",
                extended = "full_anime_seasons"
            )
        )
    }
}
