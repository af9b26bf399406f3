/*
 * Adds a tie-breaker to an existing comparator that puts web-ready streams ahead of those whose
 * behavior hints mark them notWebReady.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource

class PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByClosure2<T>(private val thisThenBy: Comparator<T>) : Comparator<T> {

    override fun compare(
        o: T,
        o1: T,
    ): Int {
        val compare = thisThenBy.compare(o, o1)
        return if (compare != 0) {
            compare
        } else {
            val source = ((o as Pair<*, *>).second as StreamSource).behaviorHints
            // Missing hints or a null or false flag count as 0, so only an explicit true sorts
            // later.
            val a = if (source != null && source.notWebReady == true) 1 else 0
            val source2 = ((o1 as Pair<*, *>).second as StreamSource).behaviorHints
            val b = if (source2 != null && source2.notWebReady == true) 1 else 0
            kotlin.comparisons.compareValues(a, b)
        }
    }
}
