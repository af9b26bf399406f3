/*
 * Models shared by the release calendar's load path, plus the helpers that combine them.
 * mergeCalendarWatchlists turns watchlists into one list of titles to read, mergeMonthResults
 * joins each title's month into one, and calendarCacheDigest names cache files. In
 * mergeMonthResults two releases are the same when type, id, season, episode and air date all
 * match, and the first copy is kept. Entries sort by air-date string, then by title, season and
 * episode, and completed titles are the union of all results.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.ReleaseCalendarSource
import java.security.MessageDigest

/** A title on the calendar: its media type and TMDB id. */
typealias TitleReleaseCacheKey = Pair<MediaType, Int>

/** A title whose last read had warnings, read again past the caches. */
typealias CalendarRetryTitle = TitleReleaseCacheKey

/** The titles of one watchlist. */
data class CalendarWatchlist(
    val source: ReleaseCalendarSource,
    val items: List<MediaItem>
)

/** Every watchlist a calendar load reads. */
data class CalendarWatchlists(
    val items: List<CalendarWatchlist>
)

/** A title once, with the watchlists it is on. */
data class CalendarWatchlistTitle(
    val media: MediaItem,
    val sourceIds: Set<String>
)

/**
 * Releases of a month. [warnings] name what could not be read; [completedTitles] are the titles
 * read in full.
 */
data class CalendarMonthResult(
    val entries: List<CalendarRelease> = emptyList(),
    val warnings: List<String> = emptyList(),
    val completedTitles: Set<TitleReleaseCacheKey> = emptySet()
)

/** A calendar load under way: the watchlists read so far and the month built from them. */
data class CalendarLoadProgress(
    val watchlists: CalendarWatchlists?,
    val watchlistsComplete: Boolean,
    val month: CalendarMonthResult,
    val totalTitles: Int
)

/** What a month showed last time, shown at once while the month loads again. */
data class CalendarMonthPreview(
    val entries: List<CalendarRelease>,
    val sourceCounts: Map<String, Int>
)

/** The titles of all watchlists, each once (in the order first seen), with all its sources. */
fun List<CalendarWatchlist>.mergeCalendarWatchlists(): List<CalendarWatchlistTitle> {
    /**
     * LinkedHashMap keeps first-seen order, and putting an existing key again does not move it.
     */
    val merged = LinkedHashMap<TitleReleaseCacheKey, CalendarWatchlistTitle>()
    for (watchlist in this) {
        for (item in watchlist.items) {
            // Only movies and shows go on the calendar; other media types are skipped.
            if (item.mediaType != MediaType.MOVIE && item.mediaType != MediaType.TV) continue
            // Keyed by type and id, so a movie and a show that share a TMDB id stay separate.
            val key = item.mediaType to item.id
            val known = merged[key]
            // A repeat keeps the first MediaItem and adds its source: a title on "watchlist" and
            // then on "b" ends with sourceIds {"watchlist", "b"}.
            merged[key] = known?.copy(sourceIds = known.sourceIds + watchlist.source.id)
                ?: CalendarWatchlistTitle(item, setOf(watchlist.source.id))
        }
    }
    return merged.values.toList()
}

/** A short, stable digest of [value] (SHA-256, hex), for cache names. */
fun calendarCacheDigest(value: String): String =
    MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
        .joinToString("") { "%02x".format(it) }
        .take(32)

/** The month of all titles' results: entries by date, warnings and completed titles joined. */
internal fun mergeMonthResults(results: Collection<CalendarMonthResult>): CalendarMonthResult =
    CalendarMonthResult(
        entries = results.flatMap { it.entries }
            .distinctBy { listOf(it.media.mediaType, it.media.id, it.season, it.episode, it.airDate) }
            .sortedWith(compareBy<CalendarRelease> { it.airDate }.thenBy { it.media.title }.thenBy { it.season }.thenBy { it.episode }),
        warnings = results.flatMap { it.warnings }.distinct(),
        completedTitles = results.flatMapTo(mutableSetOf()) { it.completedTitles }
    )
