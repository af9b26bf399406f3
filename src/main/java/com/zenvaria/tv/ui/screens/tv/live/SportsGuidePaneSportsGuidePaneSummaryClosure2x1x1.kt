/*
 * Computes the sports pane summary. When a date is selected, the filter options, per-sport counts
 * and rail counts come from that day's events. Otherwise the filter options and per-sport counts
 * use events with channels at now, and the rail counts cover all events. The live total and the
 * followed-event count always come from all events.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsFollow
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope

internal class SportsGuidePaneSportsGuidePaneSummaryClosure2x1x1(
    private val events: List<SportsGuideEvent>,
    private val selectedDate: LocalDate?,
    private val now: Long,
    private val follows: List<SportsFollow>,
    private val fixtures: List<SportsEventArtwork>,
    private val dayExtra: List<SportsEventArtwork>,
    private val zone: ZoneId,
) : suspend (CoroutineScope) -> SportsPaneSummary {

    override suspend fun invoke(scope: CoroutineScope): SportsPaneSummary {
        val liveSearchEvents = events.filter { it.hasChannels(now) }
        // The day's events are drawn from the events plus the fixtures and dayExtra artwork,
        // matched to the day in zone; the value is null when no date is selected.
        val urFocusedDayEvents = selectedDate?.let { day ->
            sportsEventsForDay(events, fixtures + dayExtra, day, zone)
        }
        val sourceCounts = sportsRailCounts(events, now)
        val filterEvents = urFocusedDayEvents ?: liveSearchEvents
        return SportsPaneSummary(
            sportsFilterOptions(filterEvents),
            filterEvents.groupingBy { it.sport }.eachCount(),
            urFocusedDayEvents?.let { dayEvents -> sportsRailCounts(dayEvents, now, true) } ?: sourceCounts,
            sourceCounts[null]?.live ?: 0,
            mySportsEvents(events, follows, now).size,
        )
    }
}
