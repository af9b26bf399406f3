/*
 * Extends a base comparator so that ties fall back to ascending trackNumber; equal-scored tracks 4
 * and 2 come out 2 then 4.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.MatroskaSubtitleIndex.IndexedTrack
import java.util.Comparator

class MatroskaSubtitleIndexPickReferenceTracksInlinedThenByClosure2<T>(
        private val base: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val byScore = base.compare(a, b)
        // trackNumber is read only when base reports a tie.
        return if (byScore != 0) byScore
        else compareValues((a as IndexedTrack).trackNumber, (b as IndexedTrack).trackNumber)
    }
}
