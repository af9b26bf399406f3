/*
 * Suspend function object that, for one episode of the current media, first removes it from local
 * watch history and then marks it watched through the Trakt repository's no-sync path.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.Episode
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelMarkSeasonWatchedClosure1x5x2x1(
    private val viewModel: DetailsViewModel,
    private val ep: Episode,
) : suspend (CoroutineScope) -> Result<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        return try {
            viewModel.watchHistoryRepository.removeFromHistory(
                viewModel.currentMediaId,
                ep.tmdbSeasonNumber,
                ep.tmdbEpisodeNumber,
            )
            // This call runs only when the removal did not throw; a throw from either call returns
            // a failure.
            viewModel.traktRepository.markEpisodeWatchedWithoutTraktSync(
                viewModel.currentMediaId,
                ep.tmdbSeasonNumber,
                ep.tmdbEpisodeNumber,
            )
            Result.success(Unit)
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }
}
