/*
 * Builds sports event artwork from installed sports live TV addons and caches it on the
 * repository. Up to two prioritized addons each give up to three sports catalogs, and their metas
 * are fetched in parallel. The repository's guideArtworkMutex guards the shared key, cache and
 * expiry fields, so a concurrent caller waits and then reuses a fresh cache instead of fetching
 * again.
 */
package com.zenvaria.tv.data.repository

import android.os.SystemClock
import com.zenvaria.tv.data.model.SportsAddonCapabilities
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.toSportsEventArtwork
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeoutOrNull

internal class SportsRepositoryLoadAddonGuideArtworkClosure2(
    private val repository: SportsRepository
) : suspend (CoroutineScope) -> List<SportsEventArtwork> {

    override suspend fun invoke(scope: CoroutineScope): List<SportsEventArtwork> {
        val allAddons = repository.streamRepository.getInstalledAddons().first()

        val sportsAddons = allAddons.filter {
            it.isInstalled &&
                it.isEnabled &&
                !it.url.isNullOrBlank() &&
                SportsAddonCapabilities.isSportsLiveTvAddon(it)
        }

        // The order from prioritizedSportsAddons decides which two addons survive take(2), and
        // CatalogLabelComparator decides which three catalogs each addon keeps.
        val catalogsToFetch = sportsAddons
            .let(repository::prioritizedSportsAddons)
            .take(2)
            .flatMap { addon ->
                (addon.manifest?.catalogs ?: emptyList())
                    .filter { catalog -> SportsAddonCapabilities.isSportsCatalog(catalog) }
                    .sortedWith(CatalogLabelComparator())
                    .take(3)
                    .map { catalog -> addon to catalog }
            }

        // The key lists each selected addon url, type and id in order, so any change to the
        // selected set or its order misses the cache.
        val requestKey = catalogsToFetch.joinToString { (addon, catalog) ->
            "${addon.url}|${catalog.type}|${catalog.id}"
        }

        return repository.guideArtworkMutex.withLock {
            val nowMs = SystemClock.elapsedRealtime()
            // Reuse the cached artwork while the catalog set is unchanged and the entry is still fresh
            if (requestKey == repository.guideArtworkKey && nowMs < repository.guideArtworkUntil) {
                return repository.guideArtworkCache
            }

            val items = coroutineScope {
                catalogsToFetch.map { (addon, catalog) ->
                    async {
                        // Each catalog gets five seconds and at most 500 metas, and a timeout
                        // gives an empty list for that catalog without failing the others.
                        withTimeoutOrNull(5_000L) {
                            repository.loadCatalogMetas(addon, catalog)
                                .take(500)
                                .mapNotNull { it.toSportsEventArtwork() }
                        }.orEmpty()
                    }
                }.awaitAll().flatten()
                    .distinctBy { it.key to it.background }
                    .take(1_000)
            }
            repository.guideArtworkKey = requestKey
            repository.guideArtworkCache = items
            // Empty results expire after one minute and non-empty ones after ten, so a failed load
            // is retried sooner.
            repository.guideArtworkUntil = nowMs + if (items.isEmpty()) 60_000L else 10 * 60_000L
            items
        }
    }
}
