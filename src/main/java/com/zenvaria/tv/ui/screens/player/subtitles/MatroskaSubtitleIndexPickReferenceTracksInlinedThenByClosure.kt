/*
 * Extends a base comparator with a tie-breaker: when base returns 0, tracks that do not look SDH
 * sort before those that do, because false compares below true.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.MatroskaSubtitleIndex.IndexedTrack
import java.util.Comparator

class MatroskaSubtitleIndexPickReferenceTracksInlinedThenByClosure<T>(
        private val base: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val byScore = base.compare(a, b)
        // Any nonzero base result wins, and the tracks are cast to IndexedTrack only on a tie.
        return if (byScore != 0) byScore
        else
                compareValues(
                        MatroskaSubtitleIndex.pickReferenceTracksLooksSdh(a as IndexedTrack),
                        MatroskaSubtitleIndex.pickReferenceTracksLooksSdh(b as IndexedTrack)
                )
    }
}
