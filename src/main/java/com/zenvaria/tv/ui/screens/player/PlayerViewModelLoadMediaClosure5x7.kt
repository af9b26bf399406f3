/*
 * Looks up the VOD source for the current IMDb ID with a 15-second timeout and reports any
 * exception under "vodAppend". Afterwards, only if the coroutine is still active, it asks the view
 * model to finish the supplemental lookup, using the other-source empty message.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaType
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive

/**
 * Appends the VOD source in the background; while still active, the supplemental
 * source lookup is finished afterwards in every case.
 */
class PlayerViewModelLoadMediaClosure5x7(
    private val model: PlayerViewModel,
    private val mediaType: MediaType,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            runCatching {
                // currentImdbId is read when this coroutine runs rather than when the closure is
                // built, so the lookup uses the value the view model holds at that moment.
                val vod = model.currentImdbId
                model.appendVodSourceInBackground(
                    mediaType = mediaType,
                    imdbId = vod,
                    seasonNumber = seasonNumber,
                    episodeNumber = episodeNumber,
                    timeoutMs = 15000L,
                )
            }.onFailure(childFailed("vodAppend"))
        } finally {
            if (coroutineContext.isActive) {
                model.finishSupplementalSourceLookupIfReady(
                    lookupJob = coroutineContext[Job],
                    emptyMessage = PlayerMessage.Res(R.string.player_error_no_streams_other_source),
                )
            }
        }
    }
}
