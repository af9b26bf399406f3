/*
 * Produces movie streams for a meta id. A YouTube id short-circuits to a single stream. Otherwise
 * the installed addons are resolved, and unless forceRefresh is set a fresh memory entry or a
 * persisted entry is returned. On a miss the prioritized addons are queried through the runtime
 * aggregator, and the quality-filtered result is stored in memory and persisted under the
 * addon-only key.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryResolveMovieStreamsClosure2(
    private val imdbId: String,
    private val repository: StreamRepository,
    private val nativeType: String?,
    private val forceRefresh: Boolean,
    private val title: String,
    private val year: Int?
) : suspend (CoroutineScope) -> StreamResult {

    override suspend fun invoke(scope: CoroutineScope): StreamResult {
        val youtubeId = YouTubeCollection.videoIdFromMetaId(imdbId)
        // YouTube ids skip addon health loading, both caches and quality filtering.
        if (youtubeId != null) {
            return StreamResult(listOf(YouTubeCollection.stream(youtubeId)), emptyList())
        }
        repository.ensureAddonHealthLoaded()
        val addons = repository.installedAddonsForSourceResolution()
        val resolvedAddons = repository.getMovieStreamAddons(addons, imdbId, nativeType ?: "movie")
        val profileId = repository.profileManager.getProfileIdSync()
        val addonsRevision = repository.integrationCacheRevision(resolvedAddons)

        val cacheKey = repository.streamCacheKey(profileId, "movie", imdbId, null, null, null, addonsRevision)
        val result: StreamResult

        val currentProfile = repository.profileManager.getProfileIdSync()
        val addonOnlyKey = repository.addonOnlyCacheKey(cacheKey)

        if (!forceRefresh) {
            // Entries that exist but are not fresh are ignored, and the full key is tried before
            // the addon-only key.
            val memoryResult = synchronized(repository.streamResultCache) {
                repository.streamResultCache.get(cacheKey)?.takeIf { repository.isStreamCacheFresh(it) }
                    ?: repository.streamResultCache.get(addonOnlyKey)?.takeIf { repository.isStreamCacheFresh(it) }
            }
            if (memoryResult != null) {
                return memoryResult.result
            }

            // Fall back to persisted results; the first hit is cached in memory under the key it was found with
            for (key in listOf(cacheKey, addonOnlyKey)) {
                // Persisted entries are returned without the isStreamCacheFresh check that memory
                // entries must pass.
                val persistedResult = repository.loadPersistedStreamResult(currentProfile, key) ?: continue
                synchronized(repository.streamResultCache) {
                    repository.streamResultCache.put(key, persistedResult)
                }
                return persistedResult.result
            }
        }

        // With forceRefresh both cache lookups are skipped, but the new result still overwrites
        // the cached entry.
        val prioritizedAddons = repository.prioritizeStreamingAddons(resolvedAddons)
        val request = MovieRuntimeRequest(imdbId, title, year, nativeType)
        val aggregated = repository.addonRuntimeAggregator.resolveMovieStreams(prioritizedAddons, request)

        val qualityFiltered = repository.applyQualityRegexFilters(aggregated)
        result = StreamResult(qualityFiltered, emptyList())
        // This rebuilds the addon-only form of cacheKey, so later calls find the entry through
        // their second memory lookup or their persisted lookup.
        val finalCacheKey = repository.addonOnlyCacheKey(
            repository.streamCacheKey(
                currentProfile, "movie", imdbId, null, null, null,
                repository.integrationCacheRevision(resolvedAddons)
            )
        )
        val cacheTime = System.currentTimeMillis()
        val cacheResult = StreamRepository.CachedStreamResult(result, cacheTime)
        synchronized(repository.streamResultCache) {
            repository.streamResultCache.put(finalCacheKey, cacheResult)
        }
        // The same entry, stamped with cacheTime, goes to the memory cache and to persisted
        // storage.
        repository.persistStreamResult(currentProfile, finalCacheKey, cacheResult)
        return result
    }
}
