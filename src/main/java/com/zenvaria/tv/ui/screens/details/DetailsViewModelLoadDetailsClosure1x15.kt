/*
 * Fetches a title's streaming services as a coroutine body. It requests them through the TMDB
 * priority dispatcher at DEFERRED priority and, when that succeeds, writes the services and region
 * into the details state for the request's id and type.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelLoadDetailsClosure1x15(
    private val viewModel: DetailsViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Any exception thrown here becomes null, including cancellation, because runCatching
        // catches it; the state then keeps its previous services and region.
        val streamingServices = runCatching {
            viewModel.tmdbPriorityDispatcher.withPermit(
                TmdbPriorityDispatcher.Priority.DEFERRED,
                DetailsViewModelLoadDetailsServicesResultClosure1x15x1x1(viewModel, mediaType, mediaId)
            )
        }.getOrNull()
        if (streamingServices != null) {
            viewModel.updateLoadDetailsState(requestMediaId, requestMediaType) { state ->
                state.copy(
                    streamingServices = streamingServices.services.map {
                        // The service's logoUrl is stored unchanged in the UI field logoPath.
                        StreamingServiceUi(name = it.name, logoPath = it.logoUrl)
                    },
                    streamingRegion = streamingServices.region
                )
            }
        }
    }
}
