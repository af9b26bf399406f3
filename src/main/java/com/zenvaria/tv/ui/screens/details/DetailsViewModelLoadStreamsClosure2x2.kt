/*
 * Appends home-server stream sources for the resolved IMDb id and canonical season or episode,
 * allowing up to 20 seconds for preparation. Afterwards it asks the view model to stop the stream
 * spinner if nothing else is pending.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class DetailsViewModelLoadStreamsClosure2x2(
    private val viewModel: DetailsViewModel,
    private val resolvedImdbId: AtomicReference<String?>,
    private val canonicalSeason: Int?,
    private val canonicalEpisode: Int?,
    private val requestId: Long,
    private val requestMediaType: MediaType,
    private val requestMediaId: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            viewModel.appendHomeServerSourcesInBackground(
                targetImdbId = resolvedImdbId.get(),
                season = canonicalSeason,
                episode = canonicalEpisode,
                waitForPreparationMs = 20000L,
                requestId = requestId,
                mediaType = requestMediaType,
                mediaId = requestMediaId
            )
        } finally {
            // The finally block also runs on failure or cancellation. The spinner is touched only
            // if this request is still current, so a superseded request cannot stop the spinner of
            // a newer one. This coroutine's Job is passed along.
            if (viewModel.isCurrentRequest(requestId, requestMediaType, requestMediaId)) {
                viewModel.stopStreamSpinnerIfNothingLeft(scope.coroutineContext[Job])
            }
        }
    }
}
