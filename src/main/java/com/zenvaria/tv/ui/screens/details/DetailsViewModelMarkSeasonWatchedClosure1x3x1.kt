/*
 * Suspend function object that marks one episode watched for the current media through the Trakt
 * repository's no-sync path.
 */
package com.zenvaria.tv.ui.screens.details

import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelMarkSeasonWatchedClosure1x3x1(
    private val viewModel: DetailsViewModel,
    private val season: Int,
    private val epNum: Int,
) : suspend (CoroutineScope) -> Result<Unit> {

    override suspend fun invoke(scope: CoroutineScope): Result<Unit> {
        return try {
            viewModel.traktRepository.markEpisodeWatchedWithoutTraktSync(
                viewModel.currentMediaId,
                season,
                epNum,
            )
            Result.success(Unit)
        } catch (t: Throwable) {
            Result.failure(t)
        }
    }
}
