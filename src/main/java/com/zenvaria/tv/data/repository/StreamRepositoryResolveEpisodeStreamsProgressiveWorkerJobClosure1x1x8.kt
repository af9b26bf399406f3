/*
 * Runs the Telegram source lookup for one episode and merges its streams into a list shared with
 * other workers. Each partial result from the resolver replaces the Telegram streams added before
 * it, and the final result replaces them once more, so a batch is not left in the list beside the
 * batch that replaced it. Every change to the shared list, the completion count and the incomplete
 * flag happens under the shared mutex and is followed by a sendProgress call with that same state.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import com.zenvaria.tv.data.model.StreamSource
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class StreamRepositoryResolveEpisodeStreamsProgressiveWorkerJobClosure1x1x8(
    private val repository: StreamRepository,
    private val title: String,
    private val season: Int,
    private val episode: Int,
    private val imdbId: String,
    private val mutex: Mutex,
    private val aggregatedStreams: MutableList<StreamSource>,
    private val completed: AtomicReference<Int?>,
    private val totalAddons: Int,
    private val telegramIncomplete: AtomicReference<Boolean?>,
    private val noticeSink: AddonNoticeSink,
    private val producer: ProducerScope<ProgressiveStreamResult>,
    private val cacheKey: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Holds the Telegram streams currently in aggregatedStreams, so the final merge removes
        // what the last partial callback added.
        var shownTelegram: List<StreamSource> = emptyList()
        val telegram = try {
            val resolution = repository.telegramSourceResolver.resolveDetailed(
                title,
                null,
                season,
                episode,
                imdbId,
                false
            ) { partial ->
                // Partial results replace the Telegram streams shown so far
                mutex.withLock {
                    aggregatedStreams.removeAll(shownTelegram)
                    aggregatedStreams.addAll(partial)
                    shownTelegram = partial
                    sendProgress(aggregatedStreams, repository, completed, totalAddons, telegramIncomplete, noticeSink, producer, cacheKey)
                }
            }
            // An unfinished result, like a thrown error below, only marks the Telegram part
            // incomplete and does not fail the whole episode resolve.
            if (!resolution.complete) {
                mutex.withLock { telegramIncomplete.set(true) }
            }
            resolution.streams
        } catch (ce: CancellationException) {
            // Cancellation is rethrown so the coroutine stops rather than being logged and turned
            // into an empty list.
            throw ce
        } catch (e: Exception) {
            Log.e(repository.TAG, "[StreamFetch][Episode] telegram resolve failed", e)
            mutex.withLock { telegramIncomplete.set(true) }
            emptyList()
        }
        mutex.withLock {
            aggregatedStreams.removeAll(shownTelegram)
            aggregatedStreams.addAll(telegram)
            // A null count counts as zero, so the first worker to finish sets it to 1.
            completed.set((completed.get() ?: 0) + 1)
            sendProgress(aggregatedStreams, repository, completed, totalAddons, telegramIncomplete, noticeSink, producer, cacheKey)
        }
    }
}
