/*
 * Checks that LyricsSource finds lyrics by first asking "/api/get" with a cleaned title, the first
 * artist and the duration, and then falling back to "/api/search" when that misses. It also checks
 * that timed lyrics are parsed into sorted lines and that results are kept in memory. Each test
 * queues MockWebServer responses in the order the source asks for them, so get must come before
 * search. The source is built lazily, on the first find, from the server's base URL.
 */
package com.zenvaria.tv.music

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The lyrics host is fixed in the code (LyricsSource.LRCLIB); the test hands its base URL in through the constructor. */
class LyricsSourceTest {
    private val server = MockWebServer()
    private val lyrics by lazy { LyricsSource(OkHttpClient(), server.url("/").toString().trimEnd('/')) }
    private val track = MusicTrack("1", "River (feat. Someone)", "Joni Mitchell, Guest", "Blue", null, 240, null, "http://s/1")

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun syncedLyricsFollowThePlayPosition() = runBlocking {
        // The synced text has a tag line with no time, a line carrying two timestamps that becomes
        // two entries, and a bare timestamp at 9 s that becomes an empty line.
        server.enqueue(
            MockResponse().setBody(
                """{"duration":240,"syncedLyrics":"[ar:Joni]\n[00:01.50]It's coming on Christmas\n[00:05.20][01:00.00]They're cutting down trees\n[00:09.00]","plainLyrics":"x"}""",
            ),
        )

        val found = lyrics.find(track)

        val get = server.takeRequest().requestUrl!!
        assertEquals("/api/get", get.encodedPath)
        assertEquals("River", get.queryParameter("track_name"))
        assertEquals("Joni Mitchell", get.queryParameter("artist_name"))
        assertEquals("240", get.queryParameter("duration"))
        // "[01:00.00]" is 60 000 ms, so that copy of the doubled line sorts last, even though it
        // was written second.
        assertEquals(listOf(1_500L, 5_200L, 9_000L, 60_000L), found.synced.map { it.timeMs })
        assertEquals("", found.synced[2].text)
        // activeIndex returns the last line whose time is at or before the position. At 1000
        // nothing has started, so it gives -1. At 8999 the 5200 line is active, giving 1. At 61000
        // the 60000 line is active, giving 3.
        assertEquals(-1, found.activeIndex(1_000))
        assertEquals(1, found.activeIndex(8_999))
        assertEquals(3, found.activeIndex(61_000))
        // A second look-up of the same track is answered from memory.
        assertEquals(found, lyrics.find(track))
        assertEquals(1, server.requestCount)
    }

    @Test
    fun aMissFallsBackToSearchKeepingHitsOfTheSameLength() = runBlocking {
        // The get misses, so the search is read. The 300 s hit is 60 s off and is refused even
        // though it has synced lyrics, while the 242 s hit supplies the plain words.
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(
            MockResponse().setBody(
                """[{"duration":300,"syncedLyrics":"[00:01.00]wrong cut"},
                    {"duration":242,"plainLyrics":"plain words"},
                    {"duration":238.5,"instrumental":true}]""",
            ),
        )

        val found = lyrics.find(track)

        assertEquals("/api/get", server.takeRequest().requestUrl!!.encodedPath)
        assertEquals("/api/search", server.takeRequest().requestUrl!!.encodedPath)
        assertEquals("plain words", found.plain)
        assertTrue(found.synced.isEmpty())
    }

    @Test
    fun nothingFoundIsEmptyAndServerErrorsAreReported() = runBlocking {
        server.enqueue(MockResponse().setResponseCode(404))
        server.enqueue(MockResponse().setBody("[]"))
        // A miss on both get and search gives an empty result, not an error.
        assertTrue(lyrics.find(track).isEmpty)

        server.enqueue(MockResponse().setResponseCode(500))
        // A different title keeps this look-up from being answered by the remembered empty result,
        // so the 500 is really fetched.
        val other = track.copy(title = "Other")
        val error = runCatching { lyrics.find(other) }.exceptionOrNull()
        // Unlike a 404, a server error comes back as an exception carrying the status code.
        assertEquals("Lyrics: HTTP 500", error?.message)
    }
}
