/*
 * Builds a full StreamRepository and a SportsRepository over a MockWebServer to check how
 * installed add-ons feed the sports guide: event artwork, paged sport collections and per-sport
 * artwork. The dispatcher answers from routes by exact path, with 404 otherwise, and records every
 * path in asked. Tests can therefore assert both what came back and which requests were made.
 * install registers a manifest route and installs it through addCustomAddon, so add-ons must be
 * installed before the sports calls that read them. ShadowSystemClock moves the Robolectric clock
 * to cross cache lifetimes without waiting.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.data.api.StremioAddonApi
import com.zenvaria.tv.data.model.SportsAddonCapabilities
import com.zenvaria.tv.data.telegram.TelegramRepository
import com.zenvaria.tv.data.telegram.TelegramSourceResolver
import com.zenvaria.tv.data.telegram.TelegramStreamingProxy
import com.zenvaria.tv.di.DetailsApiModule
import com.zenvaria.tv.util.AnimeMapper
import java.time.Duration
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Event artwork for the sports guide from an installed sports add-on served on loopback. */
@RunWith(RobolectricTestRunner::class)
class SportsGuideArtworkTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * The dispatcher reads this map when each request arrives, so replacing an entry changes the
     * answers to later requests.
     */
    private val routes = mutableMapOf<String, MockResponse>()
    /**
     * Synchronized because MockWebServer calls the dispatcher on its own threads while the test
     * thread counts the entries.
     */
    private val asked = java.util.Collections.synchronizedList(mutableListOf<String>())
    private lateinit var streams: StreamRepository
    private lateinit var sports: SportsRepository

    @Before
    fun setUp() = runBlocking {
        // Clears the stream store so add-ons installed by an earlier test are gone.
        context.streamDataStore.edit { it.clear() }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                asked += request.path.orEmpty()
                return routes[request.path] ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val client = OkHttpClient()
        val gson = Gson()
        val api = Retrofit.Builder().baseUrl("http://localhost/").client(client)
            .addConverterFactory(GsonConverterFactory.create(gson)).build().create(StremioAddonApi::class.java)
        // The kitsu API also points at the server, which has no route for it and answers 404.
        streams = StreamRepository(
            context, ProfileManager(context, ProfileRepository(context)), api, client, gson,
            AnimeMapper(DetailsApiModule.kitsuApi(server.url("/kitsu/").toString(), client, gson)),
            HttpLocalScraperRuntime(client, gson),
            TelegramRepository(context).let { TelegramSourceResolver(it, TelegramStreamingProxy(it)) },
            HomeServerRepository(context, client, gson),
            StreamIntegrationRepository(context, ProfileManager(context, ProfileRepository(context)))
        )
        // The metadata endpoint is the server's /sports path, which has no route and answers 404.
        val metadata = SportsMetadataRepository(context, client).apply { endpoint = { server.url("/sports").toString() } }
        sports = SportsRepository(streams, metadata)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    private suspend fun install(path: String, manifest: String) {
        routes["/$path/manifest.json"] = json(manifest)
        // getOrThrow makes a failed install fail the test right away.
        streams.addCustomAddon(server.url("/$path/manifest.json").toString()).getOrThrow()
    }

    @Test
    fun `a sports add-on's events become guide artwork, an empty answer is asked again after a minute, a full one kept`() = runBlocking {
        install("live", """{"id":"org.test.live","name":"Live Sports","resources":["catalog"],
            "catalogs":[{"type":"tv","id":"events","name":"Sports events"}]}""")
        // This add-on has only a movie catalog. The last assertion expects it never to be asked
        // for anything but its manifest.
        install("films", """{"id":"org.test.films","name":"Films","resources":["catalog"],
            "catalogs":[{"type":"movie","id":"top","name":"Top"}]}""")
        // The first answer is an empty event list.
        routes["/live/catalog/tv/events.json"] = json("""{"metas":[]}""")

        val empty = sports.loadGuideArtwork()
        routes["/live/catalog/tv/events.json"] = json("""{"metas":[
            {"id":"e1","name":"Premier League: Arsenal vs Chelsea","background":"https://img.example/ars-che.jpg"},
            {"id":"e2","name":"No picture"}]}""")
        // The route now has events, but this call is within the minute after the empty answer and
        // is expected to return empty without a request.
        val cached = sports.loadGuideArtwork()
        // 61 seconds is past the one minute after which an empty answer is asked for again.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61))
        // The name's part after the colon splits on vs into home and away teams. e2 has no
        // background and gives no artwork.
        val artwork = sports.loadGuideArtwork()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        // Five more minutes pass, yet the full answer is still served from cache.
        val kept = sports.loadGuideArtwork()

        assertEquals(0, empty.size + cached.size)
        assertEquals(listOf("Arsenal" to "Chelsea"), artwork.map { it.homeTeam to it.awayTeam })
        assertEquals(listOf("https://img.example/ars-che.jpg"), artwork.map { it.background })
        assertEquals(artwork, kept)
        // Only the first call and the call after 61 seconds reached the catalog.
        assertEquals(2, asked.count { it.startsWith("/live/catalog/") })
        assertEquals(0, asked.count { it.startsWith("/films/") && !it.endsWith("manifest.json") })
    }

    @Test
    fun `a sport's collection pages the events of its catalog, and gives the sport its artwork`() = runBlocking {
        install("live", """{"id":"org.test.live","name":"Live Sports","resources":["catalog"],
            "catalogs":[{"type":"tv","id":"football","name":"Football sports"},{"type":"tv","id":"nba","name":"Basketball sports"}]}""")
        fun meta(id: String) = """{"id":"$id","type":"tv","name":"Match $id","background":"https://img.example/$id.jpg"}"""
        // skip=3 repeats f3 and adds f4, and skip=5 is empty.
        routes["/live/catalog/tv/football.json"] = json("""{"metas":[${meta("f1")},${meta("f2")},${meta("f3")}]}""")
        routes["/live/catalog/tv/football/skip=3.json"] = json("""{"metas":[${meta("f3")},${meta("f4")}]}""")
        routes["/live/catalog/tv/football/skip=5.json"] = json("""{"metas":[]}""")
        routes["/live/catalog/tv/nba.json"] = json("""{"metas":[]}""")

        // limit 3 with offset 0 takes the three metas of the football catalog's first page.
        val first = sports.loadSportsCollectionPage("sports_collection_football", offset = 0, limit = 3)
        val second = sports.loadSportsCollectionPage("sports_collection_football", offset = 3, limit = 3)
        // An id without the sports_collection_ prefix gives no items.
        val other = sports.loadSportsCollectionPage("news_football", offset = 0, limit = 3)
        // Each catalog's artwork comes from its events, so football gets f1's background.
        val artwork = sports.loadSportsCategoryArtworkOverrides(streams.getInstalledAddons().first())

        assertEquals(listOf("Match f1", "Match f2", "Match f3") to true, first.items.map { it.title } to first.hasMore)
        // f3 came twice and counts once; the empty page ends the catalog.
        assertEquals(listOf("Match f4") to false, second.items.map { it.title } to second.hasMore)
        assertEquals(true, first.items.all { SportsAddonCapabilities.isSportsHomeStatus(it.status) })
        assertEquals(0, other.items.size)
        // The empty nba catalog is never asked for a skip page.
        assertEquals(0, asked.count { it.startsWith("/live/catalog/tv/nba") && it != "/live/catalog/tv/nba.json" })
        assertEquals("https://img.example/f1.jpg", artwork["football"])
    }
}
