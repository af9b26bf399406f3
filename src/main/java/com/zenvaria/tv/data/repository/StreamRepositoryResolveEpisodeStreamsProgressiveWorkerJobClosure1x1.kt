/*
 * Resolves an episode's streams progressively for one flow collector. It settles the lookup id,
 * chooses and orders the add-ons that serve the episode, and then answers in one of two ways. It
 * either answers at once from a fresh memory or disk result, or it asks every source and publishes
 * a snapshot after each answer. The sources are the chosen add-ons plus Telegram when a title is
 * given, run one after another or as parallel children handed one lock, one stream list and the
 * two counters. sendProgress builds every snapshot and writes the memory cache once all sources
 * have answered; a result written during this run is persisted afterwards, and the flow is closed
 * on every exit.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.StreamSource
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The worker of a progressive episode lookup: picks the add-ons that serve the episode, answers
 * from a fresh cached result, else asks each add-on (in parallel, or one after another when
 * [sequential]) and Telegram, publishing a snapshot as each answers, and closes the flow.
 */
internal class StreamRepositoryResolveEpisodeStreamsProgressiveWorkerJobClosure1x1(
    private val repository: StreamRepository,
    private val tmdbId: Int?,
    private val genreIds: List<Int>,
    private val originalLanguage: String?,
    private val imdbId: String?,
    private val nativeType: String?,
    private val season: Int,
    private val episode: Int,
    private val animeQueryOverride: String?,
    private val sequential: Boolean,
    private val title: String,
    private val forceRefresh: Boolean,
    private val producer: ProducerScope<ProgressiveStreamResult>,
    private val tvdbId: Int?,
    private val airDate: String?,
    private val sink: AddonNoticeSink
) : suspend (CoroutineScope) -> Unit {

    /**
     * The finally block ends the collector's flow whether the lookup returns early, finishes,
     * fails or is cancelled.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            resolve()
        } finally {
            producer.close()
        }
    }

    private suspend fun resolve() {
        // A non-blank IMDb id wins; otherwise the TMDB id becomes the lookup id, e.g. imdbId ""
        // with tmdbId 1399 gives "tmdb:1399". That id goes to the add-on filter, the cache key and
        // every source.
        val id = imdbId?.takeIf { it.isNotBlank() } ?: tmdbId?.let { "tmdb:$it" }
        // With neither id there is nothing to ask: one empty snapshot of 0 of 0 sources, already
        // complete, lets the collector stop waiting.
        if (id == null) {
            producer.trySend(ProgressiveStreamResult(emptyList(), emptyList(), 0, 0, isComplete = true))
            return
        }
        repository.ensureAddonHealthLoaded()
        val language = originalLanguage.orEmpty()
        // A missing or blank native type falls back to "series", the type handed to the add-on
        // filter and to every add-on request.
        val type = nativeType?.takeIf { it.isNotBlank() } ?: "series"
        // The anime check uses the TMDB id, the genres and the original language (empty when
        // unknown), and here it feeds only the add-on choice.
        val isAnime = repository.animeMapper.isAnimeContent(tmdbId, genreIds, language)
        // The add-ons that serve this episode are picked from the installed ones and put in
        // priority order, which is also the order sequential mode asks them in.
        val addons = repository.prioritizeStreamingAddons(
            repository.getEpisodeStreamAddons(
                addons = repository.installedAddonsForSourceResolution(),
                imdbId = id,
                tmdbId = tmdbId,
                isAnime = isAnime,
                genreIds = genreIds,
                originalLanguage = language,
                nativeType = type
            )
        )
        // Read once, so the cache lookup and the final persist both work for the profile that was
        // active when the lookup began.
        val profileId = repository.profileManager.getProfileIdSync()
        // The key is built from the profile, the episode cache type, the id, season, episode,
        // anime query override and the revision of the chosen add-ons.
        val cacheKey = repository.streamCacheKey(
            profileId = profileId,
            type = repository.EPISODE_STREAM_CACHE_TYPE,
            id = id,
            season = season,
            episode = episode,
            queryOverride = animeQueryOverride,
            sourceRevision = repository.integrationCacheRevision(addons)
        )
        // A forced refresh skips both caches and asks the sources; its completed result still
        // replaces the entry.
        if (!forceRefresh) {
            // The memory entry counts only while isStreamCacheFresh accepts it; otherwise the
            // persisted copy is tried, and a persisted hit is put back into memory for the next
            // lookup.
            val cached = synchronized(repository.streamResultCache) {
                repository.streamResultCache[cacheKey]?.takeIf { repository.isStreamCacheFresh(it) }
            } ?: repository.loadPersistedStreamResult(profileId, cacheKey)?.also {
                synchronized(repository.streamResultCache) { repository.streamResultCache[cacheKey] = it }
            }
            // A hit sends a single complete snapshot with the cached streams and reports every
            // add-on done, e.g. 3 of 3; Telegram is not counted here even when a title is given.
            if (cached != null) {
                producer.trySend(
                    ProgressiveStreamResult(cached.result.streams, emptyList(), addons.size, addons.size, isComplete = true)
                )
                return
            }
        }
        // Marks the start of the asking phase; after all sources finish, only a cache entry
        // stamped at or after this moment is persisted, so an older entry is not written again.
        val startedAt = System.currentTimeMillis()
        // Telegram is asked only with a title and then counts as one extra source: 3 add-ons and a
        // title give a total of 4, so the lookup is complete only after 4 answers.
        val askTelegram = title.isNotBlank()
        val total = addons.size + if (askTelegram) 1 else 0
        // The mutex orders appends, counter steps and snapshots, so each snapshot holds every
        // stream counted in it; the counters are atomic references because sendProgress takes them
        // in that form.
        val mutex = Mutex()
        val allStreams = mutableListOf<StreamSource>()
        val completed = AtomicReference<Int?>(0)
        val telegramIncomplete = AtomicReference<Boolean?>(false)
        // A first snapshot of 0 of total goes out before any source answers. With no add-ons and
        // no title the total is 0, so this snapshot is already complete, caches an empty result
        // and that result is then persisted.
        mutex.withLock {
            sendProgress(allStreams, repository, completed, total, telegramIncomplete, sink, producer, cacheKey)
        }
        // coroutineScope returns only after every launched child has finished, so the persist step
        // sees the final cache entry; a failure escaping a child cancels its siblings and
        // propagates.
        coroutineScope {
            if (sequential) {
                for (addon in addons) {
                    // An add-on that throws counts as answered with no streams, so one broken
                    // add-on cannot stall the count; cancellation is rethrown so the lookup stops.
                    val streams = try {
                        StreamRepositoryResolveEpisodeStreamsProgressiveWorkerJobClosure1x1x1(
                            repository, addon, id, season, episode, tmdbId, tvdbId, genreIds, language, title,
                            animeQueryOverride, airDate, type
                        )(this)
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        emptyList()
                    }
                    // Append, count and publish happen under one lock, so snapshots go out in
                    // count order.
                    mutex.withLock {
                        allStreams += streams
                        completed.set((completed.get() ?: 0) + 1)
                        sendProgress(allStreams, repository, completed, total, telegramIncomplete, sink, producer, cacheKey)
                    }
                }
                // In sequential mode Telegram is asked after the last add-on.
                if (askTelegram) {
                    // A failure gives a null resolution, yet the Telegram source still counts as
                    // answered.
                    val resolution = try {
                        StreamRepositoryResolveEpisodeStreamsProgressiveWorkerJobTelegramStreamsResolutionClosure1x1x1(
                            repository, title, season, episode, id
                        )(this)
                    } catch (e: Exception) {
                        if (e is CancellationException) throw e
                        null
                    }
                    mutex.withLock {
                        // A failed or partial Telegram answer marks the lookup incomplete: the
                        // snapshot still reaches 4 of 4 and says complete, but sendProgress then
                        // writes no cache entry.
                        if (resolution?.complete != true) telegramIncomplete.set(true)
                        allStreams += resolution?.streams.orEmpty()
                        completed.set((completed.get() ?: 0) + 1)
                        sendProgress(allStreams, repository, completed, total, telegramIncomplete, sink, producer, cacheKey)
                    }
                }
            } else {
                // In parallel mode Telegram and every add-on run as child coroutines handed the
                // same lock, stream list, counters, total, notice sink, channel and cache key.
                if (askTelegram) {
                    launch(
                        block = StreamRepositoryResolveEpisodeStreamsProgressiveWorkerJobClosure1x1x8(
                            repository, title, season, episode, id, mutex, allStreams, completed, total,
                            telegramIncomplete, sink, producer, cacheKey
                        )
                    )
                }
                addons.forEach { addon ->
                    launch(
                        block = StreamRepositoryResolveEpisodeStreamsProgressiveWorkerJobClosure1x1x7x1(
                            repository, addon, id, season, episode, tmdbId, tvdbId, genreIds, language, title,
                            animeQueryOverride, airDate.orEmpty(), type, mutex, allStreams, completed, total,
                            telegramIncomplete, sink, producer, cacheKey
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
}

/**
 * Publishes a snapshot of a progressive lookup; once every source has answered (Telegram
 * completely) the result is also cached under [cacheKey]. Called under the lookup's lock.
 */
internal fun sendProgress(
    allStreams: List<StreamSource>,
    repository: StreamRepository,
    completedAddons: AtomicReference<Int?>,
    totalAddons: Int,
    hasIncompleteTelegramAddon: AtomicReference<Boolean?>,
    noticeSink: AddonNoticeSink?,
    channel: ProducerScope<ProgressiveStreamResult>,
    cacheKey: String
) {
    // A null count reads as 0.
    val completed = completedAddons.get() ?: 0
    // Complete once the count reaches the total; with a total of 0 the very first snapshot is
    // complete.
    val complete = completed >= totalAddons
    // A copy, so appends made after this snapshot leave it unchanged.
    val streams = allStreams.toList()
    // Only a complete lookup without an incomplete Telegram answer is cached. The entry is stamped
    // now, has no debrid keys and replaces any older entry under the key, which the worker's
    // timestamp check relies on.
    if (complete && hasIncompleteTelegramAddon.get() != true) {
        synchronized(repository.streamResultCache) {
            repository.streamResultCache[cacheKey] = StreamRepository.CachedStreamResult(
                result = StreamResult(streams, emptyList()),
                timestamp = System.currentTimeMillis()
            )
        }
    }
    // trySend does not suspend: when the channel cannot take the snapshot at once, or is closed,
    // this snapshot is dropped while the cache write above stands; notices are the sink's current
    // snapshot, empty without a sink.
    channel.trySend(
        ProgressiveStreamResult(
            streams = streams,
            addonResults = emptyList(),
            completedAddons = completed,
            totalAddons = totalAddons,
            isComplete = complete,
            notices = noticeSink?.snapshot().orEmpty()
        )
    )
}
