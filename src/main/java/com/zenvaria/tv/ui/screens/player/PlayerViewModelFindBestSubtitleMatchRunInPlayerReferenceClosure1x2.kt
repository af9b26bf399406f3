/*
 * Suspending function that hands the loaded subtitles and reference cues to
 * scoreCandidatesWithOffsets with the first flag true and returns its scored candidates.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class PlayerViewModelFindBestSubtitleMatchRunInPlayerReferenceClosure1x2(
    private val viewModel: PlayerViewModel,
    private val loaded: AtomicReference<List<Subtitle>?>,
    private val referenceRefs: AtomicReference<List<SubtitleSyncMatcher.TimedCue>?>,
) : suspend (CoroutineScope) -> List<PlayerViewModel.ScoredCandidate> {
    override suspend fun invoke(scope: CoroutineScope): List<PlayerViewModel.ScoredCandidate> =
        viewModel.scoreCandidatesWithOffsets(
            loaded.get()!!,
            referenceRefs.get()!!,
            true,
        )
}
