/*
 * Searches the catalogs of installed, enabled addons of the STREMIO runtime kind that have a
 * non-blank URL, using the trimmed query. A blank query, or no qualifying catalogs, returns an
 * empty list without further work. Otherwise the addon and catalog pairs, the encoded query, the
 * timeout, a four-permit semaphore and the repository go to
 * StreamRepositorySearchNativeAddonCatalogsClosure2x1, run inside a fresh coroutine scope.
 * findSearchCatalogs decides which addons and catalogs qualify.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AddonCatalog
import com.zenvaria.tv.data.model.RuntimeKind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Semaphore

internal class StreamRepositorySearchNativeAddonCatalogsClosure2(
    private val query: String,
    private val repository: StreamRepository,
    private val timeoutMs: Long
) : suspend (CoroutineScope) -> List<StreamRepository.AddonSearchPage> {
    override suspend fun invoke(scope: CoroutineScope): List<StreamRepository.AddonSearchPage> {
        // Trimming comes first, so a query of only spaces counts as empty and returns at once.
        val searchTerm = query.trim()
        if (searchTerm.isEmpty()) {
            return emptyList()
        }

        // The query is encoded once here and passed on for every catalog.
        val encodedQuery = encodePathSegment(searchTerm)
        // first() reads a single snapshot of the installed addons and does not keep watching for
        // changes.
        val addons = repository.getInstalledAddons().first()
        val searchCatalogs = addons
            .filter { it.isInstalled && it.isEnabled && it.runtimeKind == RuntimeKind.STREMIO && !it.url.isNullOrBlank() }
            .flatMap { addon -> findSearchCatalogs(addon) }

        if (searchCatalogs.isEmpty()) {
            return emptyList()
        }

        // The four-permit semaphore is created per invocation and passed on with the catalogs.
        val semaphore = Semaphore(4)
        return coroutineScope(
            StreamRepositorySearchNativeAddonCatalogsClosure2x1(
                searchCatalogs,
                timeoutMs,
                semaphore,
                repository,
                encodedQuery,
            )
        )
    }
}

// An addon qualifies only through a meta resource with an id prefix outside the non-native families;
// then each of its catalogs that takes a "search" extra is used.
private fun findSearchCatalogs(addon: Addon): List<Pair<Addon, AddonCatalog>> {
    val manifest = addon.manifest ?: return emptyList()
    val resources = manifest.resources
    val metaSupportsImdb = resources.any { resource ->
        if (!"meta".equals(resource.name, ignoreCase = true)) return@any false
        // A resource's own prefixes replace the manifest's only when they are null. An empty list
        // on the resource does not fall back, so that resource fails.
        val manifestIdPrefixes = resource.idPrefixes ?: manifest.idPrefixes.orEmpty()
        if (manifestIdPrefixes.isEmpty()) return@any false
        // One passing prefix is enough. It must be non-blank and begin with none of the blocked
        // families, compared case-insensitively.
        manifestIdPrefixes.any { prefix ->
            prefix.isNotBlank() && NON_NATIVE_META_ID_FAMILIES.none { blocked ->
                prefix.startsWith(blocked, ignoreCase = true)
            }
        }
    }
    if (!metaSupportsImdb) return emptyList()

    // Catalogs with a null extra list are dropped here.
    return manifest.catalogs
        .filter { catalog ->
            catalog.extra.orEmpty().any { extra -> extra.name.equals("search", ignoreCase = true) }
        }
        .map { catalog -> addon to catalog }
}
