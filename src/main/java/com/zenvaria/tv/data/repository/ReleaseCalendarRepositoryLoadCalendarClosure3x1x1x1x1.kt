/*
 * Loads one watchlist title's releases for a single month and publishes calendar progress as
 * results arrive. Partial and final results go into the shared results map under progressMutex,
 * each write followed by a publish. A title is added to completedTitles only once its final result
 * has no warnings.
 */
package com.zenvaria.tv.data.repository

import java.time.YearMonth
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class ReleaseCalendarRepositoryLoadCalendarClosure3x1x1x1x1(
    private val retryTitles: Set<TitleReleaseCacheKey>,
    private val key: TitleReleaseCacheKey,
    private val timeHealth: ReleaseCalendarRepository.TimeServiceHealth,
    private val progressMutex: Mutex,
    private val repository: ReleaseCalendarRepository,
    private val title: CalendarWatchlistTitle,
    private val month: YearMonth,
    private val timezone: ZoneId,
    private val region: String,
    private val language: String,
    private val results: LinkedHashMap<TitleReleaseCacheKey, CalendarMonthResult>,
    private val profileId: String,
    private val onProgress: suspend (CalendarLoadProgress) -> Unit,
    private val watchlists: AtomicReference<CalendarWatchlists?>,
    private val watchlistsComplete: AtomicReference<Boolean?>,
    private val completedTitles: MutableSet<TitleReleaseCacheKey>,
    private val titles: LinkedHashMap<TitleReleaseCacheKey, CalendarWatchlistTitle>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The second TitleRead flag is true only when this key appears in retryTitles; the first
        // flag is always false here.
        val result = withContext(
            ReleaseCalendarRepository.TitleRead(false, key in retryTitles, timeHealth)
        ) {
            repository.prioritizedTitleReleases(title, month, timezone, region, language) { partial ->
                // Intermediate results are stored and published without marking the title complete
                progressMutex.withLock {
                    results[key] = partial
                    publishCalendarProgress(repository, profileId, onProgress, watchlists, watchlistsComplete, completedTitles, results, titles)
                }
            }
        }
        // The same progressMutex guards the partial callback, so each write to results or
        // completedTitles and the publish that follows happen as one step.
        progressMutex.withLock {
            results[key] = result
            // The final result overwrites any partial entry; a result with warnings is still
            // published but is not counted as complete.
            if (result.warnings.isEmpty()) completedTitles.add(key)
            publishCalendarProgress(repository, profileId, onProgress, watchlists, watchlistsComplete, completedTitles, results, titles)
        }
    }
}
