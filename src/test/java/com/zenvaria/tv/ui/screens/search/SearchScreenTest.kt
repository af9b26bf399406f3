/*
 * Checks search three ways: end to end in a Robolectric MainActivity reached from the profile
 * picker, through the pure focus helpers of the filter panel and the recent-search row, and
 * through a SearchViewModel whose TMDB calls go to a MockWebServer. The activity tests clear the
 * profiles and settings DataStores before launch, so nothing from an earlier test carries over,
 * and drive the UI through AppScreen. tearDown closes the server and takes any activity through
 * pause, stop and destroy. The view model tests record every decoded request path in a concurrent
 * list and poll uiState in a local settled() loop that idles the main looper, because loads run in
 * coroutines and are answered on the server's threads.
 */
package com.zenvaria.tv.ui.screens.search

import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.KeyEvent
import androidx.lifecycle.ViewModelProvider
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.YouTubeSearchApi
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSession
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import androidx.navigation.NavHostController
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The search screen on its route in the running app, and the discover filters of its view model. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class SearchScreenTest {
    /**
     * Set only by the activity tests; the view model tests leave it null, and tearDown then
     * returns right after shutting the server down.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * JUnit builds a new instance for every test method, so each test gets a fresh server; only
     * the view model tests give it a dispatcher and start it.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        // Runs before the early return, so the server is shut down even when no activity was
        // built.
        server.shutdown()
        val activity = controller?.get() ?: return
        // The activity is taken down in lifecycle order before AppScreen settles after it; the
        // controller is the one setup() returned.
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
    }

    @Test
    fun theSearchRouteShowsTheSearchScreen() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            // Both stores are cleared inside runBlocking before the activity exists, so its first
            // read sees empty stores and no profile or setting of an earlier test.
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        // setup() creates, starts and resumes the activity; the controller is kept so tearDown can
        // close it.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        // Picking the profile makes it active, and home with its bottom bar loads only after that;
        // the wait below gives it a longer limit.
        screen.click("Profile 1")
        // The phone's bottom bar opens search.
        screen.waitUntil("home's bottom bar", 20_000) { screen.selected(activity.getString(R.string.home)) }
        screen.click(activity.getString(R.string.search))
        val anime = activity.getString(R.string.search_filter_anime)
        // The anime filter's label serves as the sign that the search screen has composed; the
        // search label alone would already be on the bottom bar.
        screen.waitUntil("the search screen") { screen.shows(anime) }
        assertTrue(screen.shows(activity.getString(R.string.search)))
    }

    @Test
    @Config(qualifiers = "en-w960dp-h540dp-land-television-xhdpi")
    fun theDpadMovesBetweenTheSearchBarFiltersAndTopBarAndBackLeavesStepByStep() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        // A TV, as the start command runs it.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        // With the leanback feature on, no touchscreen and touch mode off, the activity runs as on
        // a TV remote, so D-pad keys move focus.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        // windowFocusChanged(true) gives the window focus, which the focus-driven key handling
        // below depends on; the controller is again kept for tearDown.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().windowFocusChanged(true).also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        // The test navigates straight to search below, so it waits for the repository to hold an
        // active profile rather than for a text on screen.
        screen.waitUntil("the profile to become active") {
            runBlocking { activity.profileRepository.get().getActiveProfile() } != null
        }
        // Reads the NavHostController out of NewsNavigation.open by reflection: the first declared
        // field whose type can hold a NavHostController is made accessible and read. The field is
        // found by type, not by name, so another field of that type declared earlier would be
        // picked instead.
        val navController = NewsNavigation.open.javaClass.declaredFields
            .first { NavHostController::class.java.isAssignableFrom(it.type) }
            .apply { isAccessible = true }.get(NewsNavigation.open) as NavHostController
        // Navigating by route skips the TV top bar; search then starts with focus on its search
        // bar, the starting point of the key presses below.
        navController.navigate(Screen.Search.route)
        screen.waitUntil("the search screen") { screen.shows(activity.getString(R.string.search_filter_anime)) }
        // The view model is asked of the current back stack entry, the search route's, so the
        // provider returns the one stored for that entry and its state follows the key presses.
        val viewModel = ViewModelProvider(navController.currentBackStackEntry!!)[SearchViewModel::class.java]
        // Sends one D-pad key as a down event and then an up event that share one down time,
        // letting the UI settle after each so every press is handled before the next.
        fun press(code: Int) {
            val down = SystemClock.uptimeMillis()
            for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) {
                // Constructor order is down time, event time, action, key code, repeat, meta
                // state, device id, scan code, flags and source; the D-pad source makes the event
                // read as remote input.
                activity.dispatchKeyEvent(KeyEvent(down, SystemClock.uptimeMillis(), action, code, 0, 0, -1, 0, 0, InputDevice.SOURCE_DPAD))
                screen.settle(50)
            }
        }

        // Down from the search bar lands on the filter chips at the type chip; OK steps its type (All to Movies).
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The type is read from the view model, not the screen, so the chip's label text does not
        // affect the check.
        assertEquals(DiscoverType.MOVIES, viewModel.uiState.value.selectedType)
        // Right and OK open the genre panel; Down leaves the match line for the genres, OK picks the first.
        press(KeyEvent.KEYCODE_DPAD_RIGHT)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // The match line's label is the sign that the genre panel is open; its absence after Back
        // shows the panel closed.
        assertTrue(screen.shows(activity.getString(R.string.search_filter_match_all)))
        press(KeyEvent.KEYCODE_DPAD_DOWN)
        press(KeyEvent.KEYCODE_DPAD_CENTER)
        // DISCOVER_GENRES.first() is the panel's first genre, so one OK selects a list of exactly
        // that genre.
        assertEquals(listOf(DISCOVER_GENRES.first()), viewModel.uiState.value.selectedGenres)

        // Back steps out: the panel to the chips, chips to the search bar, the bar to the top bar, and only then leaves the screen.
        press(KeyEvent.KEYCODE_BACK)
        // The first Back closes only the panel.
        assertFalse(screen.shows(activity.getString(R.string.search_filter_match_all)))
        press(KeyEvent.KEYCODE_BACK)
        press(KeyEvent.KEYCODE_BACK)
        // After three Backs the route is still search: each one went to a focus step, none to
        // navigation.
        assertEquals(Screen.Search.route, navController.currentDestination?.route)
        press(KeyEvent.KEYCODE_BACK)
        // The fourth Back is the one that leaves; the route change is waited for rather than
        // checked at once.
        screen.waitUntil("search to close") { navController.currentDestination?.route != Screen.Search.route }
    }

    @Test
    fun panelFocusAndTheRecentRowStopAtTheirEdges() {
        // Panel: two sections of 3 columns (5 and 2 entries). Down from the first line's middle goes
        // to the partial line's last entry, then on to the next section in the same column, clamped.
        val shapes = listOf(PanelSectionShape(5, 3), PanelSectionShape(2, 3))
        // PanelFocus is (section, index); with 3 columns section 0 holds indices 0-2 on its first
        // line and 3-4 on its second. Index 2 is column 2, and the second line has only columns 0
        // and 1, so Down clamps to its last entry, 4.
        assertEquals(PanelFocus(0, 4), movePanelFocus(PanelFocus(0, 2), shapes, 0, 1))
        // Index 4 is column 1 on the last line of section 0, so Down crosses to section 1 at
        // column 1, which is index 1.
        assertEquals(PanelFocus(1, 1), movePanelFocus(PanelFocus(0, 4), shapes, 0, 1))
        // Section 1 is the last section and has a single line, so Down from it stays put.
        assertEquals(PanelFocus(1, 1), movePanelFocus(PanelFocus(1, 1), shapes, 0, 1))
        // Up from section 1, column 1 returns to section 0's last line at column 1, index 4.
        assertEquals(PanelFocus(0, 4), movePanelFocus(PanelFocus(1, 1), shapes, 0, -1))
        // A first argument of 1 moves right; index 2 is already the last column of its line, so
        // focus stays.
        assertEquals(PanelFocus(0, 2), movePanelFocus(PanelFocus(0, 2), shapes, 1, 0))
        // Up from the first line of the first section has no line to go to, so the result reports
        // that focus leaves the panel.
        assertTrue(movePanelFocus(PanelFocus(0, 1), shapes, 0, -1).hasLeft)
        // Dropdown lists stop at both ends; the recent row has a clear slot after its queries.
        assertEquals(0, moveDropdownFocus(0, 3, -1))
        assertEquals(2, moveDropdownFocus(2, 3, 1))
        assertEquals(listOf(RecentSearchSlot.Query("a"), RecentSearchSlot.Clear), recentSearchSlots(listOf("a")))
        // With no queries there is no clear slot either, so the row has no slots at all.
        assertEquals(0, recentSearchSlotCount(emptyList()))
    }

    @Test
    fun animeAndGenreFiltersShapeTheDiscoverRequestsAndAFailedReloadKeepsTheRows() {
        // Written on the server's threads and read or cleared on the test thread, hence a
        // copy-on-write list.
        val paths = java.util.concurrent.CopyOnWriteArrayList<String>()
        var fail = false
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Paths are URL-decoded so the comma and bar in genre lists, and other encoded
                // characters, compare as they are written in the assertions below.
                val path = java.net.URLDecoder.decode(request.path.orEmpty(), "UTF-8")
                paths += path
                return when {
                    // The fail switch is checked first, so once it is set every request, discover
                    // or not, gets a 500.
                    fail -> MockResponse().setResponseCode(500)
                    // Every discover request answers with one item, so each row holds exactly one
                    // title; any other path gets a 404.
                    path.startsWith("/3/discover/") -> MockResponse().setBody("""{"results":[{"id":7,"name":"A"}]}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        // The base URL ends in /3/, so every TmdbApi request reaches the server under /3/, which
        // the dispatcher's prefix expects.
        val tmdbApi = Retrofit.Builder().baseUrl(server.url("/3/")).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson())).build().create(TmdbApi::class.java)
        val viewModel = searchViewModel(tmdbApi)
        // Polls every 20 ms and idles the main looper first so posted work runs; ten quiet polls
        // in a row end the wait, and after 10 s it returns whatever state there is so the
        // assertions report it.
        fun settled(): SearchUiState {
            // Settled: no discover load for 200 ms, so a load not yet started or still answering counts as busy.
            val deadline = System.currentTimeMillis() + 10_000
            var quiet = 0
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                // Any poll that finds a load running resets the count to 0, so a load that starts
                // between polls restarts the wait.
                quiet = if (viewModel.uiState.value.isDiscoverLoading) 0 else quiet + 1
                if (quiet >= 10) return viewModel.uiState.value
                Thread.sleep(20)
            }
            return viewModel.uiState.value
        }

        viewModel.toggleGenre(Genre(28, "Action"))
        viewModel.toggleGenre(Genre(878, "Science Fiction"))
        // Settling the two genre picks first keeps their loads out of the anime requests; clearing
        // the paths then leaves mostly the requests of the type change.
        settled()
        paths.clear()
        viewModel.selectType(DiscoverType.ANIME)
        var state = settled()

        // Anime is series only: the animation genre must match, the movie genres become series
        // genres (any of them), and TMDB's anime keyword is asked for.
        assertEquals(5, state.discoverCategories.size)
        // (A request of the cancelled earlier load may still reach the server late.)
        val animePaths = paths.filter { "with_keywords=210024" in it }
        // Only anime requests carry the keyword, which sets them apart from late requests of the
        // earlier load. The isNotEmpty check matters: all() on an empty list is true and would
        // pass with no anime request at all.
        assertTrue(animePaths.isNotEmpty() && animePaths.all { it.startsWith("/3/discover/tv") })
        // In the decoded value the comma separates the genre that must match from the bar-joined
        // series genres standing for Action and Science Fiction.
        assertTrue(animePaths.all { "with_genres=16,10759|10765" in it })

        // Picking a genre again removes it; a reload that fails keeps the rows shown before.
        fail = true
        // The failure is switched on first so the reload this toggle starts gets 500s.
        viewModel.toggleGenre(Genre(878, "Science Fiction"))
        state = settled()
        // Toggling Science Fiction a second time removes it and leaves Action alone.
        assertEquals(listOf(Genre(28, "Action")), state.selectedGenres)
        // Still five rows: the failed reload left the rows of the anime load in place.
        assertEquals(5, state.discoverCategories.size)
        // The loading flag is cleared after a failure too, so the screen is not left busy.
        assertFalse(state.isDiscoverLoading)
    }

    /** The view model over the test server, with the Trakt library of a profile not connected to Trakt. */
    private fun searchViewModel(tmdbApi: TmdbApi): SearchViewModel {
        // Nothing is stored for any profile here, so the Trakt library has no connected account to
        // read.
        val context = RuntimeEnvironment.getApplication()
        val profiles = ProfileManager(context, ProfileRepository(context))
        // Trakt is pointed at the same server under /trakt/; in the first test those paths get a
        // 404, and in the grid test the shared body or a 500.
        val traktApi = Retrofit.Builder().baseUrl(server.url("/trakt/")).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson())).build().create(TraktApi::class.java)
        val trakt = TraktRepository(traktApi, tmdbApi, profiles, TraktSession(context, profiles, traktApi))
        // The YouTube search API gets a plain client, not the test server.
        return SearchViewModel(MediaRepository(tmdbApi), YouTubeSearchApi(OkHttpClient()), trakt)
    }

    @Test
    fun gridFiltersAskForOneFilteredPageAndAFailedGridCanBeRetried() {
        val paths = java.util.concurrent.CopyOnWriteArrayList<String>()
        // Starts failing, so the first grid load fails and the retry below can be checked.
        var fail = true
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = java.net.URLDecoder.decode(request.path.orEmpty(), "UTF-8")
                paths += path
                // When not failing, every path, rows or grid, answers with one movie item, id 3.
                return if (fail) MockResponse().setResponseCode(500)
                else MockResponse().setBody("""{"results":[{"id":3,"title":"B"}]}""")
            }
        }
        server.start()
        val tmdbApi = Retrofit.Builder().baseUrl(server.url("/3/")).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson())).build().create(TmdbApi::class.java)
        val viewModel = searchViewModel(tmdbApi)
        fun settled(): SearchUiState {
            val deadline = System.currentTimeMillis() + 10_000
            var quiet = 0
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                quiet = if (viewModel.uiState.value.isGridLoading) 0 else quiet + 1
                if (quiet >= 10) return viewModel.uiState.value
                Thread.sleep(20)
            }
            return viewModel.uiState.value
        }

        // Movies, top rated, from 7, in 1999, Japanese: one movie request with each as TMDB's parameter.
        viewModel.selectType(DiscoverType.MOVIES)
        // The five filters are set back to back without settling; each may replace the grid load
        // still running, and only the last one is waited for.
        viewModel.selectSort(SortOption.TOP_RATED)
        viewModel.setRating(RatingFilter(min = 7.0))
        viewModel.selectLanguage("ja")
        viewModel.selectYear(1999)
        // Settles on isGridLoading rather than the row flag, because with filters set discover
        // shows the grid.
        var state = settled()
        assertTrue(state.gridLoadFailed)
        // (Requests of the rows and of cancelled grid loads may reach the server late: the grid's own carry the language.)
        val last = paths.last { "with_original_language=ja" in it }
        assertTrue(last.startsWith("/3/discover/movie"))
        // The year becomes a whole-year range on primary_release_date, 1999-01-01 to 1999-12-31,
        // and the rating of 7.0 a lower bound on vote_average.
        listOf("sort_by=vote_average.desc", "vote_average.gte=7.0", "with_original_language=ja",
            "primary_release_date.gte=1999-01-01", "primary_release_date.lte=1999-12-31").forEach { assertTrue(it, it in last) }

        // A decade replaces the year; the retry tile loads the grid again.
        viewModel.selectDecade(Decade(1980, 1989))
        // Decade(1980, 1989) was set while the server still failed; switching the failure off now
        // lets the retry succeed.
        fail = false
        viewModel.retryDiscoverGrid()
        state = settled()
        // The decade cleared the year, and the grid request starts its date range at 1980-01-01.
        assertEquals(null, state.year)
        assertTrue("primary_release_date.gte=1980-01-01" in paths.last { "with_original_language=ja" in it })
        // The one item, id 3, fills the grid, and the failed flag is cleared.
        assertEquals(listOf(3), state.discoverGridItems.map { it.id })
        assertFalse(state.gridLoadFailed)

        // Clear drops every filter, and discover goes back to its rows.
        viewModel.clearFilters()
        // clearFilters takes effect at once: the state is read without settling.
        assertFalse(viewModel.uiState.value.hasAnyFilter)
        assertTrue(viewModel.uiState.value.discoverGridItems.isEmpty())
        flushDataStores(viewModel)
    }
}
