/*
 * Falls back only when the wrapped comparator ties. It then compares looksSdh in ascending order,
 * so candidates that do not look like SDH sort before those that do.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

class SmartBilingualPlannerRankInlinedThenByClosure<T>(
    private val comparator: Comparator<T>,
) : Comparator<T> {
    override fun compare(o: T, other: T): Int {
        comparator.compare(o, other).let { if (it != 0) return it }
        val result = compareValues(
            ((o as Pair<*, *>).second as SubtitleCandidate).looksSdh,
            ((other as Pair<*, *>).second as SubtitleCandidate).looksSdh,
        )
        return result
    }
}
