/*
 * Runs the collection details screen under Robolectric against a MockWebServer bound to loopback
 * that answers TMDB discover requests. Real catalog, profile and media repositories sit behind the
 * view models. open() saves one collection, "family", builds the view models and composes the
 * screen in a bare activity under a chosen device type. It returns an AppScreen helper and the
 * list of titles the screen opened, and tests then drive the screen through visible text, clicks,
 * remote keys or semantics actions. The last test instead boots MainActivity and reaches the
 * screen through the app's own navigation.
 */
package com.zenvaria.tv.ui.screens.collections

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.navigation.NavHostController
import com.zenvaria.tv.AppScreen
import com.zenvaria.tv.MainActivity
import com.zenvaria.tv.R
import com.zenvaria.tv.ZenvariaApplication
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.CollectionSourceKind
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.api.InAppYouTubeExtractor
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.navigation.Screen
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.LocalDeviceType
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowInstrumentation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** The collection screen: its grid over TMDB on loopback, and its route in the running app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ZenvariaApplication::class)
class CollectionDetailsScreenTest {
    private val server = MockWebServer()
    /**
     * Set by whichever test builds an activity so that tearDown can close it; it stays null
     * otherwise.
     */
    private var controller: ActivityController<out ComponentActivity>? = null
    /**
     * Every view model a test creates, handed to flushDataStores once the activity is gone.
     */
    private val viewModels = mutableListOf<ViewModel>()

    @After
    fun tearDown() {
        server.shutdown()
        // If no activity was built the method returns here, and the remaining steps, including the
        // data store flush, are skipped.
        val activity = controller?.get() ?: return
        controller?.pause()?.stop()?.destroy()
        AppScreen(activity).settleAfterClose()
        flushDataStores(*viewModels.toTypedArray())
    }

