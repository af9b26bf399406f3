/*
 * Extends an existing stream ordering so that, on a tie, streams are ranked by ascending addon
 * order index from the view model.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator

public class PlayerViewModelSortStreamsForAutoplayInlinedThenByClosure<T>(
    private val thisSortedWith: Comparator<T>,
    private val model: PlayerViewModel
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val per = thisSortedWith.compare(a, b);
        if (per != 0) return per
        val c: () -> Int = {
            val p1 = a as StreamSource
            model.addonOrderIndex(p1)
        }
        val d: () -> Int = {
            val p2 = b as StreamSource
            model.addonOrderIndex(p2)
        }
        // Ascending order: if a has index 1 and b has index 3, the result is negative, so a sorts
        // first.
        return kotlin.comparisons.compareValues(c.invoke(), d.invoke())
    }
}
