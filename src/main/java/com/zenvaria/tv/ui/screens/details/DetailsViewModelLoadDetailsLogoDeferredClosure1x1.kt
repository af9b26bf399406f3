/*
 * Fetches the logo URL for one title as a suspend function of a coroutine scope, which it ignores.
 * The repository call runs under the view model's TMDB dispatcher permit at IMMEDIATE priority.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelLoadDetailsLogoDeferredClosure1x1(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int
) : suspend (CoroutineScope) -> String? {
    override suspend fun invoke(scope: CoroutineScope): String? = viewModel.tmdbPriorityDispatcher.withPermit(
        TmdbPriorityDispatcher.Priority.IMMEDIATE
    ) {
        // The media type is passed on unchanged, so every type shares this one call.
        viewModel.mediaRepository.getLogoUrl(mediaType, mediaId)
    }
}
