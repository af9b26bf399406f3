/*
 * Orders addons by the wrapped comparator first; on ties, higher repository health bias sorts
 * first, because right's bias is compared before left's.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.Addon

class StreamRepositoryPrioritizeStreamingAddonsInlinedThenByDescendingClosure(
    private val comparator: Comparator<Addon>,
    private val repository: StreamRepository
) : Comparator<Addon> {
    override fun compare(left: Addon, right: Addon): Int {
        val delegate = comparator.compare(left, right)
        if (delegate != 0) return delegate
        return compareValues(
            repository.getAddonHealthBias(right.id),
            repository.getAddonHealthBias(left.id)
        )
    }
}
