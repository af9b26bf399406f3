/*
 * Ranks indexed tracks by a reference score, highest first, recomputing the same score for both
 * sides on every comparison.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.MatroskaSubtitleIndex.IndexedTrack
import java.util.Comparator

class MatroskaSubtitleIndexPickReferenceTracksInlinedCompareByDescendingClosure<T> : Comparator<T> {
    // Score: cue count weighted, capped density bonus, penalty for SDH-looking tracks.
    override fun compare(a: T, b: T): Int {
        val second = b as IndexedTrack
        // A track with density 30 is capped to 20, giving 30; 10 cues add 20; an SDH-looking track
        // loses 5, for a score of 45.
        val secondScore: Double =
                MatroskaSubtitleIndex.pickReferenceTracksDensity(second).coerceAtMost(20.0) * 1.5 +
                        second.cues.size * 2.0 -
                        (if (MatroskaSubtitleIndex.pickReferenceTracksLooksSdh(second)) 5.0 else 0.0)
        val first = a as IndexedTrack
        val firstScore: Double =
                MatroskaSubtitleIndex.pickReferenceTracksDensity(first).coerceAtMost(20.0) * 1.5 +
                        first.cues.size * 2.0 -
                        (if (MatroskaSubtitleIndex.pickReferenceTracksLooksSdh(first)) 5.0 else 0.0)
        // The arguments are swapped to give descending order, and equal scores return 0 so a
        // chained tie-breaker can decide.
        return compareValues(secondScore, firstScore)
    }
}
