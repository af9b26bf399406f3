/*
 * Appends a descending tie-breaker on quality score to an earlier comparator, so higher-quality
 * streams come first among pairs it left equal.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource

class PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByDescendingClosure<T>(private val thisThenByDescending: Comparator<T>, private val model: PlayerViewModel) : Comparator<T> {

    override fun compare(
        o: T,
        o1: T,
    ): Int {
        val compare = thisThenByDescending.compare(o, o1)
        return if (compare != 0) {
            compare
        } else {
            // Descending: the second element's score comes first
            val a = model.qualityScore(((o1 as Pair<*, *>).second as StreamSource).quality)
            val b = model.qualityScore(((o as Pair<*, *>).second as StreamSource).quality)
            // With scores 5 for o and 2 for o1, this compares 2 with 5 and returns negative,
            // placing o first.
            kotlin.comparisons.compareValues(a, b)
        }
    }
}
