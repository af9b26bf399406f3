/*
 * Suspending function that scores the loaded subtitles against the reference cues through
 * scoreCandidatesWithOffsets, with the first flag true and the remaining parameter left at its
 * default.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class PlayerViewModelFindBestSubtitleMatchPrimaryScoredClosure1x6(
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
