/*
 * Holds the release calendar's state and drives its loads. The init block follows the current
 * profile; for each profile it watches the watchlist, the Trakt credential and the content
 * language, and passes each distinct change to ReleaseCalendarViewModelClosure2x1x3. reload is the
 * single loading path: it numbers each request, shows a cached month preview, runs the read on the
 * IO dispatcher through helper classes that push partial entries via publishEntries, then
 * publishes the result and writes the preview cache. showMonth, selectDate and onCalendarVisible
 * all end in reload, while refreshHomeUpcoming reads the current month separately for the home
 * row.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.ReleaseCalendarSource
import com.zenvaria.tv.data.repository.CalendarLoadProgress
import com.zenvaria.tv.data.repository.CalendarMonthPreview
import com.zenvaria.tv.data.repository.CalendarMonthResult
import com.zenvaria.tv.data.repository.CalendarRetryTitle
import com.zenvaria.tv.data.repository.CalendarWatchlists
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ReleaseCalendarCache
import com.zenvaria.tv.data.repository.ReleaseCalendarRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.repository.effectiveSettingsDataStore
import com.zenvaria.tv.data.repository.mergeCalendarWatchlists
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.ContentRating
import com.zenvaria.tv.util.resolveAppLanguage
import com.zenvaria.tv.util.traktDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A release on the calendar (the home row's "coming up" items are the same releases). */
typealias ReleaseEvent = CalendarRelease

/**
 * The calendar's state: the month shown, its releases, the watchlists they come from and the day
 * picked. [region] is where movie releases are read for.
 */
data class ReleaseCalendarUiState(
    val month: YearMonth = YearMonth.now(),
    val selectedDate: LocalDate = LocalDate.now(),
    val timezone: ZoneId = ZoneId.systemDefault(),
    val regionCode: String = "US",
    val releases: List<ReleaseEvent> = emptyList(),
    val sources: List<ReleaseCalendarSource> = emptyList(),
    val previewSourceCounts: Map<String, Int> = emptyMap(),
    val nuvioItems: List<MediaItem> = emptyList(),
    val nuvioLoading: Set<String> = emptySet(),
    val nuvioFailed: Set<String> = emptySet(),
    val isLoading: Boolean = false,
    val warnings: List<String> = emptyList(),
    val error: String? = null
) {
    /**
     * Returns the same value as regionCode; refreshHomeUpcoming passes it to the repository.
     */
    val region: String
        get() = regionCode

    /** The releases of [date], in the order the month lists them. */
    fun releasesOn(date: LocalDate): List<ReleaseEvent> = releases.filter { it.airDate == date.toString() }
}

/**
 * The release calendar of the profile's watchlists: a month of upcoming episodes and movies read by
 * [ReleaseCalendarRepository], shown from [ReleaseCalendarCache] at once when the month was seen
 * before. Loads run while the calendar is on screen ([onCalendarVisible]); a change of the watchlist,
 * the Trakt account or the content language starts again.
 */
