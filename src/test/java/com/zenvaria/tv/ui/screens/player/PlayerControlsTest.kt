/*
 * Exercises the player's on-screen controls in the running app: D-pad navigation on the TV layout,
 * and touch sheets, gestures and the sources drawer on the phone layout. Each test calls
 * openPlayer, which composes ZenvariaApp with LocalDeviceType set to the chosen device, caches The
 * Matrix as id 603, navigates to the Player route on a loopback stream and takes that back-stack
 * entry's PlayerViewModel. Key presses go through key, which injects D-pad events with touch mode
 * off. Touches go through swipe, which dispatches MotionEvents on the decor view at fractions of
 * its size. Tests then seed uiState directly and read the screen text and uiState back.
 */
package com.zenvaria.tv.ui.screens.player

import android.media.AudioManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import android.view.MotionEvent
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
import java.time.Duration

/** The player's TV chrome and phone drawers on the Player route of the running app, over a stream served on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerControlsTest {

    /**
     * Every request gets the same video/mp4 body, so a second source such as /other.mp4 can play
     * too.
     */
    private val server = MockWebServer()
    /**
     * Nullable, with safe calls in stop, so teardown works even if the activity was never built.
     */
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
        // start only reaches the profile screen; each test opens the Player route in openPlayer,
        // where it chooses the device type.
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
    }

    /** The app on a [device], with the player route open on a movie's stream. */
    private fun openPlayer(device: DeviceType = DeviceType.TV) {
        var host: NavHostController? = null
        // Replaces the activity's content with the app under a chosen LocalDeviceType, so each
        // test can set the layout it needs.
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
        // The title is cached through the activity-scoped view model's repository before the route
        // opens on id 603.
        ViewModelProvider(activity)[PlayerViewModel::class.java].mediaRepository.cacheItem(MediaItem(id = 603, title = "The Matrix"))
        nav.navigate(Screen.Player.createRoute(MediaType.MOVIE, 603, streamUrl = server.url("/movie.mp4").toString(), addonId = "local"))
        screen.waitUntil("the player") { screen.view(PlayerView::class.java)?.player?.currentMediaItem != null }
        val entry = nav.currentBackStackEntry!!
        // Taken from the back-stack entry through the Hilt factory, so it is the same instance the
        // Player screen uses.
        vm = ViewModelProvider(entry, HiltViewModelFactory(activity, entry.defaultViewModelProviderFactory))[PlayerViewModel::class.java]
    }

    @After
    fun stop() {
        controller?.pause()?.stop()?.destroy()
        screen.settleAfterClose()
        server.shutdown()
    }

    private fun key(code: Int) {
        // D-pad focus moves are exercised with touch mode off, as they would be on a remote.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        // Down and up share one down time, as a single press does.
        val down = SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            // The arguments after the key code are repeat 0, meta state 0, device id -1, scan code
            // 0, flags 0 and source SOURCE_DPAD.
            ShadowUiAutomation.injectInputEvent(KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
            // The main looper is drained after each half, so the down is handled before the up
            // arrives.
            shadowOf(Looper.getMainLooper()).idle()
        }
        // settle then lets focus moves and animations finish before the next key.
        screen.settle(250)
    }

    @Test
    fun theSubtitleButtonOpensTheMenuWhereOkOnOffTurnsSubtitlesOff() {
        openPlayer()
        // The TV button's label joins the two strings with " / ".
        val subtitles = activity.getString(R.string.subtitles) + " / " + activity.getString(R.string.audio)
        screen.waitUntil("the TV controls") { screen.shows(subtitles) && screen.shows(activity.getString(R.string.sources)) }
        val english = Subtitle(id = "en1", url = "file:/tmp/en.srt", lang = "en", label = "English 1")
        // A subtitle is selected first, so that turning subtitles off has a visible effect to
        // check.
        vm._uiState.value = vm._uiState.value.copy(subtitles = listOf(english), selectedSubtitle = english)
        screen.click(subtitles)
        // The menu lists languages by code, such as "en", together with an Off row.
        screen.waitUntil("the subtitle menu") { screen.shows("en") && screen.shows(activity.getString(R.string.off)) }
        // "Off" is focused first; OK picks it and the menu closes on the controls.
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("subtitles off") { vm.uiState.value.selectedSubtitle == null }
        // "Off" no longer shows because the menu closed, while the controls' button is still
        // there.
        assertFalse(screen.shows(activity.getString(R.string.off)))
        assertTrue(screen.shows(subtitles))
    }

    @Test
    fun theSubtitleMenuListsALanguagesTracksAndPicksOneByDpadOrClick() {
        openPlayer()
        val subtitles = activity.getString(R.string.subtitles) + " / " + activity.getString(R.string.audio)
        screen.waitUntil("the TV controls") { screen.shows(subtitles) }
        val en1 = Subtitle(id = "en1", url = "file:/tmp/en1.srt", lang = "en", label = "English 1")
        val fr1 = Subtitle(id = "fr1", url = "file:/tmp/fr1.srt", lang = "fr", label = "French 1", provider = "OpenSubs")
        val fr2 = Subtitle(id = "fr2", url = "file:/tmp/fr2.srt", lang = "fr", label = "French 2")
        vm._uiState.value = vm._uiState.value.copy(subtitles = listOf(en1, fr1, fr2), selectedSubtitle = null)
        screen.click(subtitles)
        screen.waitUntil("the languages") { screen.shows("en") && screen.shows("fr") }
        // Down twice focuses "fr"; Right enters its tracks, Down and OK pick the second one.
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        // Focusing a language shows its tracks beside it, with the provider name, and hides the
        // other languages' tracks.
        screen.waitUntil("the French tracks") { screen.shows("French 1") && screen.shows("OpenSubs") && !screen.shows("English 1") }
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("French 2 picked") { vm.uiState.value.selectedSubtitle == fr2 }
        // A click on a track picks it by its place in the whole list (French 1 is the second subtitle, not the first).
        screen.click(subtitles)
        screen.waitUntil("the menu again") { screen.shows("fr") }
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        key(KeyEvent.KEYCODE_DPAD_DOWN)
        screen.waitUntil("the French tracks") { screen.shows("French 1") }
        screen.click("French 1")
        screen.waitUntil("French 1 picked") { vm.uiState.value.selectedSubtitle == fr1 }
        // The pick also closes the menu.
        screen.waitUntil("the menu to close") { !screen.shows("French 1") }
        // Up to "Off", then Right opens the audio tab; this stream has no audio track the player knows.
        screen.click(subtitles)
        screen.waitUntil("the menu again") { screen.shows("fr") }
        // From fr, two presses of Up pass en and land on Off; Right from there switches to the
        // audio tab.
        key(KeyEvent.KEYCODE_DPAD_UP)
        key(KeyEvent.KEYCODE_DPAD_UP)
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        // The audio tab replaces the language list, so "fr" no longer shows.
        screen.waitUntil("the audio tab") { screen.shows(activity.getString(R.string.no_audio_tracks)) && !screen.shows("fr") }
    }

    @Test
    fun backHidesTheControlsFirstAndAnErrorOffersRetryOrBack() {
        openPlayer()
        // Paused, the controls stay up (while playing they fade out on their own after 5 s).
        screen.view(PlayerView::class.java)!!.player!!.pause()
        screen.waitUntil("the pause") { !vm.uiState.value.isPlaying }
        screen.settle(300)
        // The controls may already be up after the pause; OK is pressed only if they are not.
        if (!screen.shows(activity.getString(R.string.sources))) key(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("the TV controls") { screen.shows(activity.getString(R.string.sources)) }
        key(KeyEvent.KEYCODE_BACK)
        screen.waitUntil("the controls to hide") { !screen.shows(activity.getString(R.string.sources)) }
        // Back only hid the controls: the route is still Player.
        assertEquals(Screen.Player.route, nav.currentDestination?.route)

        // A torrent source cannot play here: its error offers Retry (focused) and Back.
        vm.selectStream(StreamSource(source = "p2p", infoHash = "abc"))
        screen.waitUntil("the error") { screen.shows(activity.getString(R.string.retry)) && screen.shows(activity.getString(R.string.back)) }
        // This error is not the setup kind that a missing add-on produces.
        assertFalse(vm.uiState.value.isSetupError)
        // Right moves to Back, and OK on it leaves the player.
        key(KeyEvent.KEYCODE_DPAD_RIGHT)
        key(KeyEvent.KEYCODE_DPAD_CENTER)
        // OK on Back pops the Player route.
        screen.waitUntil("the player to close") { nav.currentDestination?.route != Screen.Player.route }
    }

    @Test
    fun onAPhoneTheSubtitleSheetPicksALanguagesTrackAndAFontAndTheAudioSheetOpens() {
        openPlayer(DeviceType.PHONE)
        val en1 = Subtitle(id = "en1", url = "file:/tmp/en1.srt", lang = "en", label = "English 1")
        // en2 is forced and comes from OpenSubs; it is listed after de1, so only the sheet's
        // grouping by language puts it with en1.
        val en2 = Subtitle(id = "en2", url = "file:/tmp/en2.srt", lang = "en", label = "English 2", provider = "OpenSubs", isForced = true)
        val de1 = Subtitle(id = "de1", url = "file:/tmp/de1.srt", lang = "de", label = "Deutsch 1")
        vm._uiState.value = vm._uiState.value.copy(subtitles = listOf(en1, de1, en2), selectedSubtitle = null)
        val subtitles = activity.getString(R.string.subtitles)
        screen.click(subtitles)
        // Languages first, by name with their track count; a tap lists that language's tracks only.
        screen.waitUntil("the languages") { screen.shows("English (2)") && screen.shows("German (1)") }
        screen.click("English (2)")
        screen.waitUntil("the English tracks") { screen.shows("English 2") && screen.shows("OpenSubs") && !screen.shows("Deutsch 1") }
        // The forced track is shown with the settings' forced label.
        assertTrue(screen.shows(activity.getString(R.string.settings_value_forced)))
        screen.click("English 2")
        screen.waitUntil("English 2 picked and the sheet closed") {
            vm.uiState.value.selectedSubtitle == en2 && !screen.shows("English 2")
        }
        // The font row lists the fonts; a pick is kept and the sheet goes back to its first list.
        screen.click(subtitles)
        // The row's label is the font string followed by the current font name from uiState.
        val fontRow = activity.getString(R.string.subtitle_font) + ": " + vm.uiState.value.subtitleFont
        screen.waitUntil("the font row") { screen.shows(fontRow) }
        screen.click(fontRow)
        screen.waitUntil("the fonts") { screen.shows("Lexend") }
        screen.click("Lexend")
        screen.waitUntil("Lexend kept") { vm.uiState.value.subtitleFont == "Lexend" && screen.shows("English (2)") }
        // The sheet is closed before the audio button is pressed.
        screen.click(activity.getString(R.string.close))
        // A stream with no audio track the player knows shows the sheet's empty line.
        screen.click(activity.getString(R.string.audio))
        screen.waitUntil("the audio sheet") { screen.shows(activity.getString(R.string.mplayer_default_audio_track)) }
    }

    /** A finger on the screen at fractions of its size: down at the first point, moves through the rest, up at the last. */
    private fun swipe(vararg points: Pair<Float, Float>) {
        val root = activity.window.decorView
        val downTime = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (fx, fy) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // The fractions are scaled to the decor view's pixels; the final 0 is the meta state.
            val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, fx * root.width, fy * root.height, 0)
            event.source = InputDevice.SOURCE_TOUCHSCREEN
            root.dispatchTouchEvent(event)
            event.recycle()
            // 16 ms of looper time per point, about one frame at 60 Hz, lets the gesture handling
            // see each step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        }
    }

    @Test
    fun onAPhoneTapsToggleTheControlsSwipesSetBrightnessAndVolumeWithItsBoostAndTheLockHoldsGesturesOff() {
        openPlayer(DeviceType.PHONE)
        val lock = activity.getString(R.string.mplayer_cd_lock_controls)
        screen.waitUntil("the touch controls") { screen.shows(lock) }
        // Error and loading are cleared so that the taps and swipes below act on the playing
        // controls.
        vm._uiState.value = vm._uiState.value.copy(error = null, isLoading = false)
        // Down and up at the same point make a tap in the middle, which hides the controls.
        swipe(0.5f to 0.4f, 0.5f to 0.4f)
        screen.waitUntil("a tap to hide the controls") { !screen.shows(lock) }
        // Up over the left half raises the window's brightness from the middle.
        swipe(0.25f to 0.7f, 0.25f to 0.6f, 0.25f to 0.5f, 0.25f to 0.4f, 0.25f to 0.4f)
        val brightness = activity.window.attributes.screenBrightness
        assertTrue("brightness $brightness", brightness > 0.6f && brightness <= 1f)
        // Up over the right half: the stream volume to full, then a second drag into the boost band.
        val audio = activity.getSystemService(AudioManager::class.java)!!
        val max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Two long drags up leave the volume at its maximum but add no boost; only the next drag,
        // begun at full volume, goes into the boost.
        repeat(2) { swipe(0.75f to 0.9f, 0.75f to 0.8f, 0.75f to 0.5f, 0.75f to 0.1f, 0.75f to 0.05f, 0.75f to 0.05f) }
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(0, vm.uiState.value.volumeBoostDb)
        swipe(0.75f to 0.9f, 0.75f to 0.8f, 0.75f to 0.6f, 0.75f to 0.5f, 0.75f to 0.5f)
        screen.waitUntil("the boost") { vm.uiState.value.volumeBoostDb > 0 }
        // Down stops at full volume and clears the boost; the next drag down lowers the stream volume.
        swipe(0.75f to 0.1f, 0.75f to 0.3f, 0.75f to 0.6f, 0.75f to 0.9f, 0.75f to 0.9f)
        screen.waitUntil("the boost cleared") { vm.uiState.value.volumeBoostDb == 0 }
        assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        // A short pause separates the drag that cleared the boost from the drag that lowers the
        // volume.
        screen.settle(100)
        swipe(0.75f to 0.1f, 0.75f to 0.3f, 0.75f to 0.6f, 0.75f to 0.6f)
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) < max)
        // Locked: a tap only offers the unlock, and a swipe leaves the brightness alone.
        swipe(0.5f to 0.4f, 0.5f to 0.4f)
        screen.waitUntil("the controls back") { screen.shows(lock) }
        // The lock button is pressed while the controls show; afterwards its label is gone.
        screen.click(lock)
        screen.waitUntil("the lock") { !screen.shows(lock) }
        // A downward drag over the left half, which would dim the screen if gestures were live.
        swipe(0.25f to 0.4f, 0.25f to 0.5f, 0.25f to 0.7f, 0.25f to 0.9f, 0.25f to 0.9f)
        assertEquals(brightness, activity.window.attributes.screenBrightness)
        // A tap while locked brings up only the unlock button.
        swipe(0.5f to 0.4f, 0.5f to 0.4f)
        val unlock = activity.getString(R.string.mplayer_cd_unlock)
        screen.waitUntil("the unlock") { screen.shows(unlock) }
        screen.click(unlock)
        screen.waitUntil("the controls after unlocking") { screen.shows(lock) }
    }

    @Test
    fun onAPhoneTheSourcesDrawerSwitchesSourceAndAMovieHasNoEpisodes() {
        openPlayer(DeviceType.PHONE)
        // Uses the same add-on id, local, as the first stream, on a URL the dispatcher also
        // serves.
        val other = StreamSource(source = "Other 720p", addonId = "local", url = server.url("/other.mp4").toString())
        vm._uiState.value = vm._uiState.value.copy(streams = vm.uiState.value.streams + other)
        screen.click(activity.getString(R.string.sources))
        screen.waitUntil("the sources drawer") { screen.shows("Other 720p") }
        assertFalse(screen.shows(activity.getString(R.string.episodes)))
        screen.click("Other 720p")
        screen.waitUntil("the other source") { vm.uiState.value.selectedStreamUrl == other.url }
        // Picking a source closes the drawer.
        assertFalse(screen.shows("Other 720p"))
    }
}
