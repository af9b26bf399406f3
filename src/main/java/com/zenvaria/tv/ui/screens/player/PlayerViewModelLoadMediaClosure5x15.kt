/*
 * Suspending block that hands the home server source lookup for a title to the view model, with a
 * 20_000L budget.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class PlayerViewModelLoadMediaClosure5x15(
    private val viewModel: PlayerViewModel,
    private val mediaType: MediaType,
    private val imdbId: kotlin.String?,
    private val seasonNumber: kotlin.Int?,
    private val episodeNumber: kotlin.Int?
) : suspend (CoroutineScope) -> Unit {
    /**
     * Unlike the skip-interval block, nothing is checked here, so a null IMDb id, season or
     * episode reaches the view model unchanged.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Append home server sources in the background with a 20s budget.
        viewModel.appendHomeServerSourcesInBackground(mediaType, imdbId, seasonNumber, episodeNumber, 20_000L)
    }
}
