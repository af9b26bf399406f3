/*
 * Wraps the view model's fetchResumeInfo for one title as a suspend function of a coroutine scope,
 * which it ignores, carrying the optional starting season and episode.
 */
package com.zenvaria.tv.ui.screens.details

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

internal class DetailsViewModelLoadDetailsResumeDeferredClosure1x1(
    private val viewModel: DetailsViewModel,
    private val mediaId: Int,
    private val mediaType: MediaType,
    private val initialSeason: Int?,
    private val initialEpisode: Int?
) : suspend (CoroutineScope) -> ResumeInfo? {
    /**
     * No dispatcher permit is taken here, and a null season or episode is passed on as null.
     */
    override suspend fun invoke(scope: CoroutineScope): ResumeInfo? =
        viewModel.fetchResumeInfo(mediaId, mediaType, initialSeason, initialEpisode)
}
