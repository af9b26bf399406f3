/*
 * Drives ChartsSource against a MockWebServer, with a fixed day and country so ChartCatalog.rows
 * yields known rows. Each chart row is a playlist search, and a row becomes a shelf only if enough
 * playlists qualify. The day's result is cached as a file in the cache directory and reused by a
 * second source on the same day. Quota errors are retried once, and an empty result overall throws
 * MusicServerException. Playlist tracks come back as match seeds and not as direct streams.
 */
package com.zenvaria.tv.music

import java.nio.file.Files
import java.time.LocalDate
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** The charts host is fixed in the code (ChartsSource.DEEZER_API); the test hands its base URL in through the constructor. */
class ChartsSourceTest {
    private val server = MockWebServer()
    private val http = OkHttpClient()
    /**
     * The fixed day feeds the catalog's row choice and the daily cache.
     */
    private val day = LocalDate.of(2026, 3, 2)

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds a playlist search answer with count entries. Ids combine the query's hashCode with
     * the index, so different rows produce different playlist ids; nb_tracks defaults to 30, above
     * the track floor.
     */
    private fun playlists(query: String, count: Int, tracks: Int = 30) = (1..count).joinToString(",", "{\"data\":[", "]}") {
        """{"id":"${query.hashCode()}$it","title":"$query $it","nb_tracks":$tracks,"user":{"name":"Deezer"},"picture_xl":"http://img/$it"}"""
    }

    /**
     * The today lambda pins the date, so both sources in a test share the same daily cache file.
     */
    private fun source(cacheDir: java.io.File? = null) = ChartsSource(
        http, "en-US", cacheDir, baseUrl = server.url("/").toString(), deviceCountry = "US", today = { day },
    )

    @Test
    fun chartRowsAreSearchedPlaylistsCachedForTheDay() = runBlocking {
        val calls = AtomicInteger()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                calls.incrementAndGet()
                val q = request.requestUrl!!.queryParameter("q")!!
                return MockResponse().setBody(playlists(q, 4))
            }
        }
        val cacheDir = Files.createTempDirectory("charts").toFile()
        val rows = ChartCatalog.rows("en-US", day, "US")

        val shelves = source(cacheDir).shelves()

        // Shelves keep the catalog's row order, each key being SHELF_PREFIX plus the row key.
        assertEquals(rows.map { ChartsSource.SHELF_PREFIX + it.key }, shelves.map { it.key })
        assertTrue(shelves.all { it.albums.size == 4 && it.albums.all { a -> a.id.startsWith(ChartsSource.PLAYLIST) } })
        // Only the first request's path is checked; every row uses the same search endpoint.
        assertEquals("/search/playlist", server.takeRequest().requestUrl!!.encodedPath)
        val fetched = calls.get()
        // A second source on the same day reads the day's file instead of the network.
        assertEquals(shelves, source(cacheDir).shelves())
        assertEquals(fetched, calls.get())
        // Exactly one file exists, the day's cache.
        assertEquals(1, cacheDir.listFiles()!!.size)
    }

    @Test
    fun rowsWithFewPlaylistsDropAndAQuotaErrorIsRetriedOnce() = runBlocking {
        val quota = AtomicInteger()
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val q = request.requestUrl!!.queryParameter("q")!!
                val rows = ChartCatalog.rows("en-US", day, "US")
                return when (q) {
                    // The first call for row 0 returns a quota error in a 200 body; the retry
                    // returns 3 playlists.
                    rows[0].query -> if (quota.getAndIncrement() == 0) {
                        MockResponse().setBody("""{"error":{"code":4,"message":"Quota limit exceeded"}}""")
                    } else {
                        MockResponse().setBody(playlists(q, 3))
                    }
                    // Playlists under eight tracks are not offered.
                    rows[1].query -> MockResponse().setBody(playlists(q, 5, tracks = 7))
                    else -> MockResponse().setBody(playlists(q, 2))
                }
            }
        }
        val shelves = source().shelves()
        assertEquals(listOf(ChartsSource.SHELF_PREFIX + ChartCatalog.rows("en-US", day, "US")[0].key), shelves.map { it.key })
        // Exactly two calls for row 0: the failure and one retry, with no more.
        assertEquals(2, quota.get())

        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"data":[]}""")
        }
        try {
            // With every row empty, shelves() throws instead of returning an empty list.
            source().shelves()
            fail("no chart rows must fail the charts")
        } catch (e: MusicServerException) {
            assertEquals("Charts unavailable", e.message)
        }
    }

    @Test
    fun playlistTracksBecomeMatchSeedsForTheUsersSources() = runBlocking {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(
                """{"data":[{"id":77,"title":"Song (Live)","title_short":"Song","duration":200,"artist":{"name":"Band"},"album":{"title":"Rec","cover_xl":"http://img/c"}}]}""",
            )
        }
        // The id after the PLAYLIST prefix selects the /playlist/{id}/tracks path.
        val track = source().albumTracks(ChartsSource.PLAYLIST + "123").single()
        assertEquals("/playlist/123/tracks", server.takeRequest().requestUrl!!.encodedPath)
        assertEquals(ChartsSource.TRACK + "77", track.id)
        // The title comes from title_short, which drops the "(Live)" suffix.
        assertEquals("Song", track.title)
        // streamUrl is a MusicMatch uri built from title, artist and duration in seconds, to be
        // resolved against the user's own sources.
        assertEquals(MusicMatch.uri("Song", "Band", 200), track.streamUrl)
    }
}
