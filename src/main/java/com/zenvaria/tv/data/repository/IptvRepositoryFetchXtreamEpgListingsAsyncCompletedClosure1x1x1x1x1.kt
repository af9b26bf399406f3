/*
 * Fetches program guide listings for one Xtream stream and appends them to a queue shared with
 * other runs, while a semaphore caps how many run at once. A limited short-EPG request comes
 * first. If it answers with no listings and fallbacks are allowed, an unlimited request follows,
 * then the simple data table. All runs share the fallback counter, the sample-logged flag and the
 * processed-stream set. After a non-cancelled attempt, the stream is added to the processed set
 * and the callback learns whether the attempt failed.
 */
package com.zenvaria.tv.data.repository

import com.google.gson.JsonObject
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Semaphore

/**
 * Runs as a suspend lambda over a CoroutineScope, so one instance can be launched per stream id.
 */
internal class IptvRepositoryFetchXtreamEpgListingsAsyncCompletedClosure1x1x1x1x1(
    private val gate: Semaphore,
    private val creds: IptvRepository.XtreamCredentials,
    private val sid: Int,
    private val listingLimit: Int,
    private val repository: IptvRepository,
    private val allowUnboundedFallback: Boolean,
    private val simpleFallbacks: AtomicInteger,
    private val listingsResult: ConcurrentLinkedQueue<IptvRepository.XtreamEpgListing>,
    private val sampleLogged: AtomicBoolean,
    private val processedStreams: ConcurrentHashMap.KeySetView<Int, Boolean>,
    private val onStreamProcessed: (sid: Int, failed: Boolean) -> Unit
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The permit is acquired outside the try, so a cancelled acquire never releases a permit
        // it did not get.
        gate.acquire()
        try {
            // This marks a missing response or an exception; a response with an empty listing
            // counts as success.
            var failed = false
            try {
                val limitedUrl = "${creds.baseUrl}/player_api.php" +
                    "?username=${creds.username}&password=${creds.password}" +
                    "&action=get_short_epg&stream_id=$sid&limit=$listingLimit"
                var response = repository.requestJson(
                    url = limitedUrl,
                    clazz = IptvRepository.XtreamEpgResponse::class.java,
                    client = repository.xtreamGuideHttpClient
                )

                // An empty limited answer is retried without the limit, then via the simple data table.
                if (response != null && response.epgListings.isNullOrEmpty() && allowUnboundedFallback) {
                    val fullUrl = "${creds.baseUrl}/player_api.php" +
                        "?username=${creds.username}&password=${creds.password}" +
                        "&action=get_short_epg&stream_id=$sid"
                    response = repository.requestJson(
                        url = fullUrl,
                        clazz = IptvRepository.XtreamEpgResponse::class.java,
                        client = repository.xtreamGuideHttpClient
                    )
                }
                // The null check comes after the unlimited retry, so a null from that retry also
                // counts as a failure.
                if (response == null) {
                    failed = true
                }
                var epgListings = response?.epgListings
                // Skipped when the response is null, so a failed request never reaches the
                // data-table call.
                if (response != null && epgListings.isNullOrEmpty() && allowUnboundedFallback) {
                    val simpleUrl = "${creds.baseUrl}/player_api.php" +
                        "?username=${creds.username}&password=${creds.password}" +
                        "&action=get_simple_data_table&stream_id=$sid"
                    val simpleJson = repository.requestJson(
                        url = simpleUrl,
                        clazz = JsonObject::class.java,
                        client = repository.xtreamCatchupGuideHttpClient
                    )
                    if (simpleJson == null) {
                        failed = true
                    }
                    epgListings = repository.trimXtreamListingsToGuideWindow(
                        repository.parseXtreamListingsFromJson(simpleJson)
                    )
                    // The counter only counts data-table fallbacks that actually produced
                    // listings.
                    if (!epgListings.isNullOrEmpty()) {
                        simpleFallbacks.incrementAndGet()
                    }
                }
                if (!epgListings.isNullOrEmpty()) {
                    // Each listing gets the requested stream id.
                    val coerced = repository.withRequestedStreamId(epgListings, sid)
                    listingsResult.addAll(coerced)
                    // The compare-and-set lets only the first run with listings, across all runs,
                    // print the sample line.
                    if (sampleLogged.compareAndSet(false, true)) {
                        val sample = coerced.first()
                        System.err.println(
                            "[EPG] Sample response for stream_id=$sid: channelId=${sample.channelId} " +
                                "epgId=${sample.epgId} streamId=${sample.streamId} start=${sample.start} " +
                                "startTs=${sample.startTimestamp} title=${sample.title?.take(40)}"
                        )
                    }
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so the coroutine stops without marking the stream
                // processed or calling the callback.
                if (e is CancellationException) {
                    throw e
                }
                failed = true
            }

            // Failed streams are recorded too, so the set tracks attempts rather than successes.
            processedStreams.add(sid)
            onStreamProcessed(sid, failed)
        } finally {
            // Releasing in finally frees the permit on cancellation as well as on normal exit.
            gate.release()
        }
    }
}
