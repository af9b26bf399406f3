/*
 * Builds a CompositeMusicSource over a Subsonic source and an add-on source, each served by its
 * own MockWebServer that answers by request path. The composite prefixes every id with its source
 * key and "~", so a later albumTracks call is sent to the source that produced the id. Both
 * backends return raw id "7", which shows that the prefix alone keeps them apart, while an unknown
 * prefix gives an empty result instead of an error.
 */
package com.zenvaria.tv.music

import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

/** A library of a Subsonic server and an add-on, composed keyed the way MusicRepository.sourceFor keys them ("server", then each add-on id). */
class CompositeMusicSourceTest {
    private val subsonic = MockWebServer()
    private val addonServer = MockWebServer()
    private val http = OkHttpClient()

    @After
    fun tearDown() {
        subsonic.shutdown()
        addonServer.shutdown()
    }

    /**
     * Answers every request through a function of its encoded path, so any request count and order
     * is accepted.
     */
    private fun serve(server: MockWebServer, answer: (String) -> String) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody(answer(request.requestUrl!!.encodedPath))
        }
    }

    @Test
    fun idsCarryTheirSourceSoPagesOpenOnTheRightServer() = runBlocking {
        serve(subsonic) { path ->
            val body = when (path) {
                "/rest/search3" -> """"searchResult3":{"album":[{"id":"7","name":"Kind of Blue","artist":"Miles"}]}"""
                "/rest/getAlbum" -> """"album":{"song":[{"id":"70","title":"So What","artist":"Miles","albumId":"7"}]}"""
                else -> """"x":{}"""
            }
            """{"subsonic-response":{"status":"ok",$body}}"""
        }
        serve(addonServer) { path ->
            when {
                path.startsWith("/catalog/music/s/search=") -> """{"metas":[{"id":"7","type":"album","name":"Blue Train","artist":"Coltrane"}]}"""
                path == "/meta/album/7.json" -> """{"meta":{"id":"7","name":"Blue Train","videos":[{"id":"t","title":"Locomotion","streams":[{"url":"http://cdn/t"}]}]}}"""
                else -> "{}"
            }
        }
        // Token and salt are derived from the password, and the server config stores those instead
        // of the password.
        val (token, salt) = SubsonicSource.credentials("pw")
        val server = MusicServerConfig(MusicServerType.SUBSONIC, subsonic.url("/").toString(), "u", token, salt)
        // The add-on id contains "~", the same character used as the separator.
        val addon = MusicAddon(addonServer.url("/").toString().trimEnd('/'), "my~addon", "Jazz", listOf(MusicAddonCatalog("s", "Search", true, true)))
        // Keys are matched to sources by position: "server" for Subsonic and the add-on's id for
        // the add-on.
        val library = CompositeMusicSource(
            listOf(SubsonicSource(http, server), MusicAddonSource(http, addon)),
            listOf("server", addon.id),
        )

        val albums = library.search("blue").albums

        // The "~" inside the add-on id becomes "_", so the first "~" always splits the key from
        // the raw id.
        assertEquals(listOf("server~7", "my_addon~7"), albums.map { it.id })
        assertEquals(listOf("server~70"), library.albumTracks(albums[0].id).map { it.id })
        // The add-on album resolves through its meta document, and the video titles become tracks.
        assertEquals(listOf("Locomotion"), library.albumTracks(albums[1].id).map { it.title })
        // An id whose key matches no source yields an empty list.
        assertEquals(emptyList<MusicTrack>(), library.albumTracks("gone~7"))
    }
}
