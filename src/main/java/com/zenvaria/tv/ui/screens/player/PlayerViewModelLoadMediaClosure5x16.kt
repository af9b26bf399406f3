/*
 * Suspending block that hands the VOD source lookup to the view model, with a 15_000L budget,
 * shorter than the home server one.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class PlayerViewModelLoadMediaClosure5x16(
    private val viewModel: PlayerViewModel,
    private val mediaType: MediaType,
    private val imdbId: kotlin.String?,
    private val seasonNumber: kotlin.Int?,
    private val episodeNumber: kotlin.Int?
) : suspend (CoroutineScope) -> Unit {
    /**
     * The inputs are passed through unchecked, so null values are left for the view model to
     * handle.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // Append the VOD source in the background with a 15s budget.
        viewModel.appendVodSourceInBackground(mediaType, imdbId, seasonNumber, episodeNumber, 15_000L)
    }
}
