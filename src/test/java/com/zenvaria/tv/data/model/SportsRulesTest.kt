/*
 * Exercises the sports model functions on plain values: sportsFollowKey normalisation, the toggled
 * follow list and its SPORTS_FOLLOW_LIMIT cap, the cleanup of stored follows and reminders, and
 * parseSportsGameDetails with its standings window. The tests follow the data from keys, through
 * list edits and storage cleanup, to parsed match JSON. Each test asserts only on returned values.
 */
package com.zenvaria.tv.data.model

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Follow keys and the follow list, reminders read from storage, and match details. */
class SportsRulesTest {
    @Test
    fun followKeysIgnoreClubAffixesCaseAndAccentsAndLeaguesTheirCountry() {
        // Keys compare equal across an "FC" affix, letter case and accents. With league = true, a
        // leading country name is ignored as well. "Fcb" shows that a short affix-like name is
        // only lowercased, not emptied.
        assertEquals(sportsFollowKey("Arsenal"), sportsFollowKey("Arsenal FC"))
        assertEquals(sportsFollowKey("Atlético Madrid"), sportsFollowKey("ATLETICO MADRID"))
        assertEquals("fcb", sportsFollowKey("Fcb"))
        assertEquals(sportsFollowKey("Premier League", league = true), sportsFollowKey("English Premier League", league = true))
        // A follow's key is the same rule, so "FC Barcelona" and "Barcelona" are one follow.
        assertEquals(SportsFollow("team", "FC Barcelona").key, SportsFollow("team", "Barcelona").key)
    }

    @Test
    fun togglingAddsFirstRemovesByKeyAndKeepsTheCap() {
        // Starts from a list already at the cap. Adding a newcomer puts it first and drops the
        // last entry, so the tail becomes Team LIMIT-1.
        val many = (1..SPORTS_FOLLOW_LIMIT).map { SportsFollow("team", "Team $it") }
        val added = many.toggled(SportsFollow("team", "Newcomers"))
        assertEquals("Newcomers", added.first().name)
        assertEquals(SPORTS_FOLLOW_LIMIT, added.size)
        assertEquals("Team ${SPORTS_FOLLOW_LIMIT - 1}", added.last().name)
        // "team 1 fc" gets the same key as "Team 1", so toggling it removes that follow. A blank
        // name leaves the list unchanged.
        assertEquals(many.drop(1), many.toggled(SportsFollow("team", "team 1 fc")))
        assertEquals(many, many.toggled(SportsFollow("team", " ")))
    }

    @Test
    fun storedListsDropWhatIsMalformed() {
        val follows = listOf(
            SportsFollow("team", "Arsenal"), SportsFollow("player", "Saka"), SportsFollow("team", "Arsenal FC"),
            SportsFollow("league", "La Liga"),
        )
        // The player entry is dropped, and so is the FC variant because it repeats the first
        // club's key. The survivors keep their order.
        assertEquals(listOf("Arsenal", "La Liga"), follows.sanitizedFollows().map { it.name })
        val reminders = listOf(
            SportsReminder("e1", "A vs B", 10L), SportsReminder("", "x", 10L), SportsReminder("e2", "C vs D", 0L),
            SportsReminder("e1", "again", 20L),
        )
        // A reminder is dropped for an empty id, a zero time, or an id already seen; for a
        // repeated id, the first one wins.
        assertEquals(listOf("A vs B"), reminders.sanitizedReminders().map { it.title })
    }

    @Test
    fun matchDetailsKeepValidEntriesAndTheRowsAroundTheTeams() {
        // Twenty standings rows, with rows 1 and 10 highlighted, for the window check below.
        val rows = (1..20).joinToString(",") { """{"team":"T$it","highlight":${it == 1 || it == 10}}""" }
        val details = parseSportsGameDetails(
            """{"version":1,"status":"live","periods":[{"label":"1st half","home":1,"away":0},{"label":"2H"}],
               "standings":[$rows],"form":{"home":["W","X","D","L","W","W"],"away":[]},
               "headToHead":[{"date":"2023-13-45","homeTeam":"A","awayTeam":"B","homeScore":3.9,"awayScore":0},
                             {"date":"yesterday","homeTeam":"A","awayTeam":"B","homeScore":1,"awayScore":1}]}""",
        )!!
        // Period labels are cut to six characters, so "1st half" becomes "1st ha". The "2H" period
        // has no scores and is dropped.
        assertEquals(listOf(SportsPeriodScore("1st ha", 1, 0)), details.periods)
        // The unknown "X" result is dropped from the form.
        assertEquals(listOf("W", "D", "L", "W"), details.homeForm)
        // Only one head-to-head entry survives, and its 3.9 home score is truncated to 3.
        assertEquals(3, details.headToHead.single().homeScore)
        // The window keeps rows 1 to 5 and rows 9 to 11, which are the neighbours of the
        // highlighted row 10.
        assertEquals(listOf("T1", "T2", "T3", "T4", "T5", "T9", "T10", "T11"), details.standings.aroundHighlighted().map { it.team })
        // Only version 1 is accepted: another version or a missing one gives null. Version 1 with
        // no data parses to an empty result.
        assertNull(parseSportsGameDetails("""{"version":2}"""))
        assertNull(parseSportsGameDetails("""{"status":"live"}"""))
        assertTrue(parseSportsGameDetails("""{"version":1}""")!!.isEmpty())
    }
}
