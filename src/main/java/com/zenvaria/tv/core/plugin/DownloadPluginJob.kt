/*
 * Downloads one extension while holding a permit from the shared semaphore. On success it appends
 * a ScraperInfo to the caller's shared list. On failure it only logs, so one bad plugin does not
 * stop its siblings.
 */
package com.zenvaria.tv.core.plugin

import android.util.Log
import com.zenvaria.tv.core.plugin.cloudstream.tvTypeFromString
import com.zenvaria.tv.core.plugin.cloudstream.toContentType
import com.zenvaria.tv.domain.model.ExternalPluginEntry
import com.zenvaria.tv.domain.model.RepositoryType
import com.zenvaria.tv.domain.model.ScraperInfo
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal suspend fun PluginManager.downloadPlugin(
    downloadSemaphore: Semaphore,
    repoId: String,
    plugin: ExternalPluginEntry,
    newScrapers: MutableList<ScraperInfo>,
) = downloadSemaphore.withPermit {
    try {
        // For example, repoId "main" and internalName "Foo" give "main:Foo"; the caller replaces
        // stored entries by this id.
        val pluginId = "$repoId:${plugin.internalName}"
        val dexFile = externalExtensionLoader.downloadExtension(pluginId, plugin.url)

        if (dexFile != null) {
            val types = plugin.tvTypes?.mapNotNull { tvTypeFromString(it) }
            // Falls back to movie and tv when tvTypes is null, when none of its strings are
            // recognised, or when it is empty.
            val contentTypes = types?.map { it.toContentType() }?.distinct()?.takeIf { it.isNotEmpty() }
                ?: listOf("movie", "tv")

            val scraperInfo = ScraperInfo(
                id = pluginId,
                name = plugin.name,
                description = plugin.description ?: "",
                version = plugin.version.toString(),
                repository = plugin.url,
                types = contentTypes,
                enabled = true,
                available = plugin.status == 1,
                logo = plugin.iconUrl,
                formats = emptyList(),
                repoId = repoId,
                repoType = RepositoryType.EXTERNAL_DEX
            )
            // Many downloads add here at once, so the caller passes a synchronized list.
            newScrapers.add(scraperInfo)
        } else {
            Log.e("PluginManager", "Failed to download extension: ${plugin.name}")
        }
    } catch (e: Exception) {
        // Errors are logged and not rethrown, so this plugin simply adds no entry.
        Log.e("PluginManager", "Error downloading extension ${plugin.name}: ${e.message}", e)
    }
}
