package com.zenvaria.tv.data.repository

import com.zenvaria.tv.util.Constants
import kotlinx.coroutines.sync.Semaphore

/**
 * Deletes a chunk of stale playback records by ID.
 */
internal suspend fun cleanupPlaybackChunk(
    semaphore: Semaphore,
    service: TraktSyncService,
    chunk: List<String>
) {
    // The permit is taken before the try so that release in finally only runs when acquire
    // succeeded.
    semaphore.acquire()
    try {
        service.executeSupabaseCall("delete stale playback batch") { token ->
            service.supabaseApi.deleteWatchHistoryByIds(
                authorization = token,
                apiKey = Constants.SUPABASE_ANON_KEY,
                idFilter = "in.(${chunk.joinToString(",")})"
            )
        }
    } catch (e: Exception) {
        // A failed batch is ignored; cancellation still propagates
        if (e is kotlinx.coroutines.CancellationException) throw e
    } finally {
        // Released even when the delete fails, so one bad batch cannot starve the other chunks.
        semaphore.release()
    }
}
