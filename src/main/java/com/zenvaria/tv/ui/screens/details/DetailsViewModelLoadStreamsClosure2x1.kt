/*
 * Waits for an IMDb id by re-reading the UI state every 200 ms. It stops once the shared reference
 * holds a non-blank id or the stream request is no longer current. The loop itself has no timeout.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DetailsViewModelLoadStreamsClosure2x1(
    private val currentImdbId: AtomicReference<String?>,
    private val viewModel: DetailsViewModel,
    private val requestId: Long,
    private val requestMediaType: MediaType,
    private val requestMediaId: Int
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Poll until an IMDb id is known or the request is superseded
        while (currentImdbId.get().isNullOrBlank() &&
            viewModel.isCurrentRequest(requestId, requestMediaType, requestMediaId)
        ) {
            delay(200)
            // Writes into the shared reference so the caller can read the id once the loop ends.
            currentImdbId.set(viewModel._uiState.value.imdbId)
        }
    }
}
