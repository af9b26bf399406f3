/*
 * Fetches the full guide table for one stream id from the Xtream player_api endpoint, parses it,
 * trims it to a seven-day window, tags every listing with the requested id and appends the results
 * to a shared queue. The semaphore bounds how many of these run at once, and its permit covers
 * both the request and the callback, which reports (sid, failed) once per call unless the
 * coroutine is cancelled.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.sync.Semaphore

/**
 * Full `get_simple_data_table` fetch for one stream (catch-up guide). Invokes
 * [onStreamProcessed] with whether the fetch failed.
 */
internal suspend fun fetchFullEpgListingForStream(
    gate: Semaphore,
    credentials: IptvRepository.XtreamCredentials,
    sid: Int,
    repository: IptvRepository,
    listingsResult: ConcurrentLinkedQueue<IptvRepository.XtreamEpgListing>,
    onStreamProcessed: (Int, Boolean) -> Unit
) {
    // Acquire sits outside the try so release in finally runs only after a permit was actually
    // obtained.
    gate.acquire()
    try {
        var failed = false
        try {
            val url =
                "${credentials.baseUrl}/player_api.php" +
                    "?username=${credentials.username}" +
                    "&password=${credentials.password}" +
                    "&action=get_simple_data_table" +
                    "&stream_id=$sid"
            val response = repository.requestJson(
                url,
                JsonObject::class.java,
                repository.xtreamCatchupGuideHttpClient
            )
            // A null response marks failure but does not return early; parsing and trimming still
            // run on it.
            if (response == null) {
                failed = true
            }
            // The trim window end is 604_800_000 ms, which is 7 × 24 × 3600 × 1000, or seven days.
            val listings = repository.withRequestedStreamId(
                repository.trimXtreamListingsToGuideWindow(
                    listings = repository.parseXtreamListingsFromJson(response),
                    windowEndMs = 604_800_000L
                ),
                sid
            )
            if (listings.isNotEmpty()) {
                listingsResult.addAll(listings)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so it keeps propagating; the callback is then skipped.
            if (e is CancellationException) throw e
            failed = true
        }
        // Runs while the permit is still held.
        onStreamProcessed(sid, failed)
    } finally {
        gate.release()
    }
}
