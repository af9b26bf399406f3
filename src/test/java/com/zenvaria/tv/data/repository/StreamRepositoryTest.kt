/*
 * Exercises the stream repository against one local MockWebServer whose dispatcher answers from a
 * mutable path-to-response map, so each test registers its routes before it calls the repository
 * and any path it did not register gets a 404. Setup clears the stream DataStore, starts the
 * server, serves the shared manifest at /addon/manifest.json and builds a StreamRepository from
 * real OkHttp, Gson and Retrofit objects, with the Kitsu API rooted under /kitsu/ on the same
 * server. Tests install add-ons by their manifest URL and then check both the returned values and
 * server.requestCount, which shows whether a call reached the network or was answered from stored
 * state. Tests that write to the shared settings DataStore remove those keys themselves, because
 * setUp clears only the stream DataStore.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.data.api.StremioAddonApi
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AddonManifest
import com.zenvaria.tv.data.model.AddonResource
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.telegram.TelegramRepository
import com.zenvaria.tv.data.telegram.TelegramSourceResolver
import com.zenvaria.tv.data.telegram.TelegramStreamingProxy
import com.zenvaria.tv.di.DetailsApiModule
import com.zenvaria.tv.util.AnimeMapper
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Add-ons are user-set addresses: each test serves one from a local MockWebServer and installs it
 * by its URL, as the add-on settings do.
 */