@HiltViewModel
class ReleaseCalendarViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    val repository: ReleaseCalendarRepository,
    private val watchlistRepository: WatchlistRepository,
    val profileManager: ProfileManager,
    val cache: ReleaseCalendarCache
) : ViewModel() {
    /**
     * Public and mutable so the top-level publishEntries can write partial releases; every write
     * goes through update, which applies each copy atomically.
     */
    val _uiState = MutableStateFlow(ReleaseCalendarUiState())
    val uiState: StateFlow<ReleaseCalendarUiState> = _uiState.asStateFlow()

    val _homeUpcomingItems = MutableStateFlow<List<ReleaseEvent>>(emptyList())
    /** Upcoming releases for the home row, when the profile shows them there. */
    val homeUpcomingItems: StateFlow<List<ReleaseEvent>> = _homeUpcomingItems.asStateFlow()

    /**
     * Gates refreshHomeUpcoming: while it is false, a finished read is dropped.
     */
    var homeUpcomingEnabled = false
    /**
     * Read by reload and refreshHomeUpcoming when they start, so a change only affects the next
     * load.
     */
    var contentLanguage = "en-US"
    /** Names the profile, watchlist, accounts and language the calendar is built from. */
    var privateCacheIdentity = ""
    val readyIdentity = MutableStateFlow<String?>(null)
    /**
     * The running reload, which the next reload cancels.
     */
    var loadJob: Job? = null
    /**
     * Raised by each reload. A stage whose number no longer matches belongs to a superseded load
     * and drops its output.
     */
    var requestId = 0L
    /** The watchlists of the last complete read, reused when only the month changes. */
    var sourceSnapshot: CalendarWatchlists? = null
    /**
     * Source counts of the cached preview on screen. countForSource checks these first, and they
     * are cleared once a real result is published.
     */
    var previewSourceCounts: Map<String, Int> = emptyMap()
    /** True while the calendar is on screen. */
    var foreground = false
    /**
     * Identity of the last started load. It is reset to null on failure so the next
     * onCalendarVisible(true) tries again.
     */
    private var loadedIdentity: String? = null
    /**
     * Titles the last result did not complete; the next reload passes them on to be read again.
     */
    private var retryTitles: Set<CalendarRetryTitle> = emptySet()

    init {
        viewModelScope.launch {
            // When the profile changes, collectLatest cancels the previous profile's
            // coroutineScope and both of its child jobs.
            profileManager.currentProfileId.collectLatest { profileId ->
                coroutineScope {
                    launch { ReleaseCalendarViewModelClosure1x1(this@ReleaseCalendarViewModel, context).invoke(profileId) }
                    launch {
                        // The preference key name of this profile's Trakt access token, which is
                        // the only credential watched.
                        val credentialKeys = setOf(profileManager.profileStringKeyFor(profileId, "trakt_access_token").name)
                        // Emits on any change of the watchlist items, that credential or the
                        // resolved language; distinctUntilChanged passes on only combined values
                        // that differ from the last one.
                        combine(
                            watchlistRepository.getWatchlistItems(),
                            ReleaseCalendarViewModelInvokeSuspendInlinedMapClosure2x1x1(context.traktDataStore.data, credentialKeys),
                            context.effectiveSettingsDataStore.data.map { prefs -> resolveAppLanguage(prefs, profileId) },
                            ReleaseCalendarViewModelClosure2x1x2()
                        ).distinctUntilChanged()
                            .collect { ReleaseCalendarViewModelClosure2x1x3(this@ReleaseCalendarViewModel, profileId).invoke(it) }
                    }
                }
            }
        }
    }

    /** The calendar came on screen ([visible]) or left it; a calendar not yet loaded loads now. */
    fun onCalendarVisible(visible: Boolean) {
        foreground = visible
        // Loads only when shown, with a non-empty identity that differs from the last started
        // load. Hiding the calendar never cancels a running load.
        if (visible && loadedIdentity != privateCacheIdentity && privateCacheIdentity.isNotEmpty()) reload(false)
    }

    fun selectDate(date: LocalDate) {
        val month = YearMonth.from(date)
        // The date is stored before showMonth runs, so showMonth finds it inside the new month and
        // keeps it. Picking the 31st of the next month therefore keeps that day instead of
        // resetting to the 1st.
        _uiState.update { it.copy(selectedDate = date) }
        if (month != _uiState.value.month) showMonth(month)
    }

    /** Shows [month]; the watchlists already read are reused. */
    fun showMonth(month: YearMonth) {
        // Asking for the month already shown changes nothing and starts no reload.
        if (month == _uiState.value.month) return
        // Clearing the releases removes the old month's dots until a preview or a partial result
        // arrives.
        _uiState.update {
            it.copy(
                month = month,
                selectedDate = if (YearMonth.from(it.selectedDate) == month) it.selectedDate else month.atDay(1),
                releases = emptyList()
            )
        }
        reload(false)
    }

    /**
     * Loads the shown month. Without [forceRefresh] the month's cached preview shows first and the
     * watchlists of the last read are reused; titles that failed last time are read again.
     */
    fun reload(forceRefresh: Boolean) {
        val profileId = profileManager.getProfileIdSync()
        val current = _uiState.value
        val language = contentLanguage
        val identity = privateCacheIdentity
        // Cancelling stops the old coroutine at its next suspension point; the sequence checks
        // cover work that still finishes.
        loadJob?.cancel()
        val sequence = ++requestId
        // Cache entries are keyed by identity and month, so a different identity gets a different
        // key.
        val cacheKey = "$identity|${current.month}"
        val retry = retryTitles
        // Marked as loaded before the work starts, so onCalendarVisible does not start the same
        // load twice.
        loadedIdentity = identity
        _uiState.update { it.copy(isLoading = true, error = null) }
        loadJob = viewModelScope.launch {
            val preview = if (forceRefresh) null else cache.readMonth(cacheKey)
            // The cache read suspended, and a newer reload may have started in the meantime.
            if (sequence != requestId) return@launch
            if (preview != null) {
                previewSourceCounts = preview.sourceCounts
                _uiState.update { it.copy(releases = preview.entries, previewSourceCounts = preview.sourceCounts) }
            }
            // These references are shared with the IO helpers. lastUiPublish starts at 0, so the
            // first progress always passes the 250 ms throttle.
            val latestProgress = AtomicReference<CalendarLoadProgress?>(null)
            val lastUiPublish = AtomicReference<Long?>(0L)
            val lastPreviewWrite = AtomicReference<Long?>(0L)
            // Known watchlists are reused only without a forced refresh; otherwise the second
            // helper runs with a null snapshot.
            val snapshot = sourceSnapshot.takeIf { !forceRefresh }
            val result = try {
                withContext(Dispatchers.IO) {
                    if (snapshot != null) {
                        ReleaseCalendarViewModelReloadResultClosure1x1(
                            this@ReleaseCalendarViewModel, snapshot, current, language, retry, sequence, profileId,
                            latestProgress, lastUiPublish, preview
                        ).invoke(this)
                    } else {
                        ReleaseCalendarViewModelReloadResultClosure1x3(
                            this@ReleaseCalendarViewModel, profileId, current, language, forceRefresh, retry, null, sequence,
                            latestProgress, preview, lastPreviewWrite, cacheKey, lastUiPublish
                        ).invoke(this)
                    }
                }
            } catch (e: Exception) {
                // Cancellation, by a newer reload or by the scope, is rethrown rather than shown
                // as an error.
                if (e is CancellationException) throw e
                AppLogger.recordException(e, mapOf("screen" to "calendar", "month" to current.month.toString()))
                // Only the current request reports its failure, so an older failure leaves a newer
                // load's state alone.
                if (sequence == requestId) {
                    loadedIdentity = null
                    _uiState.update { it.copy(isLoading = false, error = e.message ?: e.javaClass.simpleName) }
                }
                return@launch
            }
            // Drops a result made stale by a newer request or by a profile switch during the read.
            if (sequence != requestId || profileManager.getProfileIdSync() != profileId) return@launch
            publishResult(result)
            // Runs after publishResult has cleared previewSourceCounts, so countForSource counts
            // from the fresh releases and the cached counts match the written entries.
            cache.writeMonth(cacheKey, CalendarMonthPreview(result.entries, _uiState.value.sources.associate { it.id to countForSource(it.id) }))
        }
    }

    private fun publishResult(result: CalendarMonthResult) {
        // Lists every title of the merged known watchlists as a (type, id) pair. With no snapshot
        // the list is empty and nothing is retried.
        val titles = sourceSnapshot?.items?.mergeCalendarWatchlists().orEmpty().map { it.media.mediaType to it.media.id }
        // Titles the read did not complete are read again by the next reload.
        retryTitles = titles.filterNot { it in result.completedTitles }.toSet()
        previewSourceCounts = emptyMap()
        _uiState.update {
            it.copy(releases = result.entries, warnings = result.warnings, previewSourceCounts = emptyMap(), isLoading = false)
        }
    }

    /** The watchlists read so far; a complete read is kept for the next month. */
    fun updateSources(watchlists: CalendarWatchlists?, complete: Boolean) {
        // A null read changes nothing. A partial read updates the listed sources but not the
        // snapshot that later months reuse.
        if (watchlists == null) return
        if (complete) sourceSnapshot = watchlists
        _uiState.update { it.copy(sources = watchlists.items.map { list -> list.source }) }
    }

    /** How many of the shown releases come from the watchlist [sourceId]. */
    fun countForSource(sourceId: String): Int =
        previewSourceCounts[sourceId] ?: _uiState.value.releases.count { sourceId in it.sourceIds }

    /** The next releases from today on, for the home row. */
    suspend fun refreshHomeUpcoming() {
        // The profile is read before the load so that a switch during the load can be detected
        // below.
        val profileId = profileManager.getProfileIdSync()
        val today = LocalDate.now()
        val state = _uiState.value
        val result = try {
            withContext(Dispatchers.IO) {
                repository.loadCalendar(
                    profileId = profileId,
                    monthStart = YearMonth.from(today),
                    timezoneId = state.timezone,
                    region = state.region,
                    language = contentLanguage,
                    forceRefresh = false,
                    retryTitles = emptySet(),
                    reusableSources = sourceSnapshot,
                    onProgress = {}
                )
            }
        } catch (e: Exception) {
            // Any other failure leaves the current home items as they are.
            if (e is CancellationException) throw e
            return
        }
        if (homeUpcomingEnabled && profileManager.getProfileIdSync() == profileId) {
            // Keeps the releases dated today or later, in the result's order, up to
            // HOME_UPCOMING_LIMIT of them.
            _homeUpcomingItems.value = result.entries.filter { !it.date.isBefore(today) }.take(HOME_UPCOMING_LIMIT)
        }
    }

    companion object {
        /**
         * The largest number of releases the home row receives.
         */
        const val HOME_UPCOMING_LIMIT = 20
        /** Partial results reach the screen at most this often. */
        const val UI_PUBLISH_INTERVAL_MS = 250L
    }
}

