/*
 * Drives PlayerViewModel.loadMedia end to end under Robolectric, with one MockWebServer dispatcher
 * standing in for every outside service the app calls: an add-on manifest and stream list, an
 * Xtream IPTV API, two JavaScript scraper repositories and a Jellyfin server. Each test first
 * stores its sources through the view model's repositories, then calls loadMedia, waits for
 * auto-play to pick a stream or report an error, and asserts on uiState. start clears the profile,
 * stream, settings and Trakt data stores before the activity is built, so state stored by one test
 * cannot steer the next. stop clears the plugin store, which outlives the activity.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.HomeServerKind
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.streamDataStore
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import com.zenvaria.tv.whileLooping
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Auto-play over the add-ons' growing list of sources, from the program's start: the real
 * MainActivity and Hilt graph, an add-on served on loopback, and the player's own view model.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerAutoplayTest {

    /**
     * The dispatcher answers by path, so responses do not depend on request order and any path can
     * be fetched any number of times.
     */
    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var activity: MainActivity
    private lateinit var screen: AppScreen

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            // Matching uses encodedPath only, so every query such as ?s=1 reaches the /movie.mp4
            // branch; the streams differ only in the URL that ends up selected.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/movie.mp4" -> MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(ByteArray(2048)))
                // An Xtream provider whose VOD library has one film.
                "/player_api.php" -> json("""[{"name":"Fight Club (1999)","stream_id":42,"container_extension":"mkv"}]""")
                "/movie/u/p/42.mkv" -> MockResponse().setBody(Buffer().write(ByteArray(2048)))
                "/addon/manifest.json" -> json(
                    """{"id":"org.test.autoplay","name":"Loopback","version":"1.0.0","resources":["stream"],
                       "types":["movie"],"idPrefixes":["tt"],"catalogs":[]}"""
                )
                "/addon/stream/movie/tt0000002.json" -> json(
                    """{"streams":[{"name":"Huge","description":"Film 1080p","behaviorHints":{"videoSize":9663676416},"url":"${server.url("/movie.mp4?s=1")}"},
                       {"name":"Mid","title":"Film.1080p.WEB","behaviorHints":{"videoSize":1610612736},"url":"${server.url("/movie.mp4?s=2")}"},
                       {"name":"Small","title":"Film 720p","behaviorHints":{"videoSize":734003200},"url":"${server.url("/movie.mp4?s=3")}"}]}"""
                )
                "/js/manifest.json" -> json(
                    """{"name":"Loopback JS","description":"test","scrapers":[{"id":"one","name":"Scraper one","version":"1.0",
                       "filename":"one.js","supportedTypes":["movie"],"formats":["mp4"]}]}"""
                )
                "/js/one.js" -> MockResponse().setBody("function getStreams() { return []; }")
                // A scraper repository whose scraper reads the title's page for its video.
                "/scrapers/manifest.json" -> json(
                    """{"name":"Loopback pages","scrapers":[{"id":"page","name":"Page","filename":"page.js","supportedTypes":["movie"]}]}"""
                )
                "/scrapers/page.js" -> MockResponse().setBody(
                    """async function getStreams(tmdbId, mediaType) {
                         const page = await fetch("${server.url("/page/")}" + mediaType + "/" + tmdbId, {"Referer": "app"});
                         const video = page.match(/<video src="([^"]+)" data-quality="([^"]+)"/);
                         return [{title: "Film", url: video[1], quality: video[2]}];
                       }"""
                )
                "/page/movie/2" -> if (request.getHeader("Referer") == "app") {
                    // Served only when the scraper's fetch sent its Referer header; the video tag
                    // supplies the URL and the 720p quality that the test checks.
                    MockResponse().setBody("""<html><video src="${server.url("/movie.mp4?s=js")}" data-quality="720p"></video></html>""")
                } else {
                    // Without the header the page is refused with 403.
                    MockResponse().setResponseCode(403)
                }
                // A Jellyfin server without the title.
                "/Users/AuthenticateByName" -> json("""{"User":{"Id":"u1","Name":"Ana"},"AccessToken":"tok","ServerId":"srv"}""")
                "/System/Info/Public" -> json("""{"ServerName":"Den","Id":"srv"}""")
                "/Users/u1/Views" -> json("""{"Items":[{"Id":"lib1","Name":"Films","CollectionType":"movies"}]}""")
                "/Users/u1/Items" -> json("""{"Items":[]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // Cleared before the activity is built, so a profile, add-on or setting saved by an
        // earlier test does not shape this start.
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.streamDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
            app.traktDataStore.edit { it.clear() }
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        controller!!.start().postCreate(null).resume().visible()
    }

    @After
    fun stop() {
        // The plugin store is the JVM's one: the scraper added here goes.
        whileLooping { ViewModelProvider(activity)[PlayerViewModel::class.java].pluginManager.clearAll() }
        controller?.pause()?.stop()?.destroy()
        screen.settleAfterClose()
        server.shutdown()
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    /** Opens the title afresh (as a new player would) and waits until auto-play settled. */
    private fun open(vm: PlayerViewModel, addonId: String? = null, sourceName: String? = null) {
        // Clearing the selection and the error first means the wait below sees only the outcome of
        // this load, not the previous open's.
        vm._uiState.value = vm._uiState.value.copy(selectedStream = null, selectedStreamUrl = null, error = null)
        vm.loadMedia(MediaType.MOVIE, 2, imdbId = "tt0000002", preferredAddonId = addonId, preferredSourceName = sourceName)
        screen.waitUntil("auto-play to settle") {
            // Settled means a stream was chosen, or an error stands with loading over; an error
            // seen while isLoading is still true does not count.
            vm.uiState.value.selectedStreamUrl != null || (vm.uiState.value.error != null && !vm.uiState.value.isLoading)
        }
    }

    @Test
    fun autoPlayKeepsToTheProfilesCapsAndStartsTheSourcePickedBeforeFirst() {
        val vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
        // getOrThrow fails the test at once if the add-on manifest cannot be added.
        whileLooping { vm.streamRepository.addCustomAddon(server.url("/addon/manifest.json").toString()).getOrThrow() }
        vm.mediaRepository.cacheItem(MediaItem(id = 2, title = "Film"))

        // Files over the profile's size cap are not started: the best one within 2 GB plays, from
        // where this device's continue watching left the title.
        whileLooping { activity.settingsDataStore.edit { it[vm.profileManager.profileIntKey("auto_play_max_size_gb")] = 2 } }
        whileLooping {
            // 1200 of 3000 seconds is the 40 % given; the player resumes there, which
            // savedPosition holds as 1 200 000 ms.
            vm.traktRepository.saveLocalContinueWatching(
                MediaType.MOVIE, 2, "Film", null, null, null, null, episodeTitle = null,
                progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000,
            )
        }
        open(vm)
        // Huge (9 × 2^30 bytes) is over the cap, so Mid, the best remaining stream, plays.
        assertEquals(server.url("/movie.mp4?s=2").toString(), vm.uiState.value.selectedStreamUrl)
        assertEquals(1_200_000L, vm.uiState.value.savedPosition)
        // The list keeps all three streams in the add-on's order, including the one auto-play
        // skipped.
        assertEquals(listOf("Huge", "Mid", "Small"), vm.uiState.value.streams.map { it.source })

        // The source of the episode before (same add-on and name) goes first, though smaller.
        val addonId = vm.uiState.value.streams.first().addonId
        open(vm, addonId = addonId, sourceName = "Small")
        assertEquals(server.url("/movie.mp4?s=3").toString(), vm.uiState.value.selectedStreamUrl)

        // With a minimum of 1080p (read from the stream's title) the 720p source picked before is passed over.
        whileLooping { activity.settingsDataStore.edit { it[vm.profileManager.profileStringKey("auto_play_min_quality")] = "1080p" } }
        open(vm, addonId = addonId, sourceName = "Small")
        // Small's 720p is below the 1080p minimum and Huge is still over the size cap, so Mid
        // plays again.
        assertEquals(server.url("/movie.mp4?s=2").toString(), vm.uiState.value.selectedStreamUrl)

        // With a minimum of 4K nothing may start: the sources stay listed with a message.
        whileLooping { activity.settingsDataStore.edit { it[vm.profileManager.profileStringKey("auto_play_min_quality")] = "4K" } }
        open(vm)
        assertEquals(null, vm.uiState.value.selectedStreamUrl)
        assertEquals(PlayerMessage.Res(R.string.stream_no_sources_match), vm.uiState.value.error)
        assertEquals(3, vm.uiState.value.streams.size)
        assertFalse(vm.uiState.value.isLoadingStreams)

        // A source given by address plays at once; the add-on's others are listed after it for the menu.
        val given = server.url("/movie.mp4?s=3").toString()
        // Emptying the list first lets the wait below count only streams from this load.
        vm._uiState.value = vm._uiState.value.copy(streams = emptyList())
        vm.loadMedia(MediaType.MOVIE, 2, imdbId = "tt0000002", streamUrl = given, preferredAddonId = addonId)
        // The wait is on the list, not on the selection: the given URL is selected at once, and
        // the add-on's three streams follow.
        screen.waitUntil("the other sources") { vm.uiState.value.streams.size == 3 }
        assertEquals(given, vm.uiState.value.selectedStreamUrl)
    }

    @Test
    fun aMoviesFileInTheIptvProvidersVodLibraryPlaysWhenNoAddonHasIt() {
        val vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
        // No add-on is added in this test, so the only source is the IPTV provider's VOD entry,
        // whose name carries the same title and year.
        vm.mediaRepository.cacheItem(MediaItem(id = 550, title = "Fight Club", year = "1999"))
        // The m3u address carries username=u and password=p, which reappear in the VOD file path
        // asserted below.
        whileLooping { vm.streamRepository.iptvRepository.saveConfig(IptvConfig(m3uUrl = server.url("/get.php?username=u&password=p").toString())) }
        // The finally block resets the IPTV config even if an assertion fails, so the provider
        // does not carry over into later tests.
        try {
            vm.loadMedia(MediaType.MOVIE, 550, imdbId = "tt0137523")
            screen.waitUntil("the VOD file to play") { vm.uiState.value.selectedStreamUrl != null }
            assertEquals(server.url("/movie/u/p/42.mkv").toString(), vm.uiState.value.selectedStreamUrl)
            assertEquals("iptv_vod:default", vm.uiState.value.streams.single().addonId)
        } finally {
            whileLooping { vm.streamRepository.iptvRepository.saveConfig(IptvConfig()) }
        }
    }

    @Test
    fun aJavaScriptScrapersStreamFromAPageItFetchesJoinsTheSourcesAndPlays() {
        val vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
        vm.mediaRepository.cacheItem(MediaItem(id = 2, title = "Film"))
        // No add-on is added here, so the scraper from this repository is the only source.
        whileLooping { vm.pluginManager.addRepository(server.url("/scrapers/manifest.json").toString()).getOrThrow() }
        open(vm)
        assertEquals(server.url("/movie.mp4?s=js").toString(), vm.uiState.value.selectedStreamUrl)
        val stream = vm.uiState.value.streams.single()
        // The scraper's name, Page, and the stream's title, Film, are joined into the source
        // label.
        assertEquals("Page Film", stream.source)
        assertEquals("720p", stream.quality)
    }

    @Test
    fun withNoStreamingAddonTheSetupMessageShowsUnlessAPluginScraperSearched() {
        val vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
        vm.mediaRepository.cacheItem(MediaItem(id = 2, title = "Film"))
        // No add-on, scraper or media server is set up for this first open.
        open(vm)
        assertEquals(PlayerMessage.Res(R.string.player_error_no_streaming_addons), vm.uiState.value.error)
        assertEquals(true, vm.uiState.value.isSetupError)
        assertEquals(true, vm.uiState.value.noStreamsFound)

        // A switched-on scraper searches too (it finds nothing here): no setup message then.
        whileLooping { vm.pluginManager.addRepository(server.url("/js/manifest.json").toString()).getOrThrow() }
        open(vm)
        assertEquals(PlayerMessage.Res(R.string.player_error_no_streams_from_addons), vm.uiState.value.error)
        assertFalse(vm.uiState.value.noStreamsFound)

        // With a home server that has no file of the title, the message names the media servers.
        whileLooping {
            // Connects to the loopback server as Jellyfin: it authenticates as Ana and lists one
            // movie library whose item query returns nothing.
            vm.streamRepository.homeServerRepository.connect(HomeServerKind.JELLYFIN, "${server.hostName}:${server.port}", "ana", "pw", "")
        }
        open(vm)
        assertEquals(PlayerMessage.Res(R.string.player_error_no_streams_media_servers), vm.uiState.value.error)
    }
}
