/*
 * Runs as one concurrent task per watched show and feeds its watched episodes into a shared map.
 * The task runs only while it holds a semaphore permit. Shows without a TMDB id are only counted
 * in the skip counters. Otherwise, episodes with plays from the history data are upserted first.
 * Then, when a Trakt id exists, the show progress is fetched and its completed episodes are
 * upserted. Other tasks share the counters, the map, its mutex and the filtered reference.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.api.TraktWatchedShow
import com.zenvaria.tv.data.api.WatchedEpisodeRecord
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit

/**
 * Collects the watched episodes of one show, first from its watched history,
 * then from the episodes marked completed in its show progress.
 */
internal class TraktSyncServiceBuildWatchedEpisodesFromShowProgressTasksClosure2x1x1(
    private val semaphore: Semaphore,
    private val item: TraktWatchedShow,
    private val skippedShows: AtomicInteger,
    private val skippedEpisodes: AtomicInteger,
    private val service: TraktSyncService,
    private val mutex: Mutex,
    private val byKey: LinkedHashMap<String, WatchedEpisodeRecord>,
    private val userId: String,
    private val filtered: AtomicReference<Int?>
) : suspend (CoroutineScope) -> Unit {

    /**
     * The permit stays held through the progress network call, which caps how many shows are
     * fetched at once.
     */
    override suspend fun invoke(scope: CoroutineScope) = semaphore.withPermit {
        val showWithMeta = item.show
        val tmdbId = showWithMeta.ids.tmdb
        val traktId = showWithMeta.ids.trakt

        // For example, a show with seasons of 3 and 5 episodes adds 1 skipped show and 8 skipped
        // episodes, or 0 episodes when seasons is null.
        if (tmdbId == null) {
            skippedShows.incrementAndGet()
            val episodeCount = item.seasons?.sumOf { it.episodes.size } ?: 0
            skippedEpisodes.addAndGet(episodeCount)
            return@withPermit
        }

        // Process watched data from history
        val fallbackShowTimestamp = item.lastWatchedAt ?: item.lastUpdatedAt

        item.seasons?.forEach { season ->
            season.episodes.forEach { ep ->
                if (ep.plays > 0) {
                    // The episode time wins, then the show's lastWatchedAt, then lastUpdatedAt; it
                    // stays null if all three are absent.
                    val timestamp = ep.lastWatchedAt ?: fallbackShowTimestamp
                    // The same season and episode can reach upsertEpisode again from the progress
                    // pass below.
                    upsertEpisode(
                        service, mutex, byKey, userId, filtered,
                        showTmdbId = tmdbId,
                        showTraktId = traktId,
                        seasonNumber = season.number,
                        episodeNumber = ep.number,
                        watchedAt = timestamp
                    )
                }
            }
        }

        // Also take the episodes marked completed in the show progress endpoint
        if (traktId != null) {
            // Any failure here is dropped, so episodes already upserted from history are kept.
            try {
                val progress = service.executeTraktCall(
                    "show progress $traktId",
                    TraktSyncServiceBuildWatchedEpisodesFromShowProgressTasksProgressClosure2x1x1x1x1(service, traktId)
                )
                progress.seasons?.forEach { season ->
                    season.episodes?.forEach { ep ->
                        if (ep.completed) {
                            val timestamp = ep.lastWatchedAt ?: fallbackShowTimestamp
                            upsertEpisode(
                                service, mutex, byKey, userId, filtered,
                                showTmdbId = tmdbId,
                                showTraktId = traktId,
                                seasonNumber = season.number,
                                episodeNumber = ep.number,
                                watchedAt = timestamp
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // Rethrowing lets cancellation of the scope stop this task instead of being
                // swallowed.
                if (e is kotlinx.coroutines.CancellationException) throw e
            }
        }
    }
}
