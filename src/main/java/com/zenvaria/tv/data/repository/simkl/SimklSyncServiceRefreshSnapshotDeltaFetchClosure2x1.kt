/*
 * Wraps a Simkl delta fetch as a suspend function value: each invoke asks simklApi.deltaItems for
 * the items changed since service.lastActivityTimestamp, then decodes the reply through the
 * service.
 */
package com.zenvaria.tv.data.repository.simkl

import com.zenvaria.tv.data.api.SimklAllItemsResponse

internal class SimklSyncServiceRefreshSnapshotDeltaFetchClosure2x1(
    private val service: SimklSyncService,
    private val authHeader: String
) : suspend () -> SimklAllItemsResponse {
    override suspend fun invoke(): SimklAllItemsResponse {
        val response = service.simklApi.deltaItems(
            authorization = authHeader,
            clientId = service.clientId,
            since = service.lastActivityTimestamp
        )
        return service.decodeDeltaItems(response)
    }
}
