/*
 * Fetches full details for a hero item and returns null, not an exception, when the lookup fails.
 * MOVIE items use the movie lookup, and every other media type uses the TV lookup.
 */
package com.zenvaria.tv.ui.screens.home

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class HomeViewModelLoadHeroDetailsSnapshotDetailsDeferredClosure2x1(
    private val item: MediaItem,
    private val viewModel: HomeViewModel
) : suspend (CoroutineScope) -> MediaItem? {

    override suspend fun invoke(scope: CoroutineScope): MediaItem? {
        return runCatching {
            if (item.mediaType == MediaType.MOVIE) {
                viewModel.mediaRepository.getMovieDetails(item.id)
            } else {
                viewModel.mediaRepository.getTvDetails(item.id)
            }
        }.getOrNull()
    }
}
