/*
 * Runs the background VOD source lookup for one stream-loading request as a suspend lambda over a
 * coroutine scope. It reads resolvedImdbId only when invoked, so an id stored in the shared
 * reference after construction is still used. Whether the lookup returns or throws, the finally
 * block hands this job to the spinner check, but only while the request is still current.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicReference

internal class DetailsViewModelLoadStreamsClosure2x3(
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
            // Series get a longer VOD lookup timeout than movies.
            val timeout = if (viewModel.currentMediaType == MediaType.MOVIE) 30_000L else 45_000L
            viewModel.appendVodSourceInBackground(
                imdbId = resolvedImdbId.get(),
                canonicalSeason = canonicalSeason,
                canonicalEpisode = canonicalEpisode,
                timeoutMs = timeout,
                requestId = requestId,
                requestMediaType = requestMediaType,
                requestMediaId = requestMediaId
            )
        } finally {
            // A superseded request skips the spinner check, so a stale job cannot end the spinner
            // of a newer request.
            if (viewModel.isCurrentRequest(requestId, requestMediaType, requestMediaId)) {
                viewModel.stopStreamSpinnerIfNothingLeft(sourceToken = scope.coroutineContext[Job])
            }
        }
    }
}
