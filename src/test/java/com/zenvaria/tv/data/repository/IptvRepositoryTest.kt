/*
 * Drives `IptvRepository` against a local `MockWebServer` whose responses come from a route table
 * that each test fills. The repository reads its sources from the settings store, so every test
 * first saves an `IptvConfig` and then calls load, refresh or lookup methods. Those methods fetch
 * playlists, guides and VOD lists from the server. `start` clears the settings store and the
 * on-disk `iptv` cache and builds a fresh repository, so no test sees another test's cached
 * channels. Guide times are built relative to one `now` taken when the test instance is created,
 * so the current and next programmes depend on the run, not on fixed clock values.
 */
package com.zenvaria.tv.data.repository

import android.app.Application
import android.util.Base64
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.util.settingsDataStore
import java.io.File
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Live TV sources as the settings give them (a playlist address, an Xtream account, a Stalker
 * portal), served by a local server with a playlist and a guide made for the run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class IptvRepositoryTest {
    /**
     * One server per test instance. It starts in `start` and shuts down in `stop`.
     */
    private val server = MockWebServer()
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The key is either the path alone or `path?value`, where the value is the request's `type` or
     * `action` query parameter. This lets one endpoint answer different calls differently.
     */
    private val routes = HashMap<String, (RecordedRequest) -> MockResponse>()
    private lateinit var repository: IptvRepository

    /**
     * Taken once, so the guide times and the repository's idea of now stay within the same
     * half-hour windows.
     */
    private val now = System.currentTimeMillis()
    /**
     * The `Z` pattern letter with a UTC zone writes a `+0000` offset, matching the XMLTV time
     * format the repository parses.
     */
    private val xmlTime = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC)
    private fun xml(ms: Long) = xmlTime.format(Instant.ofEpochMilli(ms))

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // `encodedPath` leaves out the query string, so the query parameters are read
                // separately below.
                val path = request.requestUrl!!.encodedPath
                val url = request.requestUrl!!
                // Lookup order is the `type` key, then the `action` key, then the bare path. A
                // request without such a parameter builds a key ending in `?null`, which no test
                // registers, so it falls through to the path.
                val route = routes["$path?${url.queryParameter("type")}"]
                    ?: routes["$path?${url.queryParameter("action")}"]
                    ?: routes[path]
                // Any unregistered address gets a 404, which lets tests check that a failing
                // source is skipped.
                return route?.invoke(request) ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // The settings store lives beyond a single test, so saved configs, hidden groups and
        // sessions are cleared before each test.
        runBlocking { app.settingsDataStore.edit { it.clear() } }
        // The disk cache would otherwise let `warmupFromCacheOnly` return channels from an earlier
        // test.
        File(app.cacheDir, "iptv").deleteRecursively()
        repository = IptvRepository(app, ProfileManager(app, ProfileRepository(app)))
    }

    @After
    fun stop() = server.shutdown()

    /**
     * Returns a route that answers every request with the same body and status 200.
     */
    private fun body(text: String) = { _: RecordedRequest -> MockResponse().setBody(text) }

    /**
     * The guide address is left empty. A test that needs a guide sets it through `copy`.
     */
    private fun playlist(id: String, path: String) =
        IptvPlaylistEntry(id = id, name = id, m3uUrl = server.url(path).toString(), xmltvUrl = "")

    /**
     * The first entry has a `tvg-id` and a player option line carrying a user agent. The second
     * has neither, so its id and guide matching have to come from other fields.
     */
    private val m3u = """
        #EXTM3U
        #EXTINF:-1 tvg-id="news.uk" tvg-name="News HD" group-title="News",News HD
        #EXTVLCOPT:http-user-agent=Box/1.0
        http://127.0.0.1/news.ts
        #EXTINF:-1 group-title="Sport",Sport One
        http://127.0.0.1/sport.ts
    """.trimIndent()

    /**
     * News is on air from 30 minutes ago to 30 minutes ahead, and Weather follows for the next
     * half hour. The `other` channel's programme ended an hour ago, so it can only appear as
     * recent. `other` is matched to Sport One by display name, not by any `tvg-id`.
     */
    private fun xmltv() = """<?xml version="1.0"?>
        <tv>
          <channel id="news.uk"><display-name>News HD</display-name></channel>
          <channel id="other"><display-name>Sport One</display-name></channel>
          <programme start="${xml(now - 1_800_000)}" stop="${xml(now + 1_800_000)}" channel="news.uk">
            <title>Morning News</title><desc>Headlines</desc><category>News</category>
          </programme>
          <programme start="${xml(now + 1_800_000)}" stop="${xml(now + 3_600_000)}" channel="news.uk">
            <title>Weather</title>
          </programme>
          <programme start="${xml(now - 7_200_000)}" stop="${xml(now - 3_600_000)}" channel="other">
            <title>Earlier Match</title>
          </programme>
        </tv>"""

    @Test
    fun aPlaylistAndItsGuideLoadIntoTheSnapshot() = runBlocking {
        routes["/list.m3u"] = body(m3u)
        routes["/guide.xml"] = body(xmltv())
        repository.saveConfig(IptvConfig(playlists = listOf(playlist("p1", "/list.m3u").copy(xmltvUrl = server.url("/guide.xml").toString()))))

        var ready = emptyList<String>()
        // `force` skips the memory cache. The callback records the channel ids handed over before
        // the guide is merged in.
        val snapshot = repository.loadSnapshot(force = true, onChannelsReady = { list -> ready = list.map { it.id } })

        // Ids take the playlist id as a prefix. The entry with a `tvg-id` is keyed by it, and the
        // entry without one ends up as `p1:1`.
        assertEquals(listOf("p1:news.uk", "p1:1"), snapshot.channels.map { it.id })
        assertEquals(ready, snapshot.channels.map { it.id })
        assertEquals(setOf("News", "Sport"), snapshot.groupedChannels.keys)
        // The user agent from the option line is carried into the channel's request headers under
        // `User-Agent`.
        assertEquals("Box/1.0", snapshot.channels[0].requestHeaders["User-Agent"])
        val news = snapshot.nowNext.getValue("p1:news.uk")
        assertEquals("Morning News", news.now?.title)
        assertEquals("News", news.now?.category)
        assertEquals("Weather", news.next?.title)
        // The second channel has no tvg-id: its guide is found through the display name.
        assertEquals("Earlier Match", snapshot.nowNext.getValue("p1:1").recent.single().title)
    }

    @Test
    fun aFailedPlaylistIsSkippedAndTheCachesServeTheNextStart() = runBlocking {
        routes["/list.m3u"] = body(m3u)
        routes["/broken.m3u"] = { MockResponse().setResponseCode(500) }
        repository.saveConfig(IptvConfig(playlists = listOf(playlist("bad", "/broken.m3u"), playlist("p1", "/list.m3u"))))

        // The 500 from the first playlist does not stop the load. `allowNetworkEpgFetch = false`
        // keeps the guide out of this test.
        val snapshot = repository.loadSnapshot(force = true, allowNetworkEpgFetch = false)
        assertEquals(listOf("p1:news.uk", "p1:1"), snapshot.channels.map { it.id })

        // A new process: the disk cache fills the memory cache without asking the server.
        val requests = server.requestCount
        val fresh = IptvRepository(app, ProfileManager(app, ProfileRepository(app)))
        fresh.warmupFromCacheOnly()
        assertEquals(listOf("p1:news.uk", "p1:1"), fresh.cachedChannels.map { it.id })
        assertEquals(requests, server.requestCount)

        // A profile switch drops the memory cache.
        fresh.invalidateCache()
        assertTrue(fresh.cachedChannels.isEmpty())
    }

    @Test
    fun anXtreamAccountGetsItsShortGuidePerStream() = runBlocking {
        // Short-guide titles and descriptions are sent Base64-encoded. `NO_WRAP` keeps each value
        // on one line inside the JSON string.
        val b64 = { s: String -> Base64.encodeToString(s.toByteArray(), Base64.NO_WRAP) }
        // The stream address ends in `101.ts`. The guide route below asserts that `stream_id=101`
        // is requested, so the stream id comes from this address.
        routes["/get.php"] = body(
            "#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" group-title=\"Live\",One\n${server.url("/live/u/p/101.ts")}\n"
        )
        // Matched through the `action` query parameter. The listing times are Unix seconds, so the
        // milliseconds offsets are divided by 1000: one show spans now ±10 minutes, the next the
        // following 10 minutes.
        routes["/player_api.php?get_short_epg"] = { request ->
            assertEquals("101", request.requestUrl!!.queryParameter("stream_id"))
            MockResponse().setBody(
                """{"epg_listings":[
                  {"epg_id":"one","title":"${b64("Live Show")}","description":"${b64("About it")}",
                   "start_timestamp":"${(now - 600_000) / 1000}","stop_timestamp":"${(now + 600_000) / 1000}","stream_id":"101"},
                  {"epg_id":"one","title":"${b64("Next Show")}",
                   "start_timestamp":"${(now + 600_000) / 1000}","stop_timestamp":"${(now + 1_200_000) / 1000}","stream_id":"101"}]}"""
            )
        }
        // A single top-level `m3uUrl` rather than a playlist entry, which gives channel ids the
        // `default:` prefix used below.
        repository.saveConfig(IptvConfig(m3uUrl = server.url("/get.php?username=u&password=p&type=m3u_plus").toString()))
        repository.loadSnapshot(force = true, allowNetworkEpgFetch = false)

        val guide = repository.refreshEpgForChannels(setOf("default:one"), 1, false)!!
        assertEquals("Live Show", guide.getValue("default:one").now?.title)
        assertEquals("About it", guide.getValue("default:one").now?.description)
        assertEquals("Next Show", guide.getValue("default:one").next?.title)
        // The refreshed slice stays in the cache for the next re-derivation.
        assertEquals("Live Show", repository.reDeriveCachedNowNext(listOf("default:one"))!!.getValue("default:one").now?.title)
    }

    @Test
    fun aStalkerPortalLoadsItsChannelsAndGuide() = runBlocking {
        // Matched through `type=stb`. The handshake hands out token `T1`, and every other call of
        // that type gets an empty `js` object.
        routes["/portal.php?stb"] = { request ->
            if (request.requestUrl!!.queryParameter("action") == "handshake") MockResponse().setBody("""{"js":{"token":"T1"}}""")
            else MockResponse().setBody("""{"js":{}}""")
        }
        // Every channel call must carry the handshake token as a bearer header, so a missing
        // handshake fails here.
        routes["/portal.php?itv"] = { request ->
            assertEquals("Bearer T1", request.getHeader("Authorization"))
            when (request.requestUrl!!.queryParameter("action")) {
                "get_genres" -> MockResponse().setBody("""{"js":[{"id":"5","title":"Films"}]}""")
                "get_ordered_list" -> MockResponse().setBody(
                    """{"js":{"total_items":"1","data":[{"id":"42","name":"Cinema","cmd":"ffmpeg http://127.0.0.1/c.ts","tv_genre_id":"5"}]}}"""
                )
                "get_epg_info" -> MockResponse().setBody(
                    """{"js":{"data":{"42":[{"name":"Film","start_timestamp":"${(now - 60_000) / 1000}","stop_timestamp":"${(now + 60_000) / 1000}"}]}}}"""
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
        val portal = StalkerPortalEntry(id = "s1", name = "Portal", portalUrl = server.url("/").toString(), macAddress = "00:1A:79:00:00:01")
        repository.saveConfig(IptvConfig(stalkerPortals = listOf(portal)))

        val snapshot = repository.loadSnapshot(force = true, allowNetworkEpgFetch = false)
        val channel = snapshot.channels.single()
        // The channel id joins the portal id and the channel's `id` field, and
        // `portalIdFromChannelId` reverses it.
        assertEquals("stalker-s1:42", channel.id)
        // Portals answer their genre list as a bare array, which the client's page call does not
        // read, so the channels stand under the portal's name.
        assertEquals("Portal", channel.group)
        assertEquals("s1", StalkerPortalSupport.portalIdFromChannelId(channel.id))

        // The `get_epg_info` answer is keyed by channel id `42`. Its programme spans now ±1
        // minute, so it is the current one.
        val guide = repository.refreshEpgForChannels(setOf(channel.id), 0, false)!!
        assertEquals("Film", guide.getValue("stalker-s1:42").now?.title)
    }

    @Test
    fun hiddenGroupsOrderAndSessionFollowTheirStoredRules() = runBlocking {
        // Toggling the same group twice for `p2` removes it again, so only `p1`'s entry stays,
        // stored as `playlist::group`.
        repository.toggleHiddenGroup("p1", "News")
        repository.toggleHiddenGroup("p2", "News")
        repository.toggleHiddenGroup("p2", "News")
        val prefs = { runBlocking { app.settingsDataStore.data.first() } }
        assertEquals(listOf("p1::News"), repository.decodeHiddenGroups(prefs()))

        // Moving `Kids` to the top of News, Sport, Kids stores Kids, News, Sport for `p2`. `A`
        // moved down in A, B gives B, A, then moved up in B, A gives A, B again, so `p1` ends as
        // A, B. Entries written first come first in the stored list.
        repository.moveGroupToTop("p2", "Kids", listOf("News", "Sport", "Kids"))
        repository.moveGroupDown("p1", "A", listOf("A", "B"))
        repository.moveGroupUp("p1", "A", listOf("B", "A"))
        assertEquals(listOf("p2::Kids", "p2::News", "p2::Sport", "p1::A", "p1::B"), repository.decodeGroupOrder(prefs()))
        // Only `p2`'s entries are removed. `p1`'s order stays as it was.
        repository.resetGroupOrder("p2")
        assertEquals(listOf("p1::A", "p1::B"), repository.decodeGroupOrder(prefs()))

        // The last channel only opens at start once the user asks for it.
        repository.saveTvSessionState(
            IptvTvSessionState(lastChannelId = "stalker:s1:42", lastFocusedZone = " ", recentChannelIds = listOf("a", "a", "", "b"))
        )
        // The stored last channel is returned only after `setStartLastChannel(true)`. When
        // returned, the `stalker:` form is rewritten to the `stalker-` form that channel ids use.
        assertNull(repository.startupChannelId())
        repository.setStartLastChannel(true)
        assertEquals("stalker-s1:42", repository.startupChannelId())
        val session = repository.loadTvSessionState()
        // Loading rewrites a blank focus zone to `GUIDE`, and removes duplicate and empty recent
        // ids while keeping first-seen order.
        assertEquals("GUIDE", session.lastFocusedZone)
        assertEquals(listOf("a", "b"), session.recentChannelIds)
        // The default state removes the stored session.
        repository.saveTvSessionState(IptvTvSessionState())
        assertNull(prefs()[repository.tvSessionKey()])
    }

    @Test
    fun xmlTvTimesAndCatchupProbesAreReadAsProvidersSendThem() = runBlocking {
        // An explicit `+0100` offset moves the UTC result one hour before the wall time written.
        // With no offset the time is read as UTC, and an unparsable value gives 0.
        assertEquals(Instant.parse("2024-01-01T11:00:00Z").toEpochMilli(), repository.parseXmlTvDate("20240101120000 +0100"))
        assertEquals(Instant.parse("2024-01-01T12:00:00Z").toEpochMilli(), repository.parseXmlTvDate("20240101120000"))
        assertEquals(0L, repository.parseXmlTvDate("garbage"))

        // A refused primary falls back to the next address; a throttling answer ends the search.
        routes["/primary.ts"] = { MockResponse().setResponseCode(404) }
        // 206 is the partial-content answer to a ranged request, and it counts as playable.
        routes["/fallback.ts"] = { MockResponse().setResponseCode(206).setBody("x") }
        routes["/limited.ts"] = { MockResponse().setResponseCode(429) }
        val channel = com.zenvaria.tv.data.model.IptvChannel("p1:1", "One", "http://127.0.0.1/one.ts")
        val urls = { p: String -> server.url(p).toString() }
        // The primary's 404 moves the probe on to the fallback, which is returned.
        assertEquals(urls("/fallback.ts"), repository.resolvePlayableCatchupUrl(channel, listOf(urls("/primary.ts"), urls("/fallback.ts"))))
        // The 429 ends the probe with null, so the working fallback after it is never tried.
        assertNull(repository.resolvePlayableCatchupUrl(channel, listOf(urls("/limited.ts"), urls("/fallback.ts"))))
    }

    @Test
    fun anXtreamLibraryGivesAMovieByItsTmdbIdOrNameAndYearOnlyFromPlaylistsWithMovies() = runBlocking {
        // 7 has no TMDB id but a matching name and year, 8 has another TMDB id, 9 has the
        // requested one, and 10 has another year. The lookup should keep only 7 and 9.
        routes["/player_api.php?get_vod_streams"] = body(
            """[{"name":"EN - Heat (1995)","stream_id":7,"container_extension":"mkv"},
                {"name":"Heat","stream_id":8,"tmdb":"999"},
                {"name":"Heat 4K","stream_id":9,"tmdb":"949","container_extension":"mp4"},
                {"name":"Heat (2019)","stream_id":10}]"""
        )
        val account = server.url("/get.php?username=u&password=p").toString()
        // Both entries point at the same account, but `b` has movies turned off, so only `a` is
        // searched and each title appears once.
        repository.saveConfig(
            IptvConfig(playlists = listOf(IptvPlaylistEntry(id = "a", name = "A", m3uUrl = account), IptvPlaylistEntry(id = "b", name = "B", m3uUrl = account, movies = false)))
        )

        // The fifth argument turns the lookup on. The last argument limits the search to certain
        // providers, with null meaning all of them.
        val found = repository.findMovieVodSources("Heat", 1995, null, 949, true, null, null)
        // Same TMDB id, or no TMDB id and the same name within a year; another TMDB id or year is another film.
        assertEquals(listOf("A - EN - Heat (1995)", "A - Heat 4K"), found.map { it.source })
        // The playback address is built as `/movie/user/password/streamId.extension` from the
        // account in the playlist address and `container_extension`.
        assertEquals(server.url("/movie/u/p/7.mkv").toString(), found[0].url)
        assertEquals("iptv_vod:a", found[0].addonId)
        // The quality label is taken from the `4K` in the stream name.
        assertEquals("4K", found[1].quality)
        // Limited to another provider, switched off for the lookup, or with VOD search off: nothing.
        assertEquals(emptyList<Any>(), repository.findMovieVodSources("Heat", 1995, null, 949, true, null, setOf("b")))
        assertEquals(emptyList<Any>(), repository.findMovieVodSources("Heat", 1995, null, 949, false, null, null))
        app.settingsDataStore.edit { it[com.zenvaria.tv.util.IPTV_VOD_SEARCH_ENABLED_KEY] = false }
        assertEquals(emptyList<Any>(), repository.findMovieVodSources("Heat", 1995, null, 949, true, null, null))
        // The store outlives this test: VOD search is on again for the tests after it.
        app.settingsDataStore.edit { it.remove(com.zenvaria.tv.util.IPTV_VOD_SEARCH_ENABLED_KEY) }
        // `runBlocking` returns the value of its last expression, and the `edit` call above
        // returns a value. `Unit` keeps the test method returning nothing, which JUnit requires.
        Unit
    }

    @Test
    fun anEpisodeIsTakenFromTheMatchingSeriesInfoAndAFailingProviderLeavesTheOthers() = runBlocking {
        // The `bad` account fails, while the good one lists both `Dark` and `Darker`. The
        // series-info route asserts that only `Dark` (id 5) is opened, so names must match
        // exactly.
        routes["/player_api.php?get_series"] = { request ->
            if (request.requestUrl!!.queryParameter("username") == "bad") MockResponse().setResponseCode(500)
            else MockResponse().setBody("""[{"name":"Dark","series_id":"5"},{"name":"Darker","series_id":"6"}]""")
        }
        routes["/player_api.php?get_series_info"] = { request ->
            assertEquals("5", request.requestUrl!!.queryParameter("series_id"))
            MockResponse().setBody(
                """{"episodes":{"1":[{"id":"51","episode_num":1,"title":"S1E1"}],
                    "2":[{"id":"61","episode_num":1,"title":"S2E1"},{"id":"62","episode_num":2,"title":"S2E2","container_extension":"mkv"}]}}"""
            )
        }
        repository.saveConfig(
            IptvConfig(
                playlists = listOf(
                    IptvPlaylistEntry(id = "bad", m3uUrl = server.url("/get.php?username=bad&password=p").toString()),
                    IptvPlaylistEntry(id = "good", name = "Good", m3uUrl = server.url("/get.php?username=u&password=p").toString())
                )
            )
        )
        val partials = mutableListOf<List<String?>>()

        // Asks for season 2 episode 2. The callback collects each partial batch of result
        // addresses as providers answer.
        val found = repository.findEpisodeVodSources("Dark", 2, 2, null, null, true, null, { partials += it.map { s -> s.url } }, null)

        // The failing provider is left out, and the good provider's episode 62 keeps its `mkv`
        // extension.
        assertEquals(listOf(server.url("/series/u/p/62.mkv").toString()), found.map { it.url })
        // Only one provider returns anything, so exactly one partial batch arrives and it matches
        // the final list.
        assertEquals(listOf(found.map { it.url }), partials)
        // The series info has no season 3, so the search finds nothing even though the series
        // matched.
        assertEquals(emptyList<Any>(), repository.findEpisodeVodSources("Dark", 3, 1, null, null, true, null, {}, null))

        // The show is bound to the series it was found in: without the library list it is found again.
        repository.vodCache.clear()
        routes["/player_api.php?get_series"] = { MockResponse().setResponseCode(500) }
        val next = repository.findEpisodeVodSources("Dark", 2, 1, null, null, true, null, {}, null)
        // Episode 61 has no `container_extension`, and its address ends in `mp4`.
        assertEquals(listOf(server.url("/series/u/p/61.mp4").toString()), next.map { it.url })
    }
}
