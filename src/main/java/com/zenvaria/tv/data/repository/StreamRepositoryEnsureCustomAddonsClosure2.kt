package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first

/**
 * Resolves the given addon URLs and makes sure each one is installed,
 * reusing an already installed addon when its normalized URL matches.
 */
internal class StreamRepositoryEnsureCustomAddonsClosure2(
    private val urls: List<String>,
    private val repository: StreamRepository
) : suspend (CoroutineScope) -> List<Result<Addon>> {

    override suspend fun invoke(scope: CoroutineScope): List<Result<Addon>> = with(repository) {
        val resolved = urls.map { resolveAddonInstallUrl(it) }
        // Blank results are dropped and duplicates collapsed, so two inputs resolving to the same
        // URL install it only once.
        val distinct = resolved.filter { it.isNotBlank() }.distinct()
        // With nothing left to install, the installed list is never read.
        if (distinct.isEmpty()) return emptyList()
        // Installed addons keyed by their normalized URL
        val installed = getInstalledAddons().first()
            .mapNotNull { addon -> addon.url?.let { normalizeAddonInputUrl(it)?.let { norm -> norm to addon } } }
            .toMap()
        // Results follow the order of the distinct URLs, not of the input; an already installed
        // match is returned without calling addCustomAddon.
        return distinct.map { url ->
            installed[url]?.let { Result.success(it) } ?: addCustomAddon(url)
        }
    }
}
