/*
 * Starts MainActivity under Robolectric as a TV with no touchscreen and drives it with D-pad key
 * events to check the details page's Play and watchlist buttons end to end. `start` points the
 * app's TMDB at a loopback MockWebServer through a system property and clears every data store. It
 * then waits for the profile picker, picks Profile 1, runs a per-test hook with the active profile
 * id, and opens the trending film's card so the page arrives with Play focused. `press` sends each
 * key as a down/up pair and lets the screen settle; the watchlist helpers build on it. `closeApp`
 * undoes the property, the tracker sessions, the activity and the server after each test.
 */
package com.zenvaria.tv.ui.screens.details

import android.content.Context
import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.google.gson.Gson
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.StartApp
import com.zenvaria.tv.StartTmdbHost
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.repository.streamDataStore
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.data.repository.wetrakr.Grant
import com.zenvaria.tv.data.repository.wetrakr.WETRAKR_API_URL_KEY
import com.zenvaria.tv.ui.screens.player.PlayerViewModel
import com.zenvaria.tv.util.SecureStorage
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import com.zenvaria.tv.whileLooping
import java.net.InetAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Collections
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowInstrumentation

/**
 * The details page's buttons from the program's start, on a TV with the remote's keys: TMDB answers on
 * loopback (AppModule's TMDB API built with its address, as the start does), a home card opens the
 * title's page, Play plays the film's best add-on source and the watchlist button saves the title for
 * the profile.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class, qualifiers = "en-w960dp-h540dp-land-television-xhdpi", shadows = [StartTmdbHost::class])
class DetailsButtonsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Synchronized because the server thread appends paths while the test thread checks
     * membership.
     */
    private val requests = Collections.synchronizedList(mutableListOf<String>())
    /**
     * Kept so closeApp can tear the activity down, and so `activity()` can reach it from hooks
     * that run inside start before start returns.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        // Cleared so the property that start sets does not outlive this test.
        System.clearProperty(StartApp.TMDB)
        // Removes the tracker grant that the refusal test stores, so it can't carry into another
        // test; commit writes it synchronously.
        app.getSharedPreferences("wetrakr_device_sessions", Context.MODE_PRIVATE).edit().clear().commit()
        // Runs only if an activity was built: pause, stop and destroy go in lifecycle order, then
        // the screen settles whatever closing left queued.
        controller?.get()?.let { activity ->
            controller?.pause()?.stop()?.destroy()
            AppScreen(activity).settleAfterClose()
        }
        server.shutdown()
    }

    /**
     * Each code is sent as ACTION_DOWN then ACTION_UP with the same timestamps, from the D-pad
     * source so it is read as a remote key. AppScreen.settle(100) runs before the next code is
     * sent.
     */
    private fun MainActivity.press(vararg codes: Int) = codes.forEach { code ->
        val now = SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            dispatchKeyEvent(KeyEvent(now, now, action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
        }
        AppScreen(this).settle(100)
    }

    /**
     * Starts the app with TMDB (one film on the trending row) and a tracker's API on the local server, the
     * tracker answering its writes with [trackerWrite]; picks the first profile and runs [beforeHome] for it.
     */
    private fun start(trackerWrite: MockResponse = MockResponse().setResponseCode(404), beforeHome: (String) -> Unit = {}): Pair<MainActivity, AppScreen> {
        // Every path is appended to `requests` before routing; the play test reads that list to
        // find the subtitle request.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.requestUrl!!.encodedPath
                requests += path
                return when {
                    // Film 550 is the only trending entry, so home shows a single card to open.
                    path.startsWith("/3/trending/movie/") -> MockResponse().setBody("""{"page":1,"total_pages":1,"results":[{"id":550,"title":"Night Film","release_date":"1999-10-15"}]}""")
                    path == "/3/movie/550" -> MockResponse().setBody("""{"id":550,"title":"Night Film","release_date":"1999-10-15","runtime":139}""")
                    path == "/3/movie/550/external_ids" -> MockResponse().setBody("""{"id":550,"imdb_id":"tt0137523"}""")
                    // A Stremio add-on: the film's two sources, and subtitles asked with the picked one's hash.
                    path == "/addon/manifest.json" -> MockResponse().setBody(
                        """{"id":"org.test.details","name":"Loopback","version":"1.0.0","resources":["stream","subtitles"],"types":["movie"],"idPrefixes":["tt"],"catalogs":[]}"""
                    )
                    // The 720p source is listed first, yet the play test expects film.wav, so the
                    // app's own ranking chooses the 1080p copy rather than the list order. Only
                    // that source carries behaviorHints, whose hash and size go into the subtitle
                    // request.
                    path == "/addon/stream/movie/tt0137523.json" -> MockResponse().setBody(
                        """{"streams":[{"name":"Local 720p","title":"Copy B 720p","url":"${server.url("/copy.wav")}"},
                           {"name":"Local 1080p","title":"Copy A 1080p","url":"${server.url("/film.wav")}","behaviorHints":{"videoHash":"5d41402abc4b2a76","videoSize":80044}}]}"""
                    )
                    // An empty subtitle list is enough, because the test only checks that the
                    // request was made.
                    path.startsWith("/addon/subtitles/") -> MockResponse().setBody("""{"subtitles":[]}""")
                    // Ten seconds of 8 kHz mu-law silence, each copy.
                    path.endsWith(".wav") -> MockResponse().setHeader("Content-Type", "audio/wav").setBody(Buffer().write(wav()))
                    // Only POSTs under /sync/tracking get trackerWrite: 404 by default, and a 500
                    // in the refusal test.
                    path.startsWith("/sync/tracking") && request.method == "POST" -> trackerWrite
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // The server starts before the property is set, because server.url needs the bound port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The /3/ base goes into the StartApp.TMDB system property, so the app's TMDB calls reach
        // the loopback server.
        System.setProperty(StartApp.TMDB, server.url("/3/").toString())
        // Cleared before the activity exists, so the app starts with no profile, setting, tracker
        // state or add-on left by another test.
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
            app.traktDataStore.edit { it.clear() }
            app.streamDataStore.edit { it.clear() }
        }
        // Leanback and television are turned on, touchscreen off, and touch mode off below, so the
        // app starts as on a TV and takes key focus.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEVISION, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        // setup runs the activity through create to resume; windowFocusChanged(true) gives the
        // window focus so key events reach the focused view.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
            .also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        // The profile's keys take the id that the profile manager holds, set just after the active profile is stored.
        screen.waitUntil("the profile to become active") {
            runBlocking { activity.profileRepository.get().getActiveProfile() }?.id == activity.profileManager.get().getProfileIdSync()
        }
        // The hook gets the id only once it matches the stored active profile, so per-profile keys
        // written there land under the right profile.
        beforeHome(activity.profileManager.get().getProfileIdSync())
        // Frames come as the clock moves on, so OK's focus scroll on a home card ends as on a device.
        ShadowChoreographer.setPaused(true)
        screen.waitUntil("the home card", 20_000) { screen.shows("Night Film") }
        // OK on the focused card opens that title's details page.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // Once home's card has left, the page's first button (Play) takes the focus.
        screen.waitUntil("the details page", 20_000) { screen.focusIsOn(activity.getString(R.string.play)) }
        return activity to screen
    }

    /**
     * Builds a 44-byte WAV header followed by 80,000 data bytes, which ByteBuffer.allocate leaves
     * zero. At 8,000 one-byte samples a second that is ten seconds. The RIFF size is the file
     * length minus its first eight bytes, hence 36 + 80,000.
     */
    private fun wav(): ByteArray = ByteBuffer.allocate(44 + 80_000).order(ByteOrder.LITTLE_ENDIAN).apply {
        put("RIFF".toByteArray()); putInt(36 + 80_000); put("WAVEfmt ".toByteArray()); putInt(16)
        // The format chunk's fields in WAV order: format code, one channel, 8,000 samples a
        // second, 8,000 bytes a second, block align 1 and 8 bits per sample.
        putShort(7); putShort(1); putInt(8_000); putInt(8_000); putShort(1); putShort(8)
        put("data".toByteArray()); putInt(80_000)
    }.array()

    @Test
    fun okOnPlayPlaysTheFilmsBestAddonSource() {
        // The add-on is installed inside the hook, through the player view model's stream
        // repository, so it is present before home opens the film.
        val (activity, screen) = start {
            whileLooping {
                // activity() reads the controller, because the pair that start returns doesn't
                // exist yet inside the hook.
                ViewModelProvider(activity())[PlayerViewModel::class.java].streamRepository
                    .addCustomAddon(server.url("/addon/manifest.json").toString()).getOrThrow()
            }
        }
        // The route opens the player with the title's type and id alone.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        // Allows up to 30 s. A ready player on film.wav shows that the 1080p copy was chosen, not
        // the 720p one listed first.
        screen.waitUntil("the best source to play", 30_000) {
            val player = screen.view(PlayerView::class.java)?.player
            player?.playbackState == Player.STATE_READY && player.currentMediaItem?.localConfiguration?.uri.toString().endsWith("/film.wav")
        }
        // The path holds the chosen stream's hash and size, so only a request built from that
        // source matches it.
        screen.waitUntil("its subtitles asked with its hash") {
            "/addon/subtitles/movie/tt0137523/videoHash=5d41402abc4b2a76&videoSize=80044.json" in requests
        }
    }

    /** From Play, right past Sources to the watchlist button (Add to watchlist), and OK. */
    private fun MainActivity.okOnTheWatchlistButton() {
        // Two presses right from Play pass Sources and reach the watchlist button; the assert
        // stops the test early if focus lands anywhere else.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertTrue(AppScreen(this).focusIsOn(getString(R.string.add_to_watchlist)))
        press(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    /** Back home, up to the top bar (on Home) and right to the Watchlist tab, which shows the profile's watchlist. */
    private fun MainActivity.openTheWatchlistTab(screen: AppScreen) {
        // Back returns to home, where focus has to return to the card before the next keys can
        // move it.
        press(KeyEvent.KEYCODE_BACK)
        screen.waitUntil("home, its card focused again") { screen.focusIsOn("Night Film") }
        // Up reaches the top bar on Home, right moves to the Watchlist tab, and OK opens it.
        press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("the watchlist tab") { screen.shows(getString(R.string.watchlist_my_watchlist)) }
    }

    @Test
    fun okOnTheWatchlistButtonPutsTheTitleOnTheWatchlistTab() {
        val (activity, screen) = start()
        activity.okOnTheWatchlistButton()
        // Both the remove label and the added message must show, proving the toggle happened and
        // was announced.
        screen.waitUntil("the button to turn to remove") {
            screen.shows(activity.getString(R.string.remove_from_watchlist)) && screen.shows(activity.getString(R.string.added_to_watchlist))
        }
        activity.openTheWatchlistTab(screen)
        screen.waitUntil("the title on the watchlist") { screen.shows("Night Film") }
    }

    @Test
    fun okAgainTakesTheTitleOffTheWatchlist() {
        val (activity, screen) = start()
        activity.okOnTheWatchlistButton()
        screen.waitUntil("the button to turn to remove") { screen.shows(activity.getString(R.string.remove_from_watchlist)) }
        // A second OK on the same focused button takes the title off the watchlist.
        activity.press(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("the button to turn to add") { screen.shows(activity.getString(R.string.add_to_watchlist)) }
        activity.openTheWatchlistTab(screen)
        // The empty-watchlist message shows that nothing stayed on the profile's watchlist.
        screen.waitUntil("the empty watchlist") { screen.shows(activity.getString(R.string.empty_watchlist)) }
    }

    @Test
    fun aTrackerThatRefusesTheChangeShowsItsFailure() {
        // Every tracker write in this test gets this 500 with an error body.
        val refused = MockResponse().setResponseCode(500).setBody("""{"error":"server_error"}""")
        val (activity, screen) = start(refused) { profileId ->
            // A WeTrakr session for the profile, its API at the address the setting gives.
            val hour = 3_600_000L
            val grant = Grant("access-token", "refresh-token", System.currentTimeMillis() + hour, System.currentTimeMillis() + hour, "c1")
            // Stored under the profile id after SecureStorage encryption, in the same preferences
            // file that closeApp clears.
            app.getSharedPreferences("wetrakr_device_sessions", Context.MODE_PRIVATE).edit()
                .putString(profileId, SecureStorage.encrypt(Gson().toJson(grant), "arvio_wetrakr_grant")).commit()
            whileLooping {
                // The API URL setting points the tracker at this server; the provider is then
                // marked connected for the profile.
                app.settingsDataStore.edit { it[WETRAKR_API_URL_KEY] = server.url("/").toString() }
                SyncProviderStore(app, activity().profileManager.get()).onProviderConnected(SyncProvider.WETRAKR, profileId)
            }
        }
        activity.okOnTheWatchlistButton()
        screen.waitUntil("the tracker's failure") { screen.shows(activity.getString(R.string.details_failed_trakt_watchlist_add)) }
        // The profile's own watchlist took the title all the same.
        assertTrue(screen.shows(activity.getString(R.string.remove_from_watchlist)))
    }

    /**
     * Reads the activity from the controller; it throws if start hasn't built one yet.
     */
    private fun activity(): MainActivity = controller!!.get()
}
