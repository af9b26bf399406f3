/*
 * Wraps a single catalog-page fetch as a suspend function of a CoroutineScope, so callers can pass
 * it to a scope builder; the scope argument itself goes unused.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioCatalogResponse
import kotlinx.coroutines.CoroutineScope

/** Fetches one catalog page of a sports add-on from [url]. */
internal class SportsAddonRepositoryLoadEventsPageClosure2x2x1x1x2x1(
    private val repository: SportsAddonRepository,
    private val url: String
) : suspend (CoroutineScope) -> StremioCatalogResponse {
    override suspend fun invoke(scope: CoroutineScope): StremioCatalogResponse = repository.api.getAddonCatalog(url)
}
