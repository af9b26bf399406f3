/*
 * Checks installing music add-ons from a typed address and browsing them through two protocols:
 * Stremio-style manifests read by MusicAddonSource and Eclipse-style manifests read by
 * EclipseAddonSource. installAddon fetches the manifest, picks the protocol and the usable
 * catalogs, and its result is handed to a source whose shelves and albumTracks calls fetch more
 * JSON. A track with no direct URL gets a URI in a custom scheme; its base, id and p query
 * parameters are later passed to resolveStream. Every request is answered from the `files` map, so
 * a path a test does not store there gets 404.
 */
package com.zenvaria.tv.music

import android.net.Uri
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
import org.junit.Before
import org.junit.Test

/** Music add-ons are installed from an address the user types: here files served by a MockWebServer. */
class MusicAddonSourcesTest {
    private val server = MockWebServer()
    private val http = OkHttpClient()
    /**
     * Keys are the encoded path plus "?query" when there is one, for example
     * "/addon/catalog/hits?skip=0".
     */
    private val files = HashMap<String, String>()

    @Before
    fun setUp() {
        // The dispatcher is set before start so that requests in any order are answered from
        // files.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // Keeping the query in the key means a catalog request with skip=0 matches only an
                // entry written with that same query.
                val key = url.encodedPath + (url.encodedQuery?.let { "?$it" } ?: "")
                return files[key]?.let { MockResponse().setBody(it) } ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * This is the add-on address without "/manifest.json", read fresh from the running server on
     * each use.
     */
    private val base get() = server.url("/addon").toString()

    @Test
    fun stremioStyleAddonInstallsAndPlaysItsAlbums() = runBlocking {
        files["/addon/manifest.json"] = """{"id":"org.tunes","name":"Tunes","types":["music"],
            "catalogs":[{"type":"music","id":"top","name":"Top"},
                        {"type":"music","id":"find","name":"Find","extra":[{"name":"search","isRequired":true}]},
                        {"type":"movie","id":"films"}]}"""
        files["/addon/catalog/music/top.json"] = """{"metas":[{"id":"al1","type":"album","name":"Blue","artist":"Joni","poster":"http://img/1","releaseInfo":"June 1971"}]}"""
        // The first video gives its duration as the string "212" and has its own stream, and it
        // has no number. The second has number 7 and no stream.
        files["/addon/meta/album/al1.json"] = """{"meta":{"id":"al1","name":"Blue","artist":"Joni","poster":"http://img/1",
            "videos":[{"id":"t1","title":"All I Want","duration":"212","streams":[{"url":"http://cdn/t1.mp3"}]},
                      {"id":"t2","title":"My Old Man","number":7}]}}"""
        // The first stream has no url, so resolveStream returns the second one.
        files["/addon/stream/track/t2.json"] = """{"streams":[{"title":"no url"},{"url":"http://cdn/t2.mp3"}]}"""

        val addon = installAddon("$base/manifest.json", http)
        assertEquals("org.tunes", addon.id)
        assertEquals(listOf("top", "find"), addon.catalogs.map { it.id })
        assertTrue(addon.catalogs[1].searchOnly)
        val source = MusicAddonSource(http, addon)

        // single() holds because the search-only catalog yields no shelf.
        val shelf = source.shelves().single()
        assertEquals("Top", shelf.title)
        assertEquals(1971, shelf.albums.single().year)
        val tracks = source.albumTracks("al1")
        assertEquals(listOf("All I Want", "My Old Man"), tracks.map { it.title })
        // The first track, which has no number field, gets 1, and the second keeps its 7.
        assertEquals(listOf(1, 7), tracks.map { it.trackNumber })
        assertEquals(212, tracks[0].durationSec)
        assertEquals("http://cdn/t1.mp3", tracks[0].streamUrl)
        // A track without a stream url is resolved through the add-on when it is played.
        val uri = Uri.parse(tracks[1].streamUrl)
        assertEquals(MusicAddonSource.STREAM_SCHEME, uri.scheme)
        assertEquals(
            "http://cdn/t2.mp3",
            MusicAddonSource.resolveStream(http, uri.getQueryParameter("base")!!, uri.getQueryParameter("id")!!, uri.getQueryParameter("p")),
        )
    }

    @Test
    fun eclipseAddonIsRecognisedAndResolvesStreamsItsOwnWay() = runBlocking {
        files["/addon/manifest.json"] = """{"id":"ecl","name":"Eclipse One","resources":["search","stream","catalog"],"types":["track","album"],
            "catalogs":[{"id":"hits","name":"Hits","type":"track"},{"id":"new","name":"New"}]}"""
        files["/addon/catalog/hits?skip=0"] = """{"items":[{"id":"h1","title":"One","artist":"A","artworkURL":"http://img/h1","durationMs":200500},{"id":"h2","title":"Two","type":"track"}]}"""
        // The album item is kept and its string trackCount "11" becomes 11, while the artist item
        // yields nothing.
        files["/addon/catalog/new?skip=0"] = """{"items":[{"id":"9","type":"album","title":"Nine","artist":"B","trackCount":"11"},{"id":"x","type":"artist","name":"B"}]}"""
        files["/addon/stream/h1"] = """{"url":"http://cdn/h1.flac"}"""

        val addon = installAddon(base, http)
        assertEquals(EclipseAddonSource.PROTOCOL, addon.protocol)
        val source = EclipseAddonSource(http, addon)

        val shelves = source.shelves()
        // Shelf keys are the add-on id and the catalog id joined by "/".
        assertEquals(listOf("ecl/hits", "ecl/new"), shelves.map { it.key })
        // A track catalog becomes one album, "catalog:hits", whose trackCount is the number of its
        // items, 2.
        assertEquals("catalog:hits", shelves[0].albums.single().id)
        assertEquals(2, shelves[0].albums.single().trackCount)
        assertEquals("album:9", shelves[1].albums.single().id)
        assertEquals(11, shelves[1].albums.single().trackCount)

        val tracks = source.albumTracks("catalog:hits")
        // Both tracks take the catalog name as their album.
        assertEquals(listOf("Hits", "Hits"), tracks.map { it.album })
        assertEquals(200, tracks[0].durationSec)
        // The Eclipse track resolves through the same resolveStream, which reads the "url" field
        // of "/addon/stream/h1".
        val uri = Uri.parse(tracks[0].streamUrl)
        assertEquals(
            "http://cdn/h1.flac",
            MusicAddonSource.resolveStream(http, uri.getQueryParameter("base")!!, uri.getQueryParameter("id")!!, uri.getQueryParameter("p")),
        )
    }

    @Test
    fun addressesThatAreNoMusicAddonAreRefused() = runBlocking {
        files["/addon/manifest.json"] = """{"id":"films","types":["movie"],"catalogs":[{"type":"movie","id":"x"}]}"""
        // A manifest with only movie types is refused as not music, and a blank address is refused
        // with its own message.
        for ((input, message) in listOf(base to "This is not a music addon", "  " to "Enter the addon address")) {
            try {
                installAddon(input, http)
                fail("installed $input")
            } catch (e: MusicServerException) {
                assertEquals(message, e.message)
            }
        }
        // With no files stored, the manifest request gets 404, and the status becomes the message.
        files.clear()
        try {
            installAddon(base, http)
            fail("installed without a manifest")
        } catch (e: MusicServerException) {
            assertEquals("HTTP 404", e.message)
        }
    }

    @Test
    fun stremioLinksAndManifestUrlsGiveTheBaseUrl() {
        assertEquals("https://host.example/a", MusicAddonSource.normalizeAddonUrl("stremio://host.example/a/manifest.json"))
        assertEquals("http://10.0.0.2:7000", MusicAddonSource.normalizeAddonUrl("10.0.0.2:7000/manifest.json/"))
    }
}
