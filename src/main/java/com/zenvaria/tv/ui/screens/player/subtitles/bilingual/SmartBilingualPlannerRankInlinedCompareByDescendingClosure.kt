/*
 * Sorts pairs whose second element is a SubtitleCandidate so that embedded candidates come first,
 * because isEmbedded is compared with the arguments swapped.
 */
package com.zenvaria.tv.ui.screens.player.subtitles.bilingual

class SmartBilingualPlannerRankInlinedCompareByDescendingClosure<T> : Comparator<T> {
    override fun compare(o: T, other: T): Int {
        val result = compareValues(
            ((other as Pair<*, *>).second as SubtitleCandidate).isEmbedded,
            ((o as Pair<*, *>).second as SubtitleCandidate).isEmbedded,
        )
        return result
    }
}
