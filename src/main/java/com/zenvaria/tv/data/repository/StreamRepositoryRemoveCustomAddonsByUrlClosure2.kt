/*
 * Resolves the given URLs to install URLs, removes every installed addon whose normalized URL
 * matches one of them, and returns whether anything was removed.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

internal class StreamRepositoryRemoveCustomAddonsByUrlClosure2(
    private val urls: List<String>,
    private val repository: StreamRepository
) : suspend (CoroutineScope) -> Boolean {
    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // URLs that fail to resolve or resolve to blank are skipped instead of aborting the
        // removal.
        val targets = urls.mapNotNull { raw ->
            runCatching { repository.resolveAddonInstallUrl(raw) }
                .getOrNull()
                ?.takeIf { it.isNotBlank() }
        }.distinct().toSet()
        if (targets.isEmpty()) return false

        // Reads one snapshot of installed addons; addons with no URL or a URL that fails to
        // normalize are kept.
        val removeIds = repository.getInstalledAddons().first()
            .filter { addon ->
                val normalized = addon.url?.let { runCatching { repository.normalizeAddonInputUrl(it) }.getOrNull() }
                normalized != null && normalized in targets
            }
            .map { it.id }
            .toSet()
        if (removeIds.isEmpty()) return false

        repository.updateAddons(removedIds = removeIds) { addons ->
            addons.filterNot { it.id in removeIds }
        }
        return true
    }
}