    /** The screen over TMDB on loopback (two films, one show) for a saved collection whose sources have [titles]. */
    private fun open(titles: List<String?>, device: DeviceType, sources: List<CollectionSourceConfig>? = null): Pair<AppScreen, MutableList<MediaItem>> {
        val app = RuntimeEnvironment.getApplication()
        // Two films on /discover/movie and one show on /discover/tv, each as a single page; any
        // other path gets a 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                "/discover/movie" -> MockResponse().setBody("""{"page":1,"total_pages":1,"results":[{"id":200,"title":"Film 200"},{"id":201,"title":"Film 201"}]}""")
                "/discover/tv" -> MockResponse().setBody("""{"page":1,"total_pages":1,"results":[{"id":100,"name":"Show 100","backdrop_path":"/b.jpg"}]}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Port 0 lets the system pick a free port, and server.url("/") below then points Retrofit
        // at it.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val tmdbApi = Retrofit.Builder().baseUrl(server.url("/")).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(AppModule.provideGson())).build().create(TmdbApi::class.java)
        val profiles = ProfileManager(app, ProfileRepository(app))
        val catalogs = CatalogRepository(app, AppModule.provideGson(), profiles)
        // Both data stores are cleared before the catalog is added, so nothing saved by an earlier
        // test remains in them.
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
            catalogs.addCatalog(
                CatalogConfig(
                    id = "family", title = "Family picks", sourceType = CatalogSourceType.PREINSTALLED, kind = CatalogKind.COLLECTION,
                    collectionSources = sources ?: listOf("series", "movie").zip(titles) { type, title ->
                        CollectionSourceConfig(kind = CollectionSourceKind.TMDB_DISCOVER, mediaType = type, title = title)
                    },
                )
            )
        }
        val media = MediaRepository(tmdbApi)
        val vm = CollectionDetailsViewModel(media, catalogs).also { viewModels += it }
        // The filter gets a lambda that returns the same MediaRepository used by the view models.
        val kids = KidsContentFilter(app, tmdbApi, ProfileRepository(app), catalogs) { media }
        val folder = ServiceHomeViewModel(app, media, kids, InAppYouTubeExtractor(OkHttpClient()), profiles).also { viewModels += it }
        val opened = mutableListOf<MediaItem>()
        // A plain ComponentActivity taken through setup, so the screen composes without the app's
        // navigation around it.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().also { controller = it }.get()
        activity.setContent {
            CompositionLocalProvider(LocalDeviceType provides device) {
                // onItemClick only records the item, and folderViewModel always returns the one
                // ServiceHomeViewModel built above.
                CollectionDetailsScreen("family", onBack = {}, onItemClick = { opened += it }, viewModel = vm, folderViewModel = { folder })
            }
        }
        return AppScreen(activity) to opened
    }

    @Test
    fun aSavedCollectionShowsItsMovieAndSeriesGridsAndACardOpensItsTitle() {
        val (screen, opened) = open(listOf(null, null), DeviceType.TV)
        val series = RuntimeEnvironment.getApplication().getString(R.string.series)
        // The Series tab label carries its item count, here one show.
        screen.waitUntil("both grids") { screen.shows("Family picks") && screen.shows("Film 201") && screen.shows("$series (1)") }
        screen.click("Film 201")
        assertEquals(listOf(201), opened.map { it.id })
        // Switching to the Series tab swaps the grid contents: Show 100 appears and Film 200
        // leaves.
        screen.click("$series (1)")
        screen.waitUntil("the series grid") { screen.shows("Show 100") && !screen.shows("Film 200") }
    }

    @Test
    fun onAPhoneScrollingToTheGridsEndLoadsItsNextPage() {
        val (screen, _) = open(listOf(null, null), DeviceType.PHONE)
        // TMDB has three pages of twenty films.
        val twoFilms = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                if (url.encodedPath != "/discover/movie") return twoFilms.dispatch(request)
                // Page n starts at id 200 + (n - 1) * 20, so page 1 is 200–219 and page 2 is
                // 220–239. Every body reports page 1 with total_pages 3.
                val first = 200 + ((url.queryParameter("page")?.toInt() ?: 1) - 1) * 20
                return MockResponse().setBody((first until first + 20).joinToString(",", """{"page":1,"total_pages":3,"results":[""", "]}") { """{"id":$it,"title":"Film $it"}""" })
            }
        }
        val vm = viewModels.filterIsInstance<CollectionDetailsViewModel>().single()
        // The grid takes twelve items per load even though the first TMDB page holds twenty.
        screen.waitUntil("the first twelve films") { vm.uiState.value.movieItems.size == 12 && screen.shows("Film 200") }
        val activity = controller!!.get()
        // Walks the whole view tree for Compose roots, flattens each root's semantics tree, and
        // takes the first node tagged collection_grid.
        val grid = activity.window.decorView.let { root ->
            fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
            fun flatten(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::flatten)
            views(root).filterIsInstance<ViewRootForTest>().flatMap { flatten(it.semanticsOwner.rootSemanticsNode) }
                .first { it.config.getOrNull(SemanticsProperties.TestTag) == "collection_grid" }
        }
        // Scrolled to its last card (two columns: the first card shown stays before the last three), the grid asks for more.
        grid.config[SemanticsActions.ScrollToIndex].action!!.invoke(12)
        // Reaching 24 shows that the scroll appended the next twelve.
        screen.waitUntil("the next twelve films") { vm.uiState.value.movieItems.size == 24 }
    }

    @Test
    @Config(qualifiers = "w960dp-h1600dp")
    fun onATvAServiceOpensAsItsHubWhoseRemoteOpensATitleFiltersTheRowsAndOpensTheGrid() {
        // Starts out of touch mode, as a device driven by a remote does.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false)
        // A single watch-provider source (provider 8, region US). Because open gets no titles,
        // this is the collection's only source.
        val provider = CollectionSourceConfig(kind = CollectionSourceKind.TMDB_WATCH_PROVIDER, tmdbWatchProviderId = 8, watchRegion = "US")
        val (screen, opened) = open(emptyList(), DeviceType.TV, listOf(provider))
        val app = RuntimeEnvironment.getApplication()
        screen.waitUntil("the service's rails") {
            // The Play label belongs to the hub's billboard, which this page shows in place of the
            // grid.
            screen.shows("Show 100") && screen.shows("Film 200") && screen.shows(app.getString(R.string.play))
        }
        val activity = controller!!.get()
        // Each code is sent to the activity as a down and then an up, and the screen settles with
        // 60 before the next code.
        fun press(vararg codes: Int) = codes.forEach { code ->
            for (action in intArrayOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) activity.dispatchKeyEvent(KeyEvent(action, code))
            screen.settle(60)
        }
        // Down from the billboard into the first rail, OK opens its first title.
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(1, opened.size)
        // Up to the billboard, up to the filters: Series leaves only series rows.
        press(KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        screen.waitUntil("the series rows") { screen.shows("Show 100") && !screen.shows("Film 200") }
        // The grid button opens the collection's grid in place of the hub.
        press(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_CENTER)
        val movies = app.getString(R.string.movies)
        // The Movies tab label with two films, together with no Play button, shows that the grid
        // has replaced the hub.
        screen.waitUntil("the grid") { screen.shows("$movies (2)") && !screen.shows(app.getString(R.string.play)) }
    }

    @Test
    fun onAPhoneAFolderOpensAsRowsAndViewAllOpensTheGridOnTheRowsTab() {
        // Titled sources give the folder its rows: "Family shows" is the series source and "Family
        // films" the movie one.
        val (screen, opened) = open(listOf("Family shows", "Family films"), DeviceType.PHONE)
        screen.waitUntil("the folder rows") { screen.shows("Family shows") && screen.shows("Show 100") }
        screen.click("Show 100")
        assertEquals(listOf(100), opened.map { it.id })
        // Clicking the row's title opens the grid on the Series tab.
        screen.click("Family shows")
        val series = RuntimeEnvironment.getApplication().getString(R.string.series)
        screen.waitUntil("the series grid") { screen.shows("$series (1)") && screen.shows("Show 100") && !screen.shows("Family shows") }
    }

    @Test
    fun theCollectionRouteOpensInTheAppAndAMissingCollectionSaysSo() {
        val app = RuntimeEnvironment.getApplication()
        // Cleared before MainActivity starts, so it begins from empty profile and settings stores.
        runBlocking {
            app.profilesDataStore.edit { it.clear() }
            app.settingsDataStore.edit { it.clear() }
        }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().also { controller = it }.get()
        val screen = AppScreen(activity)
        screen.waitUntil("the first profile") { screen.shows("Profile 1") }
        screen.click("Profile 1")
        screen.waitUntil("the profile to become active") {
            runBlocking { activity.profileRepository.get().getActiveProfile() } != null
        }
        // Uses reflection to read the first declared field of NewsNavigation.open whose type is a
        // NavHostController, so the test can navigate directly.
        val navController = NewsNavigation.open.javaClass.declaredFields
            .first { NavHostController::class.java.isAssignableFrom(it.type) }
            .apply { isAccessible = true }.get(NewsNavigation.open) as NavHostController
        screen.waitUntil("home") { navController.currentDestination?.route == Screen.Home.route }
        // No catalog has this id, so the screen must show its not-found text.
        navController.navigate(Screen.CollectionDetails.createRoute("no such collection"))
        screen.waitUntil("the collection screen") { screen.shows(activity.getString(R.string.collection_not_found)) }
    }
}
