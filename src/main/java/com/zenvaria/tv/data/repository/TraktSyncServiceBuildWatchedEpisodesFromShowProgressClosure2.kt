/*
 * Starts one async task per watched show on the given scope, with every task sharing one
 * semaphore, one mutex-guarded episode map and the atomic counters. It waits for all tasks, then
 * returns the merged records together with the invalid-row count.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedShow
import com.zenvaria.tv.data.api.WatchedEpisodeRecord
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.sync.Semaphore
import java.util.concurrent.atomic.AtomicReference

/**
 * Builds the deduplicated watched-episode records for [TraktSyncService.buildWatchedEpisodesFromShowProgress].
 */
internal class TraktSyncServiceBuildWatchedEpisodesFromShowProgressClosure2(
    private val items: List<TraktWatchedShow>,
    private val service: TraktSyncService,
    private val userId: String
) : suspend (CoroutineScope) -> WatchedEpisodesResult {
    override suspend fun invoke(scope: CoroutineScope): WatchedEpisodesResult {
        // Use a map to deduplicate by show+season+episode key
        val episodeMap = linkedMapOf<String, WatchedEpisodeRecord>()
        // Guards episodeMap, a plain LinkedHashMap that concurrent tasks write into.
        val episodesMutex = kotlinx.coroutines.sync.Mutex()
        val invalidEpisodeRows = AtomicReference<Int?>(0)
        // These two counters go to each task but are not part of the returned result.
        val processedCount = java.util.concurrent.atomic.AtomicInteger(0)
        val watchedShowsCount = java.util.concurrent.atomic.AtomicInteger(0)

        // A single semaphore serves all tasks, so the five-permit limit applies to this whole
        // call.
        val semaphore = Semaphore(5)  // Process 5 shows concurrently

        // Process all shows concurrently using Semaphore
        val tasks = items.map { watchedShow ->
            scope.async(
                block = TraktSyncServiceBuildWatchedEpisodesFromShowProgressTasksClosure2x1x1(
                    semaphore,
                    watchedShow,
                    processedCount,
                    watchedShowsCount,
                    service,
                    episodesMutex,
                    episodeMap,
                    userId,
                    invalidEpisodeRows
                )
            )
        }

        // Wait for all shows to be processed
        tasks.awaitAll()

        // Records keep first-insertion order, even when a later watch replaces an entry. A counter
        // reset to null is reported as 0.
        return WatchedEpisodesResult(
            records = episodeMap.values.toList(),
            invalidRows = invalidEpisodeRows.get() ?: 0
        )
    }
}