/**
 * Shows a load's month as it grows, at most every [ReleaseCalendarViewModel.UI_PUBLISH_INTERVAL_MS];
 * while a cached [preview] is shown it stays until the load is done.
 */
internal fun publishEntries(
    lastUiPublish: AtomicReference<Long?>,
    viewModel: ReleaseCalendarViewModel,
    preview: CalendarMonthPreview?,
    progress: CalendarLoadProgress
) {
    if (preview != null) return
    val now = System.currentTimeMillis()
    // With the last publish at 1000 ms, progress at 1200 is skipped (200 < 250) and progress at
    // 1260 is shown. Skipped progress is not queued, and the full list arrives later through
    // publishResult.
    if (now - (lastUiPublish.get() ?: 0L) < ReleaseCalendarViewModel.UI_PUBLISH_INTERVAL_MS) return
    lastUiPublish.set(now)
    viewModel._uiState.update { it.copy(releases = progress.month.entries) }
}

/** Publishes a month's partial result of a load from known watchlists, if still current. */
internal class ReleaseCalendarViewModelReloadResultClosure1x1x1x1(
    private val sequence: Long,
    private val viewModel: ReleaseCalendarViewModel,
    private val profileId: String,
    private val snapshot: CalendarWatchlists,
    private val result: CalendarMonthResult,
    private val latestProgress: AtomicReference<CalendarLoadProgress?>,
    private val lastUiPublish: AtomicReference<Long?>,
    private val preview: CalendarMonthPreview?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The partial result is dropped when a newer reload has started or the profile has
        // changed.
        if (sequence != viewModel.requestId || viewModel.profileManager.getProfileIdSync() != profileId) return
        // Wraps the snapshot, a true flag, the result and the merged title count into a progress
        // record, which is stored as the latest before it is published.
        val progress = CalendarLoadProgress(snapshot, true, result, snapshot.items.mergeCalendarWatchlists().size)
        latestProgress.set(progress)
        publishEntries(lastUiPublish, viewModel, preview, progress)
    }
}

/** Orders (key, value) pairs by key, so a digest does not depend on the stored order. */
class ReleaseCalendarViewModelInvokeSuspendLambdaInlinedSortedByClosure2x1x2x1<T : Pair<String, String>> : Comparator<T> {
    /**
     * Only the keys are compared, so pairs with equal keys compare as equal whatever their values.
     */
    override fun compare(a: T, b: T): Int = compareValues(a.first, b.first)
}
