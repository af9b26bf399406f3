/*
 * Comparator that applies a wrapped ordering first and breaks its ties by item count.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogDiscoveryResult

class ThenByItemCountComparator<T>(
    private val thenByDescending: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        thenByDescending.compare(a, b).takeIf { it != 0 }?.let { return it }
        // Comparing b before a puts larger counts first, with a null count treated as 0; elements
        // must be CatalogDiscoveryResult or the cast throws.
        return compareValues((b as CatalogDiscoveryResult).itemCount ?: 0, (a as CatalogDiscoveryResult).itemCount ?: 0)
    }
}
