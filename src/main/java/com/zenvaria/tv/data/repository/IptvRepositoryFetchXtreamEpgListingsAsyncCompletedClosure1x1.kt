/*
 * Short-EPG requests run in consecutive batches whose size comes from the repository, with one
 * async child per stream id inside a batch. The next batch starts only after every child of the
 * current one has finished. A failure flag is created fresh for each invocation and shared by
 * every per-stream block in all batches. The semaphore can further cap concurrency inside a batch.
 */
package com.zenvaria.tv.data.repository

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/** Issue short-EPG requests in batches, awaiting each batch before starting the next. */
internal class IptvRepositoryFetchXtreamEpgListingsAsyncCompletedClosure1x1(
    private val distinctStreamIds: List<Int>,
    private val repository: IptvRepository,
    private val gate: Semaphore,
    private val credentials: IptvRepository.XtreamCredentials,
    private val listingLimit: Int,
    private val allowUnboundedFallback: Boolean,
    private val simpleFallbacks: AtomicInteger,
    private val listingsResult: ConcurrentLinkedQueue<IptvRepository.XtreamEpgListing>,
    private val processedStreams: ConcurrentHashMap.KeySetView<Int, Boolean>,
    private val onStreamProcessed: (Int, Boolean) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val anyFailed = AtomicBoolean(false)
        // chunked throws if the batch size is not positive; with 10 ids and size 4 the batches are
        // 4, 4 and 2.
        for (batch in distinctStreamIds.chunked(repository.xtreamShortEpgBatchSize)) {
            // awaitAll rethrows the first failure among the batch's children, which stops any
            // later batches.
            batch.map { streamId ->
                scope.async(
                    block = IptvRepositoryFetchXtreamEpgListingsAsyncCompletedClosure1x1x1x1x1(
                        gate,
                        credentials,
                        streamId,
                        listingLimit,
                        repository,
                        allowUnboundedFallback,
                        simpleFallbacks,
                        listingsResult,
                        anyFailed,
                        processedStreams,
                        onStreamProcessed
                    )
                )
            }.awaitAll()
        }
    }
}
