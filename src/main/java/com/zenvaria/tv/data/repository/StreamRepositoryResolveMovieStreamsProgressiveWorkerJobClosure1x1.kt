/*
 * Resolves a movie's streams progressively for one flow collector, in the same steps as the
 * episode lookup. It chooses and orders the add-ons that serve the IMDb id and answers from a
 * fresh memory or disk result. Otherwise it asks every add-on and, with a title, Telegram,
 * sequentially or as parallel children, publishing a snapshot after each answer. Counters here are
 * AtomicInteger and AtomicBoolean, and every snapshot goes through the movie overload of
 * sendProgress, which caches a finished result only while the lookup's profile is still active. A
 * result cached during the run is persisted after all sources finish, and the flow is closed on
 * every exit.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The worker of a progressive movie lookup: picks the add-ons that serve the movie, answers from
 * a fresh cached result, else asks each add-on (in parallel, or one after another when
 * [sequential]) and Telegram, publishing a snapshot as each answers, and closes the flow.
 */
internal class StreamRepositoryResolveMovieStreamsProgressiveWorkerJobClosure1x1(
    private val repository: StreamRepository,
    private val nativeType: String,
    private val imdbId: String,
    private val sequential: Boolean,
    private val title: String,
    private val forceRefresh: Boolean,
    private val producer: ProducerScope<ProgressiveStreamResult>,
    private val noticeSink: AddonNoticeSink,
    private val year: Int?
) : suspend (CoroutineScope) -> Unit {

    /**
     * The finally block ends the collector's flow on return, failure and cancellation alike.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            resolve()
        } finally {
            producer.close()
        }
    }

    private suspend fun resolve() {
        // Runs before the add-ons are picked; there is no early exit for a blank id here, because
        // imdbId is used as given.
        repository.ensureAddonHealthLoaded()
        // The priority order of the chosen add-ons is the order sequential mode asks them in.
        val addons = repository.prioritizeStreamingAddons(
            repository.getMovieStreamAddons(repository.installedAddonsForSourceResolution(), imdbId, nativeType)
        )
        // This profile goes into the cache key, the profile check in sendProgress and the final
        // persist.
        val profileId = repository.profileManager.getProfileIdSync()
        // Movies key on type and IMDb id with no season, episode or query override, plus the
        // revision of the chosen add-ons.
        val cacheKey = repository.streamCacheKey(
            profileId = profileId,
            type = repository.MOVIE_STREAM_CACHE_TYPE,
            id = imdbId,
            season = null,
            episode = null,
            queryOverride = null,
            sourceRevision = repository.integrationCacheRevision(addons)
        )
        // Without a forced refresh, a fresh memory entry, or else a persisted one copied back into
        // memory, answers the lookup at once.
        if (!forceRefresh) {
            val cached = synchronized(repository.streamResultCache) {
                repository.streamResultCache[cacheKey]?.takeIf { repository.isStreamCacheFresh(it) }
            } ?: repository.loadPersistedStreamResult(profileId, cacheKey)?.also {
                synchronized(repository.streamResultCache) { repository.streamResultCache[cacheKey] = it }
            }
            // The single complete snapshot counts every add-on as done, e.g. 2 of 2; Telegram does
            // not enter the count on a hit.
            if (cached != null) {
                producer.trySend(
                    ProgressiveStreamResult(cached.result.streams, emptyList(), addons.size, addons.size, isComplete = true)
                )
                return
            }
        }
        // After all sources finish, only a cache entry stamped at or after this moment is
        // persisted.
        val startedAt = System.currentTimeMillis()
        val askTelegram = title.isNotBlank()
        // A title adds Telegram as one more source, e.g. 5 add-ons give a total of 6.
        val total = addons.size + if (askTelegram) 1 else 0
        val mutex = Mutex()
        val allStreams = mutableListOf<StreamSource>()
        // Changed only under the mutex together with the stream list; the atomic types are what
        // the movie sendProgress takes.
        val completed = AtomicInteger(0)
        val telegramIncomplete = AtomicBoolean(false)
        // The opening snapshot reports 0 of total; with no add-ons and a blank title it is already
        // complete.
        mutex.withLock {
            sendProgress(allStreams, repository, completed, total, telegramIncomplete, profileId, cacheKey, noticeSink, producer)
        }
        coroutineScope {
            if (sequential) {
                for (addon in addons) {
                    // A throwing add-on counts as answered with no streams; cancellation is
                    // rethrown.
                    val streams = try {
                        StreamRepositoryResolveMovieStreamsProgressiveWorkerJobAddonStreamsClosure1x1x1(repository, addon, imdbId, nativeType)(this)
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        emptyList()
                    }
                    // One lock covers append, count and publish, so each snapshot holds exactly
                    // the streams counted so far.
                    mutex.withLock {
                        allStreams += streams
                        completed.incrementAndGet()
                        sendProgress(allStreams, repository, completed, total, telegramIncomplete, profileId, cacheKey, noticeSink, producer)
                    }
                }
                // Telegram is asked last, with the title and year.
                if (askTelegram) {
                    val resolution = try {
                        StreamRepositoryResolveMovieStreamsProgressiveWorkerJobTelegramStreamsResolutionClosure1x1x1(repository, title, year, imdbId)(this)
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        null
                    }
                    mutex.withLock {
                        // Anything but a complete Telegram answer, a failure included, still
                        // counts as an answer but keeps this lookup out of the cache.
                        if (resolution?.complete != true) telegramIncomplete.set(true)
                        allStreams += resolution?.streams.orEmpty()
                        completed.incrementAndGet()
                        sendProgress(allStreams, repository, completed, total, telegramIncomplete, profileId, cacheKey, noticeSink, producer)
                    }
                }
            } else {
                // Parallel mode launches Telegram and each add-on as children handed the shared
                // lock, list, counters, total, profile, cache key, sink and channel;
                // coroutineScope waits for all of them.
                if (askTelegram) {
                    launch(
                        block = StreamRepositoryResolveMovieStreamsProgressiveWorkerJobClosure1x1x9(
                            repository, title, year, imdbId, mutex, allStreams, completed, total, telegramIncomplete,
                            profileId, cacheKey, noticeSink, producer
                        )
                    )
                }
                addons.forEach { addon ->
                    launch(
                        block = StreamRepositoryResolveMovieStreamsProgressiveWorkerJobClosure1x1x8x1(
                            repository, addon, imdbId, nativeType, mutex, allStreams, completed, total, telegramIncomplete,
                            profileId, cacheKey, noticeSink, producer
                        )
                    )
                }
            }
        }
        // A result this lookup completed is kept on disk too.
        synchronized(repository.streamResultCache) { repository.streamResultCache[cacheKey] }
            ?.takeIf { it.timestamp >= startedAt }
            ?.let { repository.persistStreamResult(profileId, cacheKey, it) }
    }

    /**
     * Inside the class an unqualified sendProgress call resolves to this companion function before
     * the top-level one. It forwards to the top-level movie overload, which Kotlin tells apart
     * from the episode one by its AtomicInteger and AtomicBoolean parameters.
     */
    companion object {
        /** [com.zenvaria.tv.data.repository.sendProgress] of a movie lookup. */
        fun sendProgress(
            aggregatedStreams: MutableList<StreamSource>,
            repository: StreamRepository,
            completed: AtomicInteger,
            totalAddons: Int,
            telegramIncomplete: AtomicBoolean,
            profileId: String,
            cacheKey: String,
            noticeSink: AddonNoticeSink?,
            producer: ProducerScope<ProgressiveStreamResult>
        ) = com.zenvaria.tv.data.repository.sendProgress(
            aggregatedStreams, repository, completed, totalAddons, telegramIncomplete, profileId, cacheKey, noticeSink, producer
        )
    }
}

