/*
 * Tests connection admission for an IPTV provider's VOD file in the player: before playing, the
 * view model asks the provider panel's user_info for active and maximum connections, does not
 * start a full account, and asks again after playback fails. A loopback server stands in for the
 * panel. It answers account requests from a queue and counts them, and it serves a VOD body the
 * player cannot decode. Each test starts from cleared profile, stream and settings stores plus a
 * saved M3U config on the loopback server. Teardown saves an empty config back while the activity
 * is still alive.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.activity.compose.setContent
import androidx.compose.runtime.SideEffect
import androidx.datastore.preferences.core.edit
import androidx.hilt.lifecycle.viewmodel.HiltViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApp
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.streamDataStore
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvProviderAccount
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.whileLooping
import java.util.concurrent.LinkedBlockingDeque
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * IPTV account admission in the player, from the program's start: an Xtream provider's VOD file
 * opened on the player route, the provider's panel (player_api.php's user_info) served on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerIptvAdmissionTest {

    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null
    private lateinit var activity: MainActivity
    private lateinit var screen: AppScreen

    /** The panel's answers to account requests, in turn; the last one repeats. */
    private val panel = LinkedBlockingDeque<MockResponse>()
    /**
     * Incremented on the mock server's dispatch thread and read on the test thread, so it is
     * marked volatile.
     */
    @Volatile private var accountRequests = 0

    @Before
    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // An account request is player_api.php with no action parameter; calls that carry
                // an action get an empty JSON list at the next branch.
                request.requestUrl!!.encodedPath == "/player_api.php" && request.requestUrl!!.queryParameter("action") == null -> {
                    accountRequests++
                    (if (panel.size > 1) panel.poll() else panel.peek()) ?: MockResponse().setResponseCode(404)
                }
                request.requestUrl!!.encodedPath == "/player_api.php" -> json("[]")
                // Not a video: the player fails on it.
                request.requestUrl!!.encodedPath == "/movie/u/p/42.mkv" -> MockResponse().setBody(Buffer().write(ByteArray(2048)))
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start()
        val app = RuntimeEnvironment.getApplication()
        // Clearing the three stores keeps profiles, add-ons and settings from an earlier test,
        // which used another server port, out of this one.
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.streamDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller!!.get()
        screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        // The activity-scoped view model is used only to reach the repositories; the player route
        // gets its own instance.
        val vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
        // The config's M3U URL carries username u and password p on the loopback server; the
        // provider account the second test expects is derived from it.
        whileLooping { vm.streamRepository.iptvRepository.saveConfig(IptvConfig(m3uUrl = server.url("/get.php?username=u&password=p").toString())) }
    }

    @After
    fun stop() {
        // Resetting the IPTV config before the activity is destroyed keeps this provider out of
        // later tests.
        whileLooping { ViewModelProvider(activity)[PlayerViewModel::class.java].streamRepository.iptvRepository.saveConfig(IptvConfig()) }
        controller?.pause()?.stop()?.destroy()
        screen.settleAfterClose()
        server.shutdown()
    }

    private fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)

    /**
     * The counts are put into the JSON as given, so callers pass either quoted strings or bare
     * numbers to cover both forms.
     */
    private fun usage(active: String, max: String) =
        json("""{"user_info":{"auth":1,"status":"Active","active_cons":$active,"max_connections":$max}}""")

    @Test
    fun aFullAccountIsToldInsteadOfPlayingAndAFailedStreamAsksThePanelAgain() {
        var host: NavHostController? = null
        activity.setContent {
            val nav = rememberNavController()
            SideEffect { host = nav }
            ZenvariaApp(activity.profileRepository.get(), true, null, {}, nav)
        }
        controller!!.start().postCreate(null).resume().visible()
        screen.waitUntil("the app's navigation") { host?.currentDestination != null }
        val nav = host!!
        // Caching the item gives the player its title without a metadata request.
        ViewModelProvider(activity)[PlayerViewModel::class.java].mediaRepository.cacheItem(MediaItem(id = 550, title = "Fight Club"))
        // The URL path is the VOD file under the u/p credentials, and the "iptv_vod:default"
        // add-on id marks it as the provider's stream, which is what makes the player ask the
        // panel first.
        val route = Screen.Player.createRoute(MediaType.MOVIE, 550, streamUrl = server.url("/movie/u/p/42.mkv").toString(), addonId = "iptv_vod:default")
        // Resolved on each call because popping and navigating again puts a new back-stack entry,
        // and with it a new view model, on top.
        fun playerViewModel(): PlayerViewModel {
            val entry = nav.currentBackStackEntry!!
            return ViewModelProvider(entry, HiltViewModelFactory(activity, entry.defaultViewModelProviderFactory))[PlayerViewModel::class.java]
        }

        // Both connections in use: the file is not started and the account is told full.
        panel.add(usage("\"2\"", "\"2\""))
        nav.navigate(route)
        screen.waitUntil("the busy account") { playerViewModel().uiState.value.error == IPTV_ACCOUNT_BUSY_MESSAGE }
        // The busy answer came before the file was handed to the player, so no media item is set.
        assertNull(screen.view(PlayerView::class.java)!!.player!!.currentMediaItem)
        assertEquals(1, accountRequests)

        // A free slot lets it start; when it fails and the panel then shows the account full, that is told.
        nav.popBackStack()
        // The queue now holds 0 of 1 and then 1 of 1: the first ask finds a free slot, the file
        // starts and fails on its non-video body, and the ask after the failure finds the account
        // full.
        panel.clear()
        panel.add(usage("0", "1"))
        panel.add(usage("1", "1"))
        nav.navigate(route)
        screen.waitUntil("the busy account after the failure") { playerViewModel().uiState.value.error == IPTV_ACCOUNT_BUSY_MESSAGE }
        assertNotNull(screen.view(PlayerView::class.java)!!.player!!.currentMediaItem)
        // One request from the first opening plus two from this one.
        assertEquals(3, accountRequests)
    }

    @Test
    fun thePanelsUserInfoGivesTheUsageOfASavedXtreamLoginOnly() {
        // No route is opened here; the view model's account methods are called directly.
        controller!!.start().postCreate(null).resume().visible()
        val vm = ViewModelProvider(activity)[PlayerViewModel::class.java]
        val vodFile = StreamSource(source = "IPTV", addonId = "iptv_vod:default", url = server.url("/movie/u/p/42.mkv").toString())
        val account = whileLooping { vm.iptvVodAccount(vodFile) }!!
        // The account id is the server's base URL without its trailing slash, a bar, and the
        // username from the saved M3U URL.
        assertEquals(IptvProviderAccount(IptvProviderAccount.Kind.XTREAM, "${server.url("/").toString().trimEnd('/')}|u"), account)
        // An add-on's stream has no IPTV account.
        assertNull(whileLooping { vm.iptvVodAccount(vodFile.copy(addonId = "org.test.addon")) })

        // Counts as strings or numbers; one the panel leaves out stays unknown.
        panel.add(usage("\"3\"", "\"4\""))
        // Quoted counts "3" and "4" are read as numbers.
        assertEquals(IptvAccountUsage(3, 4), whileLooping { vm.iptvAccountUsage(account) })
        panel.clear()
        panel.add(json("""{"user_info":{"active_cons":1}}"""))
        assertEquals(IptvAccountUsage(1, null), whileLooping { vm.iptvAccountUsage(account) })
        // A refused request, or an account that is no saved login (never asked), gives no counts.
        panel.clear()
        panel.add(MockResponse().setResponseCode(500))
        // A 500 from the panel yields no counts at all rather than an error.
        assertEquals(IptvAccountUsage(null, null), whileLooping { vm.iptvAccountUsage(account) })
        // An id that matches no saved login is answered without any request, so the count taken
        // before the call stays the same.
        val asked = accountRequests
        assertEquals(IptvAccountUsage(null, null), whileLooping { vm.iptvAccountUsage(account.copy(id = "http://other|u")) })
        assertEquals(asked, accountRequests)
    }
}
