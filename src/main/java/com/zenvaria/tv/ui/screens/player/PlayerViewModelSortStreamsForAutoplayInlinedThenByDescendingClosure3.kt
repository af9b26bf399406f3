/*
 * Extends an existing stream ordering so that, on a tie, streams with a higher
 * playbackPriorityScore from the view model sort first.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator

public class PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure3<T>(
    private val thisSortedWith: Comparator<T>,
    private val model: PlayerViewModel
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val per = thisSortedWith.compare(a, b);
        if (per != 0) return per
        val c: () -> Int = {
            val p1 = b as StreamSource
            model.playbackPriorityScore(p1)
        }
        val d: () -> Int = {
            val p2 = a as StreamSource
            model.playbackPriorityScore(p2)
        }
        // Passing b's score before a's makes the order descending: 10 against 4 returns positive,
        // so the stream scoring 10 comes first.
        return kotlin.comparisons.compareValues(c.invoke(), d.invoke())
    }
}
