/*
 * Searches one connection for up to 25 series by title, with no check on server kind.
 */
package com.zenvaria.tv.data.repository

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class HomeServerRepositoryFindSeriesMatchesTitleResultsClosure2x1(
    private val title: String,
    private val repository: HomeServerRepository,
    private val connection: HomeServerConnection
) : suspend (CoroutineScope) -> List<HomeServerRepository.HomeServerItem> {
    override suspend operator fun invoke(scope: CoroutineScope): List<HomeServerRepository.HomeServerItem> {
        // A blank title skips the network call entirely.
        if (title.isBlank()) return emptyList()
        return try {
            repository.queryItems(connection, "Series", mapOf("SearchTerm" to title, "Limit" to "25"))
        } catch (e: Exception) {
            // Cancellation still propagates; any other query failure becomes an empty result so
            // other searches can continue.
            if (e is CancellationException) throw e
            emptyList()
        }
    }
}
