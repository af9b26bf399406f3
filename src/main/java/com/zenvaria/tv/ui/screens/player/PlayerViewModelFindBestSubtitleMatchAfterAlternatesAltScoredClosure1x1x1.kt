/*
 * Suspending function that scores the subtitles held in loaded against the cue list of one
 * alternate IndexedReference, by calling scoreCandidatesWithOffsets with both boolean flags set to
 * false.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class PlayerViewModelFindBestSubtitleMatchAfterAlternatesAltScoredClosure1x1x1(
    private val viewModel: PlayerViewModel,
    private val loaded: AtomicReference<List<Subtitle>?>,
    private val alt: PlayerViewModel.IndexedReference,
) : suspend (CoroutineScope) -> List<PlayerViewModel.ScoredCandidate> {
    override suspend fun invoke(scope: CoroutineScope): List<PlayerViewModel.ScoredCandidate> =
        viewModel.scoreCandidatesWithOffsets(
            loaded.get()!!,
            alt.refs,
            false,
            false,
        )
}
