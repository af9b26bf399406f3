/*
 * Extends an existing stream ordering so that, on a tie, streams without the notWebReady hint sort
 * before those with it.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator

public class PlayerViewModelSortStreamsForAutoplayInlinedThenByClosure2<T>(
    private val thisSortedWith: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val per = thisSortedWith.compare(a, b)
        if (per != 0) return per
        // Maps the flag to 1 when set and to 0 otherwise, and missing behaviorHints also count as
        // 0.
        val c: () -> Int = {
            val p1 = a as StreamSource
            val behavior = p1.behaviorHints
            if ((behavior?.notWebReady ?: false)) {
                1
            } else {
                0
            }
        }
        val d: () -> Int = {
            val p2 = b as StreamSource
            val behaviorHints = p2.behaviorHints
            if ((behaviorHints?.notWebReady ?: false)) {
                1
            } else {
                0
            }
        }
        // Ascending order, so a web-ready stream (0) comes before a notWebReady one (1).
        return kotlin.comparisons.compareValues(c.invoke(), d.invoke())
    }
}
