/*
 * Builds a "kitsu:<id>:<episode>" key from a title, taking the id from the mapper's shared cache
 * or a search, then the final id and episode from resolveValidatedEpisode. A missing id or any
 * exception gives null.
 */
package com.zenvaria.tv.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

/**
 * Tier 4: resolves a Kitsu episode key by title, using the title cache before searching Kitsu.
 */
internal class AnimeMapperResolveTier4TitleSearchClosure2(
    private val title: String,
    private val mapper: AnimeMapper,
    private val tmdbId: Int?,
    private val season: Int,
    private val episode: Int,
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = try {
        val titleLower = title.lowercase().trim()
        // The cache key is trimmed and lowercased, but the search gets the raw title, and it runs
        // after the lock is released.
        val kitsuId = mapper.cacheMutex.withLock { mapper.titleToKitsuCache[titleLower] }
            ?: mapper.searchKitsuByTitle(title)
        if (kitsuId == null) {
            null
        } else {
            val (resolvedId, resolvedEpisode) = mapper.resolveValidatedEpisode(kitsuId, tmdbId, season, episode)
            "kitsu:$resolvedId:$resolvedEpisode"
        }
    } catch (e: Exception) {
        null
    }
}
