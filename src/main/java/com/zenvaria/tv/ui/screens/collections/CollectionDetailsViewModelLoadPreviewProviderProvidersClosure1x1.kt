/*
 * Looks up the streaming services for one item in the device's region. It passes the item's media
 * type and id, along with the region, to the repository.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.StreamingServicesResult

import java.util.Locale

internal class CollectionDetailsViewModelLoadPreviewProviderProvidersClosure1x1(
    private val viewModel: CollectionDetailsViewModel,
    private val item: MediaItem
) : suspend () -> StreamingServicesResult {
    override suspend fun invoke(): StreamingServicesResult {
        // The region is read from the default locale each time this runs, so a locale change
        // between calls changes the region. It is empty when the locale has no country.
        val region = Locale.getDefault().country
        return viewModel.mediaRepository.getStreamingServices(item.mediaType, item.id, region)
    }
}
