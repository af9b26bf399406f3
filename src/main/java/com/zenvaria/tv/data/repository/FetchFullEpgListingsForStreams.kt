/*
 * Starts one async child per stream id in the receiver scope, each running the single-stream full
 * fetch, then suspends until every child ends. All children start at once; only the shared
 * semaphore limits how many fetch concurrently.
 */
package com.zenvaria.tv.data.repository

import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore

/** Launch full-EPG fetches for every distinct stream id. */
internal suspend fun CoroutineScope.fetchFullEpgListingsForStreams(
    distinctStreamIds: List<Int>,
    gate: Semaphore,
    credentials: IptvRepository.XtreamCredentials,
    repository: IptvRepository,
    listingsResult: ConcurrentLinkedQueue<IptvRepository.XtreamEpgListing>,
    onStreamProcessed: (Int, Boolean) -> Unit
) = distinctStreamIds
    .map { sid ->
        async {
            fetchFullEpgListingForStream(
                gate,
                credentials,
                sid,
                repository,
                listingsResult,
                onStreamProcessed
            )
        }
    }
    .awaitAll()
