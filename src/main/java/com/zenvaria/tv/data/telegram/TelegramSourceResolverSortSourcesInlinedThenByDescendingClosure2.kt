package com.zenvaria.tv.data.telegram

import com.zenvaria.tv.data.model.StreamSource

class TelegramSourceResolverSortSourcesInlinedThenByDescendingClosure2<T>(
    private val comparator: Comparator<T>
) : Comparator<T> {

    // Larger files first once the previous ordering ties; unknown size counts as 0.
    override fun compare(a: T, b: T): Int {
        val previous = comparator.compare(a, b)
        if (previous != 0) return previous
        // b before a sorts descending: sizes 2000, null and 500 order as 2000, 500, null.
        return compareValues(
            (b as StreamSource).sizeBytes ?: 0L,
            (a as StreamSource).sizeBytes ?: 0L
        )
    }
}
