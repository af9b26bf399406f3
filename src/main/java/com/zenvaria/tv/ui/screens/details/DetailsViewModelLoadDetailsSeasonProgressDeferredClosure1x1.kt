/*
 * Wraps the view model's fetchSeasonProgress for one media id as a suspend function of a coroutine
 * scope, which it ignores.
 */
package com.zenvaria.tv.ui.screens.details

import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelLoadDetailsSeasonProgressDeferredClosure1x1(
    private val viewModel: DetailsViewModel,
    private val mediaId: Int
) : suspend (CoroutineScope) -> SeasonProgressResult? {
    override suspend fun invoke(scope: CoroutineScope): SeasonProgressResult? =
        viewModel.fetchSeasonProgress(mediaId)
}
