/*
 * Runs the player end to end inside the real activity, Hilt graph and app composable against one
 * loopback server. The server plays many parts: a seekable WAV, a small MP4 body no decoder can
 * read, an SRT file, a stream add-on's manifest, stream lists and subtitles, and a home server's
 * login and library. Each test starts from cleared stream and settings stores and an existing
 * first profile. It then either opens the player route and inspects the player behind the
 * PlayerView, or drives the activity-scoped PlayerViewModel directly through loadMedia,
 * selectStream and selectSubtitle. A shadow frame retriever records which frame times are asked
 * for and whether it is released, in static state the tests reset.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.activity.compose.setContent
import android.app.ActivityManager
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.view.InputDevice
import android.view.KeyEvent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.media3.common.Player
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.LocalDeviceType
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowUiAutomation
import android.content.Intent
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.compose.runtime.SideEffect
import androidx.hilt.lifecycle.viewmodel.HiltViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.ZenvariaApp
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.data.repository.HomeServerKind
import com.zenvaria.tv.data.repository.streamDataStore
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.whileLooping
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The player from the program's start: the real MainActivity, Hilt graph and app composable, the
 * Player route opened with a stream served on loopback, and the player's own view model.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerPlaybackTest {

    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var activity: MainActivity
    private lateinit var screen: AppScreen

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            // Matching is on the encoded path only, so /movie.mp4 with ?s=1 to ?s=5 all get the
            // same body while keeping distinct URLs the assertions can tell apart.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/movie.wav" -> wav(request.getHeader("Range"))
                "/movie.mp4" -> MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(ByteArray(2048)))
                "/en.srt" -> MockResponse().setBody("1\n00:00:01,000 --> 00:00:02,000\nHello\n")
                "/addon/manifest.json" -> json(
                    """{"id":"org.test.player","name":"Loopback","version":"1.0.0","resources":["stream","subtitles"],
                       "types":["movie"],"idPrefixes":["tt"],"catalogs":[]}"""
                )
                // The add-on protocol's stream objects: name, description line (title or description), hints.
                "/addon/stream/movie/tt0133093.json" -> json(
                    """{"streams":[{"name":"Local 1080p","title":"Copy A 1080p","url":"${server.url("/movie.wav")}",
                       "behaviorHints":{"videoHash":"8e245d9679d31e12","videoSize":1048576}},
                       {"name":"Local 720p","description":"Copy B 720p","url":"${server.url("/movie.mp4?s=2")}"}]}"""
                )
                "/addon/stream/movie/tt0000001.json" -> json(
                    """{"streams":[{"name":"Low","title":"720p","behaviorHints":{"videoSize":9663676416},"url":"${server.url("/movie.mp4?s=1")}"},
                       {"name":"900","title":"1080p","behaviorHints":{"videoSize":943718400},"url":"${server.url("/movie.mp4?s=2")}"},
                       {"name":"Big","title":"1080p","behaviorHints":{"videoSize":1181116006},"url":"${server.url("/movie.mp4?s=3")}"},
                       {"name":"Film ENG","title":"1080p","behaviorHints":{"videoSize":524288000},"url":"${server.url("/movie.mp4?s=4")}"},
                       {"name":"Film ITA","title":"1080p","behaviorHints":{"videoSize":524288000},"url":"${server.url("/movie.mp4?s=5")}"},
                       {"name":"4K","title":"2160p","infoHash":"abc"}]}"""
                )
                // A Jellyfin server with the movie as two files.
                "/Users/AuthenticateByName" -> json("""{"User":{"Id":"u1","Name":"Ana"},"AccessToken":"tok","ServerId":"srv"}""")
                "/System/Info/Public" -> json("""{"ServerName":"Den","Id":"srv"}""")
                "/Users/u1/Views" -> json("""{"Items":[{"Id":"lib1","Name":"Films","CollectionType":"movies"}]}""")
                "/Users/u1/Items" -> if (request.requestUrl!!.queryParameter("AnyProviderIdEquals") == "imdb.tt2543164") json(
                    """{"Items":[{"Id":"m1","Name":"Arrival","Type":"Movie","ProductionYear":2016,"ProviderIds":{"Imdb":"tt2543164"},
                       "MediaSources":[{"Id":"b","Name":"Arrival 2160p","Size":9000000000,"MediaStreams":[{"Type":"Video","Height":2160}]}]}]}"""
                ) else json("""{"Items":[]}""")
                // Asked with the picked stream's hash and size.
                "/addon/subtitles/movie/tt0133093/videoHash=8e245d9679d31e12&videoSize=1048576.json" ->
                    json("""{"subtitles":[{"id":"en1","url":"${server.url("/en.srt")}","lang":"eng"}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // Add-ons and settings of an earlier test (another server port) are not carried over.
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            app.streamDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        // setup() takes the activity through create, start and resume before any test code runs.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        screen = AppScreen(activity)
        // The first start writes the first profile; a test that ends before it leaves later ones none.
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
    }

    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        // Closes the app, so nothing of it runs on into the next test.
        screen.settleAfterClose()
        server.shutdown()
    }

    // Five minutes of 8 kHz mu-law silence as a WAV file: no decoder here plays it, so the player
    // is ready with no track on and its position moves with the clock. Ranges are served.
    private val media = ByteBuffer.allocate(44 + 2_400_000).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + 2_400_000); put("WAVEfmt ".toByteArray()); putInt(16)
        putShort(7); putShort(1); putInt(8_000); putInt(8_000); putShort(1); putShort(8)
        put("data".toByteArray()); putInt(2_400_000)
    }.array()

    /**
     * Without a Range header, or with one that does not match the pattern, such as a suffix range,
     * the whole file comes back with 200. Otherwise a 206 slice is served. "bytes=100-" runs from
     * 100 to 2,400,043, the last index of the 2,400,044-byte file, which is 2,399,944 bytes. An
     * end past the file is cut back to that last index.
     */
    private fun wav(range: String?): MockResponse {
        val match = Regex("bytes=(\\d+)-(\\d*)").matchEntire(range.orEmpty())
            ?: return MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(media))
        val from = match.groupValues[1].toInt()
        val to = match.groupValues[2].toIntOrNull()?.coerceAtMost(media.size - 1) ?: (media.size - 1)
        return MockResponse().setResponseCode(206).setHeader("Content-Type", "audio/wav")
            .setHeader("Content-Range", "bytes $from-$to/${media.size}").setBody(Buffer().write(media.copyOfRange(from, to + 1)))
    }

    /** The host's retriever with a red frame at every position it is asked for (recorded), and its release. */
    @Implements(MediaMetadataRetriever::class)
    class AnyFrameRetriever : ShadowMediaMetadataRetriever() {
        @Implementation
        override fun getFrameAtTime(timeUs: Long, option: Int): Bitmap? {
            // Requests come in microseconds and are recorded in milliseconds: 12,000,000 µs is
            // kept as 12,000.
            asked += timeUs / 1_000L
            // Every request gets the same red 320 by 180 bitmap, so frame extraction never fails
            // whatever the position.
            return Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        }

        @Implementation
        fun release() { released.set(true) }
    }

    /**
     * Kept in the companion because Robolectric creates the shadow instances itself; tests clear
     * both before use, and the list is synchronized because frames are asked for off the test
     * thread.
     */
    companion object {
        val asked: MutableList<Long> = Collections.synchronizedList(mutableListOf())
        val released = AtomicBoolean(false)
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    /** Brings the created activity on screen. */
    private fun show() {
        controller!!.start().postCreate(null).resume().visible()
    }

    /**
     * The activity-scoped view model, not the one the player route gets through its back-stack
     * entry; tests use it for its repositories and to call loadMedia directly.
     */
    private fun viewModel(): PlayerViewModel = ViewModelProvider(activity)[PlayerViewModel::class.java]

    @Test
    fun theRouteHandsTheChosenStreamToExoPlayer() {
        // The app composable again, before it is first drawn, with a handle on its navigation.
        var host: NavHostController? = null
        // The content is replaced with the app composable so its navigation controller can be
        // captured through SideEffect.
        activity.setContent {
            val controller = rememberNavController()
            SideEffect { host = controller }
            ZenvariaApp(activity.profileRepository.get(), true, null, {}, controller)
        }
        show()
        screen.waitUntil("the app's navigation") { host?.currentDestination != null }
        val nav = host!!
        // The cached item gives the state its title without a metadata fetch.
        viewModel().mediaRepository.cacheItem(MediaItem(id = 603, title = "The Matrix"))
        val url = server.url("/movie.mp4").toString()
        // The start position of 5,000 ms in the route becomes the state's savedPosition.
        nav.navigate(Screen.Player.createRoute(MediaType.MOVIE, 603, streamUrl = url, addonId = "local", startPositionMs = 5_000L))
        screen.waitUntil("the player to get the stream") {
            screen.view(PlayerView::class.java)?.player?.currentMediaItem != null
        }
        val player = screen.view(PlayerView::class.java)!!.player!!
        // The URI handed to the player is the route's stream URL unchanged.
        assertEquals(url, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        val entry = nav.currentBackStackEntry!!
        val vm = ViewModelProvider(entry, HiltViewModelFactory(activity, entry.defaultViewModelProviderFactory))[PlayerViewModel::class.java]
        screen.waitUntil("the title") { vm.uiState.value.title.isNotEmpty() }
        val state = vm.uiState.value
        assertEquals("local", state.selectedStream?.addonId)
        assertEquals(5_000L, state.savedPosition)
        assertEquals("The Matrix", state.title)
    }

    @Test
    @Config(shadows = [AnyFrameRetriever::class])
    fun whilePlayingSeekPreviewFramesAreDecodedAheadButTheTvBarShowsNoneAndTheProviderClosesWithTheScreen() {
        shadowOf(activity.getSystemService(ActivityManager::class.java)).setMemoryClass(256)
        var host: NavHostController? = null
        activity.setContent {
            val controller = rememberNavController()
            SideEffect { host = controller }
            // The TV device type is provided so the player shows its D-pad control bar.
            CompositionLocalProvider(LocalDeviceType provides DeviceType.TV) {
                ZenvariaApp(activity.profileRepository.get(), true, null, {}, controller)
            }
        }
        show()
        screen.waitUntil("the app's navigation") { host?.currentDestination != null }
        viewModel().mediaRepository.cacheItem(MediaItem(id = 603, title = "The Matrix"))
        // Clears what an earlier test recorded in the shared retriever state.
        asked.clear(); released.set(false)
        host!!.navigate(Screen.Player.createRoute(MediaType.MOVIE, 603, streamUrl = server.url("/movie.wav").toString(), addonId = "local"))
        screen.waitUntil("the stream to be ready") { screen.view(PlayerView::class.java)?.player?.playbackState == Player.STATE_READY }
        val player = screen.view(PlayerView::class.java)!!.player!!
        // Playing, the frames 10 to 40 s ahead are decoded through the loopback proxy and kept on disk.
        screen.waitUntil("frames decoded ahead", timeoutMs = 30_000) {
            // Passes once at least two asks are at or past 10 s and at least two .jpg files are in
            // the cache's seek_previews folder.
            asked.count { it >= 10_000L } >= 2 && File(activity.cacheDir, "seek_previews").list().orEmpty().count { it.endsWith(".jpg") } >= 2
        }
        // Paused with the controls hidden, Right brings them on Play, Down focuses the seek bar and
        // Right browses 10 s on: this build shows no thumbnails, so that position is never decoded.
        screen.waitUntil("the controls to hide") { !screen.shows("5:00") }
        player.pause()
        // The player settles after pausing so the position used below no longer moves.
        screen.settle(500)
        asked.clear()
        // The label the seek bar shows after one 10 s step from the paused position.
        val browsed = com.zenvaria.tv.ui.screens.player.tv.formatPlaybackTime(player.currentPosition + 10_000L)
        for (code in intArrayOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)) {
            // Touch mode is turned off before each key so focus moves by D-pad events.
            ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
            for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                ShadowUiAutomation.injectInputEvent(KeyEvent(0, 0, action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
            }
            screen.settle(250)
        }
        // The long settle gives any preview decode for the browsed position time to be asked for
        // before the list is checked.
        screen.settle(2_000)
        assertTrue(browsed, screen.shows(browsed))
        // Nothing asked since the clear: browsing the bar decoded no frame.
        assertEquals(emptyList<Long>(), asked.toList())
        // Closing the player closes the provider and its decoder.
        host!!.popBackStack()
        // Leaving the route disposes the provider, which releases the retriever.
        screen.waitUntil("the decoder to be released") { released.get() }
    }

    @Test
    fun theCuesThePlayerShowsAreTheViewModelsBufferedReference() {
        var host: NavHostController? = null
        activity.setContent {
            val controller = rememberNavController()
            SideEffect { host = controller }
            ZenvariaApp(activity.profileRepository.get(), true, null, {}, controller)
        }
        show()
        screen.waitUntil("the app's navigation") { host?.currentDestination != null }
        host!!.navigate(Screen.Player.createRoute(MediaType.MOVIE, 603, streamUrl = server.url("/movie.wav").toString(), addonId = "local"))
        screen.waitUntil("the stream to be ready") { screen.view(PlayerView::class.java)?.player?.playbackState == Player.STATE_READY }
        val player = screen.view(PlayerView::class.java)!!.player!!
        val entry = host!!.currentBackStackEntry!!
        val vm = ViewModelProvider(entry, HiltViewModelFactory(activity, entry.defaultViewModelProviderFactory))[PlayerViewModel::class.java]
        // Picking a loopback SRT puts a subtitle configuration on the player's media item, which
        // the wait below looks for.
        vm.selectSubtitle(Subtitle(id = "en1", url = server.url("/en.srt").toString(), lang = "en", label = "EN"))
        screen.waitUntil("the subtitle on the player") {
            player.currentMediaItem?.localConfiguration?.subtitleConfigurations?.isNotEmpty() == true
        }
        // Going back to 0 puts the cue at 1 to 2 s ahead of playback, so it is rendered.
        player.seekTo(0L)
        // The cue is kept once the next change (its end) closes it.
        screen.waitUntil("the shown cue", timeoutMs = 30_000) { vm.bufferedReferenceCuesProvider?.invoke(0).orEmpty().isNotEmpty() }
        // The provider is called with the same argument 0 as in the wait and must give exactly one
        // cue.
        val cue = vm.bufferedReferenceCuesProvider!!(0).single()
        assertEquals("Hello", cue.text)
        // The SRT times 00:00:01,000 and 00:00:02,000 become 1,000 and 2,000 ms.
        assertEquals(1_000L to 2_000L, cue.startMs to cue.endMs)
        assertEquals(listOf("Hello"), vm.bufferedCueTextsProvider!!(0))
        assertEquals(listOf(1_000L..2_000L), vm.bufferedReferenceIntervalsProvider!!(0))
    }

    @Test
    fun withTheExternalPlayerSettingTheStreamGoesToAnotherAppAndThePlayerCloses() {
        // The external player setting is stored before the app composes, so the player route reads
        // it on opening.
        whileLooping { activity.settingsDataStore.edit { it[booleanPreferencesKey(EXTERNAL_PLAYER_PREF)] = true } }
        var host: NavHostController? = null
        activity.setContent {
            val controller = rememberNavController()
            SideEffect { host = controller }
            ZenvariaApp(activity.profileRepository.get(), true, null, {}, controller)
        }
        show()
        screen.waitUntil("the app's navigation") { host?.currentDestination != null }
        val url = server.url("/movie.mp4").toString()
        host!!.navigate(Screen.Player.createRoute(MediaType.MOVIE, 603, streamUrl = url, addonId = "local", startPositionMs = 5_000L))
        // The hand-off pops the player route, so the wait ends once the destination is something
        // else.
        screen.waitUntil("the hand-off") { host!!.currentDestination?.route != Screen.Player.route }
        // The application shadow records started activities; this takes the intent the player sent
        // out.
        val intent = shadowOf(activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(url, intent.dataString)
        assertEquals("video/*", intent.type)
        // The 5,000 ms start position travels as an int extra named "position".
        assertEquals(5_000, intent.getIntExtra("position", 0))
        assertEquals(null, screen.view(PlayerView::class.java)?.player?.currentMediaItem)
    }

    @Test
    fun withNoAddonSourceTheFileOnAHomeServerPlays() {
        show()
        val vm = viewModel()
        whileLooping {
            // The server address is passed as host and port with no scheme.
            vm.streamRepository.homeServerRepository.connect(HomeServerKind.JELLYFIN, "${server.hostName}:${server.port}", "ana", "pw", "")
        }
        vm.mediaRepository.cacheItem(MediaItem(id = 329865, title = "Arrival", year = "2016"))
        // The IMDb id is the one the loopback library answers, so the lookup finds item m1.
        vm.loadMedia(MediaType.MOVIE, 329865, imdbId = "tt2543164")
        // The chosen URL is the server's stream path for item m1.
        screen.waitUntil("the home server's file") { vm.uiState.value.selectedStreamUrl?.contains("/Videos/m1/stream") == true }
        assertEquals(null, vm.uiState.value.error)
        // Only the home server's file is listed because the cleared stream store leaves no add-ons
        // installed.
        assertEquals(1, vm.uiState.value.streams.size)
    }

    @Test
    fun theAddonsSubtitlesAreFoundAndAPickIsReadToAFileWithItsStyleKeptPerProfile() {
        show()
        val vm = viewModel()
        // getOrThrow makes the test fail at once if the manifest cannot be fetched or read.
        whileLooping { vm.streamRepository.addCustomAddon(server.url("/addon/manifest.json").toString()).getOrThrow() }
        vm.mediaRepository.cacheItem(MediaItem(id = 603, title = "The Matrix"))
        vm.loadMedia(MediaType.MOVIE, 603, imdbId = "tt0133093")
        screen.waitUntil("the add-on's stream and subtitles") {
            vm.uiState.value.selectedStreamUrl != null && vm.uiState.value.subtitles.isNotEmpty()
        }
        // The WAV entry is chosen, and the subtitle request carries its videoHash and videoSize,
        // which is the only subtitle path the server answers.
        assertEquals(server.url("/movie.wav").toString(), vm.uiState.value.selectedStreamUrl)
        val subtitle = vm.uiState.value.subtitles.single()
        assertEquals("en1", subtitle.id)
        vm.selectSubtitle(subtitle)
        screen.waitUntil("the subtitle to be localized") { vm.uiState.value.selectedSubtitle != null }
        val shown = vm.uiState.value.selectedSubtitle!!
        // The pick is read to a local file, so the shown subtitle points at a file: URL and not
        // the loopback URL.
        assertTrue(shown.url, shown.url.startsWith("file:"))
        assertFalse(vm.uiState.value.subtitleSelectionPending)
        // The media item built for a player gets one subtitle configuration from the localized
        // file.
        assertEquals(1, playerMediaItem("http://x/v.mp4", shown).localConfiguration!!.subtitleConfigurations.size)

        // A delay shows the cues later from a retimed copy; 0 brings the original back.
        vm.setSubtitleDelayMs(1_500L)
        screen.waitUntil("the delayed copy") {
            val url = vm.uiState.value.selectedSubtitle?.url
            url != shown.url && url != null && java.io.File(java.net.URI(url)).readText().contains("00:00:02,500 --> 00:00:03,500\nHello")
        }
        vm.setSubtitleDelayMs(0L)
        // A delay of 0 brings back the very same localized subtitle, not another copy.
        assertEquals(shown, vm.uiState.value.selectedSubtitle)

        vm.setSubtitleSizePref("large")
        vm.setSubtitleColorPref("yellow")
        // The writes are asynchronous, so the test polls the store until the size, colour and
        // usage keys are all written.
        screen.waitUntil("the style to be stored") {
            val stored = runBlocking { activity.settingsDataStore.data.first() }
            // The "large" size is also stored as 125 in a percentage int key next to the string
            // key.
            stored[vm.profileManager.profileIntKey("subtitle_size_pct")] == 125 &&
                stored[vm.profileManager.profileStringKey("subtitle_color")] != null && stored[vm.subtitleUsageKey()] != null
        }
        val prefs = runBlocking { activity.settingsDataStore.data.first() }
        assertEquals("large", prefs[vm.profileManager.profileStringKey("subtitle_size")])
        assertEquals("yellow", prefs[vm.profileManager.profileStringKey("subtitle_color")])
        // The pick counted once for its language ("eng" kept as "en").
        assertEquals("{\"en\":1}", prefs[vm.subtitleUsageKey()])
    }

    @Test
    fun onATvTheSourceMenuNamesEachAddonStreamByItsOwnNameAndDescription() {
        var host: NavHostController? = null
        activity.setContent {
            val controller = rememberNavController()
            SideEffect { host = controller }
            CompositionLocalProvider(LocalDeviceType provides DeviceType.TV) {
                ZenvariaApp(activity.profileRepository.get(), true, null, {}, controller)
            }
        }
        show()
        screen.waitUntil("the app's navigation") { host?.currentDestination != null }
        whileLooping { viewModel().streamRepository.addCustomAddon(server.url("/addon/manifest.json").toString()).getOrThrow() }
        viewModel().mediaRepository.cacheItem(MediaItem(id = 603, title = "The Matrix"))
        // No stream URL is given, so the route loads the add-on's streams for this IMDb id and
        // plays one.
        host!!.navigate(Screen.Player.createRoute(MediaType.MOVIE, 603, imdbId = "tt0133093"))
        screen.waitUntil("the stream to be ready") { screen.view(PlayerView::class.java)?.player?.playbackState == Player.STATE_READY }
        val sources = activity.getString(R.string.sources)
        // The controls hide on their own after the stream is ready; the keys below must start from
        // that hidden state.
        screen.waitUntil("the controls to hide") { !screen.shows(sources) }
        // Right brings the controls on Play; Left twice reaches Sources, OK opens the menu.
        for (code in intArrayOf(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER)) {
            ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
            for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                ShadowUiAutomation.injectInputEvent(KeyEvent(0, 0, action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
            }
            screen.settle(250)
        }
        screen.waitUntil("the source menu") {
            // Each entry is the stream's name, its description line and, when the add-on gave a
            // videoSize, the size joined by middle dots: 1,048,576 bytes shows as 1 MB, and the
            // second stream has no size part.
            screen.shows("Local 1080p \u00b7 Copy A 1080p \u00b7 1 MB") && screen.shows("Local 720p \u00b7 Copy B 720p")
        }
    }

    @Test
    fun theSourcesAreListedBestFirstAndAutoPlayStartsTheBestPlayableOne() {
        // The profile's content language is set to Italian before the app starts, so the ordering
        // can prefer ITA.
        whileLooping { activity.settingsDataStore.edit { it[stringPreferencesKey("content_language")] = "it-IT" } }
        show()
        val vm = viewModel()
        whileLooping { vm.streamRepository.addCustomAddon(server.url("/addon/manifest.json").toString()).getOrThrow() }
        vm.mediaRepository.cacheItem(MediaItem(id = 1, title = "Film"))
        vm.loadMedia(MediaType.MOVIE, 1, imdbId = "tt0000001")
        screen.waitUntil("a source to play") { vm.uiState.value.selectedStreamUrl != null }
        // Resolution first (a 720p file of 9 GB comes last), then size (1.1 GB before 900 MB), then
        // the profile's content language (ITA before ENG, which the name alone would reverse).
        // The 4K torrent has no link to play: it is not listed, and auto-play starts the best file.
        assertEquals(listOf("Big", "900", "Film ITA", "Film ENG", "Low"), vm.uiState.value.streams.map { it.source })
        // The ?s=3 URL is the "Big" entry, first in the list.
        assertEquals(server.url("/movie.mp4?s=3").toString(), vm.uiState.value.selectedStreamUrl)
    }

    @Test
    fun sourcesThatCannotPlayEndInAnErrorAndALaterSubtitlePickWins() {
        show()
        val vm = viewModel()
        // A torrent source has no playable URL: peer-to-peer needs TorrServer.
        vm.selectStream(StreamSource(source = "p2p", infoHash = "abc"))
        screen.waitUntil("the p2p error") { vm.uiState.value.error != null }
        // The error is a string resource message, not plain text.
        assertEquals(PlayerMessage.Res(R.string.player_error_p2p_needs_torrserver), vm.uiState.value.error)
        assertEquals(null, vm.uiState.value.selectedStreamUrl)

        // A source's own subtitles join the list unless one with the same id or the same
        // non-blank URL is there; the old media's embedded tracks go.
        val kept = Subtitle(id = "e1", url = "http://subs/1.srt", lang = "en", label = "E1")
        val embedded = Subtitle(id = "emb", url = "", lang = "en", label = "Track 1", isEmbedded = true)
        // Writing the state directly seeds the current list with one downloadable subtitle and one
        // embedded track.
        vm._uiState.value = vm._uiState.value.copy(subtitles = listOf(kept, embedded), error = null)
        val movie = StreamSource(
            source = "movie",
            url = server.url("/movie.mp4").toString(),
            subtitles = listOf(
                Subtitle(id = "e1", url = "http://subs/other.srt", lang = "en", label = "same id"),
                Subtitle(id = "n1", url = "http://subs/1.srt", lang = "en", label = "same url"),
                Subtitle(id = "n2", url = "", lang = "de", label = "no url"),
            ),
        )
        vm.selectStream(movie, resumePositionMs = -50L)
        screen.waitUntil("the source to be prepared") { vm.uiState.value.selectedStreamUrl != null }
        // e1 stays as the one already listed, the source's n1 goes for repeating its URL, n2 is
        // added since a blank URL is not compared, and the embedded track is dropped.
        assertEquals(listOf("e1", "n2"), vm.uiState.value.subtitles.map { it.id })
        // A negative resume position is brought up to 0.
        assertEquals(0L, vm.uiState.value.savedPosition)
        assertEquals(null, vm.uiState.value.error)

        // Of two quick picks only the later one is shown; switching off clears it.
        val first = Subtitle(id = "a", url = server.url("/en.srt").toString(), lang = "en", label = "A")
        // The second pick is already a file: URL while the first must be fetched from loopback, so
        // the first can finish last and still must not win.
        val second = Subtitle(id = "b", url = "file:/tmp/b.srt", lang = "fr", label = "B")
        vm.selectSubtitle(first)
        vm.selectSubtitle(second)
        // Half a second gives the first pick's fetch time to finish before the check.
        screen.settle(500)
        assertEquals("b", vm.uiState.value.selectedSubtitle?.id)
        vm.selectSubtitle(null)
        // Switching off clears the selection at once, with no wait.
        assertEquals(null, vm.uiState.value.selectedSubtitle)
    }
}
