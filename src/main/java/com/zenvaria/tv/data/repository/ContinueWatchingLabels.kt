/*
 * Parses runtime labels into seconds, and formats seconds as resume clocks and whole minutes for
 * continue-watching text.
 */
package com.zenvaria.tv.data.repository

import java.util.Locale

/**
 * Each regex reads the first number before its letter and allows spaces in between, so "90 min"
 * counts as 90 minutes, which is 5400 s.
 */
private val RUNTIME_HOURS = Regex("(\\d+)\\s*h")
private val RUNTIME_MINUTES = Regex("(\\d+)\\s*m")

/**
 * Seconds of a runtime label as the repositories write it: "2h 15m" gives 8100, "45m" 2700 and
 * "1h" 3600. A label without hours or minutes gives 0.
 */
internal fun parseRuntimeLabelSeconds(label: String): Long {
    val hours = RUNTIME_HOURS.find(label)?.groupValues?.get(1)?.toLongOrNull() ?: 0L
    val minutes = RUNTIME_MINUTES.find(label)?.groupValues?.get(1)?.toLongOrNull() ?: 0L
    return hours * 3600L + minutes * 60L
}

/** A resume position as a clock: 84 s give "1:24", 5025 s give "1:23:45". */
internal fun formatResumeClock(seconds: Long): String {
    val hours = seconds / 3600
    // Minutes wrap at 60 so the hour field takes the rest, e.g. 3725 s give 1:02:05.
    val minutes = seconds / 60 % 60
    val rest = seconds % 60
    return if (hours > 0) {
        String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
    } else {
        String.format(Locale.US, "%d:%02d", minutes, rest)
    }
}

/** The whole minutes in [seconds]: 2159 s give 35. */
internal fun wholeMinutesRemaining(seconds: Long): Int = (seconds / 60L).toInt()
