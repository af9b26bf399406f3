/*
 * Suspending function that passes the fixed authoredCues list and the current reference cues to
 * SubtitleSyncMatcher.segmentOffsets, and returns its list of Long offsets.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.CoroutineScope
import java.util.concurrent.atomic.AtomicReference

internal class PlayerViewModelFindBestSubtitleMatchThirdsClosure1x10x1(
    private val authoredCues: List<SubtitleSyncMatcher.TimedCue>,
    private val referenceRefs: AtomicReference<List<SubtitleSyncMatcher.TimedCue>?>,
) : suspend (CoroutineScope) -> List<Long> {
    override suspend fun invoke(scope: CoroutineScope): List<Long> =
        SubtitleSyncMatcher.segmentOffsets(
            authoredCues,
            referenceRefs.get()!!,
            10000L,
        )
}
