/*
 * Formats a minute count as a localized time-left label. It picks one of three string forms, or
 * its short variant, by whether the hours and minutes parts are nonzero.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.zenvaria.tv.R

/**
 * The time left of a partly watched title as a card label: hours and minutes, whole hours, or
 * minutes under an hour; [short] takes the compact forms.
 */
@Composable
fun timeRemainingBadgeLabel(minutes: Int, short: Boolean): String {
    // 125 minutes give 2 and 5, the hours-and-minutes form; 120 gives the hours-only form with 2;
    // 45 and 0 give the minutes form with 45 and 0.
    val hours = minutes / 60
    val rest = minutes % 60
    return when {
        hours > 0 && rest > 0 -> stringResource(
            if (short) R.string.component_time_left_hours_minutes_short else R.string.component_time_left_hours_minutes, hours, rest
        )
        hours > 0 -> stringResource(if (short) R.string.component_time_left_hours_short else R.string.component_time_left_hours, hours)
        else -> stringResource(if (short) R.string.component_time_left_minutes_short else R.string.component_time_left_minutes, rest)
    }
}
