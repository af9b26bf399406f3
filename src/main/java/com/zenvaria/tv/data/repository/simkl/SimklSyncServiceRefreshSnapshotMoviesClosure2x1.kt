/*
 * Fetches and decodes the full Simkl movies list as a suspend function value; the request path and
 * the decode key both use the same "movies" string.
 */
package com.zenvaria.tv.data.repository.simkl

import com.zenvaria.tv.data.api.SimklAllItemsResponse

internal class SimklSyncServiceRefreshSnapshotMoviesClosure2x1(
    private val service: SimklSyncService,
    private val authHeader: String
) : suspend () -> SimklAllItemsResponse {
    override suspend fun invoke(): SimklAllItemsResponse {
        val response = service.simklApi.getAllItems(
            authorization = authHeader,
            clientId = service.clientId,
            typePath = "movies"
        )
        return service.decodeAllItems("movies", response)
    }
}
