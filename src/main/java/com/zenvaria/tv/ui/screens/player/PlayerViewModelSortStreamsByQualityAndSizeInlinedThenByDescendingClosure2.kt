/*
 * Appends a descending tie-breaker on the view model's playback priority score, so among pairs the
 * earlier comparator left equal the higher score sorts first.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource

class PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByDescendingClosure2<T>(private val thisThenByDescending: Comparator<T>, private val model: PlayerViewModel) : Comparator<T> {

    override fun compare(
        o: T,
        o1: T,
    ): Int {
        val compare = thisThenByDescending.compare(o, o1)
        return if (compare != 0) {
            compare
        } else {
            // Descending: the second element's score comes first
            val a = model.playbackPriorityScore((o1 as Pair<*, *>).second as StreamSource)
            val b = model.playbackPriorityScore((o as Pair<*, *>).second as StreamSource)
            // Equal scores return 0, so the two pairs stay tied at this step.
            kotlin.comparisons.compareValues(a, b)
        }
    }
}
