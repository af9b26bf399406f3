/*
 * Each invocation fetches the cast of the captured media type and id from the view model's media
 * repository.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.CastMember
import com.zenvaria.tv.data.model.MediaType

/**
 * Supplies the cast of one title for the deferred cast load.
 */
internal class DetailsViewModelLoadDetailsCastClosure1x11x1x1(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int
) : suspend () -> List<CastMember> {
    /**
     * This object caches nothing, so every call queries the repository again.
     */
    override suspend fun invoke(): List<CastMember> =
        viewModel.mediaRepository.getCast(mediaType, mediaId)
}
