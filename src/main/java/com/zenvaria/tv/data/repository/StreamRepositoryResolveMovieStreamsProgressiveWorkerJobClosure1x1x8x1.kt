/*
 * Runs one addon's part of a progressive movie stream search. It fetches that addon's streams and
 * turns any non-cancellation failure into an empty result after logging and recording it. Under a
 * mutex shared with the other workers, it appends the result to the shared stream list, bumps the
 * shared completion counter and emits a progress update through the producer scope. The coroutine
 * scope passed to invoke is not read.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fetches the movie streams of one addon, merges them into the shared list
 * under the mutex and reports progress. A failing addon counts as completed
 * with no streams.
 */
internal class StreamRepositoryResolveMovieStreamsProgressiveWorkerJobClosure1x1x8x1(
    private val repository: StreamRepository,
    private val addon: Addon,
    private val imdbId: String,
    private val nativeType: String,
    private val mutex: Mutex,
    private val aggregatedStreams: MutableList<StreamSource>,
    private val completed: AtomicInteger,
    private val totalAddons: Int,
    private val telegramIncomplete: AtomicBoolean,
    private val profileId: String,
    private val cacheKey: String,
    private val noticeSink: AddonNoticeSink?,
    private val producerScope: ProducerScope<ProgressiveStreamResult>
) : suspend (CoroutineScope) -> Unit {

    /**
     * Called once per addon; the list, mutex and counter are shared across all addons of the same
     * search.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val addonStreams = try {
            repository.fetchMovieStreamsFromAddon(addon, imdbId, nativeType = nativeType)
        } catch (cancellation: CancellationException) {
            // Rethrown so cancelling the search stops this worker instead of being caught below,
            // logged as an addon failure and counted as completed.
            throw cancellation
        } catch (e: Exception) {
            Log.e(repository.TAG, "[StreamFetch][Movie] stremio addon ${addon.id} failed", e)
            AppLogger.recordException(
                e,
                mapOf(
                    "error_area" to "StreamRepository",
                    "source_phase" to "movie_addon_parallel",
                    "addon_id" to addon.id
                )
            )
            // An empty result still reaches the lock below, so a failing addon advances the
            // completed count like a successful one.
            emptyList()
        }

        // Holding the lock across append, increment and send keeps each emitted snapshot
        // consistent: with 3 addons, the second to finish sends its streams together with
        // completed = 2, never a list and count from different moments.
        mutex.withLock {
            aggregatedStreams.addAll(addonStreams)
            completed.incrementAndGet()
            sendProgress(
                aggregatedStreams = aggregatedStreams,
                repository = repository,
                completed = completed,
                totalAddons = totalAddons,
                telegramIncomplete = telegramIncomplete,
                profileId = profileId,
                cacheKey = cacheKey,
                noticeSink = noticeSink,
                producerScope = producerScope
            )
        }
    }
}
