/*
 * Resolves Telegram sources for a movie as one worker of the progressive fetch and merges them
 * into the shared result list. Every write to aggregatedStreams, completed and telegramIncomplete
 * here happens under the shared mutex, so it cannot interleave with other sources' updates.
 * Partial streams pushed during resolution are tracked in replaced and removed when the final list
 * lands, so Telegram streams are not counted twice. Finishing bumps the shared counter and sends a
 * progress snapshot through the parent worker's sendProgress.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import com.zenvaria.tv.data.model.StreamSource
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class StreamRepositoryResolveMovieStreamsProgressiveWorkerJobClosure1x1x9(
    private val repository: StreamRepository,
    private val title: String,
    private val year: Int?,
    private val imdbId: String,
    private val mutex: Mutex,
    private val aggregatedStreams: MutableList<StreamSource>,
    private val completed: AtomicInteger,
    private val totalAddons: Int,
    private val telegramIncomplete: AtomicBoolean,
    private val profileId: String,
    private val cacheKey: String,
    private val noticeSink: AddonNoticeSink,
    private val producer: ProducerScope<ProgressiveStreamResult>
) : suspend (CoroutineScope) -> Unit {

    /**
     * Success, an incomplete resolve and a failure all end in the same locked merge below; only
     * cancellation skips it.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        // A Telegram resolve that is not complete, or that fails, marks Telegram as incomplete.
        // Partial results reported while resolving are tracked in `replaced`.
        val replaced = AtomicReference<List<StreamSource>?>(emptyList())
        val streams: List<StreamSource>? = try {
            val resolution = repository.telegramSourceResolver.resolveDetailed(
                title,
                year,
                imdbId = imdbId,
                isMovie = true,
                onPartialStreams = StreamRepositoryResolveMovieStreamsProgressiveWorkerJobTelegramStreamsResolutionClosure1x1x9x1(
                    mutex,
                    aggregatedStreams,
                    replaced,
                    repository,
                    completed,
                    totalAddons,
                    telegramIncomplete,
                    profileId,
                    cacheKey,
                    noticeSink,
                    producer
                )
            )
            // An incomplete resolution still contributes its streams but flags Telegram so
            // progress can report it as unfinished.
            if (!resolution.complete) {
                mutex.withLock { telegramIncomplete.set(true) }
            }
            resolution.streams
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled worker stops rather than being logged and
            // counted as a completed source.
            if (e is CancellationException) throw e
            Log.e(repository.TAG, "[StreamFetch][Movie] telegram resolve failed", e)
            // Yielding null means the merge adds nothing, yet Telegram is still counted as
            // completed.
            mutex.withLock { telegramIncomplete.set(true) }
            null
        }

        mutex.withLock {
            // Runs on every path, including a failed resolve: swap the partial Telegram streams
            // for the final ones, count the source as completed and report progress.
            aggregatedStreams.removeAll(replaced.get().orEmpty())
            streams?.let { aggregatedStreams.addAll(it) }
            // Read-then-set is consistent only because it runs inside the mutex; for example, 3
            // becomes 4 with no lost update.
            completed.set((completed.get() ?: 0) + 1)
            StreamRepositoryResolveMovieStreamsProgressiveWorkerJobClosure1x1.sendProgress(
                aggregatedStreams,
                repository,
                completed,
                totalAddons,
                telegramIncomplete,
                profileId,
                cacheKey,
                noticeSink,
                producer
            )
        }
    }
}
