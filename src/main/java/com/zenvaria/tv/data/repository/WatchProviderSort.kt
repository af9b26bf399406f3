/*
 * Picks the TMDB discover sort for a media type and the bounds that sort needs. Only the two
 * newest-first sorts get a release cutoff and a vote floor, so upcoming and barely rated titles
 * stay out of those rows.
 */
package com.zenvaria.tv.data.repository

import java.time.LocalDate

/** TMDB discover sorts of watch provider rows and the release window each sort needs. */
object WatchProviderSort {
    const val MOVIE_NEWEST = "primary_release_date.desc"
    const val SERIES_NEWEST = "first_air_date.desc"
    private const val NEWEST_MIN_VOTES = 10

    /** The bounds a discover query adds for [sort]; null for none. */
    data class Window(
        val releasedOnOrBefore: String? = null,
        val minVoteCount: Int? = null,
    )

    /**
     * A null type is not in the set and counts as a movie; matching ignores surrounding spaces and
     * case.
     */
    fun isSeries(mediaType: String?): Boolean =
        mediaType?.trim()?.lowercase() in setOf("series", "tv", "show", "anime")

    fun newestFor(type: String): String = if (isSeries(type)) SERIES_NEWEST else MOVIE_NEWEST

    /**
     * Newest-first sorts leave out titles not out yet (released after [today]) and those with
     * fewer than 10 votes; other sorts add no bounds.
     */
    fun window(sort: String, today: LocalDate): Window =
        if (sort == MOVIE_NEWEST || sort == SERIES_NEWEST) {
            // LocalDate prints as ISO year-month-day, the form the discover date bound takes.
            Window(releasedOnOrBefore = today.toString(), minVoteCount = NEWEST_MIN_VOTES)
        } else {
            Window()
        }
}
