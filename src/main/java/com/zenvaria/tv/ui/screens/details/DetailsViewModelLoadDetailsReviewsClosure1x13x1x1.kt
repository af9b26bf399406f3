/*
 * Wraps a community reviews load as a suspending function that takes no arguments and returns
 * reviews. It passes the IMDb id from the external ids, or null when no external ids were given.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Review

internal class DetailsViewModelLoadDetailsReviewsClosure1x13x1x1(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val externalIds: DetailsViewModel.ExternalIds?
) : suspend () -> List<Review> {
    override suspend fun invoke(): List<Review> =
        viewModel.loadCommunityReviews(mediaType, mediaId, externalIds?.imdbId)
}
