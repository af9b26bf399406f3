/*
 * Loads the events of one addon catalog and feeds them into shared results. The invoke method
 * first checks the repository's cache, which is guarded by the repository mutex. It reuses a
 * cached entry if that entry is under two minutes old. Otherwise it fetches the catalog's first
 * page. When the catalog offers a skip extra, it then fetches further pages in batches of up to
 * four and hands the accumulated events to merge after each batch. A complete load replaces the
 * cached and last-good lists. An incomplete load is laid over the last good list instead.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.StremioCatalogResponse
import com.zenvaria.tv.data.api.StremioMetaPreview
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AddonCatalog
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.mergeSportsAddonEvent
import com.zenvaria.tv.data.model.sportsAddonInstallation
import com.zenvaria.tv.data.model.sportsAddonUrl
import com.zenvaria.tv.data.model.toSportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonRepositoryLoadClosure2.Companion.merge
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withTimeoutOrNull

internal class SportsAddonRepositoryLoadClosure2x2x1(
    private val addon: Addon,
    private val catalog: AddonCatalog,
    private val repository: SportsAddonRepository,
    private val publishMutex: Mutex,
    private val lastPublish: AtomicReference<Long?>,
    private val results: LinkedHashMap<String, SportsAddonEvent>,
    private val publishContext: CoroutineContext,
    private val publish: suspend (List<SportsAddonEvent>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val installation = sportsAddonInstallation(addon)
        // The key includes the addon version, so an updated addon misses the old cache entry and
        // reloads.
        val cacheKey = "$installation|${addon.version}|${catalog.type}|${catalog.id}"
        val now = System.currentTimeMillis()
        // A cached catalog is reused for two minutes
        val cached = repository.mutex.withLock {
            // The range also rejects entries stamped later than now. For example, at=1000 and
            // now=121000 gives an age of 120000, which falls outside the range, so the catalog
            // reloads.
            repository.cache[cacheKey]?.takeIf { now - it.at in 0 until 120_000L }
        }
        // A cache hit still goes through merge, so shared results get these events either way.
        val loaded = cached?.events ?: loadEvents(cacheKey, now, installation)
        merge(publishMutex, lastPublish, results, publishContext, publish, loaded, false)
    }

    private suspend fun loadEvents(cacheKey: String, now: Long, installation: String): List<SportsAddonEvent> {
        val fresh = linkedMapOf<String, SportsAddonEvent>()
        val seen = HashSet<String>()
        var partial = false
        // Catalogs offering a "skip" extra are read page by page
        val paginated = catalog.extra.orEmpty().any { it.name == "skip" }
        // Non-paginated catalogs are requested once, with a null skip.
        val firstPage = page(addon, catalog, repository, if (paginated) 0 else null)
        if (firstPage == null) {
            partial = true
        } else if (firstPage.isNotEmpty()) {
            // The first page's size becomes the expected full page size, so any later page shorter
            // than it ends paging.
            val pageLimit = firstPage.size
            accept(seen, addon, catalog, now, installation, fresh, firstPage)
            merge(publishMutex, lastPublish, results, publishContext, publish, fresh.values, false)
            var skip = 1
            var keepPaging = paginated
            // The skip value counts page indices, and the loop stops before index 50.
            while (keepPaging && skip < 50) {
                // Up to four page indices are fetched together, never beyond index 50
                val batch = (skip until minOf(skip + 4, 50)).toList()
                val usable = coroutineScope(SportsAddonRepositoryLoadEventsPagesClosure2x2x1x1x1(batch, pageLimit, addon, catalog, repository))
                skip += batch.size
                for (pageMetas in usable) {
                    // A failed page marks the load partial and stops paging, so the load is not
                    // cached.
                    if (pageMetas == null) {
                        partial = true
                        keepPaging = false
                        break
                    }
                    // A full page that adds no unseen id is treated as the catalog repeating
                    // itself, which ends paging.
                    if (pageMetas.isEmpty() || (accept(seen, addon, catalog, now, installation, fresh, pageMetas) == 0 && pageMetas.size >= pageLimit)) {
                        keepPaging = false
                        break
                    }
                    if (pageMetas.size < pageLimit) {
                        keepPaging = false
                        break
                    }
                }
                // Results gathered so far are handed to merge after every batch, including the
                // batch that stopped paging.
                merge(publishMutex, lastPublish, results, publishContext, publish, fresh.values, false)
            }
        }
        return repository.mutex.withLock {
            if (!partial) {
                val loaded = fresh.values.toList()
                repository.cache[cacheKey] = SportsAddonRepository.Cached(now, loaded)
                repository.lastGood[cacheKey] = loaded
                // Trimming removes the first key in the map's iteration order until 100 entries
                // remain.
                while (repository.cache.size > 100) {
                    repository.cache.remove(repository.cache.keys.first())
                }
                while (repository.lastGood.size > 100) {
                    repository.lastGood.remove(repository.lastGood.keys.first())
                }
                loaded
            } else {
                // An incomplete load is laid over the last complete one
                val last = repository.lastGood[cacheKey].orEmpty()
                // Fresh events replace last-good events with the same key. Keys not in the last
                // good list come after its entries.
                if (last.isEmpty()) fresh.values.toList() else (linkedMapOf<String, SportsAddonEvent>().apply {
                    last.associateByTo(this) { it.key }
                } + fresh).values.toList()
            }
        }
    }

    private fun accept(
        seen: HashSet<String>,
        addon: Addon,
        catalog: AddonCatalog,
        now: Long,
        installation: String,
        fresh: LinkedHashMap<String, SportsAddonEvent>,
        metas: List<StremioMetaPreview>
    ): Int {
        // Only ids not seen on earlier pages are counted. Null and repeated ids add nothing.
        val newIds = metas.mapNotNull { meta -> meta.id?.takeIf { seen.add(it) } }.size
        metas.mapNotNull { it.toSportsAddonEvent(addon, catalog, now, installation) }.forEach { event ->
            val existing = fresh[event.key]
            // When mergeSportsAddonEvent yields null, the newer event is kept on its own.
            val merged = if (existing == null) event else mergeSportsAddonEvent(existing, event) ?: event
            fresh[event.key] = merged
        }
        return newIds
    }

    companion object {
        // Returns null when the request failed, an empty list when the catalog has no URL
        internal suspend fun page(
            addon: Addon,
            catalog: AddonCatalog,
            repository: SportsAddonRepository,
            skip: Int?
        ): List<StremioMetaPreview>? {
            val url = sportsAddonUrl(addon, "catalog", catalog.type, catalog.id, skip) ?: return emptyList()
            // The shared permits limit how many page requests run at once. Each request returns
            // null after 8000 ms.
            val response: StremioCatalogResponse? = repository.permits.withPermit {
                try {
                    withTimeoutOrNull(8000L, SportsAddonRepositoryLoadEventsPageClosure2x2x1x1x2x1(repository, url))
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the caller's coroutine still stops; every other
                    // failure becomes null.
                    throw e
                } catch (e: Exception) {
                    null
                }
            }
            // The metas field is preferred, then items. A response with neither counts as an empty
            // page rather than a failure.
            return response?.let { it.metas ?: it.items ?: emptyList() }
        }
    }
}
