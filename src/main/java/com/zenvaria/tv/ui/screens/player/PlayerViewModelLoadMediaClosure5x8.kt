/*
 * Fetches metadata for the given media type and ID, and passes any exception from the fetch to the
 * handler that childFailed builds for "metadata".
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

class PlayerViewModelLoadMediaClosure5x8(
    private val model: PlayerViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        runCatching { model.fetchMediaMetadata(mediaType, mediaId) }.onFailure(childFailed("metadata"))
    }
}
