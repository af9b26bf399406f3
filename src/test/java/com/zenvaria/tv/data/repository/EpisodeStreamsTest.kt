/*
 * Runs StreamRepository against add-ons served by a MockWebServer, installing each one by its
 * manifest address as the settings screen does. The dispatcher looks each request path up in
 * routes and logs it in asked, so tests can assert both the results and exactly which requests
 * were made or avoided. newRepository wires the repository over real collaborators. Calling
 * newRepository a second time in one test builds a fresh instance over the same stores, much like
 * an app restart. Tests cover episode and movie lookups, an air-date retry, rate limits, add-ons
 * with their own ids, native catalog search, progressive snapshots, quality filters and the stream
 * cache.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.data.api.StremioAddonApi
import com.zenvaria.tv.data.model.QUALITY_FILTERS_KEY
import com.zenvaria.tv.data.model.QualityFilterConfig
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.encodeQualityFilters
import com.zenvaria.tv.data.telegram.TelegramRepository
import com.zenvaria.tv.data.telegram.TelegramSourceResolver
import com.zenvaria.tv.data.telegram.TelegramStreamingProxy
import com.zenvaria.tv.di.DetailsApiModule
import com.zenvaria.tv.util.AnimeMapper
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Episode streams and catalog searches from add-ons served on loopback, installed by their links as the settings do. */
@RunWith(RobolectricTestRunner::class)
class EpisodeStreamsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Canned responses keyed by request path; any path missing here answers 404.
     */
    private val routes = mutableMapOf<String, MockResponse>()
    /**
     * Synchronized because the server's dispatch threads append while the test thread reads and
     * counts.
     */
    private val asked = java.util.Collections.synchronizedList(mutableListOf<String>())
    private lateinit var repository: StreamRepository

    @Before
    fun setUp() = runBlocking {
        // Clears the stream store so nothing an earlier test saved there, such as cached streams,
        // carries over.
        context.streamDataStore.edit { it.clear() }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                asked += request.path.orEmpty()
                // A 404 for an unrouted path is how an add-on without an answer looks to the
                // repository.
                return routes[request.path] ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        repository = newRepository()
    }

    private fun newRepository(): StreamRepository {
        val client = OkHttpClient()
        val gson = Gson()
        // In these tests add-on requests reach the mock server at the address each manifest was
        // installed from, not this base URL.
        val api = Retrofit.Builder().baseUrl("http://localhost/").client(client)
            .addConverterFactory(GsonConverterFactory.create(gson)).build().create(StremioAddonApi::class.java)
        // The kitsu path has no routes, so any lookup made there gets 404.
        val kitsu = DetailsApiModule.kitsuApi(server.url("/kitsu/").toString(), client, gson)
        return StreamRepository(
            context, ProfileManager(context, ProfileRepository(context)), api, client, gson,
            AnimeMapper(kitsu), HttpLocalScraperRuntime(client, gson),
            TelegramRepository(context).let { TelegramSourceResolver(it, TelegramStreamingProxy(it)) },
            HomeServerRepository(context, client, gson),
            StreamIntegrationRepository(context, ProfileManager(context, ProfileRepository(context)))
        )
    }

    @After
    fun tearDown() = server.shutdown()

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    /**
     * Installs by the manifest's absolute address; getOrThrow fails the test if installation is
     * refused, and the returned add-on is what the fetch methods take.
     */
    private suspend fun install(path: String, manifest: String) = run {
        routes["/$path/manifest.json"] = json(manifest)
        repository.addCustomAddon(server.url("/$path/manifest.json").toString()).getOrThrow()
    }

    /**
     * A stream add-on for movies and series keyed by tt ids; extra is spliced in before the
     * closing brace to add fields.
     */
    private fun stremio(id: String, extra: String = "") =
        """{"id":"$id","name":"$id","resources":["stream"],"types":["movie","series"],"idPrefixes":["tt"]$extra}"""

    @Test
    fun `an installed add-on serves the streams of an episode`() = runBlocking {
        // The stream path joins the series id, season and episode with colons.
        routes["/a/stream/series/tt0944947:1:2.json"] =
            json("""{"streams":[{"url":"http://cdn.example/e2.mkv"},{"title":"no address"}]}""")
        val addon = install("a", stremio("org.test.a"))

        val streams = repository.fetchEpisodeStreamsFromAddon(addon, "tt0944947", 1, 2, tmdbId = 1399, title = "GoT")

        // The stream without a url is dropped, and every kept stream is tagged with the id of the
        // add-on that served it.
        assertEquals(listOf("http://cdn.example/e2.mkv"), streams.map { it.url })
        assertEquals(listOf("org.test.a"), streams.map { it.addonId })
        // One successful answer lifts the add-on's health bias to 1.
        assertEquals(1, repository.getAddonHealthBias("org.test.a"))
    }

    @Test
    fun `an episode missing by its number is asked by air date, unless the add-on limits requests`() = runBlocking {
        // The retry path uses the air date's year and day-of-year number in place of season and
        // episode.
        routes["/b/stream/series/tt1:2021:61.json"] = json("""{"streams":[{"url":"http://cdn.example/daily.mp4"}]}""")
        val addon = install("b", stremio("org.test.b"))
        // Add-on c answers 429 to the numbered request even though its air-date route exists.
        routes["/c/stream/series/tt1:3:4.json"] = MockResponse().setResponseCode(429)
        routes["/c/stream/series/tt1:2021:61.json"] = routes.getValue("/b/stream/series/tt1:2021:61.json")
        val limited = install("c", stremio("org.test.c"))

        // b has no route for season 3 episode 4, so that 404 leads to the air-date retry.
        val byDate = repository.fetchEpisodeStreamsFromAddon(addon, "tt1", 3, 4, airDate = "2021-03-02")
        val whileLimited = repository.fetchEpisodeStreamsFromAddon(limited, "tt1", 3, 4, airDate = "2021-03-02")

        assertEquals(listOf("http://cdn.example/daily.mp4"), byDate.map { it.url })
        assertEquals(emptyList<StreamSource>(), whileLimited)
        // Only the numbered request reached c, so the air-date retry is skipped after a 429.
        assertEquals(listOf("/c/stream/series/tt1:3:4.json"), asked.filter { it.startsWith("/c/stream/") })
        // The rate-limited answer drops c's health bias to -1.
        assertEquals(-1, repository.getAddonHealthBias("org.test.c"))
    }

    @Test
    fun `an add-on with its own ids is asked by the episode id of its meta, a scraper add-on not at all`() = runBlocking {
        // This add-on takes ex: ids and serves meta for them, so the repository first loads the
        // series meta to find the video id for the requested episode.
        val own = install(
            "own",
            """{"id":"org.test.own","name":"Own","types":["series"],"idPrefixes":["ex:"],
               "resources":["stream",{"name":"meta","types":["series"],"idPrefixes":["ex:"]}]}"""
        )
        // The colon and slash of the ids are percent-encoded in request paths, so routes are keyed
        // in encoded form.
        routes["/own/meta/series/ex%3Ashow.json"] =
            json("""{"meta":{"id":"ex:show","videos":[{"id":"ex:show/e12","season":1,"episode":2}]}}""")
        routes["/own/stream/series/ex%3Ashow%2Fe12.json"] = json("""{"streams":[{"url":"http://cdn.example/own.mkv"}]}""")
        // It declares scrapers, and the assertions below show it gets no stream request even when
        // a tmdb id is given.
        val scrapers = install(
            "scrapers", """{"id":"org.test.scrapers","name":"Scrapers","resources":["stream"],"scrapers":[{"id":"vidsrc"}]}"""
        )

        val found = repository.fetchEpisodeStreamsFromAddon(own, "ex:show", 1, 2)
        // Episode 9 is not among the meta's videos, so no stream request is made for it.
        val missing = repository.fetchEpisodeStreamsFromAddon(own, "ex:show", 1, 9)
        val scraped = repository.fetchEpisodeStreamsFromAddon(scrapers, "tt1", 1, 1, tmdbId = 1)

        assertEquals(listOf("http://cdn.example/own.mkv"), found.map { it.url })
        assertEquals(emptyList<StreamSource>(), missing)
        assertEquals(emptyList<StreamSource>(), scraped)
        assertEquals(1, asked.count { it.startsWith("/own/stream/") })
        assertEquals(0, asked.count { it.startsWith("/scrapers/stream/") })
    }

    @Test
    fun `a search asks the catalogs of add-ons with their own ids that take a search, and skips what fails`() = runBlocking {
        // nat takes its own nat: ids and has two catalogs that accept a search extra and one that
        // does not; the imdb add-on below also takes search but keys by tt.
        install(
            "nat",
            """{"id":"org.test.nat","name":"Nat","types":["series"],
               "resources":[{"name":"meta","types":["series"],"idPrefixes":["nat:"]}],
               "catalogs":[{"type":"series","id":"top","extra":[{"name":"search"}]},
                           {"type":"series","id":"broken","extra":[{"name":"search"}]},{"type":"series","id":"new"}]}"""
        )
        install(
            "imdb",
            """{"id":"org.test.imdb","name":"Imdb","resources":["meta"],"idPrefixes":["tt"],
               "catalogs":[{"type":"movie","id":"top","extra":[{"name":"search"}]}]}"""
        )
        // The query is trimmed and percent-encoded into the catalog path as its search extra.
        routes["/nat/catalog/series/top/search=Blue%20Eye.json"] =
            json("""{"metas":[{"id":"nat:1","type":"series","name":"Blue Eye Samurai"}]}""")
        routes["/nat/catalog/series/broken/search=Blue%20Eye.json"] = MockResponse().setResponseCode(500)

        val pages = repository.searchNativeAddonCatalogs(" Blue Eye ")
        val before = asked.size
        // A blank query returns no pages and, as the unchanged asked size shows, sends no request.
        val blank = repository.searchNativeAddonCatalogs("  ")

        assertEquals(listOf("org.test.nat/top"), pages.map { "${it.addonId}/${it.catalogId}" })
        assertEquals(listOf("nat:1"), pages.single().metas.map { it.id })
        assertEquals(emptyList<StreamRepository.AddonSearchPage>(), blank)
        assertEquals(before, asked.size)
        assertEquals(0, asked.count { it.startsWith("/imdb/catalog/") })
        // The broken catalog was asked once; only its 500 was dropped from the results.
        assertEquals(1, asked.count { it.startsWith("/nat/catalog/series/broken/") })
    }

    @Test
    fun `an episode's streams come add-on by add-on, the last snapshot final, and are reused while fresh`() = runBlocking {
        routes["/a/stream/series/tt5:1:1.json"] = json("""{"streams":[{"url":"http://cdn.example/a.mkv"}]}""")
        routes["/b/stream/series/tt5:1:1.json"] = MockResponse().setResponseCode(500)
        install("a", stremio("org.test.a"))
        install("b", stremio("org.test.b"))
        // k accepts only kitsu: ids, so it counts toward the add-on total but is never asked for a
        // tt id.
        install("k", """{"id":"org.test.k","name":"k","resources":["stream"],"types":["series"],"idPrefixes":["kitsu:"]}""")

        val snapshots = repository.resolveEpisodeStreamsProgressive("tt5", 1, 1, showTitle = "Show").toList()
        val requests = asked.size
        // Within the freshness window the second resolve sends nothing and emits only the cached
        // final snapshot.
        val again = repository.resolveEpisodeStreamsProgressive("tt5", 1, 1, showTitle = "Show").toList()

        val last = snapshots.last()
        assertTrue(last.isFinal)
        // All three add-ons count as completed: a, the failing b and the skipped k.
        assertEquals(listOf(3, 3), listOf(last.completedAddons, last.totalAddons))
        assertEquals(listOf("http://cdn.example/a.mkv"), last.streams.map { it.url })
        assertEquals(listOf(last.streams), again.map { it.streams })
        assertEquals(requests, asked.size)
        assertEquals(0, asked.count { it.startsWith("/k/stream/") })
    }

    @Test
    fun `a movie's streams come add-on by add-on past a failing one, are reused while fresh, and need an id`() = runBlocking {
        routes["/a/stream/movie/tt7.json"] = json("""{"streams":[{"url":"http://cdn.example/m.mkv"}]}""")
        routes["/b/stream/movie/tt7.json"] = MockResponse().setResponseCode(500)
        install("a", stremio("org.test.a"))
        install("b", stremio("org.test.b"))
        install("k", """{"id":"org.test.k","name":"k","resources":["stream"],"types":["movie"],"idPrefixes":["kitsu:"]}""")

        val last = repository.resolveMovieStreamsProgressive("tt7", title = "Film", year = 2001).toList().last()
        val requests = asked.size
        val again = repository.resolveMovieStreamsProgressive("tt7", title = "Film", year = 2001).toList()
        // Without an id nothing is fetched, and a single final, empty snapshot is emitted.
        val noId = repository.resolveMovieStreamsProgressive(null, title = "Film").toList()

        assertTrue(last.isFinal)
        assertEquals(listOf(3, 3), listOf(last.completedAddons, last.totalAddons))
        assertEquals(listOf("http://cdn.example/m.mkv"), last.streams.map { it.url })
        assertEquals(listOf(last.streams), again.map { it.streams })
        assertEquals(requests, asked.size)
        assertEquals(0, asked.count { it.startsWith("/k/stream/") })
        assertEquals(listOf(true to 0), noId.map { it.isFinal to it.streams.size })
    }

    @Test
    fun `streams matching a quality filter switched on in settings are left out`() = runBlocking {
        routes["/a/stream/movie/tt8.json"] = json(
            """{"streams":[{"url":"http://cdn.example/uhd.mkv","name":"UHD 4K"},{"url":"http://cdn.example/remux.mkv","title":"Film 2160p.WEB"},
                {"url":"http://cdn.example/hd.mkv","description":"1080p"},{"url":"http://cdn.example/sd.mkv","title":"480p"}]}"""
        )
        install("a", stremio("org.test.a"))
        // Filter 1 matches regardless of case, removing the 4K name and the 2160p title; filter 2
        // is switched off, so 1080p stays; the pattern of filter 3 does not compile and removes
        // nothing.
        val filters = listOf(
            QualityFilterConfig("1", "TV", "2160P|4k"),
            QualityFilterConfig("2", "Phone", "1080p", enabled = false),
            QualityFilterConfig("3", "Broken", "(")
        )
        // The filters live in the settings store, which setUp does not clear, so this test removes
        // them itself in finally.
        context.settingsDataStore.edit { it[QUALITY_FILTERS_KEY] = encodeQualityFilters(filters) }
        try {
            val last = repository.resolveMovieStreamsProgressive("tt8").toList().last()
            assertEquals(listOf("http://cdn.example/hd.mkv", "http://cdn.example/sd.mkv"), last.streams.map { it.url })
        } finally {
            context.settingsDataStore.edit { it.remove(QUALITY_FILTERS_KEY) }
        }
    }

    @Test
    fun `the sources found for a movie or an episode are kept on disk and reused after a restart`() = runBlocking {
        routes["/a/stream/movie/tt9.json"] = json("""{"streams":[{"url":"http://cdn.example/m9.mkv"}]}""")
        routes["/a/stream/series/tt9:1:1.json"] = json("""{"streams":[{"url":"http://cdn.example/e9.mkv"}]}""")
        install("a", stremio("org.test.a"))
        val movie = repository.resolveMovieStreamsProgressive("tt9").toList().last()
        val episode = repository.resolveEpisodeStreamsProgressive("tt9", 1, 1).toList().last()
        val requests = asked.size

        // A new instance has no in-memory state, so the reuse checked below must come from what
        // was written to disk.
        val restarted = newRepository()
        // Each reuse is a single snapshot and sends no request.
        assertEquals(movie.streams, restarted.resolveMovieStreamsProgressive("tt9").toList().single().streams)
        assertEquals(episode.streams, restarted.resolveEpisodeStreamsProgressive("tt9", 1, 1).toList().single().streams)
        assertEquals(requests, asked.size)
        // A forced refresh asks the add-on again.
        assertEquals(movie.streams, restarted.resolveMovieStreamsProgressive("tt9", forceRefresh = true).toList().last().streams)
        // forceRefresh bypasses the cache and costs exactly one add-on request.
        assertEquals(requests + 1, asked.size)
    }
}
