/*
 * Decides whether one title is saved. Titles with a YouTube video id are checked in the catalog
 * repository, and all others in the watchlist repository.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelLoadDetailsWatchlistDeferredClosure1x1(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int
) : suspend (CoroutineScope) -> Boolean {
    /**
     * A null result from loadDetailsPart becomes false, so callers always get a plain Boolean.
     */
    override suspend fun invoke(scope: CoroutineScope): Boolean = loadDetailsPart("watchlist") {
        // Saved YouTube videos are looked up in CatalogRepository instead of the watchlist.
        val videoId = viewModel.youTubeVideoIdOf(mediaType, mediaId)
        if (videoId == null) {
            viewModel.watchlistRepository.isInWatchlist(mediaType, mediaId)
        } else {
            val repo = viewModel.catalogRepository?.get()
            // With no catalog repository, the && skips the lookup, and the video counts as not
            // saved.
            repo != null && repo.isYouTubeVideoSaved(videoId)
        }
    } ?: false
}
