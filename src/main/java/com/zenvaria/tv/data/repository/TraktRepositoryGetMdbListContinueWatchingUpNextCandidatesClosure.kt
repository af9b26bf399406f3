/*
 * Starts one async up-next lookup per watched show in the given scope, each gated by the shared
 * semaphore. It then awaits all of them and keeps the non-null results in watchedShows order. A
 * failure in any lookup makes awaitAll throw.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

internal class TraktRepositoryGetMdbListContinueWatchingUpNextCandidatesClosure(
    private val watchedShows: List<MdbShowWatchedProgress>,
    private val semaphore: Semaphore,
    private val repo: TraktRepository
) : suspend (CoroutineScope) -> List<ContinueWatchingCandidate> {
    override suspend fun invoke(scope: CoroutineScope): List<ContinueWatchingCandidate> =
        watchedShows.map { source ->
            scope.async {
                // The semaphore bounds how many up-next lookups run at once.
                semaphore.withPermit { repo.resolveMdbListUpNext(source) }
            }
        }.awaitAll().filterNotNull()
}
