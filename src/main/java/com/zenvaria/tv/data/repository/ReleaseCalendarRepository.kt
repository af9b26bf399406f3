/*
 * Builds a month of release-calendar entries for a profile. loadCalendar reads the watchlists and
 * hands them to a callback, together with the job list, its scope and the shared result maps. It
 * then joins the jobs and merges every title's result. loadMonth does the same with async tasks
 * for watchlists that were already read. For each title, movies read their release dates and shows
 * read their details and then their latest seasons. All of these reads go through cached, which
 * consults the TitleRead in the coroutine context, shares one four-permit Semaphore for TMDB calls
 * and counts failures in a per-load TimeServiceHealth.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TmdbEpisode
import com.zenvaria.tv.data.api.TmdbSeasonDetails
import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.ReleaseCalendarSource
import com.zenvaria.tv.util.Constants
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withLock

/**
 * The release calendar's data: the titles of the profile's watchlists and, for a month, their
 * releases from TMDB (a movie's release in the region, a show's episodes by air date). Each title's
 * TMDB answers are kept for [CACHE_TTL_MS]; a title in the retry set is read again.
 */
@Singleton
class ReleaseCalendarRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    val tmdbApi: TmdbApi,
    private val watchlistRepository: WatchlistRepository
) {
    val gson = Gson()

    /** Bounds the TMDB requests of one calendar load that run at once. */
    val permits = Semaphore(4)

    /**
     * How TMDB fared during one load: after [MAX_FAILURES] failed reads the remaining titles are
     * read from the cache only, so an unreachable service is not asked once per title.
     */
    class TimeServiceHealth {
        // Atomic because the titles of one load are read concurrently, and each may record a
        // failure.
        private val failures = AtomicInteger()

        // With MAX_FAILURES at 3, the third failure turns this false for the rest of the load;
        // nothing resets it.
        val healthy: Boolean
            get() = failures.get() < MAX_FAILURES

        fun recordFailure() {
            failures.incrementAndGet()
        }
    }

    /** How one title is read: [cacheOnly] asks no server, [retry] reads past the cache. */
    class TitleRead(
        val cacheOnly: Boolean,
        val retry: Boolean,
        val health: TimeServiceHealth
    ) : AbstractCoroutineContextElement(TitleRead) {
        /**
         * The Key lets cached find this element through coroutineContext[TitleRead].
         */
        companion object Key : CoroutineContext.Key<TitleRead>
    }

    /**
     * at is the storage time in epoch milliseconds; on a hit, value is cast back to the caller's
     * type.
     */
    private data class Cached(val value: Any, val at: Long)

    /**
     * Keys name the request, e.g. "movie:550:release_dates" or "tv:1399:season:2:en-US". The cache
     * is shared by every title and every load of the current profile.
     */
    private val responses = ConcurrentHashMap<String, Cached>()

    /**
     * Volatile so a profile switch made on one thread is seen by the next ensureProfile call on
     * another.
     */
    @Volatile
    private var profileId: String? = null

    /** Forgets what was read for another profile's titles. */
    fun ensureProfile(profileId: String) {
        // The same profile keeps every cached answer; a different profile empties the cache before
        // anything is read for it.
        if (this.profileId != profileId) {
            this.profileId = profileId
            responses.clear()
        }
    }

    /** The profile's watchlists: its own watchlist. */
    private suspend fun readWatchlists(): CalendarWatchlists = CalendarWatchlists(
        listOf(
            CalendarWatchlist(
                ReleaseCalendarSource(WATCHLIST_SOURCE_ID, context.getString(R.string.watchlist_my_watchlist)),
                watchlistRepository.getLocalWatchlistItems()
            )
        )
    )

    /**
     * Titles in the order they are read: shows first (they air through the month), then movies
     * whose known release falls in [month], then the rest, each group in watchlist order.
     */
    fun prioritizeTitles(titles: List<CalendarWatchlistTitle>, month: YearMonth): List<CalendarWatchlistTitle> =
        titles.sortedBy { title ->
            when {
                // sortedBy is stable, so watchlist order survives inside each group. A movie whose
                // releaseDate has no parseable yyyy-MM-dd prefix, or falls in another month, goes
                // to group 2.
                title.media.mediaType == MediaType.TV -> 0
                runCatching { YearMonth.from(LocalDate.parse(title.media.releaseDate.take(10))) == month }.getOrDefault(false) -> 1
                else -> 2
            }
        }

    /** Reads through the per-title cache, by the [TitleRead] of the calling coroutine. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T : Any> cached(key: String, fetch: suspend () -> T): T? {
        // Cases in order. A fresh hit wins unless retry is set. With cacheOnly, or once health is
        // no longer healthy, only a fresh hit or null is returned. Otherwise the server is asked
        // and the answer is stored. Expired entries are never returned, and without a TitleRead
        // the call is a plain read-through.
        val read = coroutineContext[TitleRead]
        val hit = responses[key]?.takeIf { System.currentTimeMillis() - it.at < CACHE_TTL_MS }
        if (hit != null && read?.retry != true) return hit.value as T
        if (read?.cacheOnly == true || read?.health?.healthy == false) return hit?.value as T?
        return try {
            fetch().also { responses[key] = Cached(it, System.currentTimeMillis()) }
        } catch (e: Exception) {
            // Cancellation is rethrown so a cancelled load stops instead of falling back to the
            // cache.
            if (e is CancellationException) throw e
            // Any other failure counts against health and falls back to the fresh hit, which
            // exists only when retry skipped it.
            read?.health?.recordFailure()
            hit?.value as T?
        }
    }

    /**
     * The month's releases of one title; a show's month is published again after each season
     * that arrives.
     */
    suspend fun prioritizedTitleReleases(
        title: CalendarWatchlistTitle,
        month: YearMonth,
        timezone: ZoneId,
        region: String,
        language: String,
        onProgress: suspend (CalendarMonthResult) -> Unit
    ): CalendarMonthResult = when (title.media.mediaType) {
        // Every type other than TV takes the movie path; merged titles are only ever MOVIE or TV.
        MediaType.TV -> televisionReleases(title, month, timezone, language, onProgress)
        else -> movieReleases(title, month, timezone, region)
    }

    private suspend fun movieReleases(
        title: CalendarWatchlistTitle,
        month: YearMonth,
        timezone: ZoneId,
        region: String
    ): CalendarMonthResult {
        val id = title.media.id
        // Null when the dates can be neither read nor found in the cache; the title then leaves a
        // warning such as "movie:550" and no entries.
        val dates = cached("movie:$id:release_dates") {
            permits.withPermitSuspend { tmdbApi.getMovieReleaseDates(id, Constants.TMDB_API_KEY) }
        } ?: return CalendarMonthResult(warnings = listOf(warningFor(title)))
        // The region is matched ignoring case, with the US entry as a fallback. With neither, the
        // title has no entries and no warning.
        val country = dates.results.firstOrNull { it.iso31661.equals(region, ignoreCase = true) }
            ?: dates.results.firstOrNull { it.iso31661 == "US" }
        // Theatrical, digital and physical releases (TMDB types 3, 4, 5), each day once.
        val entries = country?.releaseDates.orEmpty()
            .filter { it.type in 3..5 }
            .mapNotNull { release -> release.releaseDate?.let { localDateOf(it, timezone) } }
            .filter { YearMonth.from(it) == month }
            .distinct()
            .map { date -> CalendarRelease(title.media, date.toString(), sourceIds = title.sourceIds) }
        // No warning is added here, even when no release falls in the month.
        return CalendarMonthResult(entries = entries)
    }

    private suspend fun televisionReleases(
        title: CalendarWatchlistTitle,
        month: YearMonth,
        timezone: ZoneId,
        language: String,
        onProgress: suspend (CalendarMonthResult) -> Unit
    ): CalendarMonthResult {
        val tvId = title.media.id
        // Unreadable details end the show with a warning like "tv:1399", and no seasons are read.
        val details = cached("tv:$tvId:details") {
            permits.withPermitSuspend { tmdbApi.getTvDetails(tvId, Constants.TMDB_API_KEY) }
        } ?: return CalendarMonthResult(warnings = listOf(warningFor(title)))
        // Example: for seasons 0 to 5 where season 5 starts after monthEnd, the list is [4, 3].
        // Season 0 is always left out, and a season with no air date is kept.
        val monthEnd = month.atEndOfMonth()
        // Seasons that began airing by the month's end; the latest ones are the ones that air in it.
        val seasons = details.seasons.orEmpty()
            .filter { it.seasonNumber > 0 }
            .filter { season -> season.airDate?.takeIf { it.isNotBlank() }?.let { LocalDate.parse(it.take(10)).isAfter(monthEnd) } != true }
            .map { it.seasonNumber }
            .sortedDescending()
            .take(2)
        // The final read below takes episodeMutex, the same mutex that is handed to the season
        // callback along with knownEpisodes and incomplete.
        val episodeMutex = Mutex()
        // Read as get() == true, so null counts as complete.
        val incomplete = AtomicReference<Boolean?>(false)
        val knownEpisodes = LinkedHashMap<Pair<Int, Int>, TmdbEpisode>()
        readSeasons(
            tvId,
            seasons,
            language,
            ReleaseCalendarRepositoryTelevisionReleasesClosure2x6(episodeMutex, incomplete, knownEpisodes, onProgress, title, month, timezone)
        )
        // Runs after readSeasons has returned, so every season has been handed to the callback; a
        // true incomplete adds the title's warning.
        return episodeMutex.withLock { monthOfEpisodes(title, knownEpisodes, month, incomplete.get() == true) }
    }

    /**
     * Reads [seasons] of a show, up to 20 in one appended request, then each season the appended
     * answer lacked on its own; every season (null when unreadable) goes to [onSeason].
     */
    private suspend fun readSeasons(
        tvId: Int,
        seasons: List<Int>,
        language: String,
        onSeason: suspend (TmdbSeasonDetails?) -> Unit
    ) {
        // From televisionReleases the list has at most two seasons, so there is one batch; 45
        // seasons would make batches of 20, 20 and 5.
        for (batch in seasons.chunked(20)) {
            // The key holds the batch and the language, e.g. "tv:1399:seasons:4,3:en-US", so
            // another batch or language gets a separate entry.
            val response = cached("tv:$tvId:seasons:${batch.joinToString(",")}:$language") {
                permits.withPermitSuspend {
                    coroutineScope { ReleaseCalendarRepositoryReadSeasonsAppendedResponseClosure2x1x1x1(this@ReleaseCalendarRepository, tvId, batch, language).invoke(this) }
                }
            } ?: JsonObject()
            // An unreadable batch arrives here as an empty JsonObject instead of ending the read.
            val appended = coroutineScope { ReleaseCalendarRepositoryReadSeasonsAppendedClosure2x1(batch, response, this@ReleaseCalendarRepository).invoke(this) }
            // Seasons found in the batch answer are handed on before any one-by-one read starts,
            // so the caller sees them first.
            appended.values.forEach { onSeason(it) }
            coroutineScope { ReleaseCalendarRepositoryReadSeasonsClosure2x2(batch, appended, this@ReleaseCalendarRepository, tvId, language, onSeason).invoke(this) }
        }
    }

    /** One season on its own, through the cache; null when it cannot be read. */
    internal suspend fun readSeason(tvId: Int, season: Int, language: String): TmdbSeasonDetails? =
        cached("tv:$tvId:season:$season:$language") {
            // Cached under its own per-season key, separate from the batch key, so a season read
            // alone is reused by the next load.
            coroutineScope {
                ReleaseCalendarRepositoryReadSeasonsInvokeSuspendInlinedCachedDefaultClosure2x2x2x1x2(this@ReleaseCalendarRepository, tvId, season, language).invoke(this)
            }
        }

    /**
     * The calendar of a month for [profileId]: the watchlists (or [reusableSources]) are read,
     * then every title's releases, several at once; [onProgress] hears each step.
     */
    suspend fun loadCalendar(
        profileId: String,
        monthStart: YearMonth,
        timezoneId: ZoneId,
        region: String,
        language: String,
        forceRefresh: Boolean,
        retryTitles: Set<CalendarRetryTitle>,
        reusableSources: CalendarWatchlists?,
        onProgress: suspend (CalendarLoadProgress) -> Unit
    ): CalendarMonthResult = coroutineScope {
        // progressMutex is the lock this function takes around the shared job list and results;
        // the same mutex is handed to the watchlist callback.
        val progressMutex = Mutex()
        val watchlists = AtomicReference<CalendarWatchlists?>(null)
        // Read as get() == true, so null counts as not loaded.
        val watchlistsLoaded = AtomicReference<Boolean?>(false)
        val uniqueTitles = LinkedHashMap<TitleReleaseCacheKey, CalendarWatchlistTitle>()
        val loadJobs = mutableListOf<Job>()
        val partialResults = LinkedHashMap<TitleReleaseCacheKey, CalendarMonthResult>()
        val completedTitles = mutableSetOf<TitleReleaseCacheKey>()
        // A forced load reads every title past the cache.
        if (forceRefresh) responses.clear()
        // A fresh health object per load, so the failures of one load never limit the next.
        val timeHealth = TimeServiceHealth()
        val onWatchlists = ReleaseCalendarRepositoryLoadCalendarClosure3x1(
            progressMutex, this@ReleaseCalendarRepository, profileId, watchlists, monthStart, uniqueTitles, loadJobs,
            this, retryTitles, timeHealth, timezoneId, region, language, partialResults, onProgress,
            watchlistsLoaded, completedTitles
        )
        // Reused watchlists skip the read; either way the callback receives them before the loaded
        // flag is set.
        onWatchlists(reusableSources ?: readWatchlists())
        // The first progress that marks the watchlists complete goes out here, under the lock.
        progressMutex.withLock {
            watchlistsLoaded.set(true)
            publishCalendarProgress(this@ReleaseCalendarRepository, profileId, onProgress, watchlists, watchlistsLoaded, completedTitles, partialResults, uniqueTitles)
        }
        // The job list is copied under the lock and joined outside it, so a job that takes the
        // mutex can still finish.
        progressMutex.withLock { loadJobs.toList() }.joinAll()
        // The result merges whatever each title filed last, and attaches the completed set
        // collected during the load.
        progressMutex.withLock { mergeMonthResults(partialResults.values).copy(completedTitles = completedTitles.toSet()) }
    }

    /** Another month from watchlists already read; [onProgress] hears the month as it grows. */
    suspend fun loadMonth(
        sourceData: CalendarWatchlists,
        monthStart: YearMonth,
        timezoneId: ZoneId,
        region: String,
        language: String,
        retryTitles: Set<CalendarRetryTitle>,
        onProgress: suspend (CalendarMonthResult) -> Unit
    ): CalendarMonthResult = coroutineScope {
        // One async task per title, started in priority order; the permits still cap TMDB calls at
        // four. If one task throws, the scope cancels the others and the error comes out of
        // loadMonth.
        val progressMutex = Mutex()
        val partial = LinkedHashMap<TitleReleaseCacheKey, CalendarMonthResult>()
        val timeHealth = TimeServiceHealth()
        val results = prioritizeTitles(sourceData.items.mergeCalendarWatchlists(), monthStart).map { title ->
            async(
                block = ReleaseCalendarRepositoryLoadMonthResultsClosure3x1x1(
                    false, retryTitles, title, timeHealth, this@ReleaseCalendarRepository, monthStart, timezoneId,
                    region, language, progressMutex, sourceData, partial, onProgress
                )
            )
        }.awaitAll()
        // The returned month merges the tasks' final results, not the partial map used for
        // progress.
        mergeMonthResults(results)
    }

    /** The warning a title that could not be read leaves on the month. */
    internal fun warningFor(title: CalendarWatchlistTitle): String = "${title.media.mediaType.name.lowercase()}:${title.media.id}"

    companion object {
        /**
         * The source id that the profile's own watchlist puts into sourceIds.
         */
        const val WATCHLIST_SOURCE_ID = "watchlist"
        const val MAX_FAILURES = 3
        /**
         * 6 × 60 × 60 × 1000 = 21,600,000 ms, i.e. six hours.
         */
        const val CACHE_TTL_MS = 6 * 60 * 60 * 1000L
    }
}

