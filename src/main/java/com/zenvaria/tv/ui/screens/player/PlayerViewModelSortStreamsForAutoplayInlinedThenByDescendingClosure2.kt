/*
 * Extends an existing stream ordering so that, on a tie, larger streams sort first, using the Long
 * size that parseSize derives from each stream's size field.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator

public class PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure2<T>(
    private val thisSortedWith: Comparator<T>,
    private val model: PlayerViewModel
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val per = thisSortedWith.compare(a, b);
        if (per != 0) return per
        val c: () -> Long = {
            val p1 = b as StreamSource
            model.parseSize(p1.size)
        }
        val d: () -> Long = {
            val p2 = a as StreamSource
            model.parseSize(p2.size)
        }
        // The arguments are reversed, so the order is descending: a parsed as 2000 and b as 500
        // compare as positive, which puts a first.
        return kotlin.comparisons.compareValues<Long>(c.invoke(), d.invoke())
    }
}
