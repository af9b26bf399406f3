/*
 * Extends an existing stream ordering so that, on a tie, streams with the higher language score
 * for preferredLanguage sort first; here the elements are StreamSource values themselves, not
 * pairs.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Comparator

public class PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure5<T>(
    private val thisSortedWith: Comparator<T>,
    private val model: PlayerViewModel,
    private val preferredLanguage: String
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val per = thisSortedWith.compare(a, b);
        if (per != 0) return per
        val c: () -> Int = {
            val p1 = b as StreamSource
            model.streamLanguageScore(p1, preferredLanguage)
        }
        val d: () -> Int = {
            val p2 = a as StreamSource
            model.streamLanguageScore(p2, preferredLanguage)
        }
        // Reversed arguments give a descending order, so when a scores 4 and b scores 1, a comes
        // first.
        return kotlin.comparisons.compareValues(c.invoke(), d.invoke())
    }
}
