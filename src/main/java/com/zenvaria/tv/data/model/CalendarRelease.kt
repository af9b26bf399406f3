/*
 * Calendar entries and the watchlist sources they are gathered from.
 */
package com.zenvaria.tv.data.model

import java.time.LocalDate

/**
 * One release on the calendar: a movie's release in the calendar's region, or an episode's air
 * date. [airDate] is an ISO date (yyyy-MM-dd) in the calendar's time zone; [sourceIds] are the
 * watchlists the title is on.
 */
data class CalendarRelease(
    val media: MediaItem,
    val airDate: String,
    val season: Int? = null,
    val episode: Int? = null,
    val episodeTitle: String? = null,
    val sourceIds: Set<String> = emptySet()
) {
    /**
     * Parsed on every read; an airDate not in yyyy-MM-dd form throws DateTimeParseException here.
     */
    val date: LocalDate
        get() = LocalDate.parse(airDate)

    /**
     * Both numbers must be set; a movie release leaves both null.
     */
    val isEpisode: Boolean
        get() = season != null && episode != null
}

/** A watchlist the calendar reads titles from, e.g. the profile's own watchlist. */
data class ReleaseCalendarSource(
    val id: String,
    val title: String
)
