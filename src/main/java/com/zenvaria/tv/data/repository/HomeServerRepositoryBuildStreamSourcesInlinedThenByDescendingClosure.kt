package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource

/** Falls back to larger sources first when the wrapped comparator ties. */
class HomeServerRepositoryBuildStreamSourcesInlinedThenByDescendingClosure<T>(
    private val comparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val result = comparator.compare(a, b)
        if (result != 0) return result
        // A null size counts as 0, so sources of unknown size sort after every sized source.
        // Example: 4 GB comes before 2 GB, which comes before null.
        return compareValues((b as StreamSource).sizeBytes ?: 0L, (a as StreamSource).sizeBytes ?: 0L)
    }
}