/**
 * acquire suspends while all four permits are out. The release in finally frees the permit even
 * when block throws or is cancelled.
 */
private suspend fun <T> Semaphore.withPermitSuspend(block: suspend () -> T): T {
    acquire()
    try {
        return block()
    } finally {
        release()
    }
}

/** Reads one season the appended answer lacked, and hands it on. */
internal class ReleaseCalendarRepositoryReadSeasonsClosure2x2x2x1(
    private val repository: ReleaseCalendarRepository,
    private val tvId: Int,
    private val season: Int,
    private val language: String,
    private val onSeason: suspend (TmdbSeasonDetails?) -> Unit
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {
    /**
     * A season that cannot be read is still handed on, as null.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        onSeason(repository.readSeason(tvId, season, language))
    }
}

/** A date-time or date from TMDB as a day in [timezone]. */
internal fun localDateOf(value: String, timezone: ZoneId): LocalDate? = runCatching {
    // Strings longer than ten characters must be ISO instants with a zone, e.g. ending in Z, and
    // are shifted into [timezone]. An instant at 02:00 UTC therefore falls on the previous day in
    // a zone eight hours behind. Anything unparsable gives null.
    if (value.length > 10) Instant.parse(value).atZone(timezone).toLocalDate() else LocalDate.parse(value)
}.getOrNull()

/** A show's episodes that air in [month], as calendar releases. */
internal fun monthOfEpisodes(
    title: CalendarWatchlistTitle,
    episodes: Map<Pair<Int, Int>, TmdbEpisode>,
    month: YearMonth,
    incomplete: Boolean
): CalendarMonthResult = CalendarMonthResult(
    entries = episodes.values
        .mapNotNull { episode ->
            val date = episode.airDate?.takeIf { it.isNotBlank() }?.let { runCatching { LocalDate.parse(it.take(10)) }.getOrNull() }
            // Episodes take the first ten characters as a plain date with no timezone shift,
            // unlike movies. Blank, unparsable or other-month dates drop the episode.
            if (date == null || YearMonth.from(date) != month) return@mapNotNull null
            CalendarRelease(title.media, date.toString(), episode.seasonNumber, episode.episodeNumber, episode.name, title.sourceIds)
        }
        .sortedWith(compareBy<CalendarRelease> { it.airDate }.thenBy { it.season }.thenBy { it.episode }),
    warnings = if (incomplete) listOf("${title.media.mediaType.name.lowercase()}:${title.media.id}") else emptyList()
)

/** Publishes a show's month as it stands after another season arrived. */
internal suspend fun publishDates(
    onProgress: suspend (CalendarMonthResult) -> Unit,
    title: CalendarWatchlistTitle,
    episodesByIdentity: Map<Pair<Int, Int>, TmdbEpisode>,
    month: YearMonth,
    timezone: ZoneId,
    incomplete: AtomicReference<Boolean?>
) {
    // The snapshot counts as incomplete only when incomplete holds true.
    onProgress(monthOfEpisodes(title, episodesByIdentity, month, incomplete.get() == true))
}

/** Publishes the month built so far from every title's result. */
internal suspend fun publishCalendarProgress(
    repository: ReleaseCalendarRepository,
    profileId: String,
    onProgress: suspend (CalendarLoadProgress) -> Unit,
    watchlists: AtomicReference<CalendarWatchlists?>,
    watchlistsComplete: AtomicReference<Boolean?>,
    completedTitles: MutableSet<TitleReleaseCacheKey>,
    results: LinkedHashMap<TitleReleaseCacheKey, CalendarMonthResult>,
    titles: LinkedHashMap<TitleReleaseCacheKey, CalendarWatchlistTitle>
) {
    // Each call merges the whole month again from every title's latest result; totalTitles is the
    // number of unique titles known so far.
    onProgress(
        CalendarLoadProgress(
            watchlists = watchlists.get(),
            watchlistsComplete = watchlistsComplete.get() == true,
            month = mergeMonthResults(results.values).copy(completedTitles = completedTitles.toSet()),
            totalTitles = titles.size
        )
    )
}

/** Files one title's (partial) result and publishes the month of all titles so far. */
internal suspend fun publishMonthResult(
    progressMutex: Mutex,
    repository: ReleaseCalendarRepository,
    watchlists: CalendarWatchlists,
    partial: LinkedHashMap<TitleReleaseCacheKey, CalendarMonthResult>,
    onProgress: suspend (CalendarMonthResult) -> Unit,
    title: CalendarWatchlistTitle,
    result: CalendarMonthResult
) {
    // Filing under the title's key replaces its earlier partial result, so a show published after
    // each season never appears twice. Calling onProgress inside the lock keeps snapshots in order
    // and one at a time.
    progressMutex.withLock {
        partial[title.media.mediaType to title.media.id] = result
        onProgress(mergeMonthResults(partial.values))
    }
}
