/*
 * Tests JellyfinMusicSource against a MockWebServer that answers queued responses in order, so
 * each takeRequest lines up with one call. Sign-in returns a user id and access token. A source
 * built from those sends them in the Authorization header and user-scoped paths, and maps item
 * fields into tracks and albums. Shelf choice changes sort and filter parameters, and an HTTP
 * failure comes back as an IOException.
 */
package com.zenvaria.tv.music

import java.io.IOException
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** A Jellyfin server is a user setting: here a MockWebServer, signed in to the way MusicRepository.connect does. */
class JellyfinMusicSourceTest {
    private val server = MockWebServer()
    private val http = OkHttpClient()

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun signInThenBrowseWithTheSessionToken() = runBlocking {
        // The base has a "/jf" path, and every request below must keep it as a prefix.
        val base = server.url("/jf").toString()
        server.enqueue(MockResponse().setBody("""{"User":{"Id":"u1"},"AccessToken":"tok"}"""))
        val (userId, token) = JellyfinMusicSource.signIn(http, base, "ann", "pw", "dev-1")
        assertEquals("u1" to "tok", userId to token)
        val login = server.takeRequest()
        assertEquals("/jf/Users/AuthenticateByName", login.path)
        assertEquals("""{"Username":"ann","Pw":"pw"}""", login.body.readUtf8())
        // The login request is sent before any token exists, so its Authorization header carries
        // no Token= part.
        assertTrue(!login.getHeader("Authorization")!!.contains("Token="))

        val source = JellyfinMusicSource(
            http, MusicServerConfig(MusicServerType.JELLYFIN, base, "ann", token = token, userId = userId, deviceId = "dev-1"),
        )
        server.enqueue(
            MockResponse().setBody(
                """{"Items":[{"Id":"t1","Name":"Song","ArtistItems":[{"Name":"A"},{"Name":"B"}],"Album":"Rec","AlbumId":"al",
                    "AlbumPrimaryImageTag":"x","RunTimeTicks":1855000000,"IndexNumber":4}]}""",
            ),
        )
        val track = source.albumTracks("al").single()

        val request = server.takeRequest()
        assertEquals("/jf/Users/u1/Items", request.requestUrl!!.encodedPath)
        assertEquals("al", request.requestUrl!!.queryParameter("ParentId"))
        // Later calls carry the session token in the Authorization header.
        assertTrue(request.getHeader("Authorization")!!.endsWith("Token=\"tok\""))
        // Multiple artist names are joined with ", ".
        assertEquals("A, B", track.artist)
        // RunTimeTicks are 100-ns ticks: 1855000000 / 10,000,000 = 185.5, truncated to 185.
        assertEquals(185, track.durationSec)
        assertEquals(4, track.trackNumber)
        // The cover is built from the AlbumId's primary image because an AlbumPrimaryImageTag is
        // present.
        assertEquals("/jf/Items/al/Images/Primary", track.coverUrl!!.toHttpUrl().encodedPath)
        val stream = track.streamUrl.toHttpUrl()
        assertEquals("/jf/Audio/t1/stream", stream.encodedPath)
        // The stream URL carries the token as api_key, since a player fetching it sends no auth
        // header.
        assertEquals("tok", stream.queryParameter("api_key"))
    }

    @Test
    fun recentShelvesOnlyHoldPlayedAlbumsAndFailuresSurface() = runBlocking {
        val source = JellyfinMusicSource(
            http, MusicServerConfig(MusicServerType.JELLYFIN, server.url("/").toString(), "ann", token = "t", userId = "u", deviceId = "d"),
        )
        server.enqueue(MockResponse().setBody("""{"Items":[{"Id":"a","Name":"Al","AlbumArtist":"X","ChildCount":9}]}"""))
        val album = source.albums(AlbumShelf.RECENT, 10).single()
        val url = server.takeRequest().requestUrl!!
        // The RECENT shelf sorts by play date and keeps only played items.
        assertEquals("DatePlayed,SortName", url.queryParameter("SortBy"))
        assertEquals("IsPlayed", url.queryParameter("Filters"))
        assertEquals(9, album.trackCount)
        // With no image tag, no cover URL is built.
        assertNull(album.coverUrl)

        server.enqueue(MockResponse().setBody("""{"Items":[]}"""))
        source.albums(AlbumShelf.ALPHABETICAL, 10)
        // Other shelves send no Filters parameter.
        assertNull(server.takeRequest().requestUrl!!.queryParameter("Filters"))

        server.enqueue(MockResponse().setResponseCode(401))
        try {
            source.artists()
            fail("a refused request must fail")
        } catch (e: IOException) {
            // A non-success status surfaces as an IOException whose message is "HTTP" plus the
            // code.
            assertEquals("HTTP 401", e.message)
        }
    }
}
