/*
 * Runs one addon's episode fetch as one worker among several, merging its streams into a list
 * shared with the other workers. Any failure other than cancellation is logged and recorded, and
 * the addon then counts as completed with no streams, so progress still advances. Appending the
 * streams, raising the completed count and sending progress all happen under one mutex, so each
 * progress update sees a consistent list and count.
 */
package com.zenvaria.tv.data.repository

import android.util.Log
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.util.AppLogger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Fetches the episode streams of a single addon and publishes the aggregated progress.
 */
internal class StreamRepositoryResolveEpisodeStreamsProgressiveWorkerJobClosure1x1x7x1(
    private val repository: StreamRepository,
    private val addon: Addon,
    private val imdbId: String,
    private val season: Int,
    private val episode: Int,
    private val tmdbId: Int?,
    private val tvdbId: Int?,
    private val genreIds: List<Int>,
    private val originalLanguage: String,
    private val title: String,
    private val animeQueryOverride: String?,
    private val airDate: String,
    private val nativeType: String,
    private val mutex: Mutex,
    private val allStreams: MutableList<StreamSource>,
    private val completedAddons: AtomicReference<Int?>,
    private val totalAddons: Int,
    private val hasIncompleteTelegramAddon: AtomicReference<Boolean?>,
    private val addonNoticeSink: AddonNoticeSink?,
    private val channel: ProducerScope<ProgressiveStreamResult>,
    private val cacheKey: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val streams = try {
            repository.fetchEpisodeStreamsFromAddon(
                addon = addon,
                imdbId = imdbId,
                season = season,
                episode = episode,
                tmdbId = tmdbId,
                tvdbId = tvdbId,
                genreIds = genreIds,
                originalLanguage = originalLanguage,
                title = title,
                animeQueryOverride = animeQueryOverride,
                airDate = airDate,
                nativeType = nativeType
            )
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine stops, rather than being treated as an
            // addon that returned nothing.
            if (e is CancellationException) throw e
            Log.e(repository.TAG, "[StreamFetch][Episode] stremio addon ${addon.id} failed", e)
            // Only whether season and episode are positive is recorded, not their actual values.
            AppLogger.recordException(e, mapOf(
                "error_area" to "StreamRepository",
                "source_phase" to "episode_addon_parallel",
                "addon_id" to addon.id,
                "season_set" to (season > 0).toString(),
                "episode_set" to (episode > 0).toString()
            ))
            emptyList()
        }

        mutex.withLock {
            allStreams += streams
            // A null count is read as zero, so the first worker to finish sets it to 1. The mutex,
            // not the atomic alone, keeps this read-then-set consistent across workers.
            completedAddons.set((completedAddons.get() ?: 0) + 1)
            // Progress is sent while the lock is still held, so updates reach the channel in the
            // same order the count was raised.
            sendProgress(
                allStreams, repository,
                completedAddons, totalAddons, hasIncompleteTelegramAddon,
                addonNoticeSink, channel, cacheKey
            )
        }
    }
}
