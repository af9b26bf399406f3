/*
 * Runs every full-EPG fetch on a view of the IO dispatcher limited to safeParallelism threads,
 * returning once all of them finish.
 */
package com.zenvaria.tv.data.repository

import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/** Fetch full EPG listings with bounded parallelism on the IO dispatcher. */
internal class IptvRepositoryFetchXtreamFullEpgListingsAsyncCompletedClosure(
    private val safeParallelism: Int,
    private val distinctStreamIds: List<Int>,
    private val gate: Semaphore,
    private val credentials: IptvRepository.XtreamCredentials,
    private val repository: IptvRepository,
    private val listingsResult: ConcurrentLinkedQueue<IptvRepository.XtreamEpgListing>,
    private val onStreamProcessed: (Int, Boolean) -> Unit
) : suspend (CoroutineScope) -> List<Unit> {
    override suspend fun invoke(scope: CoroutineScope): List<Unit> =
        withContext(Dispatchers.IO.limitedParallelism(safeParallelism)) {
            fetchFullEpgListingsForStreams(
                distinctStreamIds,
                gate,
                credentials,
                repository,
                listingsResult,
                onStreamProcessed
            )
        }
}
