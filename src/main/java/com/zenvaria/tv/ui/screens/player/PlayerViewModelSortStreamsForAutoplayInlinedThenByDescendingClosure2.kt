package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator

public class PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure2<T>(
    private val `$this_sortedWith`: Comparator<T>,
    private val `this$0`: PlayerViewModel
) : Comparator<T> {
    /**
     * Ties fall to parseSize; comparing b before a puts the larger size first.
     */
    override fun compare(a: T, b: T): Int {
        val per = `$this_sortedWith`.compare(a, b);
        if (per != 0) return per
        val c: () -> Long = {
            val p1 = b as StreamSource
            `this$0`.parseSize(p1.size)
        }
        val d: () -> Long = {
            val p2 = a as StreamSource
            `this$0`.parseSize(p2.size)
        }
        return kotlin.comparisons.compareValues<Long>(c.invoke(), d.invoke())
    }
}
