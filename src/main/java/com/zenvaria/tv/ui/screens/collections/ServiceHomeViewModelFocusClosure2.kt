package com.zenvaria.tv.ui.screens.collections

import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

/**
 * Waits briefly, then loads full details for the focused title. The UI state is only updated
 * when the loaded details belong to the requested item. Failures other than cancellation are ignored.
 */
internal class ServiceHomeViewModelFocusClosure2(
        private val item: MediaItem,
        private val viewModel: ServiceHomeViewModel
) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(scope: CoroutineScope) {
                // The 350 ms pause lets a newer focus change cancel this job before any details
                // request is made, so quick scrolling does not trigger a load per title.
                delay(350)
                val result = runCatching {
                    when (item.mediaType) {
                        MediaType.MOVIE -> viewModel.mediaRepository.getMovieDetails(item.id)
                        MediaType.TV -> viewModel.mediaRepository.getTvDetails(item.id)
                    }
                }
                val error = result.exceptionOrNull()
                // runCatching also traps cancellation; rethrowing it keeps the coroutine
                // cancellable instead of continuing as if the load had failed.
                if (error is CancellationException) throw error
                val details = result.getOrNull()
                // Details are applied only when both id and media type match, since a movie and a
                // show may share an id.
                if (details != null && details.id == item.id && details.mediaType == item.mediaType) {
                    viewModel._uiState.update { it.copy(featured = details) }
                }
        }
}
