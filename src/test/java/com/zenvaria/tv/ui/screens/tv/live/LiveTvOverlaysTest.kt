/*
 * Drives the live TV screen of the whole app under Robolectric. A MockWebServer serves a
 * four-channel M3U playlist in two groups and an XMLTV guide whose one programme is on air now,
 * and every other path answers 404, so no stream can play. Each test resets the profile and
 * settings stores and the IPTV cache, launches MainActivity, picks the first profile, saves a
 * playlist config that points at the server and navigates to the Tv route. It then drives search,
 * the category sidebar, the fullscreen HUD or multiview with key events and AppScreen's waits,
 * clicks and labels, and closeApp tears the activity and server down after each test.
 */
package com.zenvaria.tv.ui.screens.tv.live

import android.content.pm.PackageManager
import android.view.KeyEvent
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavHostController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.whileLooping
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * Multiview and the channel search from the live TV screen of the running app: the playlist and
 * guide are served by a local server, the streams' addresses answer 404.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class LiveTvOverlaysTest {

    /**
     * The playlist order is News HD, Sport One, Sport Two, Cup Replay. Only Sport One carries a
     * tvg-id matching the guide's channel id, so it is the one channel with a programme. Bodies
     * are built per request, so url() already has the server's running port.
     */
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/list.m3u" -> MockResponse().setBody(
                    "#EXTM3U\n#EXTINF:-1 group-title=\"News\",News HD\n${url("/news.ts")}\n" +
                        "#EXTINF:-1 tvg-id=\"sport.uk\" group-title=\"Sport\",Sport One\n${url("/sport.ts")}\n" +
                        "#EXTINF:-1 group-title=\"Sport\",Sport Two\n${url("/sport2.ts")}\n" +
                        "#EXTINF:-1 group-title=\"News\",Cup Replay\n${url("/replay.ts")}\n",
                )
                "/guide.xml" -> MockResponse().setBody(
                    "<tv><channel id=\"sport.uk\"><display-name>Sport One</display-name></channel>" +
                        "<programme start=\"${xmlTime(-600_000)}\" stop=\"${xmlTime(600_000)}\" channel=\"sport.uk\"><title>Cup Final</title></programme></tv>",
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
    }
    /**
     * Set only once openLiveTv builds the activity, so a test that fails earlier leaves closeApp
     * nothing to tear down but the server.
     */
    private var controller: ActivityController<MainActivity>? = null

    /**
     * Formats now plus offsetMs in UTC as yyyyMMddHHmmss +0000. The guide passes -600_000 and
     * 600_000, so Cup Final runs from ten minutes before to ten minutes after the moment the guide
     * is served.
     */
    private fun xmlTime(offsetMs: Long) = java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z")
        .withZone(java.time.ZoneOffset.UTC).format(java.time.Instant.ofEpochMilli(System.currentTimeMillis() + offsetMs))

    @After
    fun closeApp() {
        // The activity goes through pause, stop and destroy before the screen settles. The server
        // is shut down last, even when no activity was built.
        controller?.get()?.let { activity ->
            controller?.pause()?.stop()?.destroy()
            AppScreen(activity).settleAfterClose()
        }
        server.shutdown()
    }

    /** Starts the app, picks the first profile, saves the playlist and opens live TV. */
    private fun openLiveTv(): Pair<MainActivity, AppScreen> {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            // Clearing both stores makes every test start at the profile picker with no playlist
            // config left by an earlier test.
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        // Removes whatever the app cached under the iptv directory, so the playlist and guide come
        // from this test's server.
        File(app.cacheDir, "iptv").deleteRecursively()
        // The window is given focus so that the focus checks and D-pad handling in the tests have
        // a focused window to act on.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
            .also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        screen.waitUntil("the profile") { runBlocking { activity.profileRepository.get().getActiveProfile() } != null }
        val profileId = runBlocking { activity.profileRepository.get().getActiveProfile() }!!.id
        val iptv = activity.iptvRepository.get()
        // The config key must already name the active profile, or saveConfig could write the
        // playlist under a key the profile never reads.
        screen.waitUntil("the profile's settings keys") { iptv.configKey().name == "profile_${profileId}_iptv_config" }
        whileLooping { iptv.saveConfig(IptvConfig(playlists = listOf(IptvPlaylistEntry(id = "p1", name = "p1", m3uUrl = server.url("/list.m3u").toString(), xmltvUrl = server.url("/guide.xml").toString())))) }
        val open = NewsNavigation.open
        // Reads every declared field of NewsNavigation.open reflectively and keeps the
        // NavHostController among them. single() throws unless exactly one is found.
        open.javaClass.declaredFields.map { it.isAccessible = true; it.get(open) }
            .filterIsInstance<NavHostController>().single().navigate(Screen.Tv.createRoute())
        screen.waitUntil("the channels") { screen.shows("News HD") }
        return activity to screen
    }

    /** Live TV with News HD playing fullscreen. */
    private fun playFullscreen(): Pair<MainActivity, AppScreen> {
        val (activity, screen) = openLiveTv()
        // A first pick plays the channel, a second one fills the screen with it.
        screen.click("News HD")
        // The name shows twice once the channel plays: once in the channel list and once in the
        // mini player.
        screen.waitUntil("News HD in the mini player") { screen.labels().count { it == "News HD" } == 2 }
        screen.click("News HD")
        // Fullscreen is judged by the Sport category label leaving the screen.
        screen.waitUntil("fullscreen") { !screen.shows("Sport") }
        return activity to screen
    }

    @Test
    fun theSearchKeyFindsChannelsByNameBeforeGuideTitlesAndPlaysThePick() {
        val (activity, screen) = openLiveTv()
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH))
        val field = activity.getString(R.string.live_label_search_channels)
        screen.waitUntil("the channel search") { screen.shows(field) }
        // A name that starts with the query ranks above a channel whose programme on air matches it.
        val onAir = "${activity.getString(R.string.live_search_now)} · Cup Final"
        screen.type(field, "Cup")
        // The longer wait leaves time for the guide to load, since the onAir match depends on it.
        screen.waitUntil("both matches", timeoutMs = 15_000) { screen.shows("Cup Replay") && screen.shows(onAir) }
        val labels = screen.labels()
        // Both labels must be on screen, because indexOf gives -1 for a missing one.
        assertTrue(labels.indexOf("Cup Replay") < labels.indexOf("Sport One"))

        // The pick plays in the mini player, beside its category's guide.
        screen.click("Sport One")
        screen.waitUntil("Sport One playing beside the Sport guide") {
            // The search field gone, two Sport One labels and no News HD together mean the search
            // closed and the Sport guide replaced the News one.
            !screen.shows(field) && screen.labels().count { it == "Sport One" } == 2 && !screen.shows("News HD")
        }
    }

    @Test
    fun theCategorySidebarTakesTheDpadAndItsMenuHidesTheFocusedCategory() {
        // A TV: leanback without a touchscreen.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
            setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
            setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        }
        val (activity, screen) = openLiveTv()
        // Each press sends a down and an up event, then lets the screen settle before the next
        // check.
        val press = { code: Int ->
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            screen.settle()
        }
        // The selected category (News) takes the focus; Down moves it to Sport and OK opens Sport's guide.
        screen.waitUntil("the focus on News") { screen.focusIsOn("News") }
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        screen.waitUntil("the focus on Sport") { screen.focusIsOn("Sport") }
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("the Sport guide") { screen.shows("Sport One") && !screen.shows("News HD") }
        // The menu key opens the category's menu; its second action hides the category.
        press(KeyEvent.KEYCODE_MENU)
        val hide = activity.getString(R.string.live_menu_hide_category)
        screen.waitUntil("the category menu") { screen.shows(hide) }
        // Down moves from the menu's first action to its second, the hide action.
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // With Sport hidden and its menu closed, the remaining News category's guide shows again.
        screen.waitUntil("Sport hidden") { !screen.shows("Sport") && !screen.shows(hide) && screen.shows("News HD") }
    }

    @Test
    fun okInFullscreenShowsTheHudWithTheChannelNumberAndTheProgrammeOnNowAndBackHidesIt() {
        val (activity, screen) = openLiveTv()
        screen.click("Sport")
        screen.waitUntil("the Sport guide") { screen.shows("Sport One") && !screen.shows("News HD") }
        screen.click("Sport One")
        screen.waitUntil("Sport One in the mini player") { screen.labels().count { it == "Sport One" } == 2 }
        screen.click("Sport One")
        screen.waitUntil("fullscreen") { !screen.shows("Sport Two") }
        // Only the down event is sent; the HUD is expected to appear on it alone.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        // Sport One is the playlist's second channel; Cup Final began ten minutes before the guide was served.
        screen.waitUntil("the HUD") { screen.shows("2  Sport One") && screen.shows("Cup Final") }
        // The elapsed time depends on how long passed between serving the guide and drawing the
        // HUD, so both 9 and 10 minutes are accepted.
        assertTrue(screen.labels().any { Regex(".*·  (9|10) min").matches(it) })
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Sport Two still absent shows that Back closed only the HUD and left fullscreen in place.
        screen.waitUntil("the HUD hidden, still fullscreen") { !screen.shows("2  Sport One") && !screen.shows("Sport Two") }
    }

    @Test
    fun theMenuKeyInFullscreenOpensMultiviewAndAPickedChannelSplitsTheScreenWithThePlayingOne() {
        val (activity, screen) = playFullscreen()
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        val add = activity.getString(R.string.multiview_add_channel)
        screen.waitUntil("the empty multiview") { screen.shows(add) }

        // The picker browses the playlist's groups; a group lists its channels.
        screen.click(add)
        screen.waitUntil("the channel picker") { screen.shows(activity.getString(R.string.multiview_pick_channel_title)) }
        // The groups filter label carries the count 2, for the playlist's News and Sport groups.
        screen.click(activity.getString(R.string.multiview_filter_groups, 2))
        screen.waitUntil("the groups") { screen.shows("Sport") && screen.shows(activity.getString(R.string.multiview_group_count, 2)) }
        screen.click("Sport")
        screen.waitUntil("the Sport channels") { screen.shows("Sport One") && screen.shows("Sport Two") }
        screen.click("Sport One")
        // The playing channel takes the first tile, the pick the second; an empty cell can add more.
        screen.waitUntil("two tiles") { screen.shows("News HD") && screen.shows("Sport One") }
        val labels = screen.labels()
        // The earlier label is taken as the first tile: News HD, already playing, must come before
        // the picked Sport One.
        assertTrue(labels.indexOf("News HD") < labels.indexOf("Sport One"))
        // The add label still showing means an empty cell is left after two tiles.
        assertTrue(screen.shows(add))
    }

    @Test
    fun aTileWhoseStreamFailsSaysSoAndATileTriesItsCopiesInTurn() {
        // A stream that fails with no copy left marks its tile as failed.
        val (activity, screen) = playFullscreen()
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU))
        val add = activity.getString(R.string.multiview_add_channel)
        screen.waitUntil("the empty multiview") { screen.shows(add) }
        screen.click(add)
        // The picker opens on the playing channel's group.
        screen.waitUntil("the group's channel") { screen.shows("News HD") }
        screen.click("News HD")
        val failed = activity.getString(R.string.multiview_tile_failed)
        // The longer wait covers the stream request answering 404 and the tile running out of
        // copies before it is marked failed.
        screen.waitUntil("the tile failed", timeoutMs = 20_000) { screen.shows(failed) }

        // A tile's next channel skips the failed one and those already tried, and runs out after the copies.
        val channel = { id: String -> com.zenvaria.tv.data.model.IptvChannel(id = id, name = id, streamUrl = "http://x/$id") }
        // The tile starts on a and has copies a, b and c.
        val tile = channelMultiviewTile(channel("a"), listOf(channel("a"), channel("b"), channel("c")))
        // After a, with nothing else tried yet, the next copy is b.
        assertEquals("b", tile.nextChannelAfter("a", emptySet())?.id)
        // After b, with a already tried, the next copy is c.
        assertEquals("c", tile.nextChannelAfter("b", setOf("a"))?.id)
        // After c, with a and b tried, no copy is left, so the tile gets null.
        assertEquals(null, tile.nextChannelAfter("c", setOf("a", "b")))
    }
}
