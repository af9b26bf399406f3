/*
 * Searches many addon catalogs concurrently for one already-encoded query and returns only the
 * pages that have results. Each (addon, catalog) pair gets its own async task. Each task is
 * bounded by the shared timeout, and the shared semaphore limits how many run at once. awaitAll
 * keeps the order of targets, so the pages follow the input order. Timeouts, errors and empty
 * results become null and are filtered out.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AddonCatalog
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withTimeoutOrNull

internal class StreamRepositorySearchNativeAddonCatalogsClosure2x1(
    private val targets: List<Pair<Addon, AddonCatalog>>,
    private val timeoutMs: Long,
    private val slots: Semaphore,
    private val repository: StreamRepository,
    private val encoded: String
) : suspend (CoroutineScope) -> List<StreamRepository.AddonSearchPage> {
    override suspend fun invoke(scope: CoroutineScope): List<StreamRepository.AddonSearchPage> =
        targets.map { (addon, catalog) ->
            scope.async {
                // The timeout also covers time spent waiting for a permit, so a task queued too
                // long yields null.
                withTimeoutOrNull(timeoutMs) {
                    // Limits how many catalog searches run at the same time
                    slots.withPermit {
                        try {
                            // A missing addon url is passed as an empty string.
                            val (base, query) = repository.getAddonBaseUrl(addon.url ?: "")
                            val queryPart = query?.takeIf { it.isNotBlank() }?.let { "?$it" } ?: ""
                            val url = "$base/catalog/${encodePathSegment(catalog.type)}/" +
                                "${encodePathSegment(catalog.id)}/search=$encoded.json$queryPart"
                            val response = repository.streamApi.getAddonCatalog(url)
                            // metas takes precedence over items, and if both are null the list is
                            // empty and the page is dropped.
                            val items = response.metas ?: response.items ?: emptyList()
                            items.takeIf { it.isNotEmpty() }?.let { metas ->
                                StreamRepository.AddonSearchPage(
                                    addon.id,
                                    catalog.type,
                                    catalog.id,
                                    metas
                                )
                            }
                        } catch (e: CancellationException) {
                            // Rethrown so cancellation propagates, including the timeout's own
                            // cancellation, which withTimeoutOrNull turns into null.
                            throw e
                        } catch (e: Exception) {
                            // Any other failure drops only this catalog without cancelling sibling
                            // searches.
                            null
                        }
                    }
                }
            }
        }.awaitAll().filterNotNull()
}
