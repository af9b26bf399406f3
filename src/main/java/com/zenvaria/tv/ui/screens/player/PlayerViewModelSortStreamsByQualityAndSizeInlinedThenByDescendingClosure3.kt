/*
 * Extends an existing ordering of pairs so that, on a tie, the pair whose second component (a
 * StreamSource) has the higher language score for preferredLanguage sorts first.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator

public class PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByDescendingClosure3<T>(
    private val thisSortedWith: Comparator<T>,
    private val model: PlayerViewModel,
    private val preferredLanguage: String
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val per = thisSortedWith.compare(a, b);
        if (per != 0) return per
        val c: () -> Int = {
            val p1 = b as Pair<*, *>
            model.streamLanguageScore(p1.second as StreamSource, preferredLanguage)
        }
        val d: () -> Int = {
            val p2 = a as Pair<*, *>
            model.streamLanguageScore(p2.second as StreamSource, preferredLanguage)
        }
        // Comparing b's score against a's reverses the order: if a scores 5 and b scores 2, the
        // result is positive, so b sorts after a.
        return kotlin.comparisons.compareValues(c.invoke(), d.invoke())
    }
}
