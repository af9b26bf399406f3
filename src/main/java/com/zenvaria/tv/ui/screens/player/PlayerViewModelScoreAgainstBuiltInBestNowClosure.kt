package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope

/**
 * Best timing score of any of the [loaded] cue lists against the reference cues held in [refs].
 * Throws [NoSuchElementException] when nothing was loaded.
 */
internal class PlayerViewModelScoreAgainstBuiltInBestNowClosure(
    private val loaded: List<Pair<*, List<SubtitleSyncMatcher.TimedCue>>>,
    private val refs: AtomicReference<List<SubtitleSyncMatcher.TimedCue>?>,
) : suspend (CoroutineScope) -> Double {
    override suspend fun invoke(scope: CoroutineScope): Double {
        if (loaded.isEmpty()) {
            throw NoSuchElementException()
        }
        // The reference list is read again for every candidate, so each score uses whatever refs
        // holds at that moment; a null there throws NullPointerException.
        var best = SubtitleSyncMatcher.scoreByTiming(loaded.first().second, refs.get()!!)
        for (i in 1 until loaded.size) {
            // Only the highest score is kept, so a single well-timed candidate decides the result.
            best = maxOf(best, SubtitleSyncMatcher.scoreByTiming(loaded[i].second, refs.get()!!))
        }
        return best
    }
}
