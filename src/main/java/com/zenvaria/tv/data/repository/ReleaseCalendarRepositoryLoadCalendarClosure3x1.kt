/*
 * Handles a loaded watchlist response for one calendar month. Under progressMutex it stores the
 * response, ranks the merged watchlist items for requestedMonth, records each ranked title in the
 * shared uniqueTitles map, and starts one async load job for every key not seen before. It then
 * publishes a progress snapshot. The maps, sets, loadJobs and watchlists reference are shared
 * state: the same instances are handed to every per-title job.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import java.time.YearMonth
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class ReleaseCalendarRepositoryLoadCalendarClosure3x1(
    private val progressMutex: Mutex,
    private val repository: ReleaseCalendarRepository,
    private val profileId: String,
    private val watchlists: AtomicReference<CalendarWatchlists?>,
    private val requestedMonth: YearMonth,
    private val uniqueTitles: LinkedHashMap<Pair<MediaType, Int>, CalendarWatchlistTitle>,
    private val loadJobs: MutableList<Job>,
    private val coroutineScope: CoroutineScope,
    private val retryTitles: Set<Pair<MediaType, Int>>,
    private val timeHealth: ReleaseCalendarRepository.TimeServiceHealth,
    private val timezone: ZoneId,
    private val region: String,
    private val language: String,
    private val partialResults: LinkedHashMap<Pair<MediaType, Int>, CalendarMonthResult>,
    private val onProgress: suspend (CalendarLoadProgress) -> Unit,
    private val watchlistsLoaded: AtomicReference<Boolean?>,
    private val completedTitles: MutableSet<Pair<MediaType, Int>>
) : suspend (CalendarWatchlists) -> Unit {

    override suspend fun invoke(response: CalendarWatchlists) {
        // The whole body runs under the mutex, so uniqueTitles, loadJobs and the published
        // snapshot change together relative to other code holding the same mutex.
        progressMutex.withLock {
            repository.ensureProfile(profileId)
            watchlists.set(response)
            // The order returned here decides the order in which new keys enter uniqueTitles and
            // loadJobs.
            val prioritizedTitles = repository.prioritizeTitles(
                response.items.mergeCalendarWatchlists(),
                requestedMonth
            )
            for (title in prioritizedTitles) {
                // The key pairs media type with id, so the same id under two media types gives two
                // separate entries and two jobs.
                val key = Pair(title.media.mediaType, title.media.id)
                val alreadyKnown = uniqueTitles.containsKey(key)
                // A known key still gets its value replaced with the newest title. Re-putting a
                // key in a LinkedHashMap keeps its original position, so a repeated response
                // refreshes the data without starting a second job.
                uniqueTitles[key] = title
                // Only titles seen for the first time start a new load job.
                if (!alreadyKnown) {
                    // The Deferred returned by async is kept in loadJobs alongside the jobs
                    // started by earlier responses.
                    loadJobs.add(
                        coroutineScope.async(
                            block = ReleaseCalendarRepositoryLoadCalendarClosure3x1x1x1x1(
                                retryTitles,
                                key,
                                timeHealth,
                                progressMutex,
                                repository,
                                title,
                                requestedMonth,
                                timezone,
                                region,
                                language,
                                partialResults,
                                profileId,
                                onProgress,
                                watchlists,
                                watchlistsLoaded,
                                completedTitles,
                                uniqueTitles
                            )
                        )
                    )
                }
            }
            // Progress is published after the loop, so the snapshot already counts titles that
            // were just registered, before any of their jobs finishes.
            publishCalendarProgress(
                repository,
                profileId,
                onProgress,
                watchlists,
                watchlistsLoaded,
                completedTitles,
                partialResults,
                uniqueTitles
            )
        }
    }
}
