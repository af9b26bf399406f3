/*
 * Checks the pure sports guide rules with no app running. SportsProgrammeResolver turns a
 * programme and its channel's sport into a sports event, or into null. sportsNetworkForChannel
 * maps channel names to networks. sportsNetworkEvents builds day-long network airings and puts
 * followed sports first. sportsFailoverFor reorders an airing's channels around the one that
 * failed. carrySportsFixtures uses a map that the caller passes in to keep a recent score across
 * calls.
 */
package com.zenvaria.tv.ui.screens.tv.live

import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.SportsFixture
import com.zenvaria.tv.data.model.SportsFollow
import java.time.ZoneOffset
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/** How guide programmes become sports events, and how sports channels become network airings. */
class SportsGuideRulesTest {
    /**
     * One hour in milliseconds. Every programme below starts at 0, so its end is the hours
     * argument times this.
     */
    private val hour = 3_600_000L

    /**
     * The category defaults to null, so only the first league case gets its sport from a category
     * path.
     */
    private fun programme(title: String, hours: Long = 2, category: String? = null) =
        IptvProgram(title = title, startUtcMillis = 0L, endUtcMillis = hours * hour, categoryPath = category)

    @Test
    fun programmesAreEventsByTheirSportOrAMatchupUnderTheChannelsSport() {
        val resolver = SportsProgrammeResolver()
        // There is no channel sport here (null). Both the football sport and the "Premier League"
        // competition come from the title and the "Sports" category.
        val league = resolver.resolve(programme("Premier League: Arsenal vs Chelsea", category = "Sports"), null)
        assertEquals(GuideSport.FOOTBALL to "Premier League", league?.sport to league?.competition)
        // A bare matchup with no league in its title takes the channel's sport.
        assertEquals(GuideSport.BASKETBALL, resolver.resolve(programme("Lakers vs Celtics"), GuideSport.BASKETBALL)?.sport)
        // A ranked college matchup on a football channel is American football.
        assertEquals(GuideSport.AMERICAN_FOOTBALL, resolver.resolve(programme("#5 Alabama vs LSU"), GuideSport.FOOTBALL)?.sport)
        // Even an OTHER channel still yields an event for a title marked live.
        assertEquals(GuideSport.OTHER, resolver.resolve(programme("LIVE: World Darts"), GuideSport.OTHER)?.sport)
        // Not events: talk about sport, guide filler, a show on a sports channel, a seven-hour "match".
        assertNull(resolver.resolve(programme("Premier League Highlights"), GuideSport.FOOTBALL))
        assertNull(resolver.resolve(programme("No information"), GuideSport.FOOTBALL))
        assertNull(resolver.resolve(programme("Cooking with Gino"), GuideSport.FOOTBALL))
        // This is an ordinary matchup title, but 7 * hour puts its end at 25,200,000 ms, and the
        // resolver rejects a match that long.
        assertNull(resolver.resolve(programme("Arsenal vs Chelsea", hours = 7), GuideSport.FOOTBALL))
        // A league's letters inside a word name no sport: "Conflict" is no NFL.
        assertNull(resolver.resolve(programme("Conflict Zone"), null))
    }

    @Test
    fun channelsResolveToNetworksWhoseAiringsListFollowedSportsFirst() {
        // Country prefixes and quality suffixes around the name still resolve to the network's id.
        assertEquals("premier-league", sportsNetworkForChannel("UK: Sky Sports Premier League FHD")?.id)
        assertEquals("laliga", sportsNetworkForChannel("ES| M+ LaLiga HD")?.id)
        assertEquals("tnt-sports", sportsNetworkForChannel("UK TNT Sports 1 HD")?.id)
        assertNull(sportsNetworkForChannel("BBC One HD"))

        // Eight ESPN channels give the airing more channels than it keeps.
        val espn = (1..8).map { IptvChannel("espn$it", "ESPN $it", "http://127.0.0.1/espn$it") }
        val f1 = listOf(IptvChannel("f1", "Sky Sports F1", "http://127.0.0.1/f1"))
        // 36 hours plus 5 ms is midday of the second UTC day since the epoch. The airing span
        // asserted below is built from that point.
        val now = 36 * hour + 5
        // The map lists espn before sky-f1. Golf has no channels and produces no airing, so two
        // events come back.
        val events = sportsNetworkEvents(
            mapOf("espn" to espn, "sky-f1" to f1, "golf" to emptyList()),
            listOf(SportsFollow("league", "Formula 1", sportKey = "F1")),
            now,
            ZoneOffset.UTC,
        )
        // The Formula 1 follow (sportKey F1) moves sky-f1 ahead of espn, even though espn comes
        // first in the map.
        assertEquals(listOf("network:sky-f1", "network:espn"), events.map { it.id })
        // The span runs from the UTC midnight before now (24 hours) to two days after it (72
        // hours).
        assertEquals(24 * hour to 72 * hour, events[0].programme.startUtcMillis to events[0].programme.endUtcMillis)
        // Of the eight ESPN channels passed in, the airing keeps exactly SPORTS_NETWORK_CHANNELS.
        assertEquals(SPORTS_NETWORK_CHANNELS, events[1].channels.size)
        // One channel leaves a network airing nowhere to fail over to.
        assertNull(sportsFailoverFor(events[0], f1[0], f1))
        // espn2 is the failing channel and espn1–espn3 are available. The result puts espn2 first,
        // then the others in their given order: espn2, espn1, espn3.
        assertEquals(listOf("espn2", "espn1", "espn3"), sportsFailoverFor(events[1], espn[1], espn.take(3))?.channels?.map { it.id })
    }

    @Test
    fun aRecentScoreIsCarriedToAnEventThatArrivesWithoutOne() {
        // A local helper that builds a football event with no channels around the given fixture.
        fun event(id: String, fixture: SportsFixture?) =
            SportsGuideEvent(id, "A vs B", GuideSport.FOOTBALL, programme("A vs B"), emptyList(), fixture = fixture)
        // The memory carries scores between the three calls below.
        val memory = mutableMapOf<String, SportsFixture>()
        val scored = listOf(event("e1", SportsFixture("f1", "2H", observedAt = 0L, homeScore = 2, awayScore = 1)))
        // When every event already has a score, the same list instance comes back untouched.
        assertSame(scored, carrySportsFixtures(scored, memory, now = 0L))
        // The same event and fixture id arrive an hour later without a score.
        val bare = listOf(event("e1", SportsFixture("f1", "2H", observedAt = hour)))
        // The 2–1 stored at time 0 fills in the missing score, since it is only an hour old.
        assertEquals(2 to 1, carrySportsFixtures(bare, memory, now = hour).single().fixture?.let { it.homeScore to it.awayScore })
        // Four hours on, the remembered score is too old to show.
        assertNull(carrySportsFixtures(bare, memory, now = 5 * hour).single().fixture?.homeScore)
    }
}
