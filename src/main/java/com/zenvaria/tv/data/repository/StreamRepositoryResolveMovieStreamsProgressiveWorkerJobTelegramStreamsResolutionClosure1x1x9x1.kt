/*
 * Swaps the Telegram streams inside the shared stream list of a progressive movie search and emits
 * a progress update. Each call removes the batch recorded as last shown, adds the new batch and
 * records it as the new last shown one. All of this runs under the mutex shared with the addon
 * workers.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Replaces the previously shown Telegram streams in the shared list with the
 * newly resolved ones and reports progress.
 */
internal class StreamRepositoryResolveMovieStreamsProgressiveWorkerJobTelegramStreamsResolutionClosure1x1x9x1(
    private val mutex: Mutex,
    private val aggregatedStreams: MutableList<StreamSource>,
    private val shownTelegram: AtomicReference<List<StreamSource>?>,
    private val repository: StreamRepository,
    private val completed: AtomicInteger,
    private val totalAddons: Int,
    private val telegramIncomplete: AtomicBoolean,
    private val profileId: String,
    private val cacheKey: String,
    private val noticeSink: AddonNoticeSink?,
    private val producerScope: ProducerScope<ProgressiveStreamResult>
) : suspend (List<StreamSource>) -> Unit {

    override suspend fun invoke(telegramStreams: List<StreamSource>) {
        mutex.withLock {
            // Requires shownTelegram to be set before the first call, since !! throws
            // NullPointerException on null; removal matches elements by equality.
            aggregatedStreams.removeAll(shownTelegram.get()!!)
            aggregatedStreams.addAll(telegramStreams)
            // Recorded so the next call removes exactly this batch: previous [a, b] and new [b, c]
            // leave the list with b and c in place of a and b.
            shownTelegram.set(telegramStreams)
            // The completed counter is left unchanged here, so this update reports the same addon
            // progress as the last one.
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
