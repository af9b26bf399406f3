/*
 * Runs inside a preferences edit: it drops the bundle entry, merges the updated addons' manifests
 * into the stored manifest cache, and writes the cache back as JSON with a version code and the
 * refresh time.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal class StreamRepositoryRefreshInstalledAddonsLockedClosure5x1(
    private val bundleKey: Preferences.Key<String>,
    private val repository: StreamRepository,
    private val updatedAddons: List<Addon>,
    private val now: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        store.remove(bundleKey)
        val cache = repository.readManifestCacheMap(store)
        updatedAddons.forEach { addon ->
            val manifest = addon.manifest ?: return@forEach
            // Falls back to the addon id when the normalized URL is blank.
            val key = normalizeAddonUrlKey(addon.url).ifBlank { addon.id }
            val current = cache[key]
            // Only newer metadata replaces an entry: a cached updatedAt of 100 stays when the
            // addon reports 100, and is replaced at 150.
            if (key.isNotBlank() && addon.metadataUpdatedAt > 0L &&
                (current == null || addon.metadataUpdatedAt > current.updatedAt)
            ) {
                cache[key] = AddonManifestCacheEntry(
                    manifest = manifest,
                    updatedAt = addon.metadataUpdatedAt
                )
            }
        }
        store[repository.addonManifestCacheKey] = repository.gson.toJson(cache)
        // Version code the manifest cache was written with.
        store[repository.addonManifestVersionCodeKey] = 325
        store[repository.addonManifestsRefreshedAtKey] = now
    }
}
