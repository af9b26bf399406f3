/*
 * Launches MainActivity under Robolectric as either a TV or a phone held sideways, seeds two
 * movies in continue watching, and checks home's row layers with AppScreen. openHomeWithTwoTitles
 * clears both data stores and sets the device features and touch mode, then selects the first
 * profile and waits for home. It saves "Heat" and "Alien" and returns only once both cards are
 * visible. The TV tests send D-pad key events to move focus. The IPTV test serves a one-channel
 * playlist from a MockWebServer and expects the hero's PlayerView to play that channel's stream
 * muted. closeApp destroys the activity after each test.
 */
package com.zenvaria.tv.ui.screens.home

import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import androidx.media3.ui.PlayerView
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInstrumentation

/**
 * Home's row layers from the program's start: the standard TV rows, and the landscape layer of a phone held sideways;
 * the hero's live preview of a favourite channel.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class HomeRowLayersTest {

    /**
     * Holds the launched activity for closeApp, and stays null if launch never happened.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        val activity = controller?.get() ?: return
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
    }

    /** Starts the app (as a TV when [tv]), picks the first profile and puts two titles in continue watching. */
    private fun openHomeWithTwoTitles(tv: Boolean): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, tv)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, !tv)
        // A TV runs out of touch mode so that D-pad focus is visible; a phone runs in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(!tv)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
            .also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        // Home counts as ready when Retry appears or more than 12 labels do, so the test proceeds
        // whether or not the catalogue loaded.
        screen.waitUntil("home", 20_000) { screen.shows(activity.getString(R.string.retry)) || screen.labels().size > 12 }
        runBlocking {
            // Two movies, ids 11 and 12, at 40% each, so that a row holds two cards to move
            // between.
            for ((id, title) in listOf(11 to "Heat", 12 to "Alien")) {
                activity.traktRepository.get().saveLocalContinueWatching(
                    MediaType.MOVIE, id, title, null, null, null, null, episodeTitle = null, progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000
                )
            }
            val profileId = activity.profileManager.get().getProfileIdSync()
            // The provider change is the settings edit that makes home read continue watching
            // again.
            activity.settingsDataStore.edit { it[stringPreferencesKey("profile_${profileId}_sync_provider")] = "trakt" }
        }
        // Returns only after both saved titles are on screen, so each test starts with both cards
        // present.
        screen.waitUntil("both cards") { screen.shows("Heat") && screen.shows("Alien") }
        return activity
    }

    @Test
    @Config(qualifiers = "en-w960dp-h540dp-land-television-xhdpi")
    fun theTvRowsShowTheirCardsAndRightMovesFocusAlongTheRow() {
        val activity = openHomeWithTwoTitles(tv = true)
        val screen = AppScreen(activity)
        // Which card gets focus first is not fixed, so next picks whichever one is not focused.
        screen.waitUntil("a card with focus") { screen.focusIsOn("Heat") || screen.focusIsOn("Alien") }
        val next = if (screen.focusIsOn("Heat")) "Alien" else "Heat"
        val now = SystemClock.uptimeMillis()
        // Sends a down and an up with the same timestamp from a D-pad source. The main looper is
        // idled after each so the key is handled before the next event.
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            activity.dispatchKeyEvent(KeyEvent(now, now, action, KeyEvent.KEYCODE_DPAD_RIGHT, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
            shadowOf(Looper.getMainLooper()).idle()
        }
        screen.waitUntil("focus on the next card") { screen.focusIsOn(next) }
    }

    @Test
    @Config(qualifiers = "en-w800dp-h400dp-land-xhdpi")
    fun aPhoneHeldSidewaysShowsTheLandscapeRowsWhoseLongPressOpensTheCardMenu() {
        val activity = openHomeWithTwoTitles(tv = false)
        val screen = AppScreen(activity)
        // The landscape layer's cards take the row's height (wider than the upright rows' 210dp
        // cards); a title not also in the hero stands only on its card.
        val uprightWidth = HOME_TV_LANDSCAPE_CARD_WIDTH_DP * activity.resources.displayMetrics.density
        // Passes once the header shows and one of the titles appears exactly twice, with its
        // narrowest label wider than uprightWidth.
        screen.waitUntil("the landscape row's cards") {
            screen.shows(activity.getString(R.string.continue_watching)) &&
                listOf("Heat", "Alien").any { title -> screen.labels().count { it == title } == 2 && screen.narrowest(title) > uprightWidth }
        }
        // A long press on the card is expected to open the same menu the TV opens with a held OK.
        screen.longClick("Heat")
        screen.waitUntil("the card's menu") { screen.shows(activity.getString(R.string.component_remove_continue_watching)) }
    }

    @Test
    @Config(qualifiers = "en-w960dp-h540dp-land-television-xhdpi")
    fun aFocusedFavouriteChannelPlaysMutedInTheHero() {
        val server = MockWebServer()
        // /live.m3u serves an M3U with one channel, "News HD", whose stream URL is /news.ts on the
        // same server; every other path returns 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                if (request.path == "/live.m3u") MockResponse().setBody("#EXTM3U\n#EXTINF:-1,News HD\n${server.url("/news.ts")}\n")
                else MockResponse().setResponseCode(404)
        }
        val activity = openHomeWithTwoTitles(tv = true)
        val screen = AppScreen(activity)
        runBlocking {
            val iptv = activity.iptvRepository.get()
            // Saves a configuration with a single playlist that points at the mock server.
            iptv.saveConfig(IptvConfig(playlists = listOf(IptvPlaylistEntry(id = "p", m3uUrl = server.url("/live.m3u").toString()))))
            // The snapshot is loaded without fetching EPG from the network. single() fails the
            // test unless exactly one channel was parsed, and that channel becomes a favourite.
            iptv.toggleFavoriteChannel(iptv.loadSnapshot(allowNetworkEpgFetch = false).channels.single().id)
            val profileId = activity.profileManager.get().getProfileIdSync()
            // Turns on the favourite-channels row for the active profile.
            activity.settingsDataStore.edit { it[booleanPreferencesKey("profile_${profileId}_iptv_favorites_on_home")] = true }
        }
        screen.waitUntil("the channel's card") { screen.shows("News HD") }
        screen.waitUntil("a card with focus") { screen.focusIsOn("Heat") || screen.focusIsOn("Alien") }
        val now = SystemClock.uptimeMillis()
        // Down moves focus from the continue-watching row to the channel row.
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            activity.dispatchKeyEvent(KeyEvent(now, now, action, KeyEvent.KEYCODE_DPAD_DOWN, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
            shadowOf(Looper.getMainLooper()).idle()
        }
        screen.waitUntil("focus on the channel") { screen.focusIsOn("News HD") }
        // Passes when the hero's player has loaded the channel's stream URI; the wait can last up
        // to 15 seconds.
        screen.waitUntil("the hero's preview of its stream", 15_000) {
            screen.view(PlayerView::class.java)?.player?.currentMediaItem?.localConfiguration?.uri?.toString() == server.url("/news.ts").toString()
        }
        // A volume of 0 shows that the preview plays muted.
        assertEquals(0f, screen.view(PlayerView::class.java)!!.player!!.volume)
        // Reached only when the assertions pass, so a failing test leaves the server running.
        server.shutdown()
    }
}
