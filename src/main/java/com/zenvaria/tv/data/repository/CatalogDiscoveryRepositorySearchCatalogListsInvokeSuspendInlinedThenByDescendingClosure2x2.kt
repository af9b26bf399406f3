/*
 * Breaks ties from a previous comparator by the repository's relevance score for the query, with
 * the higher score first.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogDiscoveryResult

class CatalogDiscoveryRepositorySearchCatalogListsInvokeSuspendInlinedThenByDescendingClosure2x2<T>(
    private val previous: Comparator<T>,
    private val repository: CatalogDiscoveryRepository,
    private val normalizedQuery: String
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val primary = previous.compare(a, b)
        if (primary != 0) return primary
        val aName = (a as CatalogDiscoveryResult)
        val bName = (b as CatalogDiscoveryResult)
        val aRank = repository.relevanceScore(normalizedQuery, aName)
        val bRank = repository.relevanceScore(normalizedQuery, bName)
        // Putting b before a makes the order descending: if a scores 1 and b scores 3, the result
        // is positive, so b sorts first.
        return compareValues(bRank, aRank)
    }
}
