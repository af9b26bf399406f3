/*
 * Extends an existing stream ordering so that, on a tie, streams whose addon has the higher health
 * bias in the stream repository sort first.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator

public class PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure6<T>(
    private val thisSortedWith: Comparator<T>,
    private val model: PlayerViewModel
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val per = thisSortedWith.compare(a, b);
        if (per != 0) return per
        val c: () -> Int = {
            val p1 = b as StreamSource
            model.streamRepository.getAddonHealthBias(p1.addonId)
        }
        val d: () -> Int = {
            val p2 = a as StreamSource
            model.streamRepository.getAddonHealthBias(p2.addonId)
        }
        // The bias is looked up by addonId on each comparison, and b is passed before a, so the
        // order is descending.
        return kotlin.comparisons.compareValues<Int>(c.invoke(), d.invoke())
    }
}
