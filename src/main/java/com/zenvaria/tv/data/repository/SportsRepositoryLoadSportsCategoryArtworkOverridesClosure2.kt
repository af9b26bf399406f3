/*
 * Finds artwork for each sports category using only the first addon in the list. Each category
 * gets its own async job on the IO dispatcher in the caller's scope, bounded by a timeout. The
 * results are joined into a map keyed by sport id.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withTimeoutOrNull

// Picks one background (or poster) per sports category from the first addon's
// catalogs; categories that time out or find nothing are left out of the map.
internal class SportsRepositoryLoadSportsCategoryArtworkOverridesClosure2(
    private val addons: List<Addon>,
    private val repository: SportsRepository
) : suspend (CoroutineScope) -> Map<String, String> {
    override suspend fun invoke(scope: CoroutineScope): Map<String, String> {
        val addon = addons.firstOrNull() ?: return emptyMap()
        val artworkDeferred = repository.sportsCategories.map { sport ->
            scope.async(Dispatchers.IO) {
                // Each category has its own 1500 ms limit, and the jobs run at the same time, so
                // the limits overlap rather than add up.
                withTimeoutOrNull(1500L) {
                    // Only the first candidate catalog is tried, and a sport with none yields
                    // null.
                    val catalog = repository.candidateCatalogs(addon, sport.id).firstOrNull()
                        ?: return@withTimeoutOrNull null
                    // Example: metas [background "", poster "p1"], [background "b2"] skips the
                    // blank background, takes "p1" and stops.
                    val metas = repository.loadCatalogMetas(addon, catalog)
                    metas.asSequence()
                        .mapNotNull { meta ->
                            meta.background?.takeIf { it.isNotBlank() }
                                ?: meta.poster?.takeIf { it.isNotBlank() }
                        }
                        .firstOrNull()
                        ?.let { sport.id to it }
                }
            }
        }
        // This waits for every job, drops the nulls, and lets a later duplicate sport id overwrite
        // an earlier one.
        return artworkDeferred.awaitAll().filterNotNull().toMap()
    }
}
