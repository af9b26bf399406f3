/*
 * Suspending block that loads skip intervals for one TV episode, and only when every identifying
 * input is present.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class PlayerViewModelLoadMediaClosure5x14(
    private val mediaType: MediaType,
    private val seasonNumber: kotlin.Int?,
    private val episodeNumber: kotlin.Int?,
    private val imdbId: kotlin.String?,
    private val viewModel: PlayerViewModel
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Movies, a missing season or episode number, or a null, empty or whitespace-only IMDb id
        // skip the fetch without any error.
        if ((mediaType == MediaType.TV) && ((seasonNumber != null) && (episodeNumber != null)) && ((imdbId != null) && (!imdbId.isBlank()))) {
            viewModel.fetchSkipIntervals(imdbId, seasonNumber, episodeNumber)
        }
    }
}
