package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator

public class PlayerViewModelSortStreamsForAutoplayInlinedThenByClosure<T>(
    private val `$this_sortedWith`: Comparator<T>,
    private val `this$0`: PlayerViewModel
) : Comparator<T> {
    /**
     * Ties from the earlier keys fall back to addon order, ascending, so a lower index sorts
     * first.
     */
    override fun compare(a: T, b: T): Int {
        val per = `$this_sortedWith`.compare(a, b);
        if (per != 0) return per
        val c: () -> Int = {
            val p1 = a as StreamSource
            `this$0`.addonOrderIndex(p1)
        }
        val d: () -> Int = {
            val p2 = b as StreamSource
            `this$0`.addonOrderIndex(p2)
        }
        return kotlin.comparisons.compareValues(c.invoke(), d.invoke())
    }
}
