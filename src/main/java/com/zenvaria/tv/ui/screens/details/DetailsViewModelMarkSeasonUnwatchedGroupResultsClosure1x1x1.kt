/*
 * Suspend function object that removes one season's episodes from Trakt history, then runs a
 * per-episode local update for every episode concurrently in the given scope. The Trakt outcome is
 * handed to each per-episode block, and the returned Boolean combines it with the local results.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class DetailsViewModelMarkSeasonUnwatchedGroupResultsClosure1x1x1(
    private val episodes: List<Episode>,
    private val viewModel: DetailsViewModel,
    private val tmdbSeason: Int,
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        val episodeNumbers = episodes.map { it.identity.tmdbEpisode }
        val traktRemoved = try {
            viewModel.traktRepository.removeSeasonFromHistory(
                viewModel.currentMediaId,
                tmdbSeason,
                episodeNumbers,
            )
        } catch (_: Throwable) {
            // Any throwable from the Trakt call is treated as not removed, so the local updates
            // still run.
            false
        }

        // With no episodes, awaitAll returns an empty list at once.
        val localResults = episodes.map { episode ->
            scope.async(
                block = DetailsViewModelMarkSeasonUnwatchedGroupResultsPerEpisodeClosure1x1x1x1x1(
                    viewModel,
                    episode,
                    traktRemoved,
                )
            )
        }.awaitAll()

        // Succeeds when Trakt removed the season or every local episode update succeeded.
        return traktRemoved || localResults.isEmpty() || localResults.none { it.isFailure }
    }
}
