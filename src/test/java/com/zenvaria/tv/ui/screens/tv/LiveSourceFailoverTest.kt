/*
 * Drives the real app from launch through profile choice and saved playlist settings to the live
 * player, against two local servers whose stream answers no player can decode. It checks the
 * repository's server counting and switching rules, and then checks that playback moves from a
 * playlist's own server to its backup and stops there. failingStream installs each server's
 * dispatcher and returns the counter the assertions read. The test clears stored state, waits for
 * the profile-scoped config key, saves the playlists and then navigates. closeApp destroys the
 * activity before shutting down both servers.
 */
package com.zenvaria.tv.ui.screens.tv

import androidx.datastore.preferences.core.edit
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.whileLooping
import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** Source failover of the live player: a playlist's backup servers, from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class LiveSourceFailoverTest {

    /**
     * Serves the playlist and the channel's own stream address; its stream requests are counted
     * through failingStream.
     */
    private val primary = MockWebServer()
    /**
     * The playlist entry's only backup base URL; the player reaches it with the channel's path
     * kept, as backupStream below shows.
     */
    private val backup = MockWebServer()
    /**
     * Kept so closeApp can take the activity through pause, stop and destroy; stays null if the
     * test fails before building it.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun closeApp() {
        controller?.get()?.let { activity ->
            controller?.pause()?.stop()?.destroy()
            AppScreen(activity).settleAfterClose()
        }
        primary.shutdown()
        backup.shutdown()
    }

    /** Counts the requests for the channel's stream on [server], whose answers no player can read. */
    private fun failingStream(server: MockWebServer, m3u: String = ""): AtomicInteger {
        // Only stream requests are counted, so after the test it equals the number of play
        // attempts made on this server.
        val asked = AtomicInteger()
        server.dispatcher = object : Dispatcher() {
            // Routing looks only at the encoded path, so one dispatcher fits either host; any
            // other path gets 404.
            override fun dispatch(request: RecordedRequest) = when (request.requestUrl!!.encodedPath) {
                "/list.m3u" -> MockResponse().setBody(m3u)
                "/live/news.ts" -> MockResponse().setBody("not a stream").also { asked.incrementAndGet() }
                else -> MockResponse().setResponseCode(404)
            }
        }
        return asked
    }

    @Test
    fun aChannelWhoseStreamFailsPlaysFromItsPlaylistsBackupServerAndStopsWhenThatFailsToo() {
        // One channel in group News whose stream URL points at the primary server's /live/news.ts.
        val m3u = "#EXTM3U\n#EXTINF:-1 tvg-id=\"news\" group-title=\"News\",News HD\n${primaryUrl("/live/news.ts")}"
        val primaryAsked = failingStream(primary, m3u)
        val backupAsked = failingStream(backup)
        // Profiles, settings and the on-disk iptv cache are cleared so the app starts at the
        // profile picker with no playlist left from an earlier test.
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        File(app.cacheDir, "iptv").deleteRecursively()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true)
            .also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        screen.waitUntil("the profile to become active") {
            runBlocking { activity.profileRepository.get().getActiveProfile() } != null
        }
        // The config key carries the active profile's id, so saving waits until the repository
        // reports this profile's key; an earlier save would land under another key.
        val profileId = runBlocking { activity.profileRepository.get().getActiveProfile() }!!.id
        val iptv = activity.iptvRepository.get()
        screen.waitUntil("the profile's settings keys") { iptv.configKey().name == "profile_${profileId}_iptv_config" }
        // entry has one backup base URL; bare has none, and its playlist path answers 404 since it
        // serves only the rule checks below.
        val entry = IptvPlaylistEntry(id = "p1", name = "p1", m3uUrl = primaryUrl("/list.m3u"), backupUrls = listOf(backup.url("/").toString()))
        val bare = IptvPlaylistEntry(id = "p2", name = "p2", m3uUrl = primaryUrl("/other.m3u"))
        whileLooping { iptv.saveConfig(IptvConfig(playlists = listOf(entry, bare))) }

        // Rules: a playlist without backups has no other server; a stream hosted elsewhere keeps its address.
        val other = IptvChannel("p2:1", "Other", primaryUrl("/live/other.ts"))
        // A channel of the playlist without backups counts one server, and asking to switch
        // returns false.
        assertEquals(1, whileLooping { iptv.sourceServerCount(other) })
        assertFalse(whileLooping { iptv.switchToNextSourceServer(other) })
        // A p1 channel whose stream lies on neither server still counts two: its own address plus
        // p1's one backup.
        val elsewhere = IptvChannel("p1:9", "Elsewhere", "http://192.0.2.1:81/x.ts")
        assertEquals(2, whileLooping { iptv.sourceServerCount(elsewhere) })

        val open = NewsNavigation.open
        // Reads the NavHostController out of NewsNavigation.open's fields by reflection; single()
        // fails if there is none or more than one.
        val navController = open.javaClass.declaredFields
            .map { field -> field.isAccessible = true; field.get(open) }
            .filterIsInstance<NavHostController>().single()
        navController.navigate(Screen.Tv.createRoute())
        screen.waitUntil("the channel") { screen.shows("News HD") }
        screen.click("News HD")

        // The own address and its three retries fail; the backup server is asked next, with retries of its own.
        val backupStream = backup.url("/live/news.ts").toString()
        // Up to 20 seconds, as each server's attempts include retries; the wait ends at the fourth
        // backup request.
        screen.waitUntil("the backup's retries", 20_000) { backupAsked.get() >= 4 }
        // 4 = the first request to the own address plus three retries, all made before the switch.
        assertEquals(4, primaryAsked.get())
        val player = screen.view(PlayerView::class.java)!!.player!!
        // The player's current item now has the backup host with the channel's original path.
        assertEquals(backupStream, player.currentMediaItem!!.localConfiguration!!.uri.toString())
        // With every server tried, no switch goes back to the first.
        screen.settle(1_500)
        assertEquals(4, primaryAsked.get())
        assertEquals(4, backupAsked.get())
        // Read after the News channel has moved to its backup: that move leaves this other p1
        // channel's URL as written.
        assertEquals("http://192.0.2.1:81/x.ts", whileLooping { iptv.sourceServerUrl(elsewhere) })
    }

    /**
     * Absolute URL on the primary server, used both inside the playlist body and for the playlist
     * entries' addresses.
     */
    private fun primaryUrl(path: String) = primary.url(path).toString()
}
