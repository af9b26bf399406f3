package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.MediaItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

/**
 * Prefetches series VOD info for the title, first without and then with
 * the IMDB id once the external ids resolve, and finally the episode VOD
 * for the initial, resumed or first loaded episode. Each step's failure
 * is logged and does not stop the following steps.
 *
 * No-op when the title is still blank.
 */
internal class DetailsViewModelLoadDetailsClosure1x20(
    private val baseState: DetailsUiState,
    private val mergedItem: MediaItem,
    private val initialSeason: Int?,
    private val seasonToLoad: Int,
    private val initialEpisode: Int?,
    private val viewModel: DetailsViewModel,
    private val mediaId: Int,
    private val externalIdsDeferred: Deferred<DetailsViewModel.ExternalIds?>,
    private val resumeDeferred: Deferred<ResumeInfo?>,
    private val episodesDeferred: Deferred<List<Episode>>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A blank title in the base state falls back to the merged item's title rather than
        // stopping the prefetch.
        val name = baseState.item?.title?.takeIf { it.isNotBlank() } ?: mergedItem.title
        if (name.isBlank()) return
        val originalTitle = baseState.item?.originalTitle ?: mergedItem.originalTitle
        runCatching {
            viewModel.streamRepository.prefetchSeriesVodInfo(
                null,
                name,
                mediaId,
                originalTitle
            )
        }.onFailure { logDetailsLoadFailure("series VOD prefetch", it) }
        // A failed id lookup yields null, so the second prefetch still runs, just without an IMDB
        // id.
        val externalIds = runCatching { externalIdsDeferred.await() }.getOrNull()
        runCatching {
            viewModel.streamRepository.prefetchSeriesVodInfo(
                externalIds?.imdbId,
                name,
                mediaId,
                originalTitle
            )
        }.onFailure { logDetailsLoadFailure("series VOD prefetch with IMDB ID", it) }
        val resumeInfo = runCatching { resumeDeferred.await() }.getOrNull()
        // A failed or cancelled episodes load, or a null deferred, leaves an empty list, so the
        // season and episode fall through to seasonToLoad and 1.
        val loadedListForPrefetch = runCatching { episodesDeferred?.await() }.getOrNull().orEmpty()
        // Precedence is explicit request, then resume point, then first loaded episode. For
        // example, no initial values and resume at season 2 episode 5 prefetches S2E5.
        val sSeason = initialSeason
            ?: resumeInfo?.season
            ?: loadedListForPrefetch.firstOrNull()?.seasonNumber
            ?: seasonToLoad
        val sEpisode = initialEpisode
            ?: resumeInfo?.episode
            ?: loadedListForPrefetch.firstOrNull()?.episodeNumber
            ?: 1
        runCatching {
            viewModel.streamRepository.prefetchEpisodeVod(
                externalIds?.imdbId,
                sSeason,
                sEpisode,
                name,
                mediaId,
                originalTitle
            )
        }.onFailure { logDetailsLoadFailure("episode VOD prefetch", it) }
    }
}
