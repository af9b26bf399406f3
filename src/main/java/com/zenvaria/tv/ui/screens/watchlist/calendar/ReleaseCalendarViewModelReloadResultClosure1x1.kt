/*
 * Runs a month reload over an already loaded set of watchlists as a suspend function object. It
 * passes the captured UI state's month, timezone and region, plus language and retry titles, to
 * the repository's loadMonth. Each partial result is handed, on the main dispatcher, to a
 * ReleaseCalendarViewModelReloadResultClosure1x1x1x1 built from the same sequence, profile,
 * snapshot and shared atomic references.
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

/**
 * Month, timezone and region come from the captured current state, not from the view model's live
 * state when the load runs.
 */
internal class ReleaseCalendarViewModelReloadResultClosure1x1(
    private val viewModel: ReleaseCalendarViewModel,
    private val snapshot: CalendarWatchlists,
    private val current: ReleaseCalendarUiState,
    private val language: String,
    private val retryTitles: Set<CalendarRetryTitle>,
    private val sequence: Long,
    private val profileId: String,
    private val latestProgress: AtomicReference<CalendarLoadProgress?>,
    private val lastUiPublish: AtomicReference<Long?>,
    private val preview: CalendarMonthPreview?,
) : suspend (CoroutineScope) -> CalendarMonthResult {

    /**
     * Returns whatever loadMonth returns. withContext suspends each progress callback until the
     * main-thread handler finishes, so progress is handled one report at a time.
     */
    override suspend fun invoke(scope: CoroutineScope): CalendarMonthResult = viewModel.repository.loadMonth(
        sourceData = snapshot,
        monthStart = current.month,
        timezoneId = current.timezone,
        region = current.region,
        language = language,
        retryTitles = retryTitles,
        onProgress = { result ->
            // Partial month results are published on the main thread.
            withContext(
                Dispatchers.Main.immediate,
                ReleaseCalendarViewModelReloadResultClosure1x1x1x1(
                    sequence,
                    viewModel,
                    profileId,
                    snapshot,
                    result,
                    latestProgress,
                    lastUiPublish,
                    preview,
                ),
            )
        },
    )
}
