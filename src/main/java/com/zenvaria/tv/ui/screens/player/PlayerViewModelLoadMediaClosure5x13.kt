/*
 * Suspending block that resolves a title's external ids and keeps only the TVDB id, overwriting
 * whatever the view model's currentTvdbId held before.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class PlayerViewModelLoadMediaClosure5x13(
    private val viewModel: PlayerViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.currentTvdbId = viewModel.resolveExternalIds(mediaType, mediaId).tvdbId
    }
}
