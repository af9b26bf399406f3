/*
 * Checks SubsonicSource against a MockWebServer whose address becomes the config's base URL. setUp
 * starts the server, derives the token and salt from the password, and builds the source.
 * Responses are either queued in call order or served by a dispatcher keyed on the album-list
 * type, because the home rails are requested in parallel. The tests cover shelves from
 * getAlbumList2, album tracks with stream and cover URLs, ping's error messages, which failing
 * rails are tolerated, and how normalizeServerUrl adds a scheme.
 */
package com.zenvaria.tv.music

import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test

/** A Subsonic/Navidrome server is a user setting: here a MockWebServer whose address is the config's base URL. */
class SubsonicSourceTest {
    private val server = MockWebServer()
    private val http = OkHttpClient()
    private lateinit var source: SubsonicSource

    @Before
    fun setUp() {
        server.start()
        val (token, salt) = SubsonicSource.credentials("secret")
        val config = MusicServerConfig(
            MusicServerType.SUBSONIC, normalizeServerUrl(server.url("/").toString()), "ann", token, salt,
        )
        source = SubsonicSource(http, config)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * This wraps a field such as "album":{...} in a subsonic-response envelope whose status is ok.
     */
    private fun ok(body: String) = MockResponse().setBody("""{"subsonic-response":{"status":"ok",$body}}""")

    /** The rails load in parallel, so the server answers each album list by its type. */
    private fun answerAlbumLists(byType: Map<String, MockResponse>) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                byType[request.requestUrl!!.queryParameter("type")] ?: ok(""""albumList2":{}""")
        }
    }

    @Test
    fun homeShelvesComeFromAlbumListsWithSaltedCredentials() = runBlocking {
        val album = """{"id":"al1","name":"Blue","artist":"Joni","artistId":"ar1","coverArt":"c1","year":1971,"songCount":10}"""
        answerAlbumLists(mapOf("newest" to ok(""""albumList2":{"album":[$album]}""")))

        val shelves = source.shelves()

        assertEquals(listOf("NEWEST"), shelves.map { it.key })
        val blue = shelves.single().albums.single()
        assertEquals(MusicAlbum("al1", "Blue", "Joni", "ar1", blue.coverUrl, 1971, 10), blue)
        assertTrue(blue.coverUrl!!.contains("/rest/getCoverArt?"))
        // A zero timeout returns null once no request is left, which ends the sequence. The newest
        // request is searched for because parallel rails may record in any order.
        val first = generateSequence { server.takeRequest(0, java.util.concurrent.TimeUnit.SECONDS) }
            .map { it.requestUrl!! }.first { it.queryParameter("type") == "newest" }
        assertEquals("/rest/getAlbumList2", first.encodedPath)
        assertEquals("newest", first.queryParameter("type"))
        // Each rail asks for 24 albums.
        assertEquals("24", first.queryParameter("size"))
        // t = md5(password + s); the password itself never travels.
        val salt = first.queryParameter("s")!!
        assertEquals(SubsonicSource.md5Hex("secret$salt"), first.queryParameter("t"))
        // The salt is 16 characters long, and the plain password appears nowhere in the URL.
        assertEquals(16, salt.length)
        assertTrue("secret" !in first.toString())
    }

    @Test
    fun tracksStreamFromTheServerWithTheirNumbers() = runBlocking {
        server.enqueue(
            ok(""""album":{"song":[{"id":"s1","title":"Carey","artist":"Joni","album":"Blue","albumId":"al1","duration":181,"track":3}]}"""),
        )

        val track = source.albumTracks("al1").single()

        assertEquals("Carey", track.title)
        assertEquals(181, track.durationSec)
        assertEquals(3, track.trackNumber)
        // The stream URL is built on the server's "/rest/stream" and names the song by its id.
        assertTrue(track.streamUrl.startsWith(server.url("/rest/stream").toString()))
        assertEquals("s1", track.streamUrl.toHttpUrl().queryParameter("id"))
        assertNotNull(track.coverUrl)
    }

    @Test
    fun serverErrorsAreReportedByMessageCodeOrKind() = runBlocking {
        // Each of the four pings takes the next response. A failure with a message gives that
        // message. A failure with only a code gives "Subsonic error 70". A body that is not JSON
        // gives "Not a Subsonic server", and a 503 gives its status.
        server.enqueue(MockResponse().setBody("""{"subsonic-response":{"status":"failed","error":{"code":40,"message":"Wrong username or password"}}}"""))
        server.enqueue(MockResponse().setBody("""{"subsonic-response":{"status":"failed","error":{"code":70}}}"""))
        server.enqueue(MockResponse().setBody("<html>router</html>"))
        server.enqueue(MockResponse().setResponseCode(503))

        for (expected in listOf("Wrong username or password", "Subsonic error 70", "Not a Subsonic server", "HTTP 503")) {
            try {
                source.ping()
                fail("ping passed for $expected")
            } catch (e: MusicServerException) {
                assertEquals(expected, e.message)
            }
        }
    }

    @Test
    fun onlyANewestFailureFailsTheHomeRails() = runBlocking {
        // The failing recent rail is dropped, and the other shelves keep their order.
        answerAlbumLists(
            mapOf(
                "newest" to ok(""""albumList2":{"album":[{"id":"a","name":"A","artist":"X"}]}"""),
                "recent" to MockResponse().setResponseCode(500),
                "frequent" to ok(""""albumList2":{"album":[{"id":"b","name":"B","artist":"X"}]}"""),
            ),
        )
        assertEquals(listOf("NEWEST", "FREQUENT"), source.shelves().map { it.key })

        // When newest fails, shelves throws with its HTTP status, even though every other type
        // answers with an empty list.
        answerAlbumLists(mapOf("newest" to MockResponse().setResponseCode(500)))
        try {
            source.shelves()
            fail("a failing NEWEST rail must fail the shelves")
        } catch (e: MusicServerException) {
            assertEquals("HTTP 500", e.message)
        }
    }

    @Test
    fun typedAddressesGetASchemeByKindOfHost() {
        // An IP with a port and a .local name get http, while other host names get https. An
        // explicit scheme is kept, and surrounding spaces and a trailing slash are removed.
        assertEquals("http://192.168.1.5:4533", normalizeServerUrl(" 192.168.1.5:4533/ "))
        assertEquals("http://nas.local", normalizeServerUrl("nas.local"))
        assertEquals("https://music.example.com", normalizeServerUrl("music.example.com"))
        assertEquals("http://host/x", normalizeServerUrl("http://host/x/"))
    }
}
