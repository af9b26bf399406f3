package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.AnimeSeasonStructure
import kotlinx.coroutines.CoroutineScope

/**
 * Prefetches the episodes of every TMDB season used by the anime season structure,
 * skipping seasons that are already cached or when the request is no longer current.
 */
internal class DetailsViewModelLoadDetailsClosure1x2(
    private val activeStructure: AnimeSeasonStructure,
    private val viewModel: DetailsViewModel,
    private val mediaId: Int,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Several display seasons can share one TMDB season, so duplicates are removed to fetch
        // each one only once.
        val tmdbSeasons = activeStructure.seasons.values.flatten().map { it.tmdbSeason }.distinct()
        for (season in tmdbSeasons) {
            // Checked before each season, so the prefetch stops early once a newer request
            // replaces this one.
            if (viewModel.isCurrentRequest(requestMediaId, requestMediaType) &&
                viewModel.mediaRepository.peekCachedSeasonEpisodes(mediaId, season) == null
            ) {
                // A failed season fetch is ignored so the remaining seasons are still tried.
                runCatching {
                    viewModel.mediaRepository.getSeasonEpisodes(mediaId, season)
                }
            }
        }
    }
}
