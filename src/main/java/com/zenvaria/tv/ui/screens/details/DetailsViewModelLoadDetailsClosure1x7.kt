package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelLoadDetailsClosure1x7(
    private val viewModel: DetailsViewModel,
    private val mediaId: Int,
    private val requestMediaId: Int,
    private val requestMediaType: MediaType,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val result = runCatching { viewModel.fetchSeasonProgress(mediaId) }.getOrNull()
        // Skips the update when this request is no longer current or the fetch threw, since
        // runCatching turns any error into null.
        if (!viewModel.isCurrentRequest(requestMediaId, requestMediaType) || result == null) return

        viewModel.updateState(requestMediaId, requestMediaType) { state ->
            state.copy(seasonProgress = result.progress)
        }
    }
}
