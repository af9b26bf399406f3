/*
 * Runs a full calendar load for a profile through the repository's loadCalendar, with optional
 * forced refresh and reuse of already fetched watchlist sources. Each progress report is moved
 * onto the main dispatcher. It is dropped unless the sequence still equals the view model's
 * requestId and the active profile is unchanged. Accepted progress is stored, updates the source
 * list, is published through publishEntries and, when no preview was given, is written as a
 * throttled month preview under cacheKey.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import com.zenvaria.tv.data.repository.CalendarLoadProgress
import com.zenvaria.tv.data.repository.CalendarMonthPreview
import com.zenvaria.tv.data.repository.CalendarMonthResult
import com.zenvaria.tv.data.repository.CalendarWatchlists
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.zenvaria.tv.data.repository.CalendarRetryTitle

internal class ReleaseCalendarViewModelReloadResultClosure1x3(
    private val viewModel: ReleaseCalendarViewModel,
    private val profileId: String,
    private val current: ReleaseCalendarUiState,
    private val language: String,
    private val forceRefresh: Boolean,
    private val retryTitles: Set<CalendarRetryTitle>,
    private val reusableSources: CalendarWatchlists?,
    private val sequence: Long,
    private val latestProgress: AtomicReference<CalendarLoadProgress?>,
    private val preview: CalendarMonthPreview?,
    private val lastPreviewWrite: AtomicReference<Long?>,
    private val cacheKey: String,
    private val lastUiPublish: AtomicReference<Long?>,
) : suspend (CoroutineScope) -> CalendarMonthResult {

    override suspend fun invoke(scope: CoroutineScope): CalendarMonthResult = viewModel.repository.loadCalendar(
        profileId = profileId,
        monthStart = current.month,
        timezoneId = current.timezone,
        region = current.region,
        language = language,
        forceRefresh = forceRefresh,
        retryTitles = retryTitles,
        reusableSources = reusableSources,
        onProgress = { progress ->
            withContext(Dispatchers.Main.immediate) {
                // Ignore progress from a superseded request or another profile.
                if (sequence == viewModel.requestId && viewModel.profileManager.getProfileIdSync() == profileId) {
                    // The creator of this closure shares this reference, so it always holds the
                    // last accepted report.
                    latestProgress.set(progress)
                    // The complete flag tells updateSources whether this report's watchlist list
                    // is final.
                    viewModel.updateSources(progress.watchlists, complete = progress.watchlistsComplete)
                    publishEntries(lastUiPublish, viewModel, preview, progress)
                    // Example: last write at 10000 ms and a report at 11500 ms gives 1500, so
                    // nothing is written. A report at 12100 ms gives 2100 and is written.
                    val currentTimeMillis = System.currentTimeMillis()
                    // Throttle preview cache writes to at most one every two seconds.
                    if (preview == null && progress.month.entries.isNotEmpty() &&
                        currentTimeMillis - lastPreviewWrite.get()!! >= 2000L
                    ) {
                        // The timestamp is set before the write, so the two-second window starts
                        // from this attempt.
                        lastPreviewWrite.set(currentTimeMillis)
                        // Per-source counts come from the view model's sources as they stand after
                        // the updateSources call above.
                        viewModel.cache.writeMonth(
                            cacheKey,
                            CalendarMonthPreview(
                                entries = progress.month.entries,
                                sourceCounts = viewModel._uiState.value.sources.associate { source ->
                                    source.id to viewModel.countForSource(source.id)
                                },
                            ),
                        )
                    }
                }
            }
        },
    )
}
