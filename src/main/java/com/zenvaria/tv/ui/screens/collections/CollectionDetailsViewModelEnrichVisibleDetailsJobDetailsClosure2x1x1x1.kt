/*
 * Fetches the full details for one collection item as a suspend function. It picks the
 * repository's movie or TV details call from the captured item's media type and passes the item
 * id.
 */
package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType

internal class CollectionDetailsViewModelEnrichVisibleDetailsJobDetailsClosure2x1x1x1(
    private val item: MediaItem,
    private val viewModel: CollectionDetailsViewModel
) : suspend () -> MediaItem {
    override suspend fun invoke(): MediaItem {
        // Because this when is used as a value it must cover every MediaType, so a new media type
        // needs its own branch here.
        return when (item.mediaType) {
            MediaType.MOVIE -> viewModel.mediaRepository.getMovieDetails(item.id)
            MediaType.TV -> viewModel.mediaRepository.getTvDetails(item.id)
        }
    }
}
