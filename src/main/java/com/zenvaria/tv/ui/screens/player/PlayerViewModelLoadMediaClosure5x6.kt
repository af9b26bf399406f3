/*
 * Looks up home-server sources for the current IMDb ID with a 20-second timeout and reports any
 * exception under "homeServerAppend". Afterwards, only if the coroutine is still active, it asks
 * the view model to finish the supplemental lookup, using the media-server empty message.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaType
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

/**
 * Appends home-server sources in the background; while still active, the supplemental
 * source lookup is finished afterwards in every case.
 */
class PlayerViewModelLoadMediaClosure5x6(
    private val model: PlayerViewModel,
    private val mediaType: MediaType,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            runCatching {
                val home = model.currentImdbId
                model.appendHomeServerSourcesInBackground(
                    mediaType = mediaType,
                    imdbId = home,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber,
                    timeoutMs = 20000L,
                )
            }.onFailure(childFailed("homeServerAppend"))
        } finally {
            // The finally block runs whether the append returned or threw, and this coroutine's
            // own Job is passed as lookupJob; once the coroutine is cancelled, the finish step is
            // skipped.
            if (coroutineContext.isActive) {
                model.finishSupplementalSourceLookupIfReady(
                    lookupJob = coroutineContext[Job],
                    emptyMessage = PlayerMessage.Res(R.string.player_error_no_streams_media_servers),
                )
            }
        }
    }
}
