/*
 * Loads the cast list for the details screen as a suspending block that receives a coroutine
 * scope. It runs the cast closure under a DEFERRED permit from the view model's TMDB dispatcher.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelLoadDetailsClosure1x11(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Failures are swallowed; the state is only updated with a non-empty cast list.
        runCatching {
            // The cast is fetched by mediaType and mediaId, but the state is updated under
            // requestMediaType and requestMediaId, so the two pairs need not match.
            viewModel.tmdbPriorityDispatcher.withPermit(
                TmdbPriorityDispatcher.Priority.DEFERRED,
                DetailsViewModelLoadDetailsCastClosure1x11x1x1(viewModel, mediaType, mediaId)
            )
        }.getOrNull()?.takeIf { it.isNotEmpty() }?.let { cast ->
            viewModel.updateState(requestMediaId, requestMediaType) { it.copy(cast = cast) }
        }
    }
}
