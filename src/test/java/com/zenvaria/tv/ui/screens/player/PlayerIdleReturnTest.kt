/*
 * Drives the real app from launch onto the player route with a loopback stream, then fakes an idle
 * hour by giving the idle-return coordinator a hand-set clock. It checks that coming back to the
 * foreground pops the player route and that the player's own progress save is then refused. The
 * player's view model is fetched through its back-stack entry, so the test holds the same instance
 * and coordinator the screen uses. The post-idle pull must finish before teardown runs.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.activity.compose.setContent
import androidx.compose.runtime.SideEffect
import androidx.hilt.lifecycle.viewmodel.HiltViewModelFactory
import androidx.lifecycle.ViewModelProvider
import androidx.media3.ui.PlayerView
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApp
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.IdleReturnCoordinator
import com.zenvaria.tv.navigation.Screen
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/**
 * The player from the program's start, left open through an idle hour: coming back leaves it, and
 * the stale player saves no progress of its own.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class PlayerIdleReturnTest {

    /**
     * Every path gets the same 2 KB of zero bytes labelled video/mp4, because the test only needs
     * the player to receive a media item, not to decode it.
     */
    private val server = MockWebServer()
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun stop() {
        // The activity is taken before the controller destroys it, so settleAfterClose still has
        // it afterwards; the safe calls let teardown run even if the test failed before the
        // controller was set.
        val activity = controller?.get()
        controller?.pause()?.stop()?.destroy()
        activity?.let { AppScreen(it).settleAfterClose() }
        server.shutdown()
    }

    @Test
    fun comingBackFromIdleLeavesTheOpenPlayerWithoutSavingItsProgress() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                MockResponse().setHeader("Content-Type", "video/mp4").setBody(Buffer().write(ByteArray(2048)))
        }
        server.start()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        val screen = AppScreen(activity)
        // Waiting for the first profile lets the start-up work finish before the content is
        // replaced below.
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        var host: NavHostController? = null
        // SideEffect runs after a composition is applied, so host stays null until the app
        // composable has actually composed with this navigation controller.
        activity.setContent {
            val nav = rememberNavController()
            SideEffect { host = nav }
            ZenvariaApp(activity.profileRepository.get(), true, null, {}, nav)
        }
        controller!!.start().postCreate(null).resume().visible()
        screen.waitUntil("the app's navigation") { host?.currentDestination != null }
        val nav = host!!
        // Opens the player for movie 603 with the loopback URL as its stream and "local" as the
        // add-on id.
        nav.navigate(Screen.Player.createRoute(MediaType.MOVIE, 603, streamUrl = server.url("/movie.mp4").toString(), addonId = "local"))
        screen.waitUntil("the player to get the stream") {
            screen.view(PlayerView::class.java)?.player?.currentMediaItem != null
        }
        val entry = nav.currentBackStackEntry!!
        // Keying the provider on the back-stack entry with the Hilt factory returns the view model
        // the player route created, not a separate activity-scoped one.
        val vm = ViewModelProvider(entry, HiltViewModelFactory(activity, entry.defaultViewModelProviderFactory))[PlayerViewModel::class.java]
        val coordinator = vm.idleReturnCoordinator
        assertTrue(coordinator.isPlayerOpen)

        // An hour without activity ends as the app comes to the foreground again.
        var now = 1_000L
        // The clock reads the local now, so the test decides time: markActive stamps 1,000 ms,
        // then now moves one millisecond past the idle threshold from that stamp.
        coordinator.clock = { now }
        coordinator.markActive()
        now += IdleReturnCoordinator.IDLE_THRESHOLD_MS + 1
        // A true result says the foreground return counted as coming back from idle.
        assertTrue(coordinator.onAppForeground())

        // Leaving the player goes through navigation, so the route change is awaited rather than
        // checked at once.
        screen.waitUntil("the player to close") { nav.currentDestination?.route != Screen.Player.route }
        assertFalse(coordinator.isPlayerOpen)
        assertTrue(vm.progressDiscardedForIdle)
        // The stale player's position would overwrite the progress just pulled: no save starts.
        assertEquals(null, vm.saveProgress(position = 60_000L, duration = 600_000L, progressPercent = 10, force = true))
        // Waiting for isSyncing to turn false keeps the post-idle pull from running on into
        // teardown.
        screen.waitUntil("the post-idle pull to end") { !coordinator.isSyncing.value }
    }
}
