/*
 * Resolves the stream list for one episode. It returns a cached result when a fresh one exists,
 * and otherwise asks the repository's runtime aggregator to query the selected addons. The steps
 * run in a fixed order: addon health is loaded, installed addons are narrowed to those serving
 * episode streams, and a cache key is built from the profile, the episode and the integration
 * revision of those addons. The fetched streams then pass through the quality regex filters and
 * are stored under the addon-only key before being returned. The repository's result cache is
 * shared state, so every read and write of it happens inside a lock on it.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope

internal class StreamRepositoryResolveEpisodeStreamsClosure2(
    private val tmdbId: Int?,
    private val repository: StreamRepository,
    private val genreIds: List<Int>,
    private val originalLanguage: String,
    private val imdbId: String,
    private val nativeType: String,
    private val season: Int,
    private val episode: Int,
    private val animeQueryOverride: String?,
    private val forceRefresh: Boolean,
    private val tvdbId: Int?,
    private val title: String,
    private val airDate: String
) : suspend (CoroutineScope) -> StreamResult {

    override suspend fun invoke(scope: CoroutineScope): StreamResult {
        // A missing, zero or negative id becomes null, so for example a tmdbId of 0 is passed on
        // as no id at all.
        val tmdbKey = tmdbId?.takeIf { it > 0 }
        repository.ensureAddonHealthLoaded()

        val debridBlockedKeys = mutableListOf<String>()

        // Fetch from all addons dynamically
        val installedAddons = repository.installedAddonsForSourceResolution()

        val isAnime = repository.animeMapper.isAnimeContent(
            tmdbId = tmdbKey,
            genreIds = genreIds,
            originalLanguage = originalLanguage
        )
        val episodeStreamAddons = repository.getEpisodeStreamAddons(
            addons = installedAddons,
            imdbId = imdbId,
            tmdbId = tmdbKey,
            isAnime = isAnime,
            genreIds = genreIds,
            originalLanguage = originalLanguage,
            nativeType = nativeType
        )
        val profileId = repository.profileManager.getProfileIdSync()
        // The source revision ties the key to the chosen addons, so a change in them gives a
        // different key and earlier entries stop matching.
        val cacheKey = repository.streamCacheKey(
            profileId = profileId,
            type = repository.EPISODE_STREAM_CACHE_TYPE,
            id = imdbId,
            season = season,
            episode = episode,
            queryOverride = animeQueryOverride,
            sourceRevision = repository.integrationCacheRevision(episodeStreamAddons)
        )
        val addonOnlyCacheKey = repository.addonOnlyCacheKey(cacheKey)
        // When forceRefresh is set, the cache is skipped entirely and the freshly fetched result
        // replaces the stored addon-only entry.
        if (!forceRefresh) {
            synchronized(repository.streamResultCache) {
                // The full key is checked before the addon-only key, and the first fresh entry is
                // returned at once while the lock is still held.
                listOf(cacheKey, addonOnlyCacheKey).forEach { key ->
                    val cacheEntry = repository.streamResultCache[key]
                    if (cacheEntry != null && repository.isStreamCacheFresh(cacheEntry)) {
                        return cacheEntry.result
                    }
                }
            }
        }
        val prioritizedAddons = repository.prioritizeStreamingAddons(episodeStreamAddons)
        val source = repository.addonRuntimeAggregator.resolveEpisodeStreams(
            addons = prioritizedAddons,
            request = EpisodeRuntimeRequest(
                imdbId = imdbId,
                season = season,
                episode = episode,
                tmdbId = tmdbKey,
                tvdbId = tvdbId,
                genreIds = genreIds,
                originalLanguage = originalLanguage,
                title = title,
                airDate = airDate,
                animeQueryOverride = animeQueryOverride,
                nativeType = nativeType
            )
        )
        // Filtering runs before the result is cached, so stored results are already filtered and a
        // cache hit skips this step.
        val filteredStreams = repository.applyQualityRegexFilters(source)

        val streamResult = StreamResult(
            streams = filteredStreams,
            debridBlockedKeys = debridBlockedKeys
        )
        synchronized(repository.streamResultCache) {
            repository.streamResultCache[addonOnlyCacheKey] = StreamRepository.CachedStreamResult(
                result = streamResult,
                timestamp = System.currentTimeMillis()
            )
        }
        return streamResult
    }
}
