/*
 * Looks up to ten Movie items on one connection by provider id, turning any query failure into an
 * empty list so a failing server contributes no matches.
 */
package com.zenvaria.tv.data.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class HomeServerRepositoryFindMovieMatchesClosure2x2x1(
    private val repository: HomeServerRepository,
    private val connection: HomeServerConnection,
    private val providerId: String
) : suspend (CoroutineScope) -> List<HomeServerRepository.HomeServerItem> {
    override suspend fun invoke(scope: CoroutineScope): List<HomeServerRepository.HomeServerItem> = try {
        repository.queryItems(connection, "Movie", mapOf("AnyProviderIdEquals" to providerId, "Limit" to "10"))
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine can still stop, rather than being hidden as an
        // empty result.
        if (e is CancellationException) throw e
        emptyList()
    }
}
