/*
 * Checks the pure WeTrakr helpers on their own, with no network: building request bodies, deciding
 * whether write and list-write answers count as success, reading rows, dates, media items and
 * resolved ids defensively, and turning status codes into user messages. Responses are given as
 * JSON text parsed with Gson, so each case pins down one shape the helpers must accept or reject.
 */
package com.zenvaria.tv.data.repository.wetrakr

import com.google.gson.JsonParser
import com.zenvaria.tv.data.model.MediaType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The request bodies WeTrakr gets and how its answers are read. */
class WeTrakrRulesTest {
    /**
     * Parses test JSON into a Gson element, the form the helpers take.
     */
    private fun json(text: String) = JsonParser.parseString(text)

    @Test
    fun anEpisodeIsMarkedInsideItsShowAndAMovieWhole() {
        // An episode is sent as a show entry that nests its season and episode, and the status
        // appears at both levels.
        val episode = weTrakrBody(MediaType.TV, 1399, "watched", season = 2, episode = 3)
        val show = weTrakrBody(MediaType.TV, 1399, "planning")
        // For a movie the season and episode arguments are ignored.
        val movie = weTrakrBody(MediaType.MOVIE, 603, "watched", season = 1, episode = 1)

        assertEquals(
            listOf(mapOf("ids" to mapOf("tmdb" to 1399), "status" to "watched", "seasons" to listOf(
                mapOf("number" to 2, "episodes" to listOf(mapOf("number" to 3, "status" to "watched")))
            ))),
            episode["shows"]
        )
        // Without season and episode, a show body carries no "seasons" key at all.
        assertFalse((show["shows"] as List<*>).single().let { it as Map<*, *> }.containsKey("seasons"))
        assertEquals(listOf(mapOf("ids" to mapOf("tmdb" to 603), "status" to "watched")), movie["movies"])
        // Movie bodies also send allow_rewatch = false.
        assertEquals(false, movie["allow_rewatch"])
    }

    @Test
    fun writesFailOnAnyNotFoundAndTolerateOnlyAlreadyWatched() {
        // Empty notFound lists still count as success.
        assertTrue(weTrakrWriteSucceeded(json("""{"added":{"movies":1},"notFound":{"movies":[]}}""")))
        // The only error tolerated is the "Already watched!" message; any other errored entry
        // fails the write.
        assertTrue(weTrakrWriteSucceeded(json("""{"errored":[{"message":"Already watched!"}]}""")))
        assertFalse(weTrakrWriteSucceeded(json("""{"errored":[{"message":"Other"}]}""")))
        assertFalse(weTrakrWriteSucceeded(json("""{"notFound":{"shows":[{"ids":{"tmdb":1}}]}}""")))
        // A body that is not a JSON object never counts as success.
        assertFalse(weTrakrWriteSucceeded(json("""[]""")))

        // List writes use different field names (not_found, unresolved); any entry in any list
        // fails them.
        assertTrue(weTrakrListWriteSucceeded(json("""{"added":1,"not_found":{"movies":[]}}""")))
        assertFalse(weTrakrListWriteSucceeded(json("""{"unresolved":{"movies":[],"shows":[5]}}""")))
    }

    @Test
    fun rowsAreReadDefensively() {
        // The tmdb id may come as a string, and season 0 is kept rather than treated as missing.
        val row = json("""{"show":{"ids":{"tmdb":"1399"}},"season_number":0,"number":4}""").asJsonObject
        assertEquals("show_tmdb:1399:0:4", weTrakrEpisodeKey(row))
        // A tmdb id of 0 counts as missing, so no key is built.
        assertNull(weTrakrEpisodeKey(json("""{"show":{"ids":{"tmdb":0}},"season_number":1,"number":1}""").asJsonObject))
        // Missing or unparseable dates become 0, while an ISO-8601 instant becomes epoch
        // milliseconds.
        assertEquals(0L, weTrakrDate(null))
        assertEquals(0L, weTrakrDate("yesterday"))
        assertEquals(1_700_000_000_000L, weTrakrDate("2023-11-14T22:13:20Z"))

        val item = weTrakrMediaItem(json("""{"ids":{"tmdb":603},"type":"movie","title":"M","release_date":"1999-03-31","poster_path":"/p.jpg"}""").asJsonObject)!!
        assertEquals(MediaType.MOVIE, item.mediaType)
        // The year is the leading part of release_date, and the poster path is joined onto the
        // TMDB w500 image base.
        assertEquals("1999", item.year)
        assertEquals("https://image.tmdb.org/t/p/w500/p.jpg", item.image)
        // Types other than movie and show give no media item.
        assertNull(weTrakrMediaItem(json("""{"ids":{"tmdb":603},"type":"person"}""").asJsonObject))
        // In an array, the entry whose type matches is chosen and its string id is parsed: 77, not
        // 88.
        assertEquals(77L, weTrakrResolvedId(json("""[{"type":"movie","id":"77"},{"type":"show","id":"88"}]"""), "movie"))
        // In an object, the entry nested under the type key wins over the top-level id, giving 88
        // instead of 5.
        assertEquals(88L, weTrakrResolvedId(json("""{"show":{"id":88},"id":5}"""), "show"))
    }

    @Test
    fun errorsExplainThemselvesInOrder() {
        // The status is checked before the error code: 429 always means rate limiting, whatever
        // the code says.
        assertEquals("WeTrakr is limiting requests. Please try again later.", WeTrakrError(429, "expired_token").message)
        assertEquals("The WeTrakr code expired. Request a new code.", WeTrakrError(401, "expired_token").message)
        // With the same 401 status, the message depends on the error code.
        assertEquals("Please reconnect WeTrakr on this device.", WeTrakrError(401, "session_required").message)
    }
}
