/*
 * Runs a quality-tier comparison after an earlier comparator, putting higher tiers first among the
 * sources it leaves tied.
 */
package com.zenvaria.tv.data.telegram

import com.zenvaria.tv.data.model.StreamSource

class TelegramSourceResolverSortSourcesInlinedThenByDescendingClosure<T>(
    private val comparator: Comparator<T>,
    private val resolver: TelegramSourceResolver
) : Comparator<T> {

    // Higher quality tier first once the previous ordering ties.
    override fun compare(a: T, b: T): Int {
        val previous = comparator.compare(a, b)
        if (previous != 0) return previous
        // b's tier is passed first to reverse the order, so with tiers 3 and 1 the tier 3 source
        // comes first.
        return compareValues(
            resolver.qualityTier((b as StreamSource).quality),
            resolver.qualityTier((a as StreamSource).quality)
        )
    }
}
