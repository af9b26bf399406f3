/*
 * For movies only, looks up the film's collection, stores its id, name and poster in state, then
 * launches a child coroutine that fetches the collection's items. Both calls run under the
 * deferred-priority permit, and failures are swallowed rather than thrown.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DetailsViewModelLoadDetailsClosure1x14(
    private val mediaType: MediaType,
    private val viewModel: DetailsViewModel,
    private val mediaId: Int,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Other media types return before any network call.
        if (mediaType != MediaType.MOVIE) return
        // A failure or a null reference ends the closure with state unchanged.
        val ref = runCatching {
            viewModel.tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.DEFERRED) {
                viewModel.mediaRepository.getMovieCollectionRef(mediaId)
            }
        }.getOrNull() ?: return
        viewModel.updateState(requestMediaId, requestMediaType) {
            it.copy(collectionId = ref.id, collectionName = ref.name, collectionPosterPath = ref.posterPath)
        }
        // The item fetch is launched in the given scope, so invoke returns without waiting for it.
        scope.launch {
            // On failure an empty list is stored, which replaces any earlier items.
            val items = runCatching {
                viewModel.tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.DEFERRED) {
                    viewModel.mediaRepository.getTmdbCollectionItems(ref.id)
                }
            }.getOrDefault(emptyList())
            viewModel.updateState(requestMediaId, requestMediaType) { state ->
                // Drop the items if the state now holds a different collection.
                if (state.collectionId == ref.id) state.copy(collectionItems = items) else state
            }
        }
    }
}
