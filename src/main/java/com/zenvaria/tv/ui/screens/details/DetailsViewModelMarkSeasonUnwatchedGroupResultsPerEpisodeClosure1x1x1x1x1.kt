/*
 * Marks one episode unwatched for the show open in the view model, using its TMDB season and
 * episode numbers. Any thrown exception becomes a failed Result, and Trakt sync is skipped when
 * batchRemoved is true.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelMarkSeasonUnwatchedGroupResultsPerEpisodeClosure1x1x1x1x1(
    private val viewModel: DetailsViewModel,
    private val ep: Episode,
    private val batchRemoved: Boolean
) : suspend (CoroutineScope) -> Result<Unit> {
    override suspend fun invoke(scope: CoroutineScope): Result<Unit> = runCatching {
        viewModel.traktRepository.markEpisodeUnwatched(
            showTmdbId = viewModel.currentMediaId,
            season = ep.identity.tmdbSeason,
            episode = ep.identity.tmdbEpisode,
            syncToTrakt = !batchRemoved
        )
    }
}
