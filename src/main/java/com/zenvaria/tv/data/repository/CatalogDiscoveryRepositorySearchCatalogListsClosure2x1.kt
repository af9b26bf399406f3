/*
 * Runs three list searches for one query at the same time in the given scope and waits for all of
 * them. Each outcome comes back as its own Result, so one failed source still leaves the other two
 * usable. The Triple keeps a fixed order: Trakt, the delegated search, then simkl.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CatalogDiscoveryResult
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async

internal class CatalogDiscoveryRepositorySearchCatalogListsClosure2x1(
    private val repository: CatalogDiscoveryRepository,
    private val normalizedQuery: String
) : suspend (CoroutineScope) -> Triple<Result<List<CatalogDiscoveryResult>>, Result<List<CatalogDiscoveryResult>>, Result<List<CatalogDiscoveryResult>>> {

    override suspend fun invoke(scope: CoroutineScope): Triple<Result<List<CatalogDiscoveryResult>>, Result<List<CatalogDiscoveryResult>>, Result<List<CatalogDiscoveryResult>>> {
        // Runs one source search; any failure except cancellation becomes a failed Result.
        suspend fun attempt(block: suspend () -> List<CatalogDiscoveryResult>): Result<List<CatalogDiscoveryResult>> = try {
            Result.success(block())
        } catch (e: Exception) {
            // Rethrowing cancellation keeps coroutine cancellation working; wrapping it would make
            // a cancelled search look like an ordinary failure.
            if (e is CancellationException) throw e
            Result.failure(e)
        }

        val traktDeferred = scope.async { attempt { repository.searchTraktLists(normalizedQuery) } }
        // The second search goes through a separate closure object that gets the same repository
        // and query.
        val mdbDeferred = scope.async { attempt(CatalogDiscoveryRepositorySearchCatalogListsMdblistClosure2x1x1x1(repository, normalizedQuery)) }
        // A null simklListsRepository yields a success with an empty list, not a failure.
        val simklDeferred = scope.async { attempt { repository.simklListsRepository?.search(normalizedQuery) ?: emptyList() } }
        // All three already run concurrently, so the order of the awaits only fixes the Triple
        // positions.
        return Triple(traktDeferred.await(), mdbDeferred.await(), simklDeferred.await())
    }
}
