/*
 * Orders indexed tracks by cue count, most first, because b's count is compared before a's;
 * elements that are not IndexedTrack fail the cast.
 */
package com.zenvaria.tv.ui.screens.player.subtitles

import com.zenvaria.tv.ui.screens.player.subtitles.MatroskaSubtitleIndex.IndexedTrack
import java.util.Comparator

class MatroskaSubtitleIndexAlternateReferenceTracksInlinedSortedByDescendingClosure<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int =
            compareValues((b as IndexedTrack).cues.size, (a as IndexedTrack).cues.size)
}
