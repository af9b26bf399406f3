/*
 * Suspend function object that asks the stream repository to resolve home-server movie sources.
 */
package com.zenvaria.tv.ui.screens.details

import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelPrefetchStreamsInBackgroundClosure1x1x1(
    private val viewModel: DetailsViewModel,
    private val imdbId: String?,
    private val requestMediaId: Int,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Title and year are read from the UI state at call time; a missing item gives an empty
        // title, and a missing or non-integer year gives null.
        viewModel.streamRepository.resolveMovieHomeServerSources(
            imdbId,
            viewModel._uiState.value.item?.title ?: "",
            viewModel._uiState.value.item?.year?.toIntOrNull(),
            requestMediaId,
            5000L,
        )
    }
}