@RunWith(RobolectricTestRunner::class)
class StreamRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Keys are request paths exactly as the server receives them, with the query string and
     * percent-encoding included, so a route for an episode id such as tt2:1:3 must be written as
     * tt2%3A1%3A3.
     */
    private val routes = mutableMapOf<String, MockResponse>()
    private lateinit var repository: StreamRepository

    /**
     * Declares the stream resource as a bare string and subtitles as an object limited to series
     * and the tt prefix. The add-on-wide idPrefixes ["tt"] is what later keeps a kitsu: id from
     * being requested.
     */
    private val manifest = """
        {"id":"org.test.streams","name":"Test Streams","version":"1.0.0",
         "resources":["stream",{"name":"subtitles","types":["series"],"idPrefixes":["tt"]}],
         "types":["movie","series"],"idPrefixes":["tt"],"catalogs":[]}
    """.trimIndent()

    @Before
    fun setUp() = runBlocking {
        // Installed add-ons, health counts and stored stream results live in this DataStore and
        // outlive a single test, so it is cleared before each one.
        context.streamDataStore.edit { it.clear() }
        // The dispatcher reads routes on every request, so routes added or removed in the middle
        // of a test take effect for the next call.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                routes[request.path] ?: MockResponse().setResponseCode(404)
        }
        server.start()
        routes["/addon/manifest.json"] = json(manifest)
        val client = OkHttpClient()
        val gson = Gson()
        val api = Retrofit.Builder()
            .baseUrl("http://localhost/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()
            .create(StremioAddonApi::class.java)
        // Any Kitsu request made during these tests reaches the mock server and gets a 404 unless
        // a test adds a route for it.
        val kitsu = DetailsApiModule.kitsuApi(server.url("/kitsu/").toString(), client, gson)
        // StreamIntegrationRepository gets its own ProfileManager, but both managers read the same
        // context-backed DataStores and so see one active profile.
        repository = StreamRepository(
            context, ProfileManager(context, ProfileRepository(context)), api, client, gson,
            AnimeMapper(kitsu), HttpLocalScraperRuntime(client, gson),
            TelegramRepository(context).let { TelegramSourceResolver(it, TelegramStreamingProxy(it)) },
            HomeServerRepository(context, client, gson),
            StreamIntegrationRepository(context, ProfileManager(context, ProfileRepository(context)))
        )
    }

    /**
     * JUnit creates a new test instance, and so a new server, for every test, so each server is
     * started once in setUp and shut down here.
     */
    @After
    fun tearDown() = server.shutdown()

    /**
     * Also used for HTML bodies in the HubDrive test, where the declared content type does not
     * matter to the checks.
     */
    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    /**
     * The URL carries the server's port, which differs on every run, so tests never hard-code an
     * add-on address.
     */
    private fun addonUrl() = server.url("/addon/manifest.json").toString()

    @Test
    fun `an add-on installed from its link serves the streams of a movie`() = runBlocking {
        // Three streams: one with an address, one with only a torrent hash and one with neither.
        // The assertions below show that the hash-only entry is kept with a null url and the last
        // entry is dropped.
        routes["/addon/stream/movie/tt0111161.json"] = json(
            """{"streams":[
                {"name":"1080p","url":"http://cdn.example/movie.mkv"},
                {"infoHash":"0123456789abcdef0123456789abcdef01234567"},
                {"title":"no address"}]}"""
        )

        // addCustomAddon returns a Result, and getOrThrow fails the test at once if installation
        // did not succeed.
        val addon = repository.addCustomAddon(addonUrl()).getOrThrow()
        val installed = repository.getInstalledAddons().first()
        val streams = repository.fetchMovieStreamsFromAddon(installed.single(), "tt0111161")

        assertEquals("org.test.streams", addon.id)
        assertEquals(listOf("org.test.streams"), installed.map { it.id })
        assertEquals(listOf("http://cdn.example/movie.mkv", null), streams.map { it.url })
        // A stream is named by its own name, else by its add-on.
        assertEquals(listOf("1080p", "Test Streams"), streams.map { it.source })
        assertTrue(streams.all { it.addonId == "org.test.streams" })
        // A single successful fetch moves the add-on's health bias from 0 to 1.
        assertEquals(1, repository.getAddonHealthBias("org.test.streams"))
    }

    @Test
    fun `a failing add-on gives no streams and loses health, and an id it does not serve is not asked`() = runBlocking {
        // A 500 on this path counts as a failed fetch, which takes the health bias down to -1.
        routes["/addon/stream/movie/tt1.json"] = MockResponse().setResponseCode(500)
        val addon = repository.addCustomAddon(addonUrl()).getOrThrow()
        // Counts the manifest request already made, so the check below can show that exactly one
        // more request follows.
        val before = server.requestCount

        assertEquals(emptyList<StreamSource>(), repository.fetchMovieStreamsFromAddon(addon, "tt1"))
        assertEquals(-1, repository.getAddonHealthBias(addon.id))
        // kitsu:1 does not match the manifest's tt prefix, so it gets an empty list without a
        // request. Only the tt1 call adds to the count, giving before + 1.
        assertEquals(emptyList<StreamSource>(), repository.fetchMovieStreamsFromAddon(addon, "kitsu:1"))
        assertEquals(before + 1, server.requestCount)
    }

    @Test
    fun `an add-on link that fails or is no http address is not installed`() = runBlocking {
        // With its route gone the manifest answers 404, so installing from this link fails.
        routes.remove("/addon/manifest.json")

        assertTrue(repository.addCustomAddon(addonUrl()).isFailure)
        // Rejected because its scheme is not http or https.
        assertTrue(repository.addCustomAddon("ftp://example/manifest.json").isFailure)
        assertEquals(emptyList<Addon>(), repository.getInstalledAddons().first())
    }

    @Test
    fun `links to an installed add-on in another form neither install it again nor miss it on removal`() = runBlocking {
        val base = server.url("/addon").toString()
        // The host is written in upper case, which names the same host as the installed link.
        val upperHost = addonUrl().replace("localhost", "LOCALHOST").replace("127.0.0.1", "127.0.0.1")

        // The manifest link, the add-on directory with a trailing slash and a repeat of the first
        // link all name one add-on, so only one result comes back.
        val first = repository.ensureCustomAddons(listOf(addonUrl(), "$base/", addonUrl()))
        val requests = server.requestCount
        // The blank entry yields no result, and the upper-case link is matched to the installed
        // add-on without fetching its manifest again, as the unchanged request count shows.
        val second = repository.ensureCustomAddons(listOf(upperHost, " "))

        assertEquals(1, first.size)
        assertEquals(listOf("org.test.streams"), second.map { it.getOrThrow().id })
        assertEquals(requests, server.requestCount)
        // The add-on was installed from the bare manifest link but is still found through the
        // directory form and removed, so this returns true.
        assertTrue(repository.removeCustomAddonsByUrl(listOf("$base/manifest.json")))
        // Nothing matching is left to remove and "not a url" matches nothing, so the result is
        // false.
        assertFalse(repository.removeCustomAddonsByUrl(listOf("$base/manifest.json", "not a url")))
        assertEquals(emptyList<Addon>(), repository.getInstalledAddons().first())
    }

    @Test
    fun `a prepared add-on takes the place of the ones it replaces`() = runBlocking {
        // Prepared add-ons are built in memory; none of them is fetched from the server.
        fun addon(id: String) = Addon(id = id, name = id, url = "http://example/$id")
        listOf("a", "b", "c").forEach { repository.installPreparedAddon(addon(it)) }

        // "new" takes b's place, the first of the replaced ids in installed order, and c is
        // dropped, giving a, new.
        repository.installPreparedAddon(addon("new"), replaceAddonIds = setOf("b", "c"))
        // None of the ids to replace is installed, so "last" is appended at the end.
        repository.installPreparedAddon(addon("last"), replaceAddonIds = setOf("missing"))

        assertEquals(listOf("a", "new", "last"), repository.getInstalledAddons().first().map { it.id })
    }

    @Test
    fun `add-ons are asked in the user's order, the others after them healthiest first`() = runBlocking {
        fun addon(id: String) = Addon(id = id, name = id, url = "http://example/$id")
        // a and b are installed in this order, which becomes the user's order.
        listOf("a", "b").forEach { repository.installPreparedAddon(addon(it)) }
        // y has one success and x one failure, so y ranks above x among the add-ons that are not
        // installed.
        repository.recordAddonFetchOutcome("y", success = true, elapsedMs = 10)
        repository.recordAddonFetchOutcome("x", success = false, elapsedMs = 10)

        // Input x, b, y, a: first the installed ones in their installed order (a, b), then y
        // before x by health.
        val ordered = repository.prioritizeStreamingAddons(listOf("x", "b", "y", "a").map(::addon))

        assertEquals(listOf("a", "b", "y", "x"), ordered.map { it.id })
    }

    @Test
    fun `subtitles of an episode carry a two-letter language and a readable label`() = runBlocking {
        // The episode's stream route returns no streams, so only the subtitles route supplies
        // data.
        routes["/addon/stream/series/tt2.json"] = json("""{"streams":[]}""")
        // Requested with the episode id tt2:1:3, built from show id, season 1 and episode 3, with
        // the colons percent-encoded.
        routes["/addon/subtitles/series/tt2%3A1%3A3.json"] = json(
            """{"subtitles":[
                {"id":"s1","url":"http://subs.example/1.srt","lang":"eng"},
                {"url":"http://subs.example/2.srt","lang":"pt-BR","label":"Brazil"}]}"""
        )
        repository.addCustomAddon(addonUrl()).getOrThrow()

        val subtitles = repository.fetchSubtitlesForSelectedStream(MediaType.TV, "tt2", 1, 3, null)

        // "eng" is cut to "en" and "pt-BR" to its language part "pt".
        assertEquals(listOf("en", "pt"), subtitles.map { it.lang })
        // The label is the language name, followed by " - " and the entry's own label when it has
        // one: Portuguese plus Brazil.
        assertEquals(listOf("English", "Portuguese - Brazil"), subtitles.map { it.label })
        // An entry without an id is named from the add-on id, "_sub_hint_" and its index in the
        // list, here 1 for the second entry.
        assertEquals(listOf("s1", "org.test.streams_sub_hint_1"), subtitles.map { it.id })
        assertEquals(listOf("Test Streams", "Test Streams"), subtitles.map { it.provider })
    }

    @Test
    fun `a switched-off add-on is asked for no subtitles`() = runBlocking {
        routes["/addon/subtitles/series/tt2%3A1%3A3.json"] = json("""{"subtitles":[{"url":"http://subs.example/1.srt","lang":"eng"}]}""")
        val addon = repository.addCustomAddon(addonUrl()).getOrThrow()
        // Only the listed add-on is marked as changed while every add-on is switched off.
        repository.updateAddons(touchedAddonIds = setOf(addon.id)) { addons -> addons.map { it.copy(isEnabled = false) } }

        assertTrue(repository.fetchSubtitlesForSelectedStream(MediaType.TV, "tt2", 1, 3, null).isEmpty())
    }

    @Test
    fun `a stream is resolved once through its redirects`() = runBlocking {
        // 302 followed by 206 Partial Content; the body is only two bytes.
        routes["/play/1"] = MockResponse().setResponseCode(302).setHeader("Location", "/media/1.mkv")
        routes["/media/1.mkv"] = MockResponse().setResponseCode(206).setBody("ab")
        val stream = StreamSource(source = "s", addonId = "a", url = server.url("/play/1").toString())

        val resolved = repository.resolveStreamForPlayback(stream)
        val requests = server.requestCount
        // The second call is answered from the result kept by the first, so the server sees no new
        // request.
        val again = repository.resolveStreamForPlayback(stream)

        assertEquals(server.url("/media/1.mkv").toString(), resolved?.url)
        assertEquals(resolved, again)
        assertEquals(requests, server.requestCount)
        // A stream with no url resolves to null.
        assertNull(repository.resolveStreamForPlayback(StreamSource(source = "s", addonId = "a")))
    }

    @Test
    fun `a host that fails on two sources more often than it works is penalised`() = runBlocking {
        // All three paths share the server's one host, so their outcomes add up in that host's
        // health record.
        routes["/html"] = MockResponse().setHeader("Content-Type", "text/html").setBody("<html/>")
        routes["/gone"] = MockResponse().setResponseCode(404)
        routes["/range"] = MockResponse().setResponseCode(416)
        fun stream(path: String) = StreamSource(source = "s", addonId = "a", url = server.url(path).toString())

        // A 416 still counts as a reachable stream.
        assertTrue(repository.isHttpStreamReachable(stream("/range")))
        // An HTML page is not a playable stream, which is one failure for the host.
        assertFalse(repository.isHttpStreamReachable(stream("/html")))
        // One failure against one success: no penalty yet.
        assertEquals(0, repository.getPlaybackHostHealthPenalty(stream("/html")))
        // A 404 makes the second failure, on a second source of the same host.
        assertFalse(repository.isHttpStreamReachable(stream("/gone")))
        // Two failures against one success now give a penalty of 1.
        assertEquals(1, repository.getPlaybackHostHealthPenalty(stream("/range")))
    }

    @Test
    fun `a movie's files come from the home servers while that source is switched on`() = runBlocking {
        val homeServer = MockWebServer()
        homeServer.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                return when {
                    // Requests without the token from the stored connection are refused, so the
                    // check below also proves the token is sent.
                    request.getHeader("X-Emby-Token") != "tok" -> MockResponse().setResponseCode(401)
                    // The item is found only through the user's items endpoint filtered by the
                    // imdb-prefixed provider id; every other query returns an empty Items list.
                    url.encodedPath == "/Users/u1/Items" && url.queryParameter("AnyProviderIdEquals") == "imdb.tt2543164" -> json(
                        """{"Items":[{"Id":"m1","Name":"Arrival","Type":"Movie","ProductionYear":2016,
                           "ProviderIds":{"Imdb":"tt2543164"},
                           "MediaSources":[{"Id":"a","Name":"Arrival 1080p","Size":4000000000,"MediaStreams":[{"Type":"Video","Height":1080}]}]}]}"""
                    )
                    else -> json("""{"Items":[]}""")
                }
            }
        }
        homeServer.start()
        try {
            // The base URL is stored without its trailing slash.
            val connection = HomeServerConnection(
                id = "j1", baseUrl = homeServer.url("/").toString().trimEnd('/'), serverName = "Den",
                kind = HomeServerKind.JELLYFIN, serverId = "srv", userId = "u1", accessToken = "tok"
            )
            // The connection list is kept as JSON in the settings DataStore, which the repository
            // reads on each lookup.
            context.settingsDataStore.edit { it[HomeServerRepository.KEY_CONNECTIONS] = Gson().toJson(listOf(connection)) }

            val sources = repository.resolveMovieHomeServerSources("tt2543164", "Arrival", 2016, null)
            assertEquals(1, sources.size)
            // The returned address is rooted at the home server the item came from.
            assertTrue(sources.single().url.orEmpty().startsWith(homeServer.url("/").toString()))
            // Another server asked for by id, or the source switched off for the profile: nothing is asked.
            assertTrue(repository.resolveMovieHomeServerSources("tt2543164", "Arrival", 2016, null, providerId = "other").isEmpty())
            val profileId = ProfileManager(context, ProfileRepository(context)).activeProfileId.first()
            val integrations = repository.streamIntegrationRepository
            // Switches the home-server source off for the active profile only.
            context.settingsDataStore.edit { it[integrations.enabledKey(profileId, StreamIntegrationType.HOME_SERVER)] = false }
            // Taken after the source is switched off, so an unchanged count proves that the
            // episode lookup asked nothing.
            val requests = homeServer.requestCount
            assertTrue(repository.resolveEpisodeHomeServerSources("tt2543164", "Arrival", 1, 1, null, null).isEmpty())
            assertEquals(requests, homeServer.requestCount)
        } finally {
            // Runs even when an assertion fails, so later tests do not find this connection or a
            // switched-off source in the shared settings.
            context.settingsDataStore.edit {
                it.remove(HomeServerRepository.KEY_CONNECTIONS)
                it.asMap().keys.filter { key -> key.name.endsWith("_home_server_enabled") }.forEach { key -> it.remove(key) }
            }
            homeServer.shutdown()
        }
    }

    @Test
    fun `an episode's IPTV VOD lookup gives what was found when its time runs out, and nothing once the source is switched off`() = runBlocking {
        // IPTV settings live in the shared settings DataStore, which setUp does not clear.
        context.settingsDataStore.edit { it.clear() }
        // Builds the player API path for a user and action, with the password fixed at "p".
        val api = { user: String, action: String -> "/player_api.php?username=$user&password=p&action=$action" }
        // Both playlists list the same series "Dark" with id 5, and each has one episode whose id
        // is the user name followed by 1.
        for (user in listOf("fast", "slow")) {
            routes[api(user, "get_series")] = json("""[{"name":"Dark","series_id":"5"}]""")
            routes[api(user, "get_series_info") + "&series_id=5"] = json("""{"episodes":{"1":[{"id":"${user}1","episode_num":1}]}}""")
        }
        // The slow account's episode list arrives 5 seconds late, well past the 1,500 ms limit
        // given below.
        routes[api("slow", "get_series_info") + "&series_id=5"]!!.setBodyDelay(5, java.util.concurrent.TimeUnit.SECONDS)
        // Each playlist's m3u URL carries the username and password that the routes above expect.
        repository.iptvRepository.saveConfig(
            IptvConfig(playlists = listOf("fast", "slow").map { IptvPlaylistEntry(id = it, m3uUrl = server.url("/get.php?username=$it&password=p").toString()) })
        )

        val found = repository.resolveEpisodeVodSources("Dark", 1, 1, null, null, timeoutMs = 1_500L)

        // Only the fast account answers in time, and its episode URL is built from /series/,
        // username, password and episode id plus .mp4.
        assertEquals(listOf(server.url("/series/fast/p/fast1.mp4").toString()), found.map { it.url })
        val profileId = ProfileManager(context, ProfileRepository(context)).activeProfileId.first()
        // With IPTV VOD switched off for the profile, even a movie lookup returns nothing.
        context.settingsDataStore.edit { it[repository.streamIntegrationRepository.enabledKey(profileId, StreamIntegrationType.IPTV_VOD)] = false }
        assertEquals(emptyList<Any>(), repository.resolveMovieVodSources("Dark", null, null, null))
        context.settingsDataStore.edit { it.clear() }
        // Gives runBlocking a Unit result, since the edit call above returns Preferences.
        Unit
    }

    @Test
    fun `a HubDrive page plays the file its HubCloud page leads to, and a broken chain gives nothing to play`() = runBlocking {
        // The page hosts are names the test's resolver sends to this machine.
        val client = OkHttpClient.Builder().dns(object : okhttp3.Dns { override fun lookup(hostname: String) = listOf(java.net.InetAddress.getLoopbackAddress()) }).build()
        // A second repository over the loopback-resolving client, sharing the other collaborators,
        // so the named page hosts reach this server.
        val hubs = StreamRepository(
            context, ProfileManager(context, ProfileRepository(context)), repository.streamApi, client, Gson(),
            repository.animeMapper, HttpLocalScraperRuntime(client, Gson()), repository.telegramSourceResolver,
            HomeServerRepository(context, client, Gson()), repository.streamIntegrationRepository
        )
        // Joins a host name with the server's port and a path; routes match on path alone, so
        // every host shares them.
        val at = { host: String, path: String -> "http://$host:${server.port}$path" }
        // The HubDrive page links on to a HubCloud drive page.
        routes["/file/1"] = json("""<a href="${at("hubcloud.test", "/drive/abc")}">HubCloud</a>""")
        // The drive page hides the next URL in a script with &amp; in it; the route is registered
        // with a plain &, so it is only reached once the entity is decoded.
        routes["/drive/abc"] = json("""<script>var url = '${at("hubcloud.test", "/games?id=1&amp;x=2")}';</script>""")
        // Of these links, only the quoted .mkv link on files.test is expected to be played; the
        // others point to another drive page, a favicon and a plain page.
        routes["/games?id=1&x=2"] = json(
            """<a href="${at("hubcloud.test", "/drive/other")}">x</a><a href="/favicon.ico">i</a>
               <a href="${at("files.test", "/page")}">p</a><a href='${at("files.test", "/movie.mkv?token=1")}'>f</a>"""
        )
        // A drive page with no link to follow, so its chain ends with nothing to play.
        routes["/drive/broken"] = json("<p>gone</p>")

        val played = hubs.resolveStreamForPlayback(StreamSource(addonId = "a", url = at("hubdrive.test", "/file/1")))

        assertEquals(at("files.test", "/movie.mkv?token=1"), played?.url)
        assertEquals(null, hubs.resolveStreamForPlayback(StreamSource(addonId = "a", url = at("hubcloud.test", "/drive/broken"))))
    }

    @Test
    fun `refreshing the add-ons takes their new manifests, keeps one that fails as it was and drops the stored stream results`() = runBlocking {
        repository.addCustomAddon(addonUrl()).getOrThrow()
        // B's manifest has no version and no idPrefixes and is still accepted.
        routes["/b/manifest.json"] = json("""{"id":"org.test.b","name":"B","resources":["stream"],"types":["movie"]}""")
        repository.addCustomAddon(server.url("/b/manifest.json").toString()).getOrThrow()
        val profileId = repository.profileManager.getProfileIdSync()
        // Stores an empty result under key "k" so the refresh below can be shown to drop it.
        repository.persistStreamResult(profileId, "k", StreamRepository.CachedStreamResult(StreamResult(emptyList(), emptyList()), System.currentTimeMillis()))
        // The new manifest has a new name, and String.replace adds "anime" to every list ending in
        // "series", the top-level types among them.
        routes["/addon/manifest.json"] = json(manifest.replace("Test Streams", "Test Streams 2").replace("\"series\"]", "\"series\",\"anime\"]"))
        // B's manifest now answers 404, so B's refresh fails.
        routes.remove("/b/manifest.json")

        val refreshed = repository.refreshInstalledAddons()

        // Only add-ons whose manifest was fetched again are returned.
        assertEquals(listOf("Test Streams 2"), refreshed.map { it.name })
        val installed = repository.getInstalledAddons().first()
        // B stays installed as it was, under its old name.
        assertEquals(listOf("Test Streams 2", "B"), installed.map { it.name })
        assertEquals(listOf("movie", "series", "anime"), installed.first().manifest?.types)
        // A refresh drops stored stream results, so loading "k" gives null.
        assertEquals(null, repository.loadPersistedStreamResult(profileId, "k"))
    }

    @Test
    fun `a movie's streams come from all add-ons at once as one result that is reused until refreshed`() = runBlocking {
        repository.addCustomAddon(addonUrl()).getOrThrow()
        routes["/b/manifest.json"] = json("""{"id":"org.test.b","name":"B","resources":["stream"],"types":["movie"],"idPrefixes":["tt"]}""")
        repository.addCustomAddon(server.url("/b/manifest.json").toString()).getOrThrow()
        routes["/addon/stream/movie/tt0111161.json"] = json("""{"streams":[{"url":"http://cdn.example/a.mkv"}]}""")
        // B fails on the first lookup, so the first combined result holds only a's stream.
        routes["/b/stream/movie/tt0111161.json"] = MockResponse().setResponseCode(500)

        val first = repository.resolveMovieStreams("tt0111161", "The Shawshank Redemption", 1994)
        assertEquals(listOf("http://cdn.example/a.mkv"), first.streams.map { it.url })

        routes["/b/stream/movie/tt0111161.json"] = json("""{"streams":[{"url":"http://cdn.example/b.mkv"}]}""")
        // B now answers, but the stored result is returned without any request.
        val asked = server.requestCount
        assertEquals(first, repository.resolveMovieStreams("tt0111161", "The Shawshank Redemption", 1994))
        assertEquals(asked, server.requestCount)
        // forceRefresh asks every add-on again, and the streams come back in add-on order, a then
        // b.
        val refreshed = repository.resolveMovieStreams("tt0111161", "The Shawshank Redemption", 1994, forceRefresh = true)
        assertEquals(listOf("http://cdn.example/a.mkv", "http://cdn.example/b.mkv"), refreshed.streams.map { it.url })
    }
}
