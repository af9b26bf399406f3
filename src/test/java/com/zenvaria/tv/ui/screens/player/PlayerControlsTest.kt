package com.zenvaria.tv.ui.screens.player

import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.SideEffect
import androidx.hilt.lifecycle.viewmodel.HiltViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApp
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.LocalDeviceType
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowUiAutomation

/** The player's TV chrome and phone drawers on the Player route of the running app, over a stream served on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerControlsTest {

    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var activity: MainActivity
    private lateinit var screen: AppScreen
    private lateinit var nav: NavHostController
    private lateinit var vm: PlayerViewModel

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(ByteArray(2048)))
        }
        server.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
    }

    /** The app on a [device], with the player route open on a movie's stream. */
    private fun openPlayer(device: DeviceType = DeviceType.TV) {
        var host: NavHostController? = null
        activity.setContent {
            val navController = rememberNavController()
            SideEffect { host = navController }
            CompositionLocalProvider(LocalDeviceType provides device) {
                ZenvariaApp(activity.profileRepository.get(), true, null, {}, navController)
            }
        }
        controller!!.start().postCreate(null).resume().visible()
        screen.waitUntil("the app's navigation") { host?.currentDestination != null }
        nav = host!!
        ViewModelProvider(activity)[PlayerViewModel::class.java].mediaRepository.cacheItem(MediaItem(id = 603, title = "The Matrix"))
        nav.navigate(Screen.Player.createRoute(MediaType.MOVIE, 603, streamUrl = server.url("/movie.mp4").toString(), addonId = "local"))
        screen.waitUntil("the player") { screen.view(PlayerView::class.java)?.player?.currentMediaItem != null }
        val entry = nav.currentBackStackEntry!!
        vm = ViewModelProvider(entry, HiltViewModelFactory(activity, entry.defaultViewModelProviderFactory))[PlayerViewModel::class.java]
    }

    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        screen.settleAfterClose()
        server.shutdown()
    }

    private fun key(code: Int) {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        val down = SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            ShadowUiAutomation.injectInputEvent(KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
            shadowOf(Looper.getMainLooper()).idle()
        }
        screen.settle(250)
    }

    @Test
    fun theSubtitleButtonOpensTheMenuWhereOkOnOffTurnsSubtitlesOff() {
        openPlayer()
        val subtitles = activity.getString(R.string.subtitles) + " / " + activity.getString(R.string.audio)
        screen.waitUntil("the TV controls") { screen.shows(subtitles) && screen.shows(activity.getString(R.string.sources)) }
        val english = Subtitle(id = "en1", url = "file:/tmp/en.srt", lang = "en", label = "English 1")
        vm._uiState.value = vm._uiState.value.copy(subtitles = listOf(english), selectedSubtitle = english)
        screen.click(subtitles)
        screen.waitUntil("the subtitle menu") { screen.shows("en") && screen.shows(activity.getString(R.string.off)) }
        // "Off" is focused first; OK picks it and the menu closes on the controls.
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("subtitles off") { vm.uiState.value.selectedSubtitle == null }
        assertFalse(screen.shows(activity.getString(R.string.off)))
        assertTrue(screen.shows(subtitles))
    }

    @Test
    fun backHidesTheControlsFirstAndAnErrorOffersRetryOrBack() {
        openPlayer()
        screen.waitUntil("the TV controls") { screen.shows(activity.getString(R.string.sources)) }
        key(KeyEvent.KEYCODE_BACK)
        screen.waitUntil("the controls to hide") { !screen.shows(activity.getString(R.string.sources)) }
        assertEquals(Screen.Player.route, nav.currentDestination?.route)

        // A torrent source cannot play here: its error offers Retry (focused) and Back.
        vm.selectStream(StreamSource(source = "p2p", infoHash = "abc"))
        screen.waitUntil("the error") { screen.shows(activity.getString(R.string.retry)) && screen.shows(activity.getString(R.string.back)) }
        assertFalse(vm.uiState.value.isSetupError)
        // Right moves to Back, and OK on it leaves the player.
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("the player to close") { nav.currentDestination?.route != Screen.Player.route }
    }

    @Test
    fun onAPhoneTheSourcesDrawerSwitchesSourceAndAMovieHasNoEpisodes() {
        openPlayer(DeviceType.PHONE)
        val other = StreamSource(source = "Other 720p", addonId = "local", url = server.url("/other.mp4").toString())
        vm._uiState.value = vm._uiState.value.copy(streams = vm.uiState.value.streams + other)
        screen.click(activity.getString(R.string.sources))
        screen.waitUntil("the sources drawer") { screen.shows("Other 720p") }
        assertFalse(screen.shows(activity.getString(R.string.episodes)))
        screen.click("Other 720p")
        screen.waitUntil("the other source") { vm.uiState.value.selectedStreamUrl == other.url }
        assertFalse(screen.shows("Other 720p"))
    }
}
