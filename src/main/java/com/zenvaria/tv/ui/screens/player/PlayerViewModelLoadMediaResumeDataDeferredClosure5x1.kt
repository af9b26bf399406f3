/*
 * Wraps PlayerViewModel.resolveResumeData as a suspending function of a CoroutineScope, so the
 * captured media identifiers and start position can be handed to a coroutine builder.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.MediaType
import kotlinx.coroutines.CoroutineScope

/** Resolves the resume data for the media being loaded. */
internal class PlayerViewModelLoadMediaResumeDataDeferredClosure5x1(
    private val viewModel: PlayerViewModel,
    private val mediaType: MediaType,
    private val mediaId: Int,
    private val seasonNumber: Int?,
    private val episodeNumber: Int?,
    private val startPositionMs: Long?
) : suspend (CoroutineScope) -> PlayerViewModel.ResumeData {
    /**
     * The scope argument is unused; the lookup runs in the calling coroutine.
     */
    override suspend fun invoke(scope: CoroutineScope): PlayerViewModel.ResumeData {
        // Nullable season, episode and start position are forwarded unchanged, nulls included.
        return viewModel.resolveResumeData(mediaType, mediaId, seasonNumber, episodeNumber, startPositionMs)
    }
}