/**
 * Publishes a snapshot of a progressive movie lookup; once every source has answered (Telegram
 * completely) while [profileId] is still the active profile, the result is also cached under
 * [cacheKey]. Called under the lookup's lock.
 */
internal fun sendProgress(
    aggregatedStreams: MutableList<StreamSource>,
    repository: StreamRepository,
    completed: AtomicInteger,
    totalAddons: Int,
    telegramIncomplete: AtomicBoolean,
    profileId: String,
    cacheKey: String,
    noticeSink: AddonNoticeSink?,
    producerScope: ProducerScope<ProgressiveStreamResult>
) {
    // The count is read once, so the snapshot's completedAddons and its complete flag agree.
    val done = completed.get()
    val complete = done >= totalAddons
    val streams = aggregatedStreams.toList()
    // Comparing the active profile with the lookup's profile keeps a result from being cached
    // after a profile switch during the lookup; the snapshot is still sent.
    if (complete && !telegramIncomplete.get() && repository.profileManager.getProfileIdSync() == profileId) {
        synchronized(repository.streamResultCache) {
            repository.streamResultCache[cacheKey] = StreamRepository.CachedStreamResult(
                result = StreamResult(streams, emptyList()),
                timestamp = System.currentTimeMillis()
            )
        }
    }
    // Sent without suspending; a snapshot the channel cannot take at once is dropped.
    producerScope.trySend(
        ProgressiveStreamResult(
            streams = streams,
            addonResults = emptyList(),
            completedAddons = done,
            totalAddons = totalAddons,
            isComplete = complete,
            notices = noticeSink?.snapshot().orEmpty()
        )
    )
}
