/*
 * Binds the status labels, now, today and a time format once, so each event's time text needs only
 * the event; every call forwards them to eventTime.
 */
package com.zenvaria.tv.ui.screens.tv.live

import java.text.DateFormat
import java.time.LocalDate


class SportsGuidePaneSportsGuidePaneClosure15x2x1x5x5x15x1x1x4x2x1x1x3x6x1x1(
    private val labelFinished: String,
    private val now: Long,
    private val labelLive: String,
    private val labelScheduledNow: String,
    private val today: LocalDate,
    private val labelToday: String,
    private val labelTomorrow: String,
    private val timeFormat: DateFormat
) : (SportsGuideEvent) -> String {
    override fun invoke(event: SportsGuideEvent): String {
        // now and today are fixed when the instance is built, so the text changes only with a new
        // instance.
        return eventTime(labelFinished, now, labelLive, labelScheduledNow, today, labelToday, labelTomorrow, timeFormat, event)
    }
}
