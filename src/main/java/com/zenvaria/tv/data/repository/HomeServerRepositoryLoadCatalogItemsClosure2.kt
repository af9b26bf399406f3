/*
 * Loads one page of catalog items for a source reference by parsing it into server key, source id
 * and parent id, finding the matching usable connection, and delegating to
 * loadConnectionCatalogItems.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class HomeServerRepositoryLoadCatalogItemsClosure2(
    private val limit: Int,
    private val offset: Int,
    private val sourceRef: String,
    private val repository: HomeServerRepository,
    private val propagateErrors: Boolean,
    private val sort: HomeServerLibrarySort,
    private val mediaType: MediaType?,
    private val searchQuery: String?
) : suspend (CoroutineScope) -> HomeServerCatalogPage {
    override suspend operator fun invoke(scope: CoroutineScope): HomeServerCatalogPage {
        // A zero or negative limit, or a negative offset, yields an empty page with no more
        // results; for example limit 0 and offset 20 never reach the server.
        if (limit <= 0 || offset < 0) return HomeServerCatalogPage(emptyList(), false)
        // first = server key, second = source id, third = parent id
        val parsed = HomeServerRepository.parseCatalogSourceRef(sourceRef) ?: return HomeServerCatalogPage(emptyList(), false)
        // Only usable connections whose catalog server key equals the parsed key qualify; the
        // first match wins, and none means an empty page.
        val connection = repository.currentConnections().firstOrNull {
            it.isUsable && HomeServerRepository.catalogServerKey(it) == parsed.first
        } ?: return HomeServerCatalogPage(emptyList(), false)
        // When propagateErrors is set, exceptions from loading reach the caller; otherwise the try
        // below turns any non-cancellation failure into an empty page.
        if (propagateErrors) {
            return repository.loadConnectionCatalogItems(connection, parsed.second, parsed.third, offset, limit, sort, mediaType, searchQuery)
        }
        return try {
            repository.loadConnectionCatalogItems(
                connection, parsed.second, parsed.third, offset, limit, sort, mediaType, searchQuery
            )
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            HomeServerCatalogPage(emptyList(), false)
        }
    }
}
