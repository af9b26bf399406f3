/*
 * Waits 1.5 seconds, then asks the view model to fill in streams for this media, episode, IMDb ID
 * and resolved URL; any exception from that call is caught and passed to the handler that
 * childFailed builds for "populateStreams".
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * After a short delay, populates the streams for the provided URL; failures are reported
 * through the "populateStreams" child-failure handler.
 */
class PlayerViewModelLoadMediaClosure5x5(
    private val model: PlayerViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
    private val providedImdbId: String?,
    private val resolvedProvidedUrl: String?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The delay is outside runCatching, so a cancellation during the wait ends the coroutine
        // before populateStreamsForProvidedUrl is ever called.
        delay(1500L)
        runCatching {
            model.populateStreamsForProvidedUrl(
                mediaType = mediaType,
                mediaId = mediaId,
                seasonNumber = seasonNumber,
                episodeNumber = episodeNumber,
                providedImdbId = providedImdbId,
                providedUrl = resolvedProvidedUrl,
            )
        }.onFailure(childFailed("populateStreams"))
    }
}
