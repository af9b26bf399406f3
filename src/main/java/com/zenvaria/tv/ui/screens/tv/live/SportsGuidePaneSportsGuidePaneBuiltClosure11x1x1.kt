/*
 * Builds the sports guide's rows from the current filter state, in one of two modes. With no
 * selected date it builds a whole-page layout: a My Sports row, then the pinned live and soon hub
 * rows, then the league-networks row, then the remaining hub rows. It may also seed
 * SportsPresentationCache along the way. With a selected date it builds per-day rows from that
 * day's events, fixtures and extra artwork.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsFollow
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.CoroutineScope

internal class SportsGuidePaneSportsGuidePaneBuiltClosure11x1x1(
    private val selectedDate: LocalDate?,
    private val events: List<SportsGuideEvent>,
    private val follows: List<SportsFollow>,
    private val now: Long,
    private val hubLabels: SportsHubLabels,
    private val networkEvents: List<SportsGuideEvent>,
    private val labelMySports: String,
    private val labelNetworks: String,
    private val fixtures: List<SportsEventArtwork>,
    private val dayExtra: List<SportsEventArtwork>,
    private val zone: ZoneId,
    private val sportsFilter: MutableState<String>,
    private val labelLiveNow: String,
) : suspend (CoroutineScope) -> List<SportsGuideRow> {

    override suspend fun invoke(scope: CoroutineScope): List<SportsGuideRow> {
        // A null date means the whole-page view. Any date switches to the per-day branch below.
        return if (selectedDate == null) {
            val filteredEvents = when (sportsFilter.value) {
                "all" -> events
                "mine" -> events.filter { it.isFollowed(follows) }
                else -> events.filter { it.matchesSportsFilter(sportsFilter.value, now) }
            }
            // Under "mine" every remaining event is already followed, so no separate My Sports row
            // is built.
            val mySportsRows = if (sportsFilter.value == "mine") emptyList()
                else mySportsEvents(filteredEvents, follows, now)
            // The flag passed to sportsHubRows is true only for filters other than "all", "live"
            // and "mine".
            val showSportsRows = sportsFilter.value != "all"
                && sportsFilter.value != "live"
                && sportsFilter.value != "mine"
            val sportsRows = sportsHubRows(filteredEvents, now, showSportsRows, hubLabels)
            // Only the unfiltered page without follows seeds the presentation cache.
            if (sportsFilter.value == "all" && follows.isEmpty()) {
                SportsPresentationCache.store(events, sportsRows)
            }
            // League-network events show on "All" and on sport filters they match;
            // the "live" and "mine" filters drop them.
            val visibleNetworkEvents = networkEvents.filter {
                sportsFilter.value == "all" ||
                    (sportsFilter.value != "live" &&
                        sportsFilter.value != "mine" &&
                        it.matchesSportsFilter(sportsFilter.value, now))
            }
            // Leading "live-now" / "starting-soon" rows go after My Sports and
            // before the league-networks row; the remaining hub rows follow.
            val pinnedHeadCount = sportsRows.takeWhile {
                it.id == "live-now" || it.id == "starting-soon"
            }.size
            val pinnedHead = sportsRows.take(pinnedHeadCount)
            val mySportsRow = mySportsRows.takeIf { it.isNotEmpty() }?.let {
                listOf(SportsGuideRow("my-sports", labelMySports, it))
            } ?: emptyList()
            val networkRows = visibleNetworkEvents.takeIf { it.isNotEmpty() }?.let {
                listOf(SportsGuideRow("league-networks", labelNetworks, it))
            } ?: emptyList()
            // An empty My Sports or network list adds no row, so the order holds even when some
            // rows are missing.
            mySportsRow + pinnedHead + networkRows + sportsRows.drop(pinnedHeadCount)
        } else {
            // The per-day view uses the same filter predicate as the whole-page view.
            val dayEvents = sportsEventsForDay(events, fixtures + dayExtra, selectedDate, zone)
                .filter { ev ->
                    if (sportsFilter.value == "mine") ev.isFollowed(follows)
                    else ev.matchesSportsFilter(sportsFilter.value, now)
                }
            val dayRows = sportsDayRows(dayEvents, follows, now)
            // Rows keep their events. Only the my-sports and day-live ids get their titles from
            // the passed labels.
            dayRows.map { row ->
                if (row.id == "my-sports") row.copy(title = labelMySports)
                else if (row.id == "day-live") row.copy(title = labelLiveNow)
                else row
            }
        }
    }
}
