/*
 * Suspending block that stores the provided IMDb id for a title when none is cached yet, then
 * records the title's resolved TVDB id on the view model.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class PlayerViewModelLoadMediaClosure5x12(
    private val cachedImdbId: kotlin.String?,
    private val viewModel: PlayerViewModel,
    private val mediaType: MediaType,
    private val mediaId: kotlin.Int,
    private val providedImdbId: kotlin.String
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // A non-blank cached id is kept as is; a null, empty or whitespace-only one triggers the
        // write.
        if (cachedImdbId.isNullOrBlank()) {
            viewModel.mediaRepository.cacheImdbId(mediaType, mediaId, providedImdbId)
        }
        // Pre-resolve the TVDB id for this title.
        viewModel.currentTvdbId = viewModel.resolveExternalIds(mediaType, mediaId).tvdbId
    }
}
