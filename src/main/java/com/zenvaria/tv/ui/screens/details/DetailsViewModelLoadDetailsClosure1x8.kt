package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.launch

internal class DetailsViewModelLoadDetailsClosure1x8(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val initialSeason: Int?,
    private val initialEpisode: Int?,
    private val externalIdsDeferred: Deferred<DetailsViewModel.ExternalIds?>,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A failed await yields null ids, which skip both branches and change nothing.
        val ids = runCatching { externalIdsDeferred.await() }.getOrNull()
        val imdbId = ids?.imdbId
        val tvdbId = ids?.tvdbId

        if (!imdbId.isNullOrBlank()) {
            viewModel.mediaRepository.cacheImdbId(mediaType, mediaId, imdbId)
            viewModel.updateState(requestMediaId, requestMediaType) { state ->
                state.copy(imdbId = imdbId, tvdbId = tvdbId)
            }
            // TV items default to season 1 and episode 1, and movies pass null for both. For
            // example, a TV item with initialSeason 3 and no episode prefetches season 3, episode
            // 1.
            val prefetchSeason = if (mediaType == MediaType.TV) initialSeason ?: 1 else null
            val prefetchEpisode = if (mediaType == MediaType.TV) initialEpisode ?: 1 else null
            if (viewModel.isCurrentRequest(requestMediaId, requestMediaType)) {
                viewModel.scheduleStreamPrefetch(imdbId, prefetchSeason, prefetchEpisode)
            }
            scope.launch {
                val imdbRating =
                    runCatching { viewModel.mediaRepository.getImdbRating(mediaType, mediaId, imdbId) }.getOrNull()
                // A failed or blank rating lookup leaves the item's existing rating unchanged.
                if (imdbRating.isNullOrBlank()) return@launch

                viewModel.updateState(requestMediaId, requestMediaType) { state ->
                    state.copy(item = state.item?.copy(imdbRating = imdbRating))
                }
            }
            return
        }

        if (tvdbId != null) {
            viewModel.updateState(requestMediaId, requestMediaType) { state ->
                state.copy(tvdbId = tvdbId)
            }
        }
    }
}
