/*
 * Suspending function that runs scoreCandidatesWithOffsets on the subtitles in loaded and the cues
 * in referenceRefs, with the first flag true, and returns the scored list.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class PlayerViewModelFindBestSubtitleMatchPrimaryScoredClosure1x4(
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
