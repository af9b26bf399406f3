/*
 * Loads reviews for the details screen: it waits for the external ids, fetches reviews under a
 * background-priority permit, and stores them in state keyed by the original request id and type.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred

internal class DetailsViewModelLoadDetailsClosure1x13(
    private val externalIdsDeferred: Deferred<DetailsViewModel.ExternalIds?>,
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A failed external-id lookup becomes null, and reviews are still requested without those
        // ids.
        val externalIds = runCatching { externalIdsDeferred.await() }.getOrNull()
        val reviews = runCatching {
            viewModel.tmdbPriorityDispatcher.withPermit(
                TmdbPriorityDispatcher.Priority.BACKGROUND,
                DetailsViewModelLoadDetailsReviewsClosure1x13x1x1(viewModel, mediaType, mediaId, externalIds),
            )
        }.getOrNull()
        // An empty or failed fetch leaves the reviews already in state untouched.
        if (!reviews.isNullOrEmpty()) {
            viewModel.updateState(requestMediaId, requestMediaType) { it.copy(reviews = reviews) }
        }
    }
}
