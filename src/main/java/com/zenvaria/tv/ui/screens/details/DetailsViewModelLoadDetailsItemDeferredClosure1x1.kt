/*
 * Fetches the full details item for one title as a suspend function of a coroutine scope, which it
 * ignores. The fetch runs under the view model's TMDB dispatcher permit at IMMEDIATE priority.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelLoadDetailsItemDeferredClosure1x1(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int
) : suspend (CoroutineScope) -> MediaItem? {
    override suspend fun invoke(scope: CoroutineScope): MediaItem? = viewModel.tmdbPriorityDispatcher.withPermit(
        TmdbPriorityDispatcher.Priority.IMMEDIATE
    ) {
        loadDetailsPart("item") {
            // Only MediaType.TV goes to getTvDetails; every other type goes to getMovieDetails.
            if (mediaType == MediaType.TV) viewModel.mediaRepository.getTvDetails(mediaId)
            else viewModel.mediaRepository.getMovieDetails(mediaId)
        }
    }
}
