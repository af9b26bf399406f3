/*
 * Puts stream sources that the matcher flags first when langCode is "he". For any other code,
 * every pair compares equal.
 */
package com.zenvaria.tv.data.telegram

import com.zenvaria.tv.data.model.StreamSource

class TelegramSourceResolverSortSourcesInlinedCompareByDescendingClosure<T>(
    private val langCode: String,
    private val resolver: TelegramSourceResolver
) : Comparator<T> {

    // Hebrew sources first, but only when the requested language is Hebrew.
    override fun compare(a: T, b: T): Int {
        val sourceB = b as StreamSource
        val sourceA = a as StreamSource
        // b comes before a so that true sorts ahead of false.
        return compareValues(
            langCode == "he" && resolver.matcher.isHebrew(sourceB.source),
            langCode == "he" && resolver.matcher.isHebrew(sourceA.source)
        )
    }
}
