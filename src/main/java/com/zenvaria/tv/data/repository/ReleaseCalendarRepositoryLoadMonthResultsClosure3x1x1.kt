/*
 * Loads one title's releases for a month inside a TitleRead context. That context carries the
 * cacheOnly flag, whether the title is listed in retryTitles, and the time-service health.
 * Intermediate results are published through publishMonthResult as they arrive. The final result
 * is marked complete only when it has no warnings, then published once more and returned.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.MediaType
import java.time.YearMonth
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext

internal class ReleaseCalendarRepositoryLoadMonthResultsClosure3x1x1(
    private val cacheOnly: Boolean,
    private val retryTitles: Set<Pair<MediaType, Int>>,
    private val title: CalendarWatchlistTitle,
    private val timeHealth: ReleaseCalendarRepository.TimeServiceHealth,
    private val repository: ReleaseCalendarRepository,
    private val month: YearMonth,
    private val timezone: ZoneId,
    private val region: String,
    private val language: String,
    private val progressMutex: Mutex,
    private val watchlists: CalendarWatchlists,
    private val partial: LinkedHashMap<Pair<MediaType, Int>, CalendarMonthResult>,
    private val onProgress: suspend (CalendarMonthResult) -> Unit
) : suspend (CoroutineScope) -> CalendarMonthResult {

    override suspend fun invoke(scope: CoroutineScope): CalendarMonthResult {
        // The second TitleRead flag is true only when this title's (mediaType, id) key appears in
        // retryTitles.
        val detailedResult = withContext(
            ReleaseCalendarRepository.TitleRead(
                cacheOnly,
                Pair(title.media.mediaType, title.media.id) in retryTitles,
                timeHealth
            )
        ) {
            repository.prioritizedTitleReleases(
                title,
                month,
                timezone,
                region,
                language
            ) { result ->
                publishMonthResult(
                    progressMutex,
                    repository,
                    watchlists,
                    partial,
                    onProgress,
                    title,
                    result
                )
            }
        }
        // A title counts as completed only when its lookup produced no warnings.
        val detailedResultSucceeded = detailedResult.warnings.isEmpty()
        val completeTitles = if (detailedResultSucceeded) {
            setOf(Pair(title.media.mediaType, title.media.id))
        } else {
            emptySet()
        }
        // Only completedTitles is replaced. For example, a result with one warning is published
        // with an empty set, so the title is not counted as done.
        val publishableResult = detailedResult.copy(
            completedTitles = completeTitles
        )
        // This publish comes after every intermediate one, so the last result published for the
        // title carries its completion state.
        publishMonthResult(
            progressMutex,
            repository,
            watchlists,
            partial,
            onProgress,
            title,
            publishableResult
        )
        return publishableResult
    }
}
