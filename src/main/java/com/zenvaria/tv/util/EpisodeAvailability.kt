/*
 * Decides from a date string whether an episode is out yet.
 */
package com.zenvaria.tv.util

import java.time.LocalDate
import java.time.format.DateTimeParseException

/** Whether an episode can be watched yet, going by its air date. */
object EpisodeAvailability {
    /**
     * True when [airDate] ("2024-05-01", as TMDB gives it; a time after the date is ignored) is
     * today or earlier on this device. A missing or unreadable date counts as aired only when
     * [includeMissingDateAsReleased] is set.
     */
    fun hasAired(
        airDate: String?,
        includeMissingDateAsReleased: Boolean = false,
    ): Boolean {
        // take(10) keeps "2024-05-01" from "2024-05-01T20:00Z"; anything that still fails to parse
        // counts as missing.
        val date = airDate?.trim()?.take(10)?.takeIf { it.isNotEmpty() }?.let {
            try {
                LocalDate.parse(it)
            } catch (e: DateTimeParseException) {
                null
            }
        } ?: return includeMissingDateAsReleased
        // Compared with today in the device's default time zone; an air date of today counts as
        // aired.
        return !date.isAfter(LocalDate.now())
    }
}
