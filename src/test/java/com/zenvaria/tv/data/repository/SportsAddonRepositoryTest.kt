/*
 * Runs SportsAddonRepository against a MockWebServer that acts as a sports add-on and checks
 * catalog paging by skip, publishing of partial lists, the cache-directory snapshot and the
 * streams of one event. Each test installs a Dispatcher, either through pages or inline, then
 * calls load, which asks the catalog routes and passes each event list to its callback. resolve is
 * called afterwards on the events that load returned and asks the stream route. start deletes the
 * snapshot file, so no test sees events saved by another. The snapshot test relies on that file
 * outliving one repository and being read by the next within the same test.
 */
package com.zenvaria.tv.data.repository

import android.app.Application
import com.google.gson.Gson
import com.zenvaria.tv.data.api.StremioAddonApi
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AddonCatalog
import com.zenvaria.tv.data.model.AddonCatalogExtra
import com.zenvaria.tv.data.model.AddonManifest
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.di.AppModule
import androidx.compose.runtime.mutableStateOf
import com.zenvaria.tv.ui.screens.tv.live.SportsAddonSourceStop
import com.zenvaria.tv.ui.screens.tv.live.SportsGuidePaneSportsAddonSourceRowClosure1x3x1x1
import com.zenvaria.tv.ui.screens.tv.live.sportsWatchStream
import java.io.File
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
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Events of a sports add-on whose address is a user setting, served here by a loopback server:
 * paging, publishing, the disk snapshot and the streams of one event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SportsAddonRepositoryTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server and its own
     * request count.
     */
    private val server = MockWebServer()
    /**
     * A getter, so each use reads the Robolectric application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** The add-on API as the app builds its Retrofit services, on the app's client and Gson. */
    private val api: StremioAddonApi by lazy {
        // It is built on first use, which in every test comes after start, so the base URL carries
        // the port the server actually listens on.
        Retrofit.Builder()
            .baseUrl(server.url("/"))
            .client(AppModule.provideOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(AppModule.provideGson()))
            .build()
            .create(StremioAddonApi::class.java)
    }

    /**
     * A new repository on each call. Two repositories in one test share only the snapshot file on
     * disk.
     */
    private fun repository() = SportsAddonRepository(app, api)

    /**
     * addon reads and bumps this counter, so one test's add-ons get versions 1.0, 1.1 and so on.
     */
    private var version = 0

    /** A sports add-on installed from the server, with one paged event catalog; a new version each time, so no earlier load is reused. */
    private fun addon(enabled: Boolean = true) = Addon(
        id = "org.sports.live",
        name = "Sports Live",
        version = "1.${version++}",
        url = server.url("/addon").toString(),
        manifest = AddonManifest(
            catalogs = listOf(AddonCatalog("tv", "sports_events", "Live Sports", listOf(AddonCatalogExtra("skip")))),
        ),
        isEnabled = enabled,
    )

    /**
     * With live, the meta gains releaseInfo LIVE, which the first test expects isLive to treat as
     * live at the current time.
     */
    private fun meta(id: String, name: String, live: Boolean = false) =
        """{"id":"$id","type":"tv","name":"$name","poster":"https://img.example/$id.jpg"${if (live) ""","releaseInfo":"LIVE"""" else ""}}"""

    /**
     * The page index is skip divided by two, with skip 0 when the path has no skip segment. For
     * example, skip=4 picks the third page. A missing page answers an empty metas array, the text
     * fail answers 500, and any /addon/stream/ path answers the streams body.
     */
    private fun pages(vararg pages: String, streams: String = """{"streams":[]}""") {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.orEmpty()
                if (path.startsWith("/addon/stream/")) return MockResponse().setBody(streams)
                val skip = Regex("skip=(\\d+)").find(path)?.groupValues?.get(1)?.toInt() ?: 0
                val page = pages.getOrNull(skip / 2) ?: return MockResponse().setBody("""{"metas":[]}""")
                return if (page == "fail") MockResponse().setResponseCode(500) else MockResponse().setBody("""{"metas":[$page]}""")
            }
        }
    }

    @Before
    fun start() {
        // Clears the snapshot so load cannot start with events a previous test left on disk.
        File(app.cacheDir, "sports_addon_events.json.gz").delete()
        server.start()
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun eventsArePagedPublishedAndTheirStreamsResolved() {
        // The first page holds two metas and the second holds one, so skip=2 returns a page
        // shorter than two.
        pages(
            meta("ev1", "Arsenal vs Chelsea", live = true) + "," + meta("ev2", "Lakers vs Celtics"),
            meta("ev3", "Real Madrid vs Barcelona"),
            streams = """{"streams":[{"url":"https://cdn.example/ev1.m3u8","name":"HD"},{"url":"https://cdn.example/ev1.m3u8","name":"HD"}]}""",
        )
        val published = mutableListOf<List<SportsAddonEvent>>()
        val repository = repository()
        // load returns the final list. Every list it publishes along the way is collected here.
        val events = runBlocking { repository.load(listOf(addon())) { published += it } }

        assertEquals(listOf("Arsenal vs Chelsea", "Lakers vs Celtics", "Real Madrid vs Barcelona"), events.map { it.title })
        assertEquals(events, published.last())
        assertTrue(events.first().isLive(System.currentTimeMillis()))
        // An event without releaseInfo LIVE is not live now.
        assertTrue(!events[1].isLive(System.currentTimeMillis()))
        // The first page sets the page size; the next four pages come together, and the short
        // second page ends the paging.
        val paths = (1..server.requestCount).map { server.takeRequest().path }
        // The first request carries no skip segment.
        assertEquals("/addon/catalog/tv/sports_events.json", paths.first())
        // The follow-up requests are skip=2, 4, 6 and 8. They are compared as a set because they
        // go out together and may reach the server in any order.
        assertEquals((1..4).map { "/addon/catalog/tv/sports_events/skip=${it * 2}.json" }.toSet(), paths.drop(1).toSet())

        // The two stream entries have the same address and name.
        val streams = runBlocking { repository.resolve(events.first()) }
        assertEquals(listOf("https://cdn.example/ev1.m3u8"), streams.map { it.url })
        // All catalog requests were already taken from the queue above, so the next recorded
        // request is the stream lookup.
        assertEquals("/addon/stream/tv/ev1.json", server.takeRequest().path)
    }

    @Test
    fun disabledAddonsAreNotAsked() {
        pages(meta("ev1", "A vs B"))
        // One add-on is disabled and the other has no url. Both are skipped before any request is
        // made, so the server count stays at zero.
        val events = runBlocking { repository().load(listOf(addon(enabled = false), addon().copy(url = null))) {} }
        assertEquals(emptyList<SportsAddonEvent>(), events)
        assertEquals(0, server.requestCount)
    }

    @Test
    fun anAddonThatIgnoresSkipStopsAfterOneBatch() {
        val same = meta("ev1", "A vs B") + "," + meta("ev2", "C vs D")
        server.dispatcher = object : Dispatcher() {
            // Every path, whatever its skip, answers the same two metas.
            override fun dispatch(request: RecordedRequest) = MockResponse().setBody("""{"metas":[$same]}""")
        }
        val events = runBlocking { repository().load(listOf(addon())) {} }
        // The repeated ev1 and ev2 from every page count once each.
        assertEquals(2, events.size)
        // The first page, then one batch of four pages that bring nothing new.
        assertEquals(5, server.requestCount)
    }

    @Test
    fun aFailedPageKeepsWhatLoadedAndTheSnapshotIsShownFirstNextTime() {
        // skip=2 maps to the fail page and answers 500, and skip=4 and above answer empty lists.
        pages(meta("ev1", "A vs B") + "," + meta("ev2", "C vs D"), "fail")
        val first = runBlocking { repository().load(listOf(addon())) {} }
        // The events from the first page survive the failed page.
        assertEquals(listOf("ev1", "ev2"), first.map { it.id })

        // The add-on is down now: a new start shows the saved events before anything else.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(500)
        }
        val published = mutableListOf<List<SportsAddonEvent>>()
        // The new version means no earlier in-memory load is reused, so the first published list
        // can only come from the snapshot on disk.
        runBlocking { repository().load(listOf(addon().copy(version = "2.0"))) { published += it } }
        assertEquals(listOf("ev1", "ev2"), published.first().map { it.id })
    }

    /** The hub's Watch action plays the first stream of the add-on that is a stream, not a promotion or a settings page. */
    @Test
    fun watchPlaysTheFirstRealStreamOfTheAddon() {
        fun stream(url: String, source: String) = """{"url":"$url","name":"$source"}"""
        // Three entries are not playable streams: an address on a tip page, one whose name
        // advertises a premium upgrade, and one ending in configure. Only the last entry is an
        // m3u8 stream.
        pages(
            meta("ev1", "Arsenal vs Chelsea", live = true),
            streams = """{"streams":[${listOf(
                stream("https://ko-fi.com/sportslive", "HD"),
                stream("https://cdn.example/promo.m3u8", "upgrade to premium for 4k"),
                stream("https://cdn.example/configure", "HD"),
                stream("https://cdn.example/ev1.m3u8", "HD"),
            ).joinToString(",")}]}""",
        )
        val repository = repository()
        val event = runBlocking { repository.load(listOf(addon())) {} }.first { it.id == "ev1" }
        val streams = runBlocking { repository.resolve(event) }
        // resolve keeps all four entries. The choice of a playable stream is left to
        // sportsWatchStream.
        assertEquals(4, streams.size)
        assertEquals("https://cdn.example/ev1.m3u8", sportsWatchStream(streams)?.url)
        // With only the three non-streams, no entry qualifies and the result is null.
        assertNull(sportsWatchStream(streams.take(3)))
    }

    /** A guide source row lists each stream address once, earlier events first; an add-on that fails adds nothing. */
    @Test
    fun aSourceRowListsEachStreamOnceAndSkipsAFailingAddon() {
        fun streams(vararg urls: String) = MockResponse().setBody(
            """{"streams":[${urls.joinToString(",") { """{"url":"https://cdn.example/$it","name":"$it"}""" }}]}""",
        )
        server.dispatcher = object : Dispatcher() {
            // Routes are matched by exact path. The stream lookup for ev2 fails with 500.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/addon/catalog/tv/sports_events.json" -> MockResponse().setBody(
                    """{"metas":[${meta("ev1", "A vs B")},${meta("ev2", "C vs D")},${meta("ev3", "E vs F")}]}""",
                )
                "/addon/stream/tv/ev1.json" -> streams("a.m3u8")
                "/addon/stream/tv/ev3.json" -> streams("a.m3u8", "b.m3u8")
                "/addon/stream/tv/ev2.json" -> MockResponse().setResponseCode(500)
                else -> MockResponse().setBody("""{"metas":[]}""")
            }
        }
        val repository = repository()
        val events = runBlocking { repository.load(listOf(addon())) {} }
        val loading = mutableStateOf(true)
        val sources = mutableStateOf<List<SportsAddonSourceStop>>(emptyList())
        // The closure is given the events, a loading flag, the resolver and the target state, and
        // is run in the runBlocking scope.
        runBlocking { SportsGuidePaneSportsAddonSourceRowClosure1x3x1x1(events, loading, repository::resolve, sources)(this) }
        // ev1 adds a.m3u8. ev2 fails and adds nothing. ev3 repeats a.m3u8, which is dropped, and
        // adds b.m3u8.
        assertEquals(
            listOf("ev1" to "https://cdn.example/a.m3u8", "ev3" to "https://cdn.example/b.m3u8"),
            sources.value.map { it.event.id to it.stream.url },
        )
        // The loading flag is cleared once all the events have been resolved.
        assertEquals(false, loading.value)
    }
}
