/*
 * Runs the whole app on a television configuration and follows a home row's View all route, with
 * the add-on catalog served by a loopback web server. The test clears stored profiles and
 * settings, turns the device into a non-touch TV, launches the activity, picks the first profile,
 * then adds a catalog whose address points at the server. It reaches the view-all grid through the
 * navigation controller read out of a private field, then steers with D-pad key events through
 * focus, details, return and paging. The activity controller is kept in a field so teardown can
 * close whatever the test started.
 */
package com.zenvaria.tv.ui.screens.home

import android.content.pm.PackageManager
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.datastore.preferences.core.edit
import androidx.navigation.NavHostController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.whileLooping
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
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

/** A home row's View all on its route in the running app, over an add-on catalog on loopback. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class, qualifiers = "en-w960dp-h540dp-land-television-xhdpi")
class CategoryViewAllScreenTest {
    /**
     * Answers every catalog request for the test; started on a free loopback port inside the test
     * and shut down in teardown.
     */
    private val server = MockWebServer()
    /**
     * Stays null when the test fails before the activity is built, and teardown then only stops
     * the server.
     */
    private var controller: ActivityController<MainActivity>? = null

    @After
    fun tearDown() {
        server.shutdown()
        // Reads the activity before destroying it, because the settle call after the lifecycle
        // still needs it.
        val activity = controller?.get() ?: return
        // Walks the lifecycle down in its normal order: pause, then stop, then destroy.
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
    }

    /**
     * Sends one full key press (down, then up) with a single timestamp, repeat count 0, device id
     * -1 and a D-pad source, then lets the screen settle for 100 ms.
     */
    private fun MainActivity.press(code: Int) {
        val now = SystemClock.uptimeMillis()
        for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
            dispatchKeyEvent(KeyEvent(now, now, action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
        }
        AppScreen(this).settle(100)
    }

    @Test
    fun theViewAllRouteShowsTheRowsTitlesAndGivesFocusBackOnReturn() {
        // Builds a catalog body for a range of numbers: number n becomes a movie with id "tt"
        // followed by n and name "a" followed by n, so 0 until 25 yields a0 through a24.
        val metas = { range: IntRange -> range.joinToString(",", "{\"metas\":[", "]}") { "{\"id\":\"tt$it\",\"type\":\"movie\",\"name\":\"a$it\"}" } }
        server.dispatcher = object : Dispatcher() {
            // Routes by path alone. The first page holds 25 titles and the skip=20 page holds a20
            // to a29; any other path gets an empty list.
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/catalog/movie/top.json" -> MockResponse().setBody(metas(0 until 25))
                "/catalog/movie/top/skip=20.json" -> MockResponse().setBody(metas(20 until 30))
                else -> MockResponse().setBody("{\"metas\":[]}")
            }
        }
        // Port 0 lets the system choose a free port; server.url later supplies the real address.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            // Clears profiles and settings so the app starts as on a fresh install, whatever
            // earlier tests stored.
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        // A leanback device with no touchscreen, outside touch mode, is what makes the app steer
        // by focus and D-pad.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        // setup runs create, start and resume. Window focus is then given so views can take focus,
        // and the controller is stored before anything can fail.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        // Only true when the repository's stored active id is present and equals the manager's
        // current id; a null id keeps the wait going.
        screen.waitUntil("the profile to become active") {
            runBlocking { activity.profileRepository.get().getActiveProfileId() }?.let { it == activity.profileManager.get().getProfileIdSync() } == true
        }
        // The user adds an add-on catalog (its address on loopback); home reloads with its row.
        whileLooping {
            // A separate repository instance writes the catalog through the same profile manager,
            // so home sees it as a catalog the user added.
            CatalogRepository(app, AppModule.provideGson(), activity.profileManager.get()).addCatalog(
                CatalogConfig("addon_top", "Add-on Top", CatalogSourceType.ADDON, sourceUrl = server.url("/catalog/movie/top.json").toString())
            )
        }
        // Allows up to 20 seconds, because the row appears only after home reloads and fetches the
        // first page from the server.
        screen.waitUntil("the add-on row", 20_000) { screen.shows("a0") }
        // Takes the first declared field whose type is a NavHostController and reads it from the
        // shared navigation object.
        val navController = NewsNavigation.open.javaClass.declaredFields
            .first { NavHostController::class.java.isAssignableFrom(it.type) }
            .apply { isAccessible = true }.get(NewsNavigation.open) as NavHostController
        navController.navigate(Screen.CategoryViewAll.createRoute("addon_top"))
        screen.waitUntil("the grid, its first card focused") {
            navController.currentDestination?.route == Screen.CategoryViewAll.route && screen.focusIsOn("a0") && screen.shows("Add-on Top")
        }
        // Right focuses the second card, which the header previews; its click opens its details.
        activity.press(KeyEvent.KEYCODE_DPAD_RIGHT)
        // In the label order, the title just after the row's title is the header preview, so it
        // must name the focused card.
        screen.waitUntil("the second card, previewed") { screen.focusIsOn("a1") && screen.labels().let { it[it.indexOf("Add-on Top") + 1] == "a1" } }
        screen.click("a1")
        screen.waitUntil("details") { navController.currentDestination?.route == Screen.Details.route }
        // Back on the grid the second card has focus again.
        navController.popBackStack()
        // Popping Details returns to the grid, which must put focus back on the card that was
        // opened.
        screen.waitUntil("the second card focused again") { screen.focusIsOn("a1") }
        // Down to the last line (20 titles, 7 a line): focus near the end loads the next page, and Down reaches it.
        // Frames come only as the clock moves: the focus scroll asks a frame each frame until a layout moves the card.
        ShadowChoreographer.setPaused(true)
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        // With 7 titles a line, a1 moves Down to a8 and then to a15. That last line of the 20
        // shown titles triggers the skip=20 page, so a20 appears.
        screen.waitUntil("the next page") { screen.focusIsOn("a15") && screen.shows("a20") }
        activity.press(KeyEvent.KEYCODE_DPAD_DOWN)
        // One more Down from a15 lands on a22, which is 15 + 7 and comes from the newly loaded
        // page.
        screen.waitUntil("a card of the next page focused") { screen.focusIsOn("a22") }
    }
}
