/*
 * Tests that drive the real HomeViewModel and its repositories against one MockWebServer instead
 * of the live services. Every request goes to that server. The setUp client rewrites the scheme,
 * host and port of each request and keeps its path and query, and the dispatcher answers by path.
 * Tests steer the server through the shared maps and queues: failures forces a status code for a
 * path, seen records each request, and posted records each POST body. Each test builds one or more
 * view models over the repositories made in setUp, changes stored settings or repository state,
 * and then polls uiState until the expected rows, toasts or lookups appear. The main looper is
 * idled or moved on in between so posted and delayed work can run.
 */
package com.zenvaria.tv.ui.screens.home

import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.CatalogException
import com.zenvaria.tv.data.repository.CloudSyncCoordinator
import com.zenvaria.tv.data.repository.CloudSyncInvalidationBus
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.CloudSyncScope
import com.zenvaria.tv.data.repository.CloudSyncStatus
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.LauncherArtworkRepository
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRepository
import com.zenvaria.tv.data.repository.MdbListRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSession
import com.zenvaria.tv.data.repository.TraktSyncService
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.repository.addonCatalogPageUrl
import com.zenvaria.tv.data.repository.sync.RemoteSyncManager
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrLists
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRemoteProvider
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRepository
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.util.traktDataStore
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import com.zenvaria.tv.updater.ApkDownloader
import com.zenvaria.tv.updater.AppUpdateRepository
import com.zenvaria.tv.updater.UPDATE_SERVER_URL_KEY
import com.zenvaria.tv.updater.UpdatePreferences
import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.updater.UpdateStatusManager
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.detectDeviceType
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.whileLooping
import java.io.File
import java.util.concurrent.ConcurrentHashMap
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
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Home rows through the real [HomeViewModel], [CatalogRepository] and [MediaRepository], with
 * TMDB served on loopback: AppModule's TMDB API, its client sending the requests to the server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HomeViewModelTest {
    /**
     * The one loopback server for every service. setUp starts it, and both the rerouting
     * interceptor and server.url() need its host and port. tearDown shuts it down.
     */
    private val server = MockWebServer()
    /** Response code per TMDB path; a path not listed answers with its list. */
    private val failures = ConcurrentHashMap<String, Int>()
    /** The requests the server has seen, path and query. */
    private val seen = java.util.concurrent.ConcurrentLinkedQueue<String>()
    /** The POSTs the server has seen, as "path body". */
    private val posted = java.util.concurrent.ConcurrentLinkedQueue<String>()
    /**
     * The repositories below are built fresh in setUp for each test. The test and the view model
     * share the same instances, so a change the test makes through them (a moved catalog, a saved
     * entry, a new favourite) is what the view model observes.
     */
    private lateinit var catalogs: CatalogRepository
    private lateinit var media: MediaRepository
    /**
     * Every repository gets this one ProfileManager, so profile-scoped keys written by the test
     * resolve to the same profile the view model reads.
     */
    private lateinit var profileManager: ProfileManager
    private lateinit var iptv: IptvRepository
    private lateinit var trakt: TraktRepository
    private lateinit var watchlist: WatchlistRepository
    private lateinit var remoteSync: RemoteSyncManager
    private lateinit var mdbList: MdbListRepository
    /**
     * Kept because KidsContentFilter, built in newViewModel, needs the API directly and not only
     * through MediaRepository.
     */
    private lateinit var tmdbApi: TmdbApi
    /**
     * Kept so the Trakt sync test can run incremental syncs and set cloudAccount on the instance
     * the view model was given.
     */
    private lateinit var traktSync: TraktSyncService
    /**
     * Made with the test instance rather than in setUp. The coordinator listens on it, and the
     * cloud test marks a scope dirty on it directly.
     */
    private val cloudBus = CloudSyncInvalidationBus()
    private lateinit var cloudSync: CloudSyncCoordinator
    /**
     * Every view model newViewModel builds, so tearDown can pass them all to flushDataStores.
     */
    private val viewModels = mutableListOf<HomeViewModel>()

    /**
     * The order matters here. The dispatcher and server come first so the client can point at
     * them. The data stores are cleared before any repository reads them, and the IPTV cache
     * directory is removed before IptvRepository is made.
     */
    @Before
    fun setUp() {
        // Answers every request in the same order: record it, apply a forced failure if one is
        // set, then return a fixed body chosen by path and, for trending movies, by page. Anything
        // else gets a 404, so unlisted lookups (for example /3/movie/2/images) fail on purpose.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The encoded path without the query is the key for failures and for routing. seen
                // gets request.path, which keeps the query, so tests can match on parameters such
                // as page=2 or the content language.
                val path = request.requestUrl!!.encodedPath
                seen += request.path!!
                // Reading the body drains it, so it is read once here for POSTs only, and stored
                // as the path, a space, then the body text.
                if (request.method == "POST") posted += "$path ${request.body.readUtf8()}"
                // Recording happens before this early return, so failed requests still show up in
                // seen and in server.requestCount. The paging test counts on that.
                failures[path]?.let { return MockResponse().setResponseCode(it) }
                val page = request.requestUrl!!.queryParameter("page")
                return when {
                    // Page 2 of 2 repeats Heat and adds Ran, so a row that merges pages must drop
                    // the repeat. After this page the row has no more pages.
                    path == "/3/trending/movie/week" && page == "2" ->
                        MockResponse().setBody("""{"page":2,"total_pages":2,"results":[{"id":2,"title":"Heat"},{"id":4,"title":"Ran"}]}""")
                    // The first page says total_pages is 2, which marks the trending movies row as
                    // having more to load.
                    path == "/3/trending/movie/week" -> MockResponse().setBody("""{"total_pages":2,"results":[{"id":1,"title":"Dune","overview":"Sand"},{"id":2,"title":"Heat"}]}""")
                    // The official YouTube trailer comes last, after an official teaser, a
                    // non-official trailer and an official trailer on another site. The hero test
                    // expects the key "official", so the choice cannot be by list position.
                    path == "/3/movie/1/videos" -> MockResponse().setBody(
                        """{"results":[{"key":"tease","site":"YouTube","type":"Teaser","official":true},{"key":"fan","site":"YouTube","type":"Trailer"},""" +
                            """{"key":"vimeo","site":"Vimeo","type":"Trailer","official":true},{"key":"official","site":"YouTube","type":"Trailer","official":true}]}"""
                    )
                    // The account API returns an empty list for every action, which is enough for
                    // the VOD and series list reads to finish.
                    path == "/player_api.php" -> MockResponse().setBody("[]")
                    // A playlist of two channels, one with a group and one without. The favourites
                    // test toggles channels by these names.
                    path == "/live.m3u" -> MockResponse().setBody("#EXTM3U\n#EXTINF:-1 group-title=\"News\",News HD\nhttp://127.0.0.1/news.ts\n#EXTINF:-1,Sport One\nhttp://127.0.0.1/sport.ts\n")
                    path == "/other.m3u" -> MockResponse().setBody("#EXTM3U\n#EXTINF:-1,Music Box\nhttp://127.0.0.1/music.ts\n")
                    // The first add-on page holds 25 metas (a0 to a24). The row test expects only
                    // 20 of them shown.
                    path == "/catalog/movie/top.json" -> MockResponse().setBody(addonPage(0 until 25))
                    // The page asked with skip=20 holds a20 to a29. Appended to the 20 shown, that
                    // makes 30 distinct titles.
                    path == "/catalog/movie/top/skip=20.json" -> MockResponse().setBody(addonPage(20 until 30))
                    // An empty page of metas is what ends the add-on row's paging.
                    path == "/catalog/movie/top/skip=30.json" -> MockResponse().setBody("{\"metas\":[]}")
                    // Trakt history lists only Heat (TMDB id 2) as watched, which is where Heat's
                    // watched mark on its card comes from.
                    path == "/sync/watched/movies" -> MockResponse().setBody("""[{"movie":{"title":"Heat","ids":{"tmdb":2}}}]""")
                    path == "/sync/watched/shows" -> MockResponse().setBody("[]")
                    // The incremental Trakt sync reads this first. The sync test makes it fail to
                    // get an unsuccessful sync.
                    path == "/sync/last_activities" -> MockResponse().setBody("""{"movies":{"watched_at":"2024-05-01T00:00:00.000Z"},"episodes":{}}""")
                    // Playback and every path under /rest/v1/ answer with an empty list, so those
                    // reads succeed with nothing in them.
                    path == "/sync/playback" || path.startsWith("/rest/v1/") -> MockResponse().setBody("[]")
                    // The reply to a POST to the history endpoint. The mark-watched tests check
                    // the posted body, not this reply.
                    path == "/sync/history" -> MockResponse().setBody("""{"added":{"movies":1,"episodes":1}}""")
                    // Season 1 of show 3 has episodes 1 to 3. Episode 2 is named "Lies", and
                    // episode 3 is where the show moves after 1x2 is marked watched.
                    path == "/3/tv/3/season/1" -> MockResponse().setBody(
                        """{"episodes":[{"season_number":1,"episode_number":1,"name":"Secrets"},{"season_number":1,"episode_number":2,"name":"Lies"},{"season_number":1,"episode_number":3,"name":"Past and Present"}]}"""
                    )
                    // Movie 1 gets certification G and movie 2 gets R, chosen by whether "/1/" is
                    // in the path. Show 3 has no release-date route, so it gets a 404.
                    path == "/3/movie/1/release_dates" || path == "/3/movie/2/release_dates" -> MockResponse().setBody(
                        "{\"results\":[{\"iso_3166_1\":\"US\",\"release_dates\":[{\"certification\":\"${if ("/1/" in path) "G" else "R"}\"}]}]}"
                    )
                    // The latest release's tag is above the installed 1.4.0, and its asset URL
                    // points back at this server's /app.apk.
                    path == "/releases/latest" -> MockResponse().setBody(
                        """{"tag_name":"v1.5.0","name":"Spring","assets":[{"name":"app.apk","browser_download_url":"${server.url("/app.apk")}"}]}"""
                    )
                    path == "/app.apk" -> MockResponse().setBody("apk bytes")
                    // Posters: one tagged de and one with no language. Backdrop: one tagged xx.
                    // Logo: one tagged en. The hero test expects the untagged poster and the xx
                    // backdrop as the textless art.
                    path == "/3/movie/1/images" -> MockResponse().setBody(
                        """{"posters":[{"file_path":"/de.jpg","iso_639_1":"de"},{"file_path":"/p.jpg"}],"backdrops":[{"file_path":"/b.jpg","iso_639_1":"xx"}],""" +
                            """"logos":[{"file_path":"/l1.png","iso_639_1":"en"}]}"""
                    )
                    // Show 5's only episode has an air date far in the future, so continue
                    // watching leaves the show out as not aired yet.
                    path == "/3/tv/5/season/1" -> MockResponse().setBody("""{"episodes":[{"season_number":1,"episode_number":1,"name":"Soon","air_date":"2099-01-01"}]}""")
                    path == "/3/tv/3/images" -> MockResponse().setBody("""{"logos":[{"file_path":"/l3.png","iso_639_1":"en"}]}""")
                    // Full details for movie 1. A runtime of 155 minutes is what the preview shows
                    // as "2h 35m".
                    path == "/3/movie/1" -> MockResponse().setBody("""{"id":1,"title":"Dune","overview":"Paul goes to Arrakis","runtime":155}""")
                    // Both movies get the same two providers. The one with display_priority 1
                    // (logo /nf.png) is listed second, yet the preview test expects it as the
                    // network.
                    path == "/3/movie/1/watch/providers" || path == "/3/movie/2/watch/providers" ->
                        MockResponse().setBody("""{"results":{"US":{"flatrate":[{"provider_name":"Max","logo_path":"/max.png","display_priority":2},""" +
                            """{"provider_name":"Netflix","logo_path":"/nf.png","display_priority":1}]}}}""")
                    // Ratings for movie 1 only. The imdb value 8.1 is expected as "8.1". Movie 2's
                    // rating path gets a 404.
                    path == "/tmdb/movie/1" -> MockResponse().setBody("""{"ratings":[{"source":"tomatoes","value":91},{"source":"imdb","value":8.1}]}""")
                    // The single series Dark. Its first_air_date gives the year "2017" expected on
                    // its card.
                    path == "/3/trending/tv/week" -> MockResponse().setBody("""{"results":[{"id":3,"name":"Dark","first_air_date":"2017-12-01"}]}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        server.start()
        val client = AppModule.provideOkHttpClient().newBuilder()
            .addInterceptor { chain ->
                val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
            .build()
        // The TMDB, add-on, Trakt, list and account APIs below are all built on this client, so
        // all of their traffic goes to the server.
        tmdbApi = AppModule.provideTmdbApi(client, AppModule.provideGson())
        media = MediaRepository(tmdbApi)
        media.stremioAddonApi = AppModule.provideStremioAddonApi(client, AppModule.provideGson())
        val app = RuntimeEnvironment.getApplication()
        // A TV (leanback without a touchscreen) loads home through its TV load; a phone test says so.
        shadowOf(app.packageManager).run {
            setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
            setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false)
        }
        // Settings, profiles and Trakt data stores are emptied before any repository reads them.
        // Each test then starts with a new default profile and no stored tokens or preferences.
        runBlocking {
            app.settingsDataStore.edit { it.clear() }
            app.profilesDataStore.edit { it.clear() }
            app.traktDataStore.edit { it.clear() }
        }
        // Built after the clear, so the profile it reports is the default one created on an empty
        // store.
        profileManager = ProfileManager(app, ProfileRepository(app))
        catalogs = CatalogRepository(app, AppModule.provideGson(), profileManager)
        // The IPTV cache on disk is removed before IptvRepository is made, so no playlist or VOD
        // list from earlier is loaded.
        File(app.cacheDir, "iptv").deleteRecursively()
        iptv = IptvRepository(app, profileManager)
        val traktApi = AppModule.provideTraktApi(client, AppModule.provideGson())
        // The Trakt session, repository and sync service all share this one session, so tokens
        // written by connectTrakt are visible to all three.
        val session = TraktSession(app, profileManager, traktApi)
        trakt = TraktRepository(traktApi, tmdbApi, profileManager, session)
        // The account repository gets a plain OkHttpClient without the rerouting interceptor,
        // unlike the Trakt and list APIs.
        val auth = AuthRepository(app, OkHttpClient())
        traktSync = TraktSyncService(app, traktApi, AppModule.provideSupabaseApi(client, AppModule.provideGson()), auth, profileManager, session)
        // The coordinator listens on cloudBus. The cloud test starts and stops it and reads the
        // resulting status from the view model.
        cloudSync = CloudSyncCoordinator(cloudBus, CloudSyncRepository(auth, ProfileRepository(app)))
        watchlist = WatchlistRepository(app, profileManager)
        mdbList = MdbListRepository(app, AppModule.provideMdbListApi(client, AppModule.provideGson()), profileManager, SyncProviderStore(app, profileManager))
        // Builds its own SyncProviderStore over the same app and profile manager.
        remoteSync = SyncProviderStore(app, profileManager).let { RemoteSyncManager(it, WeTrakrRemoteProvider(WeTrakrRepository(app, profileManager))) }
    }

    /**
     * Builds a HomeViewModel from the setUp repositories plus fresh helpers made on the spot, and
     * records it for tearDown. Building it is enough to start the home load: tests poll uiState
     * right after this call without asking for a load.
     */
    private fun newViewModel() =
        HomeViewModel(
            RuntimeEnvironment.getApplication(), media, catalogs, profileManager, iptv, trakt, watchlist, remoteSync,
            WatchHistoryRepository(), CloudSyncRepository(AuthRepository(RuntimeEnvironment.getApplication(), OkHttpClient()), ProfileRepository(RuntimeEnvironment.getApplication())),
            mdbList, LauncherContinueWatchingRepository(RuntimeEnvironment.getApplication(), trakt, LauncherArtworkRepository(RuntimeEnvironment.getApplication())),
            KidsContentFilter(RuntimeEnvironment.getApplication(), tmdbApi, ProfileRepository(RuntimeEnvironment.getApplication()), catalogs) { media },
            TmdbPriorityDispatcher(), UpdateStatusManager(), AppUpdateRepository(RuntimeEnvironment.getApplication(), OkHttpClient()),
            ApkDownloader(RuntimeEnvironment.getApplication(), OkHttpClient()), UpdatePreferences(RuntimeEnvironment.getApplication()),
            PersonalListsRepository(trakt, mdbList, WeTrakrLists(WeTrakrRepository(RuntimeEnvironment.getApplication(), profileManager))),
            traktSync, cloudSync,
        ).also { viewModels += it }

    /**
     * Shuts the server down first, then hands every view model this test built to flushDataStores.
     */
    @After
    fun tearDown() {
        server.shutdown()
        flushDataStores(*viewModels.toTypedArray())
    }

    /**
     * Polls condition until it holds, with a 10-second deadline. Each pass idles the main looper
     * so tasks posted to it run, then sleeps 10 ms so background threads can make progress. A
     * condition that already holds returns without idling. Idle does not move the looper clock, so
     * delayed work needs waitAdvancing.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /**
     * Row titles in their current order. Most tests compare these against the catalog order they
     * expect.
     */
    private fun HomeViewModel.rowTitles() = uiState.value.categories.map { it.title }

    /** An add-on catalog page of the metas "a<n>" for [range]. */
    private fun addonPage(range: IntRange) =
        range.joinToString(",", "{\"metas\":[", "]}") { "{\"id\":\"tt$it\",\"type\":\"movie\",\"name\":\"a$it\"}" }

    /**
     * The playlist URL is an account URL with username and password, not a plain m3u. The home
     * load reads the account's movie and series lists ahead into vodCache.
     */
    @Test
    fun homeReadsTheIptvMovieAndSeriesListsAheadIntoTheVodCache() {
        val account = server.url("/get.php?username=u&password=p").toString()
        runBlocking { iptv.saveConfig(IptvConfig(playlists = listOf(IptvPlaylistEntry(id = "x", m3uUrl = account)))) }
        newViewModel()
        // The test waits for two entries in the cache, then checks that both list actions were
        // requested. It also checks that the series request was the list itself, not a per-series
        // info call.
        waitFor("the VOD lists in the cache") { iptv.vodCache.size == 2 }
        assertTrue(seen.any { "action=get_vod_streams" in it })
        assertTrue(seen.any { "action=get_series" in it && "get_series_info" !in it })
    }

    /**
     * The default catalogs give two rows in saved order. The view model follows a catalog move on
     * its own, with no load call from the test.
     */
    @Test
    fun homeShowsTheSavedCatalogsRowsInTheirOrderAndFollowsAMove() {
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size == 2 }
        // A new profile starts with the defaults: trending movies, then trending series.
        assertEquals(listOf("Trending Movies", "Trending Series"), viewModel.rowTitles())
        // The movie row keeps TMDB's order, and the first item of the first row becomes the hero.
        assertEquals(listOf("Dune", "Heat"), viewModel.uiState.value.categories[0].items.map { it.title })
        assertEquals("Dune", viewModel.uiState.value.heroItem?.title)
        assertEquals("2017", viewModel.uiState.value.categories[1].items.single().year)

        whileLooping { catalogs.moveCatalogUp("trending_tv") }
        // The move changes only the stored catalog order. The rows reorder because the view model
        // observes that store.
        waitFor("the moved row") { viewModel.rowTitles().first() == "Trending Series" }
        assertEquals(listOf("Trending Series", "Trending Movies"), viewModel.rowTitles())
    }

    /**
     * A first view model's successful load is written under cacheDir/home. A second view model
     * whose network load fails shows those rows, but does not count them as ready content.
     */
    @Test
    fun theRowsOfTheLastLoadShowAtTheNextStartWhenItsLoadFails() {
        val first = newViewModel()
        waitFor("the rows") { first.uiState.value.categories.size == 2 }
        assertEquals(true, first.uiState.value.isContentReady)
        val cacheDir = File(RuntimeEnvironment.getApplication().cacheDir, "home")
        // Waits for a file whose text ends in "]", that is, a finished JSON array. This way the
        // second view model cannot start before the write completes.
        waitFor("the kept rows") { cacheDir.listFiles().orEmpty().any { it.readText().endsWith("]") } }
        failures["/3/trending/movie/week"] = 500
        failures["/3/trending/tv/week"] = 500
        val next = newViewModel()
        // Rows matching the first load's titles, with loading over, mean they came from the kept
        // copy, since both trending paths now return 500.
        waitFor("the kept rows shown") { next.rowTitles() == listOf("Trending Movies", "Trending Series") && !next.uiState.value.isLoading }
        assertEquals(listOf("Dune", "Heat"), next.uiState.value.categories[0].items.map { it.title })
        assertEquals("Dune", next.uiState.value.heroItem?.title)
        // isContentReady stays false because these rows come from the kept copy, not from a fresh
        // load.
        assertEquals(false, next.uiState.value.isContentReady)
    }

    /**
     * Paging from a row's last item: a failed page changes nothing, an in-flight page is not asked
     * twice, repeats across pages are dropped, and no request follows the last page.
     */
    @Test
    fun aRowLoadsItsNextPageNearItsEndWithoutRepeatsAndStopsAfterTheLast() {
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size == 2 }
        fun movies() = viewModel.uiState.value.categories.first { it.id == "trending_movies" }.items.map { it.title }

        // A failed page changes nothing and is asked again on the next move.
        failures["/3/trending/movie/week"] = 500
        // Index 1 is the last of the row's two items, which is what asks for the next page.
        viewModel.maybeLoadNextPageForCategory("trending_movies", 1)
        // Three requests: the two first pages from the initial load and this failed second page.
        waitFor("the failed page") { server.requestCount == 3 }
        failures.clear()
        // Focus moves on until the page is there; a page on its way is not asked twice.
        waitFor("the second page") {
            viewModel.maybeLoadNextPageForCategory("trending_movies", 1)
            movies().size == 3
        }
        // Heat came again on page 2 and is shown once.
        assertEquals(listOf("Dune", "Heat", "Ran"), movies())
        // Page 2 was the last of total_pages 2, so the row is marked as having no more pages.
        assertEquals(false, viewModel.uiState.value.categoryHasMoreMap["trending_movies"])
        viewModel.maybeLoadNextPageForCategory("trending_movies", 2)
        shadowOf(Looper.getMainLooper()).idle()
        // Still 4, which is 3 plus one successful page 2. The call for index 2 after the last page
        // sent nothing.
        assertEquals(4, server.requestCount)
    }

    /**
     * A failed row is left out of the load. Removing a catalog drops its row and reloads the rest.
     * A later load that fails keeps the shown rows and sets error.
     */
    @Test
    fun aFailedRowIsLeftOutARemovedCatalogHasNoRowAndNoRowsLeaveAnError() {
        failures["/3/trending/movie/week"] = 500
        val viewModel = newViewModel()
        waitFor("the series row") { !viewModel.uiState.value.isLoading }
        // Only the series row shows, because the movies page returned 500.
        assertEquals(listOf("Trending Series"), viewModel.rowTitles())

        failures.clear()
        whileLooping { catalogs.removeCatalog("trending_tv") }
        // The removal reloads home. With failures cleared, the movies row now loads and is the
        // only row.
        waitFor("the movies row alone") { viewModel.rowTitles() == listOf("Trending Movies") }

        failures["/3/trending/movie/week"] = 503
        viewModel.loadHomeData()
        // loadHomeData is called directly here. Its result is waited for through error, not
        // isLoading.
        waitFor("the failed load") { viewModel.uiState.value.error != null }
        // Rows already shown stay; the error tells of the failed load.
        assertEquals(listOf("Trending Movies"), viewModel.rowTitles())
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.home_failed_load_content), viewModel.uiState.value.error)
        // isLoadError stays false because rows are still shown; only the error message is set.
        assertTrue(!viewModel.uiState.value.isLoadError)
    }

    /**
     * The two ordering functions, tested without a view model. Saved ids b, a, b and rows x, a,
     * continue_watching, b, y give continue_watching first, then b and a by their first saved
     * place, then x and y in their given order.
     */
    @Test
    fun savedOrderKeepsContinueWatchingFirstUnknownRowsLastAndDropsUnsavedRows() {
        fun row(id: String) = Category(id, id, listOf(MediaItem(id = 1, title = id)))
        val saved = listOf("b", "a", "b").map { CatalogConfig(id = it, title = it, sourceType = CatalogSourceType.ADDON) }
        val rows = listOf(row("x"), row("a"), row("continue_watching"), row("b"), row("y"))
        // The first place of a duplicated id counts; rows not saved keep their order after the others.
        assertEquals(listOf("continue_watching", "b", "a", "x", "y"), orderCategoriesBySavedCatalogs(rows, saved).map { it.id })
        // Unsaved rows go, the built-in rows stay; with no saved list nothing is dropped.
        val kept = dropCategoriesMissingFromSavedCatalogs(rows + row("favorite_tv"), saved)
        // x and y are dropped because they are not saved. continue_watching and favorite_tv stay
        // as built-in rows. The rows keep their input order, since this function only filters.
        assertEquals(listOf("a", "continue_watching", "b", "favorite_tv"), kept.map { it.id })
        // With a null saved list, the input list comes back unchanged.
        assertEquals(rows, dropCategoriesMissingFromSavedCatalogs(rows, null))
    }

    /**
     * Add-on catalogs as rows. The working one takes its saved place and pages with skip values
     * until an empty page. The broken one (a 404) is left out.
     */
    @Test
    fun anAddonCatalogIsARowInItsSavedPlaceThatPagesToItsEndAndAFailedOneIsLeftOut() {
        runBlocking {
            // The defaults are installed first, so both added catalogs come after the trending
            // rows. One move up then puts addon_top between the two trending rows.
            catalogs.ensurePreinstalledDefaults(media.getDefaultCatalogConfigs())
            catalogs.addCatalog(CatalogConfig("addon_top", "Add-on Top", CatalogSourceType.ADDON, sourceUrl = "http://addon.test/catalog/movie/top.json"))
            catalogs.addCatalog(CatalogConfig("addon_broken", "Broken", CatalogSourceType.ADDON, sourceUrl = "http://addon.test/catalog/movie/broken.json"))
            catalogs.moveCatalogUp("addon_top")
        }
        val viewModel = newViewModel()
        waitFor("the rows") { !viewModel.uiState.value.isLoading && viewModel.uiState.value.categories.size == 3 }
        assertEquals(listOf("Trending Movies", "Add-on Top", "Trending Series"), viewModel.rowTitles())
        fun addonTitles() = viewModel.uiState.value.categories.first { it.id == "addon_top" }.items.map { it.title }
        // The first page holds 20 titles; the add-on serves them under its own ids.
        assertEquals((0 until 20).map { "a$it" }, addonTitles())
        // An add-on item carries the add-on's own id ("tt3" for the fourth meta), not a TMDB id.
        assertEquals("tt3", viewModel.uiState.value.categories[1].items[3].addonNativeId)

        // The next page starts after the 20 shown ("skip=20"); an empty page ends the row.
        waitFor("the second page") { viewModel.maybeLoadNextPageForCategory("addon_top", 19); addonTitles().size == 30 }
        assertEquals((0 until 30).map { "a$it" }, addonTitles())
        // Index 29 asks for skip=30, which is empty. That sets has-more to false and adds no
        // titles.
        waitFor("the end of the row") { viewModel.maybeLoadNextPageForCategory("addon_top", 29); viewModel.uiState.value.categoryHasMoreMap["addon_top"] == false }
        assertEquals(30, addonTitles().size)
        // A catalog with extras pages with one more extra; its query stays.
        assertEquals("http://a/catalog/movie/top/genre=Drama&skip=20.json?k=1", addonCatalogPageUrl("http://a/catalog/movie/top/genre=Drama.json?k=1", 20))
    }

    /**
     * The hero's trailer choice and its dependence on per-profile settings. Those settings are
     * written straight into the settings store under keys built from the profile id.
     */
    @Test
    fun theHeroPlaysItsOfficialTrailerAndFollowsTheProfilesTrailerAndLanguageSettings() {
        val app = RuntimeEnvironment.getApplication()
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size == 2 }
        val dune = viewModel.uiState.value.categories[0].items[0]
        // Setting Dune as hero starts the lookup of its videos, which supplies the trailer key
        // checked below.
        viewModel.updateHeroItem(dune)
        // The official YouTube trailer goes before a fan trailer, a teaser and one not on YouTube.
        waitFor("the trailer") { viewModel.uiState.value.heroTrailerUrl == "official" }
        // An add-on's title has no TMDB trailer.
        viewModel.updateHeroItem(MediaItem(id = 9, title = "Add-on", addonNativeId = "tt9"))
        // The add-on item has addonNativeId set. The URL is null right after the call, with no
        // lookup to wait for.
        assertEquals(null, viewModel.uiState.value.heroTrailerUrl)

        val profileId = runBlocking { profileManager.getProfileId() }
        runBlocking {
            app.settingsDataStore.edit {
                // The key names follow the pattern "profile_<id>_<setting>". The view model
                // observes these keys and updates trailerAutoPlay and the delay.
                it[booleanPreferencesKey("profile_${profileId}_trailer_auto_play")] = false
                it[intPreferencesKey("profile_${profileId}_trailer_delay_seconds")] = 3
            }
        }
        waitFor("trailers off") { !viewModel.uiState.value.trailerAutoPlay }
        // A delay of 3 seconds is stored as seconds and shown as milliseconds: 3 × 1000 = 3000.
        assertEquals(3_000L, viewModel.uiState.value.heroTrailerDelayMs)
        viewModel.updateHeroItem(dune)
        // With auto-play off, setting the same hero gives no trailer URL, even though Dune's
        // trailer was found earlier.
        assertEquals(null, viewModel.uiState.value.heroTrailerUrl)

        // A new content language for the profile reloads the rows in it.
        runBlocking { app.settingsDataStore.edit { it[stringPreferencesKey("profile_${profileId}_content_language")] = "de-DE" } }
        // The reload is detected from a trending movies request whose query carries
        // language=de-DE. MediaRepository then reports the new language too.
        waitFor("German rows") { seen.any { it.startsWith("/3/trending/movie/week") && "language=de-DE" in it } }
        assertEquals("de-DE", media.getContentLanguage())
    }

    /**
     * A favourite channel's row, driven by the profile's iptv_favorites_on_home flag and by the
     * current favourites and playlist.
     */
    @Test
    fun favoriteChannelsAreARowOnlyWhileTheProfileShowsThemOnHome() {
        val app = RuntimeEnvironment.getApplication()
        val news = runBlocking {
            iptv.saveConfig(IptvConfig(playlists = listOf(IptvPlaylistEntry(id = "p", m3uUrl = server.url("/live.m3u").toString()))))
            // The snapshot is loaded without an EPG fetch, then News HD is marked as a favourite
            // before the view model exists.
            iptv.loadSnapshot(allowNetworkEpgFetch = false).channels.first { it.name == "News HD" }.also { iptv.toggleFavoriteChannel(it.id) }
        }
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size == 2 }
        // The favourite alone adds no row while the profile's flag is unset.
        assertEquals(listOf("Trending Movies", "Trending Series"), viewModel.rowTitles())

        val profileId = runBlocking { profileManager.getProfileId() }
        runBlocking { app.settingsDataStore.edit { it[booleanPreferencesKey("profile_${profileId}_iptv_favorites_on_home")] = true } }
        // Not a saved catalog, the row comes last; its card opens live TV on the channel.
        waitFor("the favorites row") { viewModel.uiState.value.categories.size == 3 }
        assertEquals(app.getString(R.string.home_favorite_tv), viewModel.rowTitles().last())
        val channel = viewModel.uiState.value.categories.last().items.single()
        // The card's status is "iptv:" followed by the channel id, the form the test expects for
        // opening live TV on that channel.
        assertEquals("News HD" to "iptv:${news.id}", channel.title to channel.status)
        // A while after it came the row is built again with the programmes on now.
        viewModel._uiState.value = viewModel.uiState.value.copy(
            categories = viewModel.uiState.value.categories.map { row -> if (row.id == "favorite_tv") row.copy(items = row.items.map { it.copy(subtitle = "old") }) else row }
        )
        // Moves the main looper clock on 6 minutes. That is enough for the view model's timed
        // rebuild of the row to run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(6))
        // The rebuilt card's subtitle is empty, since no programme guide was read for the channel.
        waitFor("the refreshed row") { viewModel.uiState.value.categories.last().items.singleOrNull()?.subtitle == "" }

        // Taking the channel out of the favorites takes the row away; a new favorite brings it back.
        runBlocking { iptv.toggleFavoriteChannel(news.id) }
        waitFor("no favorites row") { viewModel.uiState.value.categories.size == 2 }
        // The id comes from the repository's cached channels, loaded from the same playlist.
        runBlocking { iptv.toggleFavoriteChannel(iptv.cachedChannels.first { it.name == "Sport One" }.id) }
        waitFor("the new favorite") { viewModel.uiState.value.categories.lastOrNull()?.items?.map { it.title } == listOf("Sport One") }

        // Another playlist, without the favorite channel, takes the row away.
        runBlocking { iptv.saveConfig(IptvConfig(playlists = listOf(IptvPlaylistEntry(id = "q", m3uUrl = server.url("/other.m3u").toString())))) }
        // The new playlist lacks both favourite channels, so the row goes.
        waitFor("no favorites row after the source change") { viewModel.uiState.value.categories.none { it.id == "favorite_tv" } }
    }

    /**
     * Saving a YouTube video creates one YouTube catalog shown first on home, newest video first.
     * Saving the same video again is refused.
     */
    @Test
    fun aSavedYouTubeVideoOpensTheYouTubeRowAtTheTopAndIsSavedOnce() {
        val app = RuntimeEnvironment.getApplication()
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size == 2 }

        assertTrue(runBlocking { catalogs.addYouTubeVideo("v1", "First clip") }.isSuccess)
        assertTrue(runBlocking { catalogs.addYouTubeVideo("v2", "Second clip") }.isSuccess)
        // One YouTube catalog, first on home, newest video first.
        waitFor("the YouTube row") { viewModel.rowTitles() == listOf("YouTube", "Trending Movies", "Trending Series") && viewModel.uiState.value.categories[0].items.size == 2 }
        assertEquals(listOf("Second clip", "First clip"), viewModel.uiState.value.categories[0].items.map { it.title })
        assertEquals("v2", viewModel.uiState.value.categories[0].items[0].addonNativeId)

        // The same video again is refused; the saved one is known as saved.
        val again = runBlocking { catalogs.addYouTubeVideo("v1", "First clip") }
        // The refusal is a failed Result holding a CatalogException whose messageRes is
        // catalog_already_added.
        assertEquals(R.string.catalog_already_added, (again.exceptionOrNull() as CatalogException).messageRes)
        assertTrue(runBlocking { catalogs.isYouTubeVideoSaved("v1") })
        // Two saves plus one refused save still leave exactly one catalog of the YOUTUBE type.
        assertEquals(1, runBlocking { catalogs.getCatalogs() }.count { it.sourceType == CatalogSourceType.YOUTUBE })
    }

    /**
     * Continue watching comes from the local store and leads the rows. The watchlist row sits
     * below it while the profile's flag is on. Dismissals, removals and a change of sync provider
     * change the row.
     */
    @Test
    fun continueWatchingLeadsTheRowsWithTheWatchlistRowBelowWhileTheProfileShowsIt() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            // Dune is saved first and Dark second. The row is expected newest first, so Dark
            // leads.
            trakt.saveLocalContinueWatching(MediaType.MOVIE, 1, "Dune", null, null, null, null, episodeTitle = null, progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000)
            trakt.saveLocalContinueWatching(MediaType.TV, 3, "Dark", null, null, 1, 2, episodeTitle = null, progressPercent = 10, positionSeconds = 300, durationSeconds = 3000)
        }
        val viewModel = newViewModel()
        val continueWatching = app.getString(R.string.continue_watching)
        // It is read a moment after the catalog rows.
        waitFor("the rows") { viewModel.uiState.value.categories.size >= 2 }
        // Continue watching is read after the catalog rows with a delay. Moving the clock 1.5 s
        // lets that delayed read run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1_500))
        waitFor("the continue watching row") { viewModel.rowTitles() == listOf(continueWatching, "Trending Movies", "Trending Series") }
        // Newest first; the show resumes at its episode.
        val row = viewModel.uiState.value.categories[0].items
        assertEquals(listOf("Dark", "Dune"), row.map { it.title })
        // Dark resumes at season 1, episode 2, exactly as saved.
        assertEquals(1 to 2, row[0].nextEpisode?.let { it.seasonNumber to it.episodeNumber })

        // The profile's watchlist shows below continue watching once the profile turns it on.
        val profileId = runBlocking { profileManager.getProfileId() }
        runBlocking {
            // Heat goes into the profile's watchlist first. Turning the flag on afterwards is what
            // makes the watchlist row appear.
            watchlist.syncFromTraktOrder(listOf(MediaItem(id = 2, title = "Heat", mediaType = MediaType.MOVIE)), profileId)
            app.settingsDataStore.edit { it[booleanPreferencesKey("profile_${profileId}_watchlist_on_home")] = true }
        }
        // The watchlist row takes index 1, right after continue watching.
        waitFor("the watchlist row") { viewModel.uiState.value.categories.getOrNull(1)?.id == HOME_WATCHLIST_ROW_ID }
        assertEquals(listOf("Heat"), viewModel.uiState.value.categories[1].items.map { it.title })

        // A title dismissed here stays out of a later read, and the last one removed takes its row.
        viewModel.dismissedContinueWatchingAt[viewModel.continueWatchingKey(MediaType.TV, 3)] = System.currentTimeMillis()
        runBlocking { trakt.removeFromContinueWatchingCache(1, null, null, MediaType.MOVIE) }
        whileLooping { viewModel.refreshContinueWatchingOnly(force = true) }
        // With Dark dismissed and Dune removed from the cache, the forced refresh finds nothing,
        // so the continue watching row is gone. The watchlist row then leads.
        assertEquals(listOf(HOME_WATCHLIST_ROW_ID, "trending_movies", "trending_tv"), viewModel.uiState.value.categories.map { it.id })
        runBlocking { watchlist.removeFromWatchlist(MediaType.MOVIE, 2) }
        // Removing the only watchlist title takes away its row.
        waitFor("no watchlist row") { viewModel.uiState.value.categories.size == 2 }

        // A change of where continue watching comes from (here the sync provider) reads it again.
        runBlocking {
            trakt.saveLocalContinueWatching(MediaType.MOVIE, 4, "Ran", null, null, null, null, episodeTitle = null, progressPercent = 30, positionSeconds = 900, durationSeconds = 3000)
            // Switching the profile's sync provider to "trakt" makes the view model read continue
            // watching again. Dark is still dismissed, so only Ran shows.
            app.settingsDataStore.edit { it[stringPreferencesKey("profile_${profileId}_sync_provider")] = "trakt" }
        }
        waitFor("Ran in continue watching") { viewModel.uiState.value.categories.firstOrNull { it.id == "continue_watching" }?.items?.map { it.title } == listOf("Ran") }
    }

    /**
     * When both trending rows fail, the continue watching row supplies the hero. It is also kept
     * for the next load. Later saves and removals in the Trakt store update the row without
     * another read.
     */
    @Test
    fun continueWatchingSeedsTheHeroWhenNoneIsShownAndIsKeptForTheNextLoad() {
        failures["/3/trending/movie/week"] = 500
        failures["/3/trending/tv/week"] = 500
        runBlocking { trakt.saveLocalContinueWatching(MediaType.MOVIE, 1, "Dune", null, null, null, null, episodeTitle = null, progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000) }
        val viewModel = newViewModel()
        // The delayed continue watching read needs the clock moved on, so this uses waitAdvancing.
        waitAdvancing("the continue watching row") { viewModel.uiState.value.categories.firstOrNull()?.id == "continue_watching" }
        assertEquals("Dune", viewModel.uiState.value.heroItem?.title)
        // readContinueWatchingCache returns what the view model kept from this read.
        val kept = runBlocking { viewModel.readContinueWatchingCache() }
        assertEquals(listOf("Dune"), kept.map { it.title })
        // A saved or removed entry changes the row at once, without reading the list again.
        runBlocking { trakt.saveLocalContinueWatching(MediaType.MOVIE, 4, "Ran", null, null, null, null, episodeTitle = null, progressPercent = 30, positionSeconds = 900, durationSeconds = 3000) }
        // Ran was saved last, so it shows before Dune.
        waitFor("Ran first") { viewModel.row("continue_watching").map { it.title } == listOf("Ran", "Dune") }
        runBlocking { trakt.removeFromContinueWatchingCache(1, null, null, MediaType.MOVIE) }
        waitFor("Dune gone") { viewModel.row("continue_watching").map { it.title } == listOf("Ran") }
    }

    /**
     * Reloading rows for one provider rereads only that provider's catalogs. A reload that fails
     * keeps the row already shown.
     */
    @Test
    fun aChangedListReloadsOnlyItsProvidersRowsAndAFailedReloadKeepsTheRow() {
        runBlocking {
            catalogs.ensurePreinstalledDefaults(media.getDefaultCatalogConfigs())
            catalogs.addCatalog(CatalogConfig("mdb_list", "My List", CatalogSourceType.MDBLIST, sourceUrl = "http://addon.test/catalog/movie/top.json"))
        }
        // The list catalog's first read fails, so the first load shows only the two trending rows.
        failures["/catalog/movie/top.json"] = 500
        val viewModel = newViewModel()
        waitFor("the rows") { !viewModel.uiState.value.isLoading && viewModel.uiState.value.categories.size == 2 }
        failures.clear()
        // An exact match on "/catalog/movie/top.json", with no query, counts only reads of this
        // list.
        fun listReads() = seen.count { it == "/catalog/movie/top.json" }
        val firstReads = listReads()
        // The Trakt reload is called first to show it does not read this list. The count check at
        // the end expects exactly one more read.
        viewModel.reloadRowsFor(PersonalListsRepository.Provider.TRAKT)
        viewModel.reloadRowsFor(PersonalListsRepository.Provider.MDBLIST)
        waitFor("the list row") { viewModel.row("mdb_list").size == 20 }
        // The list row, once loaded, takes its saved place after the defaults.
        assertEquals(listOf("Trending Movies", "Trending Series", "My List"), viewModel.rowTitles())
        assertEquals(firstReads + 1, listReads())
        failures["/catalog/movie/top.json"] = 500
        viewModel.reloadRowsFor(PersonalListsRepository.Provider.MDBLIST)
        waitFor("the failed reload") { listReads() == firstReads + 2 }
        shadowOf(Looper.getMainLooper()).idle()
        // The failed read has finished (two more reads than at the start), yet the row still holds
        // its 20 titles.
        assertEquals(20, viewModel.row("mdb_list").size)
    }

    /**
     * A successful incremental Trakt sync makes the view model read continue watching again; a
     * failed sync does not. Afterwards the cloud coordinator's push status is shown in uiState,
     * and stopping it returns the status to IDLE.
     */
    @Test
    fun aCompletedTraktSyncReadsContinueWatchingAgainAFailedOneDoesNotAndHomeKeepsTheCloudPushState() {
        // Without a stored token and expiry, the sync would have no session to use.
        connectTrakt()
        runBlocking {
            trakt.saveLocalContinueWatching(MediaType.MOVIE, 1, "Dune", null, null, null, null, episodeTitle = null, progressPercent = 40, positionSeconds = 1200, durationSeconds = 3000)
            trakt.saveLocalContinueWatching(MediaType.TV, 3, "Dark", null, null, 1, 2, episodeTitle = null, progressPercent = 10, positionSeconds = 300, durationSeconds = 3000)
        }
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size >= 2 }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1_500))
        waitFor("the continue watching row") { viewModel.row("continue_watching").size == 2 }
        // Dark is dismissed without a read; only a read of the list leaves it out.
        viewModel.dismissedContinueWatchingAt[viewModel.continueWatchingKey(MediaType.TV, 3)] = System.currentTimeMillis()
        // cloudAccount is replaced with a fixed pair, giving the sync a cloud account to work
        // with.
        traktSync.cloudAccount = { "user-1" to "cloud-1" }
        failures["/sync/last_activities"] = 500
        // With last_activities returning 500, the sync reports failure.
        assertFalse(runBlocking { traktSync.performIncrementalSync() }.success)
        shadowOf(Looper.getMainLooper()).idle()
        // Both titles remain, which shows the failed sync did not cause a new read.
        assertEquals(listOf("Dark", "Dune"), viewModel.row("continue_watching").map { it.title })
        failures.clear()
        assertTrue(runBlocking { traktSync.performIncrementalSync() }.success)
        // After the successful sync, the reread list leaves out the dismissed Dark.
        waitAdvancing("continue watching read again") { viewModel.row("continue_watching").map { it.title } == listOf("Dune") }

        // A local change is pushed to the cloud account a moment later; home keeps where the push stands.
        cloudSync.start()
        // The coordinator hears changes from a moment after its start on.
        Thread.sleep(1_000)
        // Marks profile settings dirty for the whole user. The coordinator's push then sets SYNCED
        // on the view model.
        cloudBus.markUserDirty(CloudSyncScope.PROFILE_SETTINGS, null, "test")
        waitAdvancing("the push") { viewModel.uiState.value.cloudSyncStatus == CloudSyncStatus.SYNCED }
        cloudSync.stop()
        // Stopping the coordinator moves the status shown to IDLE.
        waitAdvancing("the stop") { viewModel.uiState.value.cloudSyncStatus == CloudSyncStatus.IDLE }
    }

    /** Connects the profile to Trakt, as a finished sign-in leaves it; [reconnectRequired] as a refused token does. */
    private fun connectTrakt(reconnectRequired: Boolean = false) = runBlocking {
        val profileId = profileManager.getProfileId()
        RuntimeEnvironment.getApplication().traktDataStore.edit {
            it[profileManager.profileStringKeyFor(profileId, "trakt_access_token")] = "access-1"
            it[profileManager.profileLongKeyFor(profileId, "trakt_expires_at")] = System.currentTimeMillis() / 1000L + 86_400L
            if (reconnectRequired) it[profileManager.profileBooleanKeyFor(profileId, "trakt_reconnect_required")] = true
        }
    }

    /** As [waitFor], moving the main looper's clock on for work that waits on it. */
    private fun waitAdvancing(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    /**
     * The items of the row with this id, or an empty list when no such row is shown.
     */
    private fun HomeViewModel.row(id: String) = uiState.value.categories.firstOrNull { it.id == id }?.items.orEmpty()

    /**
     * Context-menu actions on a connected Trakt profile: marking a movie watched posts it to
     * history, marking a show's episode moves the show on to its next episode, and removing a
     * title deletes its stored entry.
     */
    @Test
    fun theContextMenuMarksWatchedOnTraktMovesAShowOnAndRemovesItFromContinueWatching() {
        connectTrakt()
        runBlocking {
            trakt.saveLocalContinueWatching(MediaType.TV, 3, "Dark", null, null, 1, 2, episodeTitle = null, progressPercent = 10, positionSeconds = 300, durationSeconds = 3000)
        }
        val viewModel = newViewModel()
        // The profile's Trakt history marks Heat on its card.
        waitAdvancing("the watched marks") { viewModel.row("trending_movies").any { it.id == 2 && it.isWatched } && viewModel.row("continue_watching").isNotEmpty() }

        // Dune goes to the Trakt history and gets its mark.
        viewModel.toggleWatched(viewModel.row("trending_movies").first { it.id == 1 })
        waitAdvancing("Dune's mark") { viewModel.row("trending_movies").first { it.id == 1 }.isWatched }
        // The posted history body must name the movie by TMDB id 1.
        assertTrue(posted.any { it.startsWith("/sync/history ") && it.contains("\"movies\":[{\"ids\":{\"tmdb\":1}") })

        // Dark's episode 1x2 is marked watched; the show continues at 1x3.
        viewModel.markWatched(viewModel.row("continue_watching").single())
        // After 1x2 is marked, the next episode comes from season 1's three episodes, so the show
        // continues at episode 3.
        waitAdvancing("Dark at 1x3") { viewModel.row("continue_watching").singleOrNull()?.nextEpisode?.episodeNumber == 3 }
        // The posted body names season 1 with episode 2.
        assertTrue(posted.any { it.startsWith("/sync/history ") && it.contains("\"seasons\":[{\"number\":1,\"episodes\":[{\"number\":2") })

        // Removing it takes the row, and the stored entry, with it.
        viewModel.removeFromContinueWatching(viewModel.row("continue_watching").single())
        val removed = RuntimeEnvironment.getApplication().getString(R.string.home_removed_continue_watching)
        waitAdvancing("no continue watching row") { viewModel.row("continue_watching").isEmpty() && viewModel.uiState.value.toastMessage == removed }
        // The local store is empty afterwards, not just the row.
        assertTrue(runBlocking { trakt.loadLocalContinueWatching() }.isEmpty())
    }

    /**
     * Error and notice toasts. A history POST that fails gives an error toast and no mark. A movie
     * already watched, or a show with no next episode, only gives a toast. The reconnect notice
     * appears once per profile.
     */
    @Test
    fun aRefusedMarkShowsAnErrorAWatchedMovieOrAShowWithoutEpisodeOnlyTellSoAndAReconnectIsToldOncePerProfile() {
        val app = RuntimeEnvironment.getApplication()
        connectTrakt(reconnectRequired = true)
        // Every history POST returns 500, so marking Dune fails.
        failures["/sync/history"] = 500
        val viewModel = newViewModel()
        waitAdvancing("the reconnect notice") { viewModel.uiState.value.toastMessage == app.getString(R.string.trakt_reconnect_required) }
        waitFor("the rows") { viewModel.row("trending_movies").isNotEmpty() }

        val dune = viewModel.row("trending_movies").first { it.id == 1 }
        viewModel.toggleWatched(dune)
        waitAdvancing("the error") { viewModel.uiState.value.toastMessage == app.getString(R.string.details_failed_update_watched) }
        assertEquals(ToastType.ERROR, viewModel.uiState.value.toastType)
        // isMovieWatched(1) stays false, so the failed POST left no local mark.
        assertTrue(!trakt.isMovieWatched(1))

        // A copy of Dune with isWatched set is enough to get the already-watched toast.
        viewModel.markWatched(dune.copy(isWatched = true))
        waitAdvancing("already watched") { viewModel.uiState.value.toastMessage == app.getString(R.string.home_already_watched) }
        // A TV item with no nextEpisode gives the no-episode toast.
        viewModel.markWatched(MediaItem(id = 3, title = "Dark", mediaType = MediaType.TV))
        waitAdvancing("no episode") { viewModel.uiState.value.toastMessage == app.getString(R.string.home_no_episode_info) }

        // Another home of the same profile does not tell it again.
        val second = newViewModel()
        waitAdvancing("the second home's rows") { second.row("trending_movies").isNotEmpty() }
        // The second view model shows no toast, so the reconnect notice was not repeated for the
        // same profile.
        assertEquals(null, second.uiState.value.toastMessage)
    }

    /**
     * A kids profile at age level LITTLE sees only titles its filter allows. Rows left empty are
     * dropped from the visible list.
     */
    @Test
    fun aKidsProfileSeesOnlyTheTitlesItsFilterAllowsAndRowsLeftEmptyGo() {
        val app = RuntimeEnvironment.getApplication()
        runBlocking {
            val profiles = ProfileRepository(app)
            // The new kids profile is made active before the view model is built, so the filter
            // applies from the first load.
            profiles.setActiveProfile(profiles.createProfile(Profile(id = "", name = "Kid", isKids = true, kidsAgeLevel = "LITTLE", parentPin = "1234")).id)
        }
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size == 2 }
        // uiState still holds every row. visibleCategories applies the current filter state to
        // them, so the test checks what would be shown.
        fun shown() = viewModel.visibleCategories(viewModel.uiState.value.categories, viewModel.kidsFilterState.value)
            .map { row -> row.title to row.items.map { it.title } }
        // Titles show once their age is known: Heat (R) and Dark (no rating) stay out, and the
        // series row, left empty, goes.
        waitFor("the looked-up ages") { shown() == listOf("Trending Movies" to listOf("Dune")) }
    }


    /**
     * App update flow: the check at startup finds a newer release and shows the dialog, and the
     * download writes the APK. Quiet notifications replace the dialog with a notice. A manual
     * check on the same version, or with no server set, gives a toast.
     */
    @Test
    fun homeChecksForANewerReleaseShowsItsDialogOrAQuietNoticeAndDownloadsIt() {
        val app = RuntimeEnvironment.getApplication()
        // The installed version is set to 1.4.0, which is older than the release tag the server
        // returns.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.4.0"
        runBlocking { app.settingsDataStore.edit { it[UPDATE_SERVER_URL_KEY] = server.url("/releases/latest").toString() } }
        // The check at the start finds the newer release: its dialog opens with the update banner.
        val viewModel = newViewModel()
        waitFor("the newer release") { viewModel.uiState.value.appUpdateStatus is UpdateStatus.UpdateAvailable }
        assertTrue(viewModel.uiState.value.showAppUpdateDialog && viewModel.uiState.value.showUpdateReminder)
        viewModel.downloadAppUpdate()
        waitFor("the download") { viewModel.uiState.value.appUpdateStatus is UpdateStatus.ReadyToInstall }
        // The downloaded file at apkPath holds exactly the body /app.apk served.
        assertEquals("apk bytes", File((viewModel.uiState.value.appUpdateStatus as UpdateStatus.ReadyToInstall).apkPath).readText())

        // Told quietly, a new release gives a notice instead of the dialog.
        quietUpdateNoticeShown = false
        runBlocking { app.settingsDataStore.edit { it[UpdatePreferences.QUIET_NOTIFICATIONS_KEY] = true } }
        val quiet = newViewModel()
        waitFor("the quiet notice") { quiet.quietUpdateNotice.value != null }
        // The notice text carries the release name "Spring", and no dialog is shown.
        assertTrue(!quiet.uiState.value.showAppUpdateDialog && "Spring" in quiet.quietUpdateNotice.value!!)

        // Checked by hand on the same version: a toast tells so; with no server the check fails with a toast.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.5.0"
        quiet.checkForAppUpdates()
        waitFor("the up-to-date toast") { quiet.uiState.value.toastMessage == app.getString(R.string.update_already_latest) }
        // After the up-to-date result, the status returns to Idle.
        assertEquals(UpdateStatus.Idle, quiet.uiState.value.appUpdateStatus)
        quiet.dismissToast()
        // Without the stored server URL, the next check fails and shows an ERROR toast.
        whileLooping { app.settingsDataStore.edit { it.remove(UPDATE_SERVER_URL_KEY) } }
        quiet.checkForAppUpdates()
        waitFor("the failed check") { quiet.uiState.value.toastMessage != null }
        assertEquals(ToastType.ERROR, quiet.uiState.value.toastType)
    }

    /**
     * Hero lookups of textless art and the IMDb rating through the list service. Results are kept
     * by "TYPE_id" keys. Dune's lookups succeed and are not asked again. Heat's fail, keep
     * nothing, and are asked again on the next hero change.
     */
    @Test
    fun theHeroLooksUpItsTextlessArtAndImdbRatingOnceAndAFailedLookupIsAskedAgain() {
        // Setting a list API key for the profile and attaching mdbList to media turns on the
        // rating lookup.
        runBlocking { SyncProviderStore(RuntimeEnvironment.getApplication(), profileManager).setMdbListApiKey("key-1", profileManager.getProfileId()) }
        media.mdbListRepository = mdbList
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size == 2 }
        val (dune, heat) = viewModel.uiState.value.categories[0].items
        viewModel.updateHeroItem(dune)
        viewModel.updateHeroItem(heat)
        waitFor("the rating") { viewModel.cardImdbRatings["MOVIE_1"] != null }
        // The ":checked" key marks that the art lookup for movie 1 has finished.
        waitFor("the art") { viewModel.heroTextlessArt.containsKey("MOVIE_1:checked") }
        assertEquals("8.1", viewModel.cardImdbRatings["MOVIE_1"])
        // The poster without text, not the German one; a backdrop marked "xx" has no text either.
        assertEquals("https://image.tmdb.org/t/p/w780/p.jpg", viewModel.heroTextlessArt["MOVIE_1:poster"])
        // The backdrop tagged xx counts as textless and is built at width w1280.
        assertEquals("https://image.tmdb.org/t/p/w1280/b.jpg", viewModel.heroTextlessArt["MOVIE_1:backdrop"])
        // Heat's lookups failed: nothing is kept, so they are asked again; Dune's are not.
        waitFor("Heat's rating lookup") { seen.count { it.startsWith("/tmdb/movie/2") } == 1 }
        // Heat's failed lookups leave no art keys and no rating for MOVIE_2.
        assertTrue(viewModel.heroTextlessArt.keys.none { it.startsWith("MOVIE_2") } && "MOVIE_2" !in viewModel.cardImdbRatings)
        viewModel.updateHeroItem(dune)
        viewModel.updateHeroItem(heat)
        waitFor("Heat asked again") { seen.count { it.startsWith("/tmdb/movie/2") } == 2 }
        // Dune's rating was read only once, so its kept result was reused.
        assertEquals(1, seen.count { it.startsWith("/tmdb/movie/1") })
        // The hero shows Dune's logo and the details read of it (read once home has settled).
        viewModel.updateHeroItem(dune)
        // The details and logo read runs only once home has settled, so the clock is moved on 4
        // seconds.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4))
        waitFor("Dune's logo and details") {
            viewModel.uiState.value.heroLogoUrl != null && viewModel.uiState.value.heroItem?.overview == "Paul goes to Arrakis"
        }
        // The en logo, built at width w500.
        assertEquals("https://image.tmdb.org/t/p/w500/l1.png", viewModel.uiState.value.heroLogoUrl)
    }

    /**
     * Focus starts logo lookups for the focused title and its neighbours, and preloading covers a
     * row that is coming near. Found logos are kept by key. A failed lookup is asked again on the
     * next focus.
     */
    @Test
    fun focusLooksUpTheLogosAroundTheTitleAndItsRowsAndAFailedLookupIsAskedAgain() {
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size == 2 }
        // Matching on the path followed by "?" counts only requests that carry a query, which
        // leaves out longer paths with the same start.
        fun asked(path: String) = seen.count { it.startsWith("$path?") }
        // Focus on Dune: its logo and those beside it (Heat's fails); the cards get the ones found.
        viewModel.onFocusChanged(0, 0, true)
        waitFor("Dune's logo") { viewModel.cardLogoUrls["MOVIE_1"] != null }
        assertEquals("https://image.tmdb.org/t/p/w500/l1.png", viewModel.cardLogoUrls["MOVIE_1"])
        waitFor("Heat's lookup") { asked("/3/movie/2/images") == 1 }
        // The next row's first titles are looked up as it comes near.
        viewModel.preloadLogosForCategory(1, force = true)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        waitFor("the series logo") { viewModel.cardLogoUrls["TV_3"] != null }
        // Heat is asked again on the next focus; Dune, whose logo is known, is not.
        waitFor("Heat asked again") {
            viewModel.onFocusChanged(0, 1, true)
            asked("/3/movie/2/images") >= 2
        }
        assertEquals(1, asked("/3/movie/1/images"))
        // Only found logos are kept: Dune's and Dark's. Heat's 404 left no entry.
        assertEquals(setOf("MOVIE_1", "TV_3"), viewModel.cardLogoUrls.keys.toSet())
    }

    /**
     * The view-all preview uses details read ahead on focus, with each title's details read only
     * once. A partial read (providers without details) is read again when the preview is opened.
     */
    @Test
    fun theViewAllPreviewShowsTheTitlesDetailsAndNetworkReadOnceAndAPartialReadIsTriedAgain() {
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size == 2 }
        val (dune, heat) = viewModel.uiState.value.categories[0].items
        fun asked(path: String) = seen.count { it.startsWith("$path?") }
        // Focus reads ahead the details of the titles around it; the preview then uses them.
        viewModel.onFocusChanged(0, 0, true)
        // fullyLoaded becomes true once both the details and providers for Dune were read.
        waitFor("Dune's details") { viewModel.getCachedHeroDetailsSnapshot(dune)?.fullyLoaded == true }
        val preview = whileLooping { viewModel.loadViewAllPreview(dune) }
        assertEquals("Paul goes to Arrakis", preview.overview)
        // 155 minutes becomes 2 hours and 35 minutes.
        assertEquals("2h 35m", preview.duration)
        // The first streaming service by TMDB's order names the network.
        assertEquals("https://image.tmdb.org/t/p/w500/nf.png", preview.primaryNetworkLogo)
        assertEquals(1, asked("/3/movie/1"))

        // Heat's details fail: the preview has its network only, and the next one reads again.
        waitFor("Heat's partial read") { viewModel.getCachedHeroDetailsSnapshot(heat) != null }
        assertEquals("https://image.tmdb.org/t/p/w500/nf.png", whileLooping { viewModel.loadViewAllPreview(heat) }.primaryNetworkLogo)
        // Opening Heat's preview read its details again, so movie 2 was asked twice in total.
        assertEquals(2, asked("/3/movie/2"))
        // A title not from TMDB is shown as it is.
        val addon = MediaItem(id = 9, title = "Add-on", addonNativeId = "tt9")
        // An add-on item comes back equal to the one passed in.
        assertEquals(addon, whileLooping { viewModel.loadViewAllPreview(addon) })
    }

    /**
     * Continue watching leaves out a show whose next episode has not aired yet. It names other
     * episodes from their season's data, or gives a generic name when the season cannot be read.
     */
    @Test
    fun continueWatchingLeavesOutAnEpisodeNotAiredYetAndNamesTheOthersFromTheirSeason() {
        runBlocking {
            // Dark at 1x2 is named "Lies" from season 1.
            trakt.saveLocalContinueWatching(MediaType.TV, 3, "Dark", null, null, 1, 2, episodeTitle = null, progressPercent = 10, positionSeconds = 300, durationSeconds = 3000)
            // Later at 1x1 has an air date far in the future, so it is left out.
            trakt.saveLocalContinueWatching(MediaType.TV, 5, "Later", null, null, 1, 1, episodeTitle = null, progressPercent = 10, positionSeconds = 300, durationSeconds = 3000)
            // A season that can't be read leaves its episode as it is.
            trakt.saveLocalContinueWatching(MediaType.TV, 6, "Unknown", null, null, 2, 4, episodeTitle = null, progressPercent = 10, positionSeconds = 300, durationSeconds = 3000)
        }
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size >= 2 }
        whileLooping { viewModel.refreshContinueWatchingOnly(force = true) }
        val row = viewModel.uiState.value.categories.first { it.id == "continue_watching" }.items
        // The row is compared as a set, so only membership and names are checked, not order.
        assertEquals(setOf("Unknown" to "Episode 4", "Dark" to "Lies"), row.map { it.title to it.nextEpisode?.name }.toSet())
        assertEquals(2, row.size)
    }

    /**
     * Phone behaviour: leanback is off and the touchscreen was already off from setUp. Rows show
     * as their pages come, paging works the same, and a reload that gives no rows keeps the shown
     * ones and sets error.
     */
    @Test
    fun onAPhoneEachRowShowsAsItsPageComesPagesOnAndALoadThatGivesNoRowLeavesAnError() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature(PackageManager.FEATURE_LEANBACK, false)
        // With leanback off, detectDeviceType reports PHONE, so home takes the phone path.
        assertEquals(DeviceType.PHONE, detectDeviceType(RuntimeEnvironment.getApplication()))
        runBlocking {
            catalogs.ensurePreinstalledDefaults(media.getDefaultCatalogConfigs())
            catalogs.addCatalog(CatalogConfig("addon_top", "Add-on Top", CatalogSourceType.ADDON, sourceUrl = "http://addon.test/catalog/movie/top.json"))
            catalogs.moveCatalogUp("addon_top")
        }
        failures["/3/trending/tv/week"] = 500
        val viewModel = newViewModel()
        // The add-on row takes its saved place; the failed series row is left out.
        waitFor("the rows") { viewModel.rowTitles() == listOf("Trending Movies", "Add-on Top") && viewModel.uiState.value.categoryHasMoreMap.size == 2 }
        assertEquals(20, viewModel.uiState.value.categories[1].items.size)
        // A trending row pages on at TMDB's second page; the add-on row after its 20 titles.
        waitFor("the next pages") {
            viewModel.maybeLoadNextPageForCategory("trending_movies", 1)
            viewModel.maybeLoadNextPageForCategory("addon_top", 19)
            // Movies reach 3 titles (Dune, Heat, Ran), and the add-on row reaches 30 titles after
            // skip=20.
            viewModel.uiState.value.categories.map { it.items.size } == listOf(3, 30)
        }
        assertTrue(seen.any { it.startsWith("/3/trending/movie/week?") && "page=2" in it })

        // A reload that gives no row keeps the rows shown and tells of the failed load.
        failures["/3/trending/movie/week"] = 503
        failures["/catalog/movie/top.json"] = 503
        // Both row sources return 503, so this reload gives no row at all.
        viewModel.loadHomeData()
        waitFor("the failed load") { viewModel.uiState.value.error != null }
        assertEquals(listOf("Trending Movies", "Add-on Top"), viewModel.rowTitles())
        // The rows shown before stay, and isLoadError is false because rows are still shown.
        assertTrue(!viewModel.uiState.value.isLoadError)
    }

    /**
     * Approving a catalog for the profile reloads home, and revoking it reloads again. Each reload
     * is counted by the trending movies requests that carry a query.
     */
    @Test
    fun approvingOrRevokingACatalogForTheProfileReloadsHome() {
        val viewModel = newViewModel()
        waitFor("the rows") { viewModel.uiState.value.categories.size == 2 }
        fun loads() = seen.count { it.startsWith("/3/trending/movie/week?") }
        val profileId = runBlocking { profileManager.getProfileId() }
        val first = loads()
        // The approval is written for the current profile's id and the view model reacts to it
        // with one more load.
        whileLooping { catalogs.setKidsCatalogApproval(profileId, listOf("3:top"), approve = true) }
        waitFor("the reload after the approval") { loads() == first + 1 }
        whileLooping { catalogs.setKidsCatalogApproval(profileId, listOf("3:top"), approve = false) }
        waitFor("the reload after the revoke") { loads() == first + 2 }
    }
}
