/*
 * Falls back only when the wrapped comparator ties. It compares isDefault with the arguments
 * swapped, so default candidates sort before non-default ones.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

class SmartBilingualPlannerRankInlinedThenByDescendingClosure2<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(o: T, other: T): Int {
        comparator.compare(o, other).let { if (it != 0) return it }
        val result = compareValues(
            ((other as Pair<*, *>).second as SubtitleCandidate).isDefault,
            ((o as Pair<*, *>).second as SubtitleCandidate).isDefault,
        )
        return result
    }
}
