/*
 * Hydrates continue-watching candidates concurrently inside a scope supplied by the caller. It
 * starts one async task per candidate and collects the results in input order.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class TraktRepositoryHydrateTopCandidatesClosure2(
    private val topCandidates: List<ContinueWatchingCandidate>,
    private val repository: TraktRepository
) : suspend (CoroutineScope) -> List<ContinueWatchingItem> {

    override suspend fun invoke(scope: CoroutineScope): List<ContinueWatchingItem> {
        // awaitAll waits for every task and rethrows if any task fails. Null results are dropped,
        // so the output can be shorter than topCandidates.
        return topCandidates
            .map { candidate ->
                scope.async(block = TraktRepositoryHydrateTopCandidatesHydrationTasksClosure2x1x1(candidate, repository))
            }
            .awaitAll()
            .filterNotNull()
    }
}
