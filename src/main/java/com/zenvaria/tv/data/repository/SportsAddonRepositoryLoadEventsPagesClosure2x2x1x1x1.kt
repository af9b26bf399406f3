/*
 * Starts one async request per page index of the batch on the given scope, then waits for all of
 * them, so the results keep batch order rather than completion order.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AddonCatalog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Fetches the page indices of [batch] together; page i starts at item i * [pageLimit]. Each entry
 * is null when its request failed, in batch order.
 */
internal class SportsAddonRepositoryLoadEventsPagesClosure2x2x1x1x1(
    private val batch: List<Int>,
    private val pageLimit: Int,
    private val addon: Addon,
    private val catalog: AddonCatalog,
    private val repository: SportsAddonRepository
) : suspend (CoroutineScope) -> List<List<StremioMetaPreview>?> {
    /**
     * Each offset is the index times pageLimit, so with pageLimit 100 the batch [0, 1, 2] asks for
     * items starting at 0, 100 and 200.
     */
    override suspend fun invoke(scope: CoroutineScope): List<List<StremioMetaPreview>?> =
        batch.map { index ->
            scope.async { SportsAddonRepositoryLoadClosure2x2x1.page(addon, catalog, repository, index * pageLimit) }
        }.awaitAll()
}
