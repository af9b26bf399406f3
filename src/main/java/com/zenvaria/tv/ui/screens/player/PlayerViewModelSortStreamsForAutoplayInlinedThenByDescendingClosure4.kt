/*
 * Extends an existing stream ordering so that, on a tie, streams whose behaviorHints mark them
 * cached sort before uncached ones.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator

public class PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure4<T>(
    private val thisSortedWith: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val per = thisSortedWith.compare(a, b);
        if (per != 0) return per
        // Cached maps to 1 and anything else to 0, including a stream whose behaviorHints are
        // null.
        val c: () -> Int = {
            val p1 = b as StreamSource
            val behavior = p1.behaviorHints
            if ((behavior?.cached ?: false)) {
                1
            } else {
                0
            }
        }
        val d: () -> Int = {
            val p2 = a as StreamSource
            val behaviorHints = p2.behaviorHints
            if ((behaviorHints?.cached ?: false)) {
                1
            } else {
                0
            }
        }
        // b's value comes first, so the order is descending: a cached a (1) against an uncached b
        // (0) gives a positive result, so a comes first.
        return kotlin.comparisons.compareValues(c.invoke(), d.invoke())
    }
}
