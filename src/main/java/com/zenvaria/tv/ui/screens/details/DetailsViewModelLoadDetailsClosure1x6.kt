/*
 * Loads external ratings for one media item and stores them in the details state under the
 * request's id and type.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelLoadDetailsClosure1x6(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // A thrown error becomes an empty list, so a failure and a result with no ratings both
        // leave the state unchanged.
        val ratings =
            runCatching { viewModel.mdbListRepository.getExternalRatings(mediaType, mediaId) }.getOrDefault(emptyList())
        if (ratings.isEmpty()) return

        viewModel.updateState(requestMediaId, requestMediaType) { state ->
            state.copy(mdbListRatings = ratings)
        }
    }
}
