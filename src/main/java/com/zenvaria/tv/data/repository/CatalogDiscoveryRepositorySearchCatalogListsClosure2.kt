/*
 * Searches catalogs and lists for a trimmed query. Queries under two characters are rejected
 * early; otherwise three searches run inside one coroutine scope. Their successful results are
 * merged, deduplicated by source URL, ordered by a nested comparator chain and capped at 24
 * entries.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogDiscoveryResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

internal class CatalogDiscoveryRepositorySearchCatalogListsClosure2(
    private val query: String,
    private val repository: CatalogDiscoveryRepository,
) : suspend (CoroutineScope) -> Result<List<CatalogDiscoveryResult>> {
    override suspend fun invoke(scope: CoroutineScope): Result<List<CatalogDiscoveryResult>> {
        val trimmed = query.trim()
        // Whitespace is trimmed before the length check, so " a " becomes "a" (length 1) and
        // returns an empty success without searching.
        if (trimmed.length < 2) return Result.success(emptyList())
        // Each of the three values is a Result; getOrDefault below turns a failed search into an
        // empty contribution instead of aborting the merge.
        val (catalogsResult, listsResult, stremThruCatalogsResult) =
            coroutineScope(CatalogDiscoveryRepositorySearchCatalogListsClosure2x1(repository, trimmed))

        // distinctBy keeps the first occurrence, so on a case-insensitive URL clash a catalog hit
        // beats a list hit, which beats a third-search hit.
        val results = (
            catalogsResult.getOrDefault(emptyList()) +
                listsResult.getOrDefault(emptyList()) +
                stremThruCatalogsResult.getOrDefault(emptyList())
            )
            .distinctBy { it.sourceUrl.lowercase() }
            .sortedWith(
                ThenByItemCountComparator(
                    CatalogDiscoveryRepositorySearchCatalogListsInvokeSuspendInlinedThenByDescendingClosure2x2(
                        CatalogDiscoveryRepositorySearchCatalogListsInvokeSuspendInlinedThenByDescendingClosure2x1(
                            CatalogDiscoveryRepositorySearchCatalogListsInvokeSuspendInlinedCompareByDescendingClosure2x1(
                                repository,
                                trimmed,
                            ),
                        ),
                        repository,
                        trimmed,
                    ),
                ),
            )
            .take(24)

        // A failure is only reported when nothing was found and both the catalog and list searches failed.
        if (results.isEmpty() && catalogsResult.isFailure && listsResult.isFailure) {
            // The catalog error wins over the list error; the localized message is used only when
            // neither carries an exception. The third search's outcome plays no part.
            return Result.failure(
                catalogsResult.exceptionOrNull() ?: listsResult.exceptionOrNull()
                    ?: IllegalStateException(repository.context.getString(R.string.catalog_failed_search)),
            )
        }

        return Result.success(results)
    }
}
