/*
 * Suspend function object that loads each listed season in order. It uses the anime display-season
 * loader when a structure is given and the plain season-episode fetch otherwise, discarding
 * results.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.util.AnimeSeasonStructure
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelPrefetchAdjacentSeasonsClosure(
    private val seasons: List<Int>,
    private val structure: AnimeSeasonStructure?,
    private val viewModel: DetailsViewModel,
    private val mediaId: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        seasons.forEach { season ->
            try {
                if (structure != null) {
                    viewModel.loadAnimeDisplaySeason(mediaId, season, structure)
                } else {
                    viewModel.mediaRepository.getSeasonEpisodes(mediaId, season)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown so the coroutine can stop; other exceptions are
                // swallowed and the loop moves on to the next season.
                throw e
            } catch (e: Exception) {
                // Prefetching is best effort; a failed season is skipped.
            }
        }
    }
}
