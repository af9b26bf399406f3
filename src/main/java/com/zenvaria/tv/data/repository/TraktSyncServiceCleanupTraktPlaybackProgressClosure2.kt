/*
 * Splits stale playback IDs into batches of 50 and deletes each batch in its own async task, then
 * waits for all of them.
 */
package com.zenvaria.tv.data.repository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/**
 * Deletes stale playback records in parallel batches.
 */
internal class TraktSyncServiceCleanupTraktPlaybackProgressClosure2(
    private val staleIds: List<String>,
    private val semaphore: Semaphore,
    private val service: TraktSyncService
) : suspend (CoroutineScope) -> List<Unit> {
    override suspend fun invoke(scope: CoroutineScope): List<Unit> {
        // For example, 120 IDs give batches of 50, 50 and 20, while an empty list starts no tasks.
        // Failed batches are swallowed inside cleanupPlaybackChunk, so only cancellation fails
        // awaitAll.
        return staleIds
            .chunked(50)
            .map { chunk ->
                scope.async { cleanupPlaybackChunk(semaphore, service, chunk) }
            }
            .awaitAll()
    }
}
