/*
 * Extends a previous comparator: only when it ties are two results ordered by likes, highest
 * first.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogDiscoveryResult

class CatalogDiscoveryRepositorySearchCatalogListsInvokeSuspendInlinedThenByDescendingClosure2x1<T>(
    private val previous: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) return primary
        // Missing likes count as 0, so they sort after any positive count.
        val aLikes = (a as CatalogDiscoveryResult).likes ?: 0
        val bLikes = (b as CatalogDiscoveryResult).likes ?: 0
        return compareValues(bLikes, aLikes)
    }
}
