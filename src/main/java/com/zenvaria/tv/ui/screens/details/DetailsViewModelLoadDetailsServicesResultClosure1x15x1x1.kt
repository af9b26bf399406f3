/*
 * Supplies the streaming services for one title, using the country of the default locale as the
 * region.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.StreamingServicesResult
import java.util.Locale

internal class DetailsViewModelLoadDetailsServicesResultClosure1x15x1x1(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
) : suspend () -> StreamingServicesResult {
    override suspend fun invoke(): StreamingServicesResult {
        // The locale is read on every call, so a change between calls is picked up.
        val region = Locale.getDefault().country
        return viewModel.mediaRepository.getStreamingServices(mediaType, mediaId, region)
    }
}
