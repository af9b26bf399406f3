package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogDiscoveryResult

/**
 * Orders results with a positive relevance score ahead of the rest; the score's size is ignored
 * here.
 */
class CatalogDiscoveryRepositorySearchCatalogListsInvokeSuspendInlinedCompareByDescendingClosure2x1<T>(
    private val repository: CatalogDiscoveryRepository,
    private val normalizedQuery: String
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val aName = (a as CatalogDiscoveryResult)
        val bName = (b as CatalogDiscoveryResult)
        // A score of zero or below counts as not authoritative.
        val aAuthoritative = repository.relevanceScore(normalizedQuery, aName) > 0
        val bAuthoritative = repository.relevanceScore(normalizedQuery, bName) > 0
        // Same relevance flag on both → tie, so the next comparator
        // (likes desc) decides.
        if (aAuthoritative == bAuthoritative) return 0
        // Exactly one is authoritative: authoritative sorts first (desc).
        return if (aAuthoritative) -1 else 1
    }
}
