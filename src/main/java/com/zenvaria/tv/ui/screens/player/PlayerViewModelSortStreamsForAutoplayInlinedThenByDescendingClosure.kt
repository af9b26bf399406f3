/*
 * Extends an existing stream ordering so that, on a tie, streams with a higher
 * qualityScoreForAutoPlay sort first.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.ui.screens.details.qualityScoreForAutoPlay
import java.util.Comparator

public class PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure<T>(
    private val thisSortedWith: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val per = thisSortedWith.compare(a, b);
        if (per != 0) return per
        val c: () -> Int = {
            val p1 = b as StreamSource
            qualityScoreForAutoPlay(p1)
        }
        val d: () -> Int = {
            val p2 = a as StreamSource
            qualityScoreForAutoPlay(p2)
        }
        // b's score is passed first, which makes the order descending: scores 3 for a and 1 for b
        // give a positive result, so a comes first.
        return kotlin.comparisons.compareValues(c.invoke(), d.invoke())
    }
}
