package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

/**
 * Warms the repository caches for the details screen: the logo, and for TV shows the episodes
 * of the next-up season (season 1 when unknown). Failures are ignored.
 */
internal class HomeViewModelPrefetchDetailsAssetsClosure1x1(
    launchScope: CoroutineScope,
    private val item: MediaItem,
    private val model: HomeViewModel
) : suspend () -> Unit {
    override suspend fun invoke() {
        // A failed logo fetch is swallowed so the season prefetch still runs.
        runCatching { model.mediaRepository.getLogoUrl(item.mediaType, item.id) }
        if (item.mediaType != MediaType.TV) return
        // Season 1 is warmed when no next episode is known.
        val season = item.nextEpisode?.seasonNumber ?: 1
        // Only the cache warming matters; the episodes are discarded.
        runCatching { model.mediaRepository.getSeasonEpisodes(item.id, season) }
    }
}
