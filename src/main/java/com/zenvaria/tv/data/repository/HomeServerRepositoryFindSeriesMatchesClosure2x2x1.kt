/*
 * Looks up to ten Series items on one connection by provider id, returning an empty list when the
 * query throws anything except cancellation.
 */
package com.zenvaria.tv.data.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class HomeServerRepositoryFindSeriesMatchesClosure2x2x1(
    private val repository: HomeServerRepository,
    private val connection: HomeServerConnection,
    private val providerId: String
) : suspend (CoroutineScope) -> List<HomeServerRepository.HomeServerItem> {
    override suspend fun invoke(scope: CoroutineScope): List<HomeServerRepository.HomeServerItem> {
        return try {
            repository.queryItems(connection, "Series", mapOf("AnyProviderIdEquals" to providerId, "Limit" to "10"))
        } catch (e: Exception) {
            // Rethrowing cancellation keeps structured concurrency working; every other exception
            // is treated as no match for this server.
            if (e is CancellationException) throw e
            emptyList()
        }
    }
}
