/*
 * Suspending block that asks the view model to fetch metadata for one title; the coroutine scope
 * it receives goes unused.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class PlayerViewModelLoadMediaClosure5x11(
    private val viewModel: PlayerViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        viewModel.fetchMediaMetadata(mediaType, mediaId)
    }
}
