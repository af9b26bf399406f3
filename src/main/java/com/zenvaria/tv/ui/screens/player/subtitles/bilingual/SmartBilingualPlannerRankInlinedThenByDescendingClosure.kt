/*
 * Falls back only when the wrapped comparator ties. The swapped arguments put candidates with a
 * non-null tapTrackId ahead of those whose tapTrackId is null.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

class SmartBilingualPlannerRankInlinedThenByDescendingClosure<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(o: T, other: T): Int {
        comparator.compare(o, other).let { if (it != 0) return it }
        val result = compareValues(
            ((other as Pair<*, *>).second as SubtitleCandidate).tapTrackId != null,
            ((o as Pair<*, *>).second as SubtitleCandidate).tapTrackId != null,
        )
        return result
    }
}
