/*
 * Breaks ties left by an earlier comparator by ordering pairs on their StreamSource source name,
 * ignoring case.
 */
package com.zenvaria.tv.ui.screens.player

import com.zenvaria.tv.data.model.StreamSource
import java.util.Locale

class PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByClosure3<T>(private val thisThenBy: Comparator<T>) : Comparator<T> {

    override fun compare(
        o: T,
        o1: T,
    ): Int {
        val compare = thisThenBy.compare(o, o1)
        return if (compare != 0) {
            compare
        } else {
            // Locale.ROOT keeps lowercasing independent of the device locale, so "Alpha" and
            // "alpha" compare equal on every device.
            val lowerCase = ((o as Pair<*, *>).second as StreamSource).source.lowercase(Locale.ROOT)
            val lowerCase2 = ((o1 as Pair<*, *>).second as StreamSource).source.lowercase(Locale.ROOT)
            kotlin.comparisons.compareValues(lowerCase, lowerCase2)
        }
    }
}
