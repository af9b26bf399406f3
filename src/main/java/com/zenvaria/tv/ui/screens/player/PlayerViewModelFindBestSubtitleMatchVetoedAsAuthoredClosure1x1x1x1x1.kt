/*
 * Rescores one candidate's already parsed cues against a single track's references, with variant
 * probing and retiming both turned off, and returns the resulting scored candidates.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher

import kotlinx.coroutines.CoroutineScope

internal class PlayerViewModelFindBestSubtitleMatchVetoedAsAuthoredClosure1x1x1x1x1(
    private val model: PlayerViewModel,
    private val candidate: PlayerViewModel.ScoredCandidate,
    private val parsedCues: List<SubtitleSyncMatcher.TimedCue>,
    private val track: PlayerViewModel.IndexedReference,
) : suspend (CoroutineScope) -> List<PlayerViewModel.ScoredCandidate> {
    /**
     * The scope argument is unused; the scorer receives a one-element file list.
     */
    override suspend fun invoke(scope: CoroutineScope): List<PlayerViewModel.ScoredCandidate> =
        model.scoreCandidatesWithOffsets(
            files = listOf(candidate.sub to parsedCues),
            references = track.refs,
            probeVariants = false,
            allowRetime = false,
        )
}
