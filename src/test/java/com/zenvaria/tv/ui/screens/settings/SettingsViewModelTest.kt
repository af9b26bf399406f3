/*
 * Tests SettingsViewModel, built by newViewModel from real repositories over the Robolectric app's
 * DataStores, with one MockWebServer standing in for every outside service by path: IPTV playlists
 * and a Stalker portal, Jellyfin and Plex, the release feed, Trakt, Simkl and MDBList sign-ins and
 * list search, add-on manifests and TMDB release dates. start clears the settings, profiles,
 * stream and Trakt stores and the IPTV cache before any view model exists. Tests call view model
 * methods and then wait with await, with awaitPolls when polls are delayed on the main looper, or
 * with awaitDiscovery; stored reads the settings store off the main thread. Volatile answer fields
 * and queues let a test change the server's answers midway, and every view model made is kept so
 * stop can flush it.
 */
package com.zenvaria.tv.ui.screens.settings

import android.app.Application
import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.R
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.KidsTrustedCatalogs
import com.zenvaria.tv.data.repository.CatalogDiscoveryRepository
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.IptvConnectionLimit
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.StalkerPortalEntry
import com.zenvaria.tv.data.api.MdbListApi
import com.zenvaria.tv.data.api.SimklApi
import com.zenvaria.tv.data.api.SupabaseApi
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.repository.TraktSyncService
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.model.StalkerCatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.api.InAppYouTubeExtractor
import com.zenvaria.tv.data.repository.YouTubeCollection
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import com.zenvaria.tv.data.model.QualityFilterConfig
import com.zenvaria.tv.data.model.readQualityFilters
import com.zenvaria.tv.data.repository.LauncherArtworkRepository
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRepository
import com.zenvaria.tv.data.repository.MdbListRepository
import com.zenvaria.tv.ui.screens.home.readHomeProfilePreferences
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSession
import com.zenvaria.tv.data.repository.simkl.SimklAuthManager
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRepository
import com.google.gson.Gson
import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.telegram.TelegramRepository
import com.zenvaria.tv.data.telegram.TelegramSourceResolver
import com.zenvaria.tv.data.telegram.TelegramStreamingProxy
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.di.DetailsApiModule
import com.zenvaria.tv.util.AnimeMapper
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.StreamIntegrationRepository
import com.zenvaria.tv.data.repository.HomeServerRepository
import com.zenvaria.tv.data.repository.HomeServerConnection
import com.zenvaria.tv.data.repository.HomeServerKind
import com.zenvaria.tv.data.repository.streamDataStore
import com.zenvaria.tv.network.OkHttpProvider
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.updater.ApkDownloader
import com.zenvaria.tv.updater.AppUpdateRepository
import com.zenvaria.tv.updater.UPDATE_SERVER_URL_KEY
import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.updater.UpdateStatusManager
import com.zenvaria.tv.updater.UpdatePreferences
import com.zenvaria.tv.util.ACCENT_COLOR_KEY
import com.zenvaria.tv.util.DEVICE_MODE_OVERRIDE_KEY
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.whileLooping
import java.io.File
import java.time.Duration
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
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
 * The settings view model over the real repositories and the app's settings DataStore; IPTV
 * sources are served by a local server.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsViewModelTest {
    /**
     * One server stands in for every outside service; its dispatcher picks the answer by path.
     */
    private val server = MockWebServer()
    /**
     * The Robolectric application, fetched on every read.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built in start over the cleared stores and shared by every view model of a test, so state
     * the test reads through it is the view models' state.
     */
    private lateinit var profileManager: ProfileManager
    private lateinit var iptvRepository: IptvRepository

    /**
     * Every view model a test makes, so stop can flush all of them and not only the last.
     */
    private val viewModels = mutableListOf<SettingsViewModel>()

    /** Simkl's answer to a poll of the PIN. */
    @Volatile private var simklPinStatus = MockResponse().setBody("""{"result":"KO"}""")

    /** Trakt's answers to the device-token polls, in order; once used up the code is still pending (400). */
    private val traktTokenAnswers = java.util.concurrent.LinkedBlockingQueue<MockResponse>()

    /** MDBList's answers to the device-token polls, in order; once used up the code is still pending. */
    private val mdbListTokenAnswers = java.util.concurrent.LinkedBlockingQueue<MockResponse>()

    /** MDBList's answer to the account check. */
    @Volatile private var mdbListUser = MockResponse().setResponseCode(500)

    /** Trakt's and MDBList's answers to a list search. */
    @Volatile private var traktListSearch = MockResponse().setResponseCode(500)
    @Volatile private var mdbListSearch = MockResponse().setResponseCode(500)

    @Before
    fun start() {
        // Routes by encoded path alone, so query strings change nothing except where the portal's
        // action and type parameters and the device-code request's Content-Type are read.
        server.dispatcher = object : okhttp3.mockwebserver.Dispatcher() {
            override fun dispatch(request: okhttp3.mockwebserver.RecordedRequest): MockResponse {
                // The playlist path serves [M3U], the release feed [RELEASE] and its package; anything else fails.
                return when (request.requestUrl!!.encodedPath) {
                    "/list.m3u" -> MockResponse().setBody(M3U)
                    "/Users/u1/Views" -> MockResponse().setBody("""{"Items":[]}""")
                    // plex.tv: a PIN that is linked at once, and an account with one owned server here.
                    "/api/v2/pins" -> MockResponse().setBody("""{"id":9,"code":"ABCD"}""")
                    "/api/v2/pins/9" -> MockResponse().setBody("""{"id":9,"authToken":"acct"}""")
                    "/api/v2/resources" -> MockResponse().setBody(
                        """[{"name":"Attic","clientIdentifier":"plexsrv","provides":"server","owned":true,"accessToken":"ptok",""" +
                            """"connections":[{"uri":"${server.url("/")}","local":true}]}]"""
                    )
                    "/library/sections" -> MockResponse().setBody("""<MediaContainer><Directory key="7" type="movie" title="Movies"/></MediaContainer>""")
                    "/releases/latest" -> MockResponse().setBody(RELEASE.replace("HOST", server.url("/").toString()))
                    "/app-1.5.0.apk" -> MockResponse().setBody("apk bytes")
                    "/user" -> mdbListUser
                    "/search/list" -> traktListSearch
                    "/lists/search" -> mdbListSearch
                    // A Kids list on MDBList: a title with no certification and a rated one.
                    "/lists/7/items" -> MockResponse().setBody(
                        """[{"ids":{"tmdb":4},"title":"Quiet film","mediatype":"movie"},{"ids":{"tmdb":5},"title":"Teen film","mediatype":"movie"}]"""
                    )
                    "/movie/4/release_dates" -> MockResponse().setBody("""{"results":[{"iso_3166_1":"US","release_dates":[{"certification":""}]}]}""")
                    "/movie/5/release_dates" -> MockResponse().setBody("""{"results":[{"iso_3166_1":"US","release_dates":[{"certification":"PG-13"}]}]}""")
                    // MDBList asks for its device code with a form, Trakt with JSON.
                    "/oauth/device/code" -> if (request.getHeader("Content-Type").orEmpty().startsWith("application/x-www-form-urlencoded")) {
                        // A form-encoded request gets MDBList's code, which names
                        // verification_uri; any other gets Trakt's, which names verification_url.
                        MockResponse().setBody("""{"device_code":"mdb-dev","user_code":"MDB42","verification_uri":"https://verify.test/device","expires_in":600,"interval":1}""")
                    } else MockResponse().setBody("""{"device_code":"dev-1","user_code":"TRK42","verification_url":"https://trakt.tv/activate","expires_in":600,"interval":1}""")
                    "/oauth/token" -> mdbListTokenAnswers.poll() ?: MockResponse().setResponseCode(400).setBody("""{"error":"authorization_pending"}""")
                    "/oauth/device/token" -> traktTokenAnswers.poll() ?: MockResponse().setResponseCode(400)
                    "/oauth/pin" -> MockResponse().setBody("""{"user_code":"PIN42","verification_url":"https://simkl.com/pin","expires_in":60,"interval":1}""")
                    "/oauth/pin/PIN42" -> simklPinStatus
                    // A Stalker portal: a session, a movie catalog with two categories and no series.
                    "/stalker/portal.php" -> MockResponse().setBody(
                        when (request.requestUrl!!.queryParameter("action")) {
                            "handshake" -> """{"js":{"token":"tok"}}"""
                            "get_categories" -> if (request.requestUrl!!.queryParameter("type") == "vod") {
                                """{"js":[{"id":"10","title":"Action"},{"id":"11","title":"Drama"}]}"""
                            } else """{"js":[]}"""
                            else -> """{"js":{"data":[]}}"""
                        }
                    )
                    "/addon/manifest.json" -> MockResponse().setBody("""{"id":"org.test.streams","name":"Test Streams","version":"1.0.0","resources":["stream"],"types":["movie"],"catalogs":[]}""")
                    // Another setup of the same add-on, under its own id.
                    "/addon2/manifest.json" -> MockResponse().setBody("""{"id":"org.test.streams.b","name":"Test Streams","version":"1.0.1","resources":["stream"],"types":["movie"],"catalogs":[]}""")
                    else -> MockResponse().setResponseCode(500)
                }
            }
        }
        // The server starts before the stores are cleared and the repositories built.
        server.start()
        // whileLooping runs the edits off the main thread while the main looper turns, which
        // DataStore edits need here, as stored's note describes.
        whileLooping {
            app.settingsDataStore.edit { it.clear() }
            // No profile is active: an earlier test's active profile would move the profile keys.
            app.profilesDataStore.edit { it.clear() }
            // Nor are an earlier test's add-ons installed.
            app.streamDataStore.edit { it.clear() }
            // Nor are its account tokens kept.
            app.traktDataStore.edit { it.clear() }
        }
        // Removes the IPTV cache files a playlist of an earlier test may have left.
        File(app.cacheDir, "iptv").deleteRecursively()
        // The profile repository and manager sit over the just-cleared profile store, so no
        // profile is active.
        val profiles = ProfileRepository(app)
        profileManager = ProfileManager(app, profiles)
        iptvRepository = IptvRepository(app, profileManager)
    }

    @After
    fun stop() {
        server.shutdown()
        // Flushes every view model the test made, not only the last one.
        flushDataStores(*viewModels.toTypedArray())
        // The custom user agent is process-wide and one test sets it, so it is reset before the
        // next test.
        OkHttpProvider.customUserAgent = ""
    }

    /**
     * Builds the view model from real repositories in constructor order; account services reach
     * the local server through localApi, and the lazy Trakt, Simkl, sync-store and Kids instances
     * are shared, so every view model of a test and the test's own reads see the same tokens and
     * keys.
     */
    private fun newViewModel() = SettingsViewModel(
        app, profileManager, iptvRepository,
        CloudSyncRepository(AuthRepository(app, OkHttpClient()), ProfileRepository(app)),
        WatchHistoryRepository(),
        UpdateStatusManager(), AppUpdateRepository(app, OkHttpClient()), ApkDownloader(app, OkHttpClient()),
        CatalogRepository(app, AppModule.provideGson(), profileManager),
        MediaRepository(AppModule.provideTmdbApi(OkHttpClient(), AppModule.provideGson())),
        Gson().let { gson ->
            val client = OkHttpClient()
            // The stream repository behind add-on install, toggle and removal, reading and writing
            // the cleared stream store.
            StreamRepository(
                app, profileManager, AppModule.provideStremioAddonApi(client, gson), client, gson,
                AnimeMapper(DetailsApiModule.provideKitsuApi(client, gson)), HttpLocalScraperRuntime(client, gson),
                TelegramRepository(app).let { TelegramSourceResolver(it, TelegramStreamingProxy(it)) },
                HomeServerRepository(app, client, gson), StreamIntegrationRepository(app, profileManager)
            )
        },
        HomeServerRepository(app, OkHttpClient(), Gson()),
        traktRepository, syncProviderStore, SimklAuthManager(app, simklApi, profileManager, syncProviderStore), simklApi,
        MdbListRepository(app, localApi(MdbListApi::class.java), profileManager, syncProviderStore),
        WeTrakrRepository(app, profileManager), LauncherContinueWatchingRepository(app, traktRepository, LauncherArtworkRepository(app)),
        TraktSyncService(app, localApi(TraktApi::class.java), localApi(SupabaseApi::class.java), AuthRepository(app, OkHttpClient()), profileManager, traktSession),
        WatchlistRepository(app, profileManager), InAppYouTubeExtractor(OkHttpClient()), kidsContentFilter,
        CatalogDiscoveryRepository(app, localApi(TraktApi::class.java), MdbListRepository(app, localApi(MdbListApi::class.java), profileManager, syncProviderStore))
    ).also { viewModels += it }

    /** Kids mode over TMDB and MDBList on the local server. */
    private val kidsContentFilter by lazy {
        // TMDB and MDBList both point at the local server, so release dates and Kids list items
        // come from the dispatcher.
        val tmdbApi = localApi(TmdbApi::class.java)
        val media = MediaRepository(tmdbApi).also {
            it.mdbListRepository = MdbListRepository(app, localApi(MdbListApi::class.java), profileManager, syncProviderStore)
        }
        // The media repository is handed over through a lambda that always returns the one built
        // above.
        KidsContentFilter(app, tmdbApi, ProfileRepository(app), CatalogRepository(app, AppModule.provideGson(), profileManager)) { media }
    }

    /** Trakt's API on the local server, built as AppModule builds it for Trakt's host. */
    private val traktSession by lazy { TraktSession(app, profileManager, localApi(TraktApi::class.java)) }
    /**
     * Built on the same traktSession that newViewModel also hands to TraktSyncService.
     */
    private val traktRepository by lazy {
        TraktRepository(localApi(TraktApi::class.java), AppModule.provideTmdbApi(OkHttpClient(), AppModule.provideGson()), profileManager, traktSession)
    }

    /**
     * Shared, so an MDBList key a test stores through it before newViewModel is the one the view
     * model's repositories read.
     */
    private val syncProviderStore by lazy { SyncProviderStore(app, profileManager) }
    private val simklApi by lazy { localApi(SimklApi::class.java) }

    /** The account services' API on the local server, built as AppModule builds it for their hosts. */
    private fun <T> localApi(type: Class<T>): T = retrofit2.Retrofit.Builder().baseUrl(server.url("/")).client(OkHttpClient())
        .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(AppModule.provideGson())).build().create(type)

    /**
     * Idles the main looper every 10 ms until done holds; after 10 s it fails with the label and
     * the last state in the message.
     */
    private fun SettingsViewModel.await(what: String, done: (SettingsUiState) -> Boolean): SettingsUiState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(uiState.value)) return uiState.value
            Thread.sleep(10)
        }
        error("timed out waiting for $what: ${uiState.value}")
    }

    /** As [await], with the main looper's clock moving a second a turn, so polls that wait come round. */
    private fun SettingsViewModel.awaitPolls(what: String, done: (SettingsUiState) -> Boolean): SettingsUiState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            if (done(uiState.value)) return uiState.value
            Thread.sleep(20)
        }
        error("timed out waiting for $what: ${uiState.value}")
    }

    /**
     * Runs [block] off the main thread while the main looper runs: DataStore runs an edit's
     * transform on the caller's thread, which for the view model is the main thread.
     */
    private fun <T> stored(read: (androidx.datastore.preferences.core.Preferences) -> T): T =
        whileLooping { read(app.settingsDataStore.data.first()) }

    @Test
    fun settingsArePersistedAndReadBackByANewViewModel() {
        // One item is synced into the active profile's watchlist before the view model exists, so
        // the first load has something to count. The auto-play check below reads null from a
        // cleared store unless the first load wrote the key.
        whileLooping { WatchlistRepository(app, profileManager).syncFromTraktOrder(listOf(MediaItem(7, "Seven")), profileManager.getProfileIdSync()) }
        val viewModel = newViewModel()
        // The first load also counts the profile's own watchlist.
        assertEquals(1, viewModel.await("the first load") { !it.isLoading }.watchlistCount)
        // Auto-play switches are stored as on by the first load, under the profile's keys.
        assertEquals(true, stored { it[viewModel.autoPlayNextKey()] })

        // The setters are called back to back; the wait below checks the store for all of them
        // together, since each write lands after its call returns.
        viewModel.cycleAccentColor()
        viewModel.setAutoPlayNext(false)
        viewModel.setDeviceModeOverride("phone")
        viewModel.setDolbyVisionCompatEnabled(true)
        // The agent is given with spaces around it; it is stored and applied trimmed.
        viewModel.setCustomUserAgent(" ZenTest/1.0 ")
        viewModel.setIptvFavoritesOnHome(true)
        viewModel.setQuietUpdateNotifications(true)
        viewModel.setEpgVodActionsEnabled(true)
        viewModel.await("the writes") {
            stored { p -> p[viewModel.epgVodActionsEnabledKey] == true && p[DEVICE_MODE_OVERRIDE_KEY] == "phone" && p[viewModel.dolbyVisionCompatKey] == true && p[viewModel.customUserAgentKey] == "ZenTest/1.0" && p[viewModel.iptvFavoritesOnHomeKey()] == true }
        }
        // Home's update check reads the quiet switch through the update preferences.
        assertTrue(whileLooping { UpdatePreferences(app).getQuietNotifications().first() })
        // The user agent takes effect at once for the app's HTTP clients.
        assertEquals("ZenTest/1.0", OkHttpProvider.userAgentOr("fallback"))

        // One cycle from the cleared store lands on ACCENT_COLORS[1].
        assertEquals(SettingsViewModel.ACCENT_COLORS[1], stored { it[ACCENT_COLOR_KEY] })
        // Home reads its favourite channels row from the same profile setting.
        assertTrue(stored { readHomeProfilePreferences(it, profileManager.getProfileIdSync()) }.iptvFavoritesOnHome)
        // The auto-play switch read under profileBooleanKey("auto_play_next"), the name it is
        // stored under for the profile.
        assertEquals(false, stored { it[profileManager.profileBooleanKey("auto_play_next")] })

        // A second view model reads every stored value on its first load, so they do not depend on
        // the first one's state.
        val reread = newViewModel().await("the stored settings") { !it.isLoading }
        assertEquals(SettingsViewModel.ACCENT_COLORS[1], reread.accentColor)
        assertEquals(false, reread.autoPlayNext)
        assertEquals("phone", reread.deviceModeOverride)
        assertTrue(reread.dolbyVisionCompatEnabled)
        assertEquals("ZenTest/1.0", reread.customUserAgent)
        assertTrue(reread.quietUpdateNotifications)
        assertTrue(reread.epgVodActionsEnabled)
    }

    @Test
    fun accentCycleWrapsAndALegacyFocusColorMovesToTheAccentOnce() {
        // The old key holds a colour that is not in ACCENT_COLORS.
        whileLooping { app.settingsDataStore.edit { it[androidx.datastore.preferences.core.stringPreferencesKey("focus_border_color")] = "#FF112233" } }
        val viewModel = newViewModel()
        assertEquals("#FF112233", viewModel.await("the moved accent") { !it.isLoading }.accentColor)
        // The old key is gone after the move, so the move runs once.
        assertEquals(null, stored { it[androidx.datastore.preferences.core.stringPreferencesKey("focus_border_color")] })

        // An accent that is not in the list starts the cycle from its first entry; the last wraps.
        val accents = SettingsViewModel.ACCENT_COLORS
        // The moved colour is not in the list, so the first cycle goes to entry 0.
        viewModel.cycleAccentColor()
        assertEquals(accents[0], viewModel.uiState.value.accentColor)
        // With n accents, n - 1 more cycles step from index 0 to index n - 1, the last.
        repeat(accents.size - 1) { viewModel.cycleAccentColor() }
        // The store is polled because each cycle's write lands after the call returns.
        viewModel.await("the last accent") { stored { p -> p[ACCENT_COLOR_KEY] } == accents.last() }
        // One more cycle from the last entry wraps to entry 0.
        viewModel.cycleAccentColor()
        viewModel.await("the wrapped accent") { stored { p -> p[ACCENT_COLOR_KEY] } == accents[0] }
    }

    @Test
    fun theAutoPlayMaxQualityIsStoredWhereThePlayerReadsItAndPullsAHigherMinimumDown() {
        // The player reads both limits under these per-profile names.
        val minKey = profileManager.profileStringKey("auto_play_min_quality")
        val maxKey = profileManager.profileStringKey("auto_play_max_quality")
        // A 1080p minimum is stored before the view model loads.
        whileLooping { app.settingsDataStore.edit { it[minKey] = "1080p" } }
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }

        // Any goes on to 720p: the 1080p minimum comes down to it.
        viewModel.cycleAutoPlayMaxQuality()
        // The maximum is stored under the per-profile name the player reads.
        viewModel.await("the 720p limit") { stored { p -> p[maxKey] == "720p" } }
        assertEquals("720p", stored { it[minKey] })
        // A higher maximum leaves the minimum as it is; a new view model reads the limit back.
        viewModel.cycleAutoPlayMaxQuality()
        // The next cycle raises the maximum to 1080p.
        viewModel.await("the 1080p limit") { stored { p -> p[maxKey] == "1080p" } }
        assertEquals("720p", stored { it[minKey] })
        // A new view model reads the stored maximum back.
        assertEquals("1080p", newViewModel().await("the stored limit") { !it.isLoading }.autoPlayMaxQuality)
    }

    @Test
    fun theHomeServerTestReachesEverySavedServerPlexSignsInWithAPinAndDisconnectRemovesThemAll() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // No connection is saved yet, so the test reports none connected.
        viewModel.testHomeServerConnection()
        assertEquals(SettingsMessage.Res(R.string.homeserver_none_connected), viewModel.await("no server") { it.toastMessage != null }.toastMessage)

        // Saves Jellyfin connections for the given user ids, all at the server's root without its
        // trailing slash, each with a token.
        fun save(vararg users: String) = whileLooping {
            app.settingsDataStore.edit { prefs ->
                prefs[HomeServerRepository.KEY_CONNECTIONS] = Gson().toJson(users.map {
                    HomeServerConnection(it, server.url("/").toString().trimEnd('/'), kind = HomeServerKind.JELLYFIN, userId = it, accessToken = "t")
                })
            }
        }
        // Only /Users/u1/Views has a route, so user u1 counts as reachable.
        save("u1")
        // Every connection test waits for a new toast, so the last one is cleared first.
        viewModel.clearToast()
        viewModel.testHomeServerConnection()
        assertEquals(SettingsMessage.Res(R.string.settings_homeserver_reachable), viewModel.await("the reachable server") { it.toastMessage != null }.toastMessage)
        // One server of two does not answer: the test fails.
        save("u1", "u2")
        viewModel.clearToast()
        viewModel.testHomeServerConnection()
        // u2's views path falls to the dispatcher's 500, and one unreachable server fails the
        // whole test.
        assertEquals(SettingsMessage.Res(R.string.homeserver_test_failed), viewModel.await("the failed test") { it.toastMessage != null }.toastMessage)

        // Plex: the PIN from plex.tv (its address from the setting) is linked, the server is connected.
        whileLooping { app.settingsDataStore.edit { it[HomeServerRepository.PLEX_TV_URL_KEY] = server.url("/").toString() } }
        viewModel.clearToast()
        // plex.tv is the local server: PIN 9 is answered with its token at once, resources list
        // one owned server whose connection is this server, and its library sections answer too.
        viewModel.startPlexHomeServerAuth("", "")
        assertEquals(SettingsMessage.Res(R.string.settings_homeserver_server_connected), viewModel.await("the Plex server") { it.toastMessage != null }.toastMessage)
        // The PIN shown during sign-in is cleared once sign-in ends.
        assertEquals(null, viewModel.plexPin.value)
        // Connections without a server name are listed by user id; Plex's keeps its name, Attic,
        // after the two Jellyfin ones.
        assertEquals(listOf("u1", "u2", "Attic"), whileLooping { viewModel.homeServerRepository.currentConnections() }.map { it.serverName.ifBlank { it.userId } })

        viewModel.clearToast()
        // Disconnect removes every saved connection, Plex's and Jellyfin's alike.
        viewModel.disconnectHomeServer()
        assertEquals(SettingsMessage.Res(R.string.settings_homeserver_disconnected), viewModel.await("the removal") { it.toastMessage != null }.toastMessage)
        assertTrue(whileLooping { viewModel.homeServerRepository.currentConnections() }.isEmpty())
    }

    @Test
    fun aHomeServerThatRefusesTheSignInShowsAnErrorAndIsNotSaved() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // The dispatcher has no route for the sign-in, so it gets a 500.
        viewModel.connectHomeServer(server.url("/").toString(), "Attic", "ana", "wrong")
        assertEquals(ToastType.ERROR, viewModel.await("the error") { it.toastMessage != null }.toastType)
        // takeRequest returns the first request recorded, so the sign-in was the server's first
        // call in this test.
        assertEquals("/Users/AuthenticateByName", server.takeRequest().path)
        // A refused sign-in leaves no connection saved.
        assertTrue(whileLooping { viewModel.homeServerRepository.currentConnections() }.isEmpty())
    }

    @Test
    fun qualityFiltersAreAddedChangedSwitchedOffRemovedAndReadBack() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // Name and pattern are given with spaces and stored trimmed, and each new filter starts
        // enabled.
        viewModel.addQualityFilter(" Living room ", " 2160p|4K ")
        viewModel.addQualityFilter("Phone", "720p")
        // The first two filters, in the order they were added.
        val (room, phone) = viewModel.uiState.value.qualityFilters
        assertEquals(QualityFilterConfig(room.id, "Living room", "2160p|4K", enabled = true), room)

        // The new pattern's trailing space is trimmed as well.
        viewModel.updateQualityFilter(room.copy(regexPattern = "2160p "))
        viewModel.toggleQualityFilter(room.id)
        // The three changes go in without waiting; the stored list must end as the one filter,
        // trimmed and switched off.
        viewModel.deleteQualityFilter(phone.id)
        val expected = listOf(room.copy(regexPattern = "2160p", enabled = false))
        viewModel.await("the stored filters") { stored { p -> readQualityFilters(p) } == expected }
        // A new view model reads the same list back.
        assertEquals(expected, newViewModel().await("the read filters") { !it.isLoading }.qualityFilters)
    }

    @Test
    fun simklConnectsWithItsPinIsWrittenToAndDisconnectsAndAnExpiredPinTimesOut() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // Set before sign-in, so the first poll of the PIN finds it linked.
        simklPinStatus = MockResponse().setBody("""{"result":"OK","access_token":"simkl-token"}""")
        viewModel.startSimklAuth()
        // The dialog shows the user code from /oauth/pin.
        assertEquals("PIN42", viewModel.await("the PIN") { it.showSimklDialog }.simklUserCode)
        // Polls wait at least three seconds apart, whatever interval Simkl asks for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val connected = viewModel.await("the connection") { it.isSimklConnected }
        // Connecting turns writing to Simkl on, closes the dialog and drops the code.
        assertTrue(connected.writeToSimkl && !connected.showSimklDialog && connected.simklUserCode == null)
        // The token is kept by the auth manager, read here off the main thread.
        assertEquals("simkl-token", whileLooping { viewModel.simklAuthManager.accessToken() })

        viewModel.disconnectSimkl()
        viewModel.await("the disconnection") { !it.isSimklConnected && !it.writeToSimkl }
        // Disconnect clears the stored token as well as the state.
        assertEquals(null, whileLooping { viewModel.simklAuthManager.accessToken() })

        // A PIN Simkl calls expired ends the sign-in with the timed-out message, not connected.
        simklPinStatus = MockResponse().setBody("""{"result":"KO","message":"PIN expired"}""")
        // The same PIN route now answers KO with an expiry message.
        viewModel.startSimklAuth()
        viewModel.await("the second PIN") { it.showSimklDialog }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // After three simulated seconds the poll sees the expiry and ends the sign-in with the
        // timed-out message.
        val expired = viewModel.await("the expiry") { it.toastMessage == SettingsMessage.Res(R.string.settings_simkl_timed_out) }
        assertTrue(!expired.isSimklConnected && !expired.showSimklDialog)
    }

    @Test
    fun traktConnectsWithItsDeviceCodeOnceApprovedAndDisconnects() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // Two answers are queued, a 400 and then the token; any poll after them would get a plain
        // 400.
        traktTokenAnswers += MockResponse().setResponseCode(400)
        traktTokenAnswers += MockResponse().setBody("""{"access_token":"trakt-token","refresh_token":"r","expires_in":7776000,"created_at":1700000000}""")
        viewModel.startTraktAuth()
        // The user code comes from the JSON branch of the device-code route.
        assertEquals("TRK42", viewModel.await("the code") { it.traktCode != null }.traktCode!!.userCode)
        // The first poll finds the code still waiting (400); the next one gets the token.
        val connected = viewModel.awaitPolls("the connection") { it.isTraktAuthenticated }
        assertEquals(SettingsMessage.Res(R.string.settings_trakt_connected_toast), connected.toastMessage)
        assertTrue(connected.traktCode == null && connected.traktAuthOutcome == TraktAuthOutcome.CONNECTED)
        // The repository reports Trakt connected, the token having been stored through the shared
        // session.
        assertTrue(whileLooping { viewModel.traktRepository.hasTrakt() })

        viewModel.disconnectTrakt()
        viewModel.await("the disconnection") { !it.isTraktAuthenticated }
        // After disconnect the repository no longer reports Trakt.
        assertEquals(false, whileLooping { viewModel.traktRepository.hasTrakt() })
    }

    @Test
    fun aRefusedExpiredOrLostTraktCodeEndsTheSignInWithItsMessage() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // Starts a fresh sign-in with only the given token answers queued, after which polls get
        // 400s, and waits until the code is dropped and a toast shows.
        fun signIn(vararg answers: MockResponse): SettingsUiState {
            traktTokenAnswers.clear()
            answers.forEach { traktTokenAnswers += it }
            viewModel.clearToast()
            viewModel.startTraktAuth()
            viewModel.await("the code") { it.traktCode != null }
            return viewModel.awaitPolls("the end of the sign-in") { it.traktCode == null && it.toastMessage != null }
        }
        // A 418 ends the sign-in as denied.
        assertEquals(SettingsMessage.Res(R.string.settings_trakt_denied), signIn(MockResponse().setResponseCode(418)).toastMessage)
        // A 410 ends it as expired.
        assertEquals(SettingsMessage.Res(R.string.settings_trakt_code_expired), signIn(MockResponse().setResponseCode(410)).toastMessage)
        // Trakt down (503) waits 15 s; a 409 then may mean the lost reply redeemed the code, so
        // the unavailable message stands rather than "code used".
        val lost = signIn(MockResponse().setResponseCode(503), MockResponse().setResponseCode(409))
        assertEquals(SettingsMessage.Res(R.string.settings_trakt_unavailable), lost.toastMessage)
        // Once it ends, Trakt is neither connected nor still connecting.
        assertTrue(!lost.isTraktAuthenticated && !lost.isTraktConnecting)

        // A cancelled sign-in drops its code and polls no more.
        traktTokenAnswers.clear()
        // Nothing is queued, so every poll of this sign-in would be pending.
        viewModel.startTraktAuth()
        viewModel.await("the code") { it.traktCode != null }
        viewModel.cancelTraktAuth()
        // The request count is taken right after cancelling; three simulated seconds with no new
        // request show that polling stopped.
        val requests = server.requestCount
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(requests, server.requestCount)
        assertTrue(viewModel.uiState.value.traktCode == null && !viewModel.uiState.value.isTraktAuthenticated)
    }

    @Test
    fun mdbListConnectsWithAKeyItAcceptsRefusesAnotherAndDisconnects() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // The account check /user still answers 500, so the key is refused.
        viewModel.connectMdbListWithKey("bad-key")
        assertEquals(SettingsMessage.Res(R.string.mdblist_invalid_key), viewModel.await("the refusal") { it.toastMessage != null }.toastMessage)
        assertTrue(!whileLooping { viewModel.mdbListRepository.isConnected() })

        mdbListUser = MockResponse().setBody("""{"username":"ana"}""")
        // The key is trimmed before it is sent, as the recorded path below shows.
        viewModel.connectMdbListWithKey(" good-key ")
        assertEquals("ana", viewModel.await("the connected account") { it.isMdbListConnected && it.mdbListUsername != null }.mdbListUsername)
        // These two checks are the first requests the server records in this test.
        assertEquals(listOf("/user?apikey=bad-key", "/user?apikey=good-key"), List(2) { server.takeRequest().path })
        viewModel.disconnectMdbList()
        // Disconnect clears the account name as well.
        viewModel.await("the disconnection") { !it.isMdbListConnected && it.mdbListUsername == null }
        assertTrue(!whileLooping { viewModel.mdbListRepository.isConnected() })
    }

    @Test
    fun aConnectedMdbListAccountShowsItsNameAndARefusedCheckIsMarked() {
        // A key stored before the view model exists makes its first load check the account.
        whileLooping { syncProviderStore.setMdbListApiKey("personal-key") }
        mdbListUser = MockResponse().setBody("""{"username":"ana"}""")
        val named = newViewModel().await("the account name") { it.mdbListUsername != null }
        assertTrue(named.isMdbListConnected && !named.mdbListVerificationFailed)
        assertEquals("ana", named.mdbListUsername)
        // The check sends the stored key as apikey.
        assertEquals("/user?apikey=personal-key", server.takeRequest().path)

        // MDBList can't answer: no name, and the check is marked failed; Trakt, not connected, is not asked.
        mdbListUser = MockResponse().setResponseCode(503)
        // A fresh view model, since the account is checked on load; the 503 marks the check
        // failed.
        val failed = newViewModel().await("the failed check") { it.mdbListVerificationFailed }
        assertEquals(null, failed.mdbListUsername)
        // No Trakt token is stored, so no Trakt name is looked up.
        assertTrue(!failed.isTraktAuthenticated && failed.traktUsername == null)
    }

    @Test
    fun mdbListConnectsWithItsDeviceCodeOnceApprovedAndARefusedCodeEndsTheSignIn() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // The account check answers, so the name can show once connected.
        mdbListUser = MockResponse().setBody("""{"username":"ana"}""")
        // Token answers in order: pending, then a token.
        mdbListTokenAnswers += MockResponse().setResponseCode(400).setBody("""{"error":"authorization_pending"}""")
        mdbListTokenAnswers += MockResponse().setBody("""{"access_token":"mdb-token","refresh_token":"r","expires_in":3600}""")
        viewModel.startMdbListAuth()
        val shown = viewModel.await("the code") { it.mdbListPendingCode != null }
        // MDBList names its page verification_uri, and the view model shows it with the code.
        assertEquals("MDB42" to "https://verify.test/device", shown.mdbListPendingCode to shown.mdbListVerificationUri)
        // The first poll finds the code still pending; the next one gets the token.
        val connected = viewModel.awaitPolls("the account name") { it.isMdbListConnected && it.mdbListUsername != null }
        assertEquals(SettingsMessage.Res(R.string.mdblist_connected), connected.toastMessage)
        // The code and the loading state are cleared on success.
        assertTrue(connected.mdbListPendingCode == null && !connected.mdbListLoading)
        assertTrue(whileLooping { viewModel.mdbListRepository.isConnected() })

        // A code the user refuses ends the next sign-in with its message, not connected.
        viewModel.disconnectMdbList()
        viewModel.await("the disconnection") { !it.isMdbListConnected }
        // A 400 with access_denied, unlike authorization_pending, ends the sign-in; later polls
        // would get pending.
        mdbListTokenAnswers += MockResponse().setResponseCode(400).setBody("""{"error":"access_denied"}""")
        viewModel.startMdbListAuth()
        viewModel.await("the second code") { it.mdbListPendingCode != null }
        // The wait advances the looper clock until the refusal's toast shows.
        val denied = viewModel.awaitPolls("the refusal") { it.toastMessage == SettingsMessage.Res(R.string.mdblist_code_denied) }
        assertTrue(!denied.isMdbListConnected && !denied.mdbListLoading && denied.mdbListPendingCode == null)
    }

    @Test
    fun anM3uPlaylistAddedInSettingsIsSavedAndLoaded() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }

        // The M3U has two channels, one in News and one with no group.
        viewModel.addIptvPlaylist("Local", server.url("/list.m3u").toString())
        val state = viewModel.await("the playlist load") { it.iptvChannelCount == 2 && !it.iptvLoadInProgress }

        assertEquals(ToastType.SUCCESS, state.iptvStatusType)
        // The toast carries the channel count, 2.
        assertEquals(SettingsMessage.Res(R.string.settings_iptv_configured_toast, listOf(2)), state.toastMessage)
        val saved = whileLooping { iptvRepository.observePersonalConfig().first() }.playlists.single()
        assertEquals(server.url("/list.m3u").toString(), saved.m3uUrl)
        // The first request the server saw was the playlist fetch.
        assertEquals("/list.m3u", server.takeRequest().path)

        viewModel.loadIptvGroupsForPlaylist(saved.id)
        // The channel with no group-title is listed under Ungrouped, after News.
        assertEquals(listOf("News", "Ungrouped"), viewModel.await("the groups") { it.iptvGroups.isNotEmpty() }.iptvGroups)

        // A hidden group and a new order are stored for the playlist, as live TV reads them; the
        // first group can't move further up. A new view model lists them in the stored order.
        viewModel.toggleIptvHiddenGroup(saved.id, "News")
        // The first move puts Ungrouped above News; the second finds it first and changes nothing.
        viewModel.moveIptvGroupUp(saved.id, "Ungrouped")
        viewModel.moveIptvGroupUp(saved.id, "Ungrouped")
        viewModel.await("the stored changes") { it.iptvGroups == listOf("Ungrouped", "News") && it.iptvHiddenGroups.isNotEmpty() }
        // Hidden groups are stored as keys built from the playlist id and the group name.
        assertEquals(setOf(PlaylistGroupKey.build(saved.id, "News")), stored { iptvRepository.decodeHiddenGroups(it) }.toSet())
        // Loads, then asks for the same playlist's groups.
        val reread = newViewModel().apply { await("the second load") { !it.isLoading }; loadIptvGroupsForPlaylist(saved.id) }
        assertEquals(listOf("Ungrouped", "News"), reread.await("the stored order") { it.iptvGroups.isNotEmpty() }.iptvGroups)
        // Reset drops the stored order, so the groups return to the playlist's own order.
        viewModel.resetIptvGroupOrder(saved.id)
        viewModel.await("the playlist order") { it.iptvGroups == listOf("News", "Ungrouped") }
    }

    @Test
    fun badSourcesAreRefusedAndAFailedLoadIsReported() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }

        // Xtream needs both credentials; a portal needs a MAC address. Nothing is saved for either.
        viewModel.addIptvPlaylist("X", "http://127.0.0.1:1", xtreamUser = "u")
        // A user without a password is refused at once: the toast is read without waiting.
        assertEquals(SettingsMessage.Res(R.string.settings_iptv_xtream_credentials_required), viewModel.uiState.value.toastMessage)
        // "not-a-mac" fails the MAC check before anything is saved.
        viewModel.addStalkerPortal("P", server.url("/c/").toString(), "not-a-mac")
        assertEquals(SettingsMessage.Res(R.string.settings_iptv_portal_mac_required), viewModel.uiState.value.toastMessage)
        // Neither refusal saved a source.
        assertTrue(whileLooping { iptvRepository.observePersonalConfig().first() }.let { it.playlists.isEmpty() && it.stalkerPortals.isEmpty() })

        // An Xtream account becomes its get.php playlist with the xmltv.php guide. The panel fails:
        // the load still finishes, with no channels.
        viewModel.addIptvPlaylist("X", server.url("/").toString(), xtreamUser = "u", xtreamPass = "p")
        // The panel is the server's root; get.php has no route and gets a 500, yet the load
        // finishes.
        val state = viewModel.await("the failed load") { it.iptvStatusMessage != null && !it.iptvLoadInProgress }
        assertEquals(0, state.iptvChannelCount)
        // The status message carries the channel count, 0.
        assertEquals(SettingsMessage.Res(R.string.settings_iptv_connected_channels, listOf(0)), state.iptvStatusMessage)
        val saved = whileLooping { iptvRepository.observePersonalConfig().first() }.playlists.single()
        // The saved playlist URL is built from the panel and both credentials, with type m3u_plus
        // and output ts.
        assertEquals(server.url("/get.php?username=u&password=p&type=m3u_plus&output=ts").toString(), saved.m3uUrl)
        assertEquals(server.url("/xmltv.php?username=u&password=p").toString(), saved.xmltvUrl)

        // Removal takes a set of playlist ids.
        viewModel.removeIptvPlaylists(setOf(saved.id))
        viewModel.await("the removal") { it.iptvPlaylists.isEmpty() }
        assertTrue(whileLooping { iptvRepository.observePersonalConfig().first() }.playlists.isEmpty())
    }

    @Test
    fun aStalkerPortalsCatalogCategoriesAreListedAndTheSkippedOnesStoredPerCatalog() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // The portal URL ends in /stalker/, so its requests go to /stalker/portal.php, answered by
        // action.
        viewModel.addStalkerPortal("Portal", server.url("/stalker/").toString(), "00:1a:79:00:00:01")
        val portalId = viewModel.await("the saved portal") { it.stalkerPortals.isNotEmpty() }.stalkerPortals.single().id
        fun hidden(kind: StalkerCatalogKind) = stored { iptvRepository.decodeHiddenStalkerCategories(it, kind) }.toSet()
        // Category keys are built from the portal id and the category id, "10" for Action and "11"
        // for Drama, as get_categories names them.
        val action = PlaylistGroupKey.build(portalId, "10")
        val drama = PlaylistGroupKey.build(portalId, "11")

        viewModel.loadStalkerCatalogCategories(portalId, StalkerCatalogKind.MOVIES)
        // get_categories with type vod answers the two categories.
        val loaded = viewModel.await("the movie categories") { !it.iptvCatalogLoading }
        assertEquals(listOf("Action", "Drama"), loaded.iptvCatalogCategories.map { it.title })
        assertEquals(null, loaded.iptvCatalogMessage)

        // One category is skipped, then all, then all are searched again; only the movie catalog's key changes.
        viewModel.toggleIptvHiddenStalkerCategory(StalkerCatalogKind.MOVIES, portalId, "10")
        // Skipping Action stores only its key.
        viewModel.await("the skipped category") { it.iptvHiddenVodCategories == setOf(action) }
        assertEquals(setOf(action), hidden(StalkerCatalogKind.MOVIES))
        // The series catalog's skipped set is untouched.
        assertEquals(emptySet<String>(), hidden(StalkerCatalogKind.SERIES))
        // Hiding all adds both category keys.
        viewModel.setAllIptvStalkerCategoriesVisible(StalkerCatalogKind.MOVIES, portalId, visible = false)
        viewModel.await("all skipped") { it.iptvHiddenVodCategories == setOf(action, drama) }
        // Toggling Action again brings it back and leaves Drama skipped.
        viewModel.toggleIptvHiddenStalkerCategory(StalkerCatalogKind.MOVIES, portalId, "10")
        viewModel.await("one searched again") { it.iptvHiddenVodCategories == setOf(drama) }
        viewModel.setAllIptvStalkerCategoriesVisible(StalkerCatalogKind.MOVIES, portalId, visible = true)
        viewModel.await("all searched") { it.iptvHiddenVodCategories.isEmpty() }
        assertEquals(emptySet<String>(), hidden(StalkerCatalogKind.MOVIES))

        // A catalog with no categories is unsupported; a portal that is not saved is not loaded.
        viewModel.loadStalkerCatalogCategories(portalId, StalkerCatalogKind.SERIES)
        // For series, get_categories is asked with a type other than vod and answers an empty
        // list.
        assertEquals(
            SettingsMessage.Res(R.string.settings_iptv_catalog_unsupported),
            viewModel.await("the series categories") { !it.iptvCatalogLoading }.iptvCatalogMessage
        )
        // "gone" is no saved portal id.
        viewModel.loadStalkerCatalogCategories("gone", StalkerCatalogKind.MOVIES)
        val missing = viewModel.await("a missing portal") { !it.iptvCatalogLoading }
        assertEquals(SettingsMessage.Res(R.string.settings_iptv_catalog_not_loaded), missing.iptvCatalogMessage)
        assertTrue(missing.iptvCatalogCategories.isEmpty())
    }

    @Test
    fun stalkerPortalsAreSavedWithANewOnesConnectionLimitAndLoadedAndAnEditedOneGetsNoNewLimit() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        val first = StalkerPortalEntry(id = "p1", name = "One", portalUrl = server.url("/stalker/").toString(), macAddress = "00:1A:79:00:00:01")
        val second = first.copy(id = "p2", name = "Two", macAddress = "00:1A:79:00:00:02")
        // The stored limit for a portal id, read under the key the view model names for it.
        fun limit(id: String) = stored { it[viewModel.connectionLimitKey(id)] }

        // A new portal is saved with the limit chosen for it, shown, and loaded (the portal is asked for a session).
        viewModel.persistStalkerPortals(emptyList(), listOf(first), IptvConnectionLimit.AtATime(2))
        // The old list was empty and the new one holds p1, so p1 is new and gets limit 2.
        viewModel.await("the saved portal") { it.stalkerPortals == listOf(first) }
        assertEquals(listOf(first), whileLooping { iptvRepository.observePersonalConfig().first() }.stalkerPortals)
        assertEquals(2, limit("p1"))
        // Saving also loads the portal; the wait is for a request to reach the server and the load
        // to end.
        viewModel.await("the portal's load") { server.requestCount > 0 && !it.iptvLoadInProgress }
        // The load's first request is the handshake.
        assertEquals("handshake", server.takeRequest().requestUrl!!.queryParameter("action"))

        // Another portal comes with no limit and the first keeps its own; an edited portal is no
        // new source, so the limit given with it is not stored.
        viewModel.persistStalkerPortals(listOf(first), listOf(first, second), IptvConnectionLimit.NoLimit)
        // Old list p1, new list p1 and p2: only p2 is new.
        viewModel.await("two portals") { it.stalkerPortals.size == 2 }
        // NoLimit is stored as 0 for p2, while p1 keeps 2.
        assertEquals(listOf(2, 0), listOf(limit("p1"), limit("p2")))
        val edited = first.copy(macAddress = "00:1A:79:00:00:09")
        // p1 is in both lists, so the limit of 5 given with it is not stored; p2 keeps 0.
        viewModel.persistStalkerPortals(listOf(first, second), listOf(edited, second), IptvConnectionLimit.AtATime(5))
        viewModel.await("the edited portal") { it.stalkerPortals.first() == edited && !it.iptvLoadInProgress }
        assertEquals(listOf(edited, second), whileLooping { iptvRepository.observePersonalConfig().first() }.stalkerPortals)
        assertEquals(listOf(2, 0), listOf(limit("p1"), limit("p2")))
    }

    @Test
    fun clearingTheIptvConfigRemovesItsPlaylistsAndItsPortalsBoth() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        viewModel.addIptvPlaylist("Local", server.url("/list.m3u").toString())
        viewModel.await("the saved playlist") { it.iptvPlaylists.isNotEmpty() && !it.iptvLoadInProgress }
        val portal = StalkerPortalEntry(id = "p1", name = "One", portalUrl = server.url("/stalker/").toString(), macAddress = "00:1A:79:00:00:01")
        // The portal is saved with no limit argument.
        viewModel.persistStalkerPortals(emptyList(), listOf(portal))
        viewModel.await("the saved portal") { it.stalkerPortals.isNotEmpty() && !it.iptvLoadInProgress }

        // Clearing removes both kinds of source.
        viewModel.clearIptvConfig()
        viewModel.await("the removal") { it.iptvPlaylists.isEmpty() && it.stalkerPortals.isEmpty() && !it.iptvLoadInProgress }
        // The stored config is read back, not only the state.
        val stored = whileLooping { iptvRepository.observePersonalConfig().first() }
        assertTrue(stored.playlists.isEmpty() && stored.stalkerPortals.isEmpty())
    }

    @Test
    fun theIptvSortOrderIsStoredForLiveTvAndAnUnknownOneIsTheProvidersOrder() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // "number" is a known order and is stored under the repository's sort key.
        viewModel.setIptvSortOrder("number")
        viewModel.await("the stored order") { stored { prefs -> prefs[iptvRepository.sortOrderKey()] } == "number" }
        // A new view model reads it back.
        assertEquals("number", newViewModel().await("the second load") { !it.isLoading }.iptvSortOrder)
        viewModel.setIptvSortOrder("channel")
        // An unknown order turns into "provider" in the state at once.
        assertEquals("provider", viewModel.uiState.value.iptvSortOrder)
        viewModel.await("the provider's order") { stored { prefs -> prefs[iptvRepository.sortOrderKey()] } == "provider" }
    }

    @Test
    fun youTubeVideosAddedByLinkAreMovedAndRemovedInTheOrderHomeReadsAndTheRowIsRenamed() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // The first YouTube catalog in the list, if any.
        fun youTube(state: SettingsUiState = viewModel.uiState.value) = state.catalogs.firstOrNull { it.sourceType == CatalogSourceType.YOUTUBE }
        // Its video ids, decoded from sourceRef in stored order.
        fun ids(state: SettingsUiState) = YouTubeCollection.decode(youTube(state)?.sourceRef).map { it.id }

        // Text that is neither a YouTube link nor an id is refused at once.
        viewModel.addYouTubeVideoLink("not a link")
        assertEquals(SettingsMessage.Res(R.string.catalog_url_invalid), viewModel.uiState.value.toastMessage)
        // Each new video goes first; the same video is refused once it is there.
        val a = "AAAAAAAAAAA"; val b = "BBBBBBBBBBB"; val c = "CCCCCCCCCCC"
        // The ids have 11 characters; a short link, a watch link and a bare id are all accepted.
        viewModel.addYouTubeVideoLink("https://youtu.be/$a")
        viewModel.await("the first video") { ids(it) == listOf(a) }
        viewModel.addYouTubeVideoLink("https://www.youtube.com/watch?v=$b")
        viewModel.await("the second video") { ids(it) == listOf(b, a) }
        // A bare id is taken as the video itself.
        viewModel.addYouTubeVideoLink(c)
        viewModel.await("the third video") { ids(it) == listOf(c, b, a) }
        // a is already there, so it is refused.
        viewModel.addYouTubeVideoLink("https://youtu.be/$a")
        viewModel.await("the refusal") { it.toastMessage == SettingsMessage.Res(R.string.catalog_already_added) }

        val catalogId = youTube()!!.id
        // Moving a up by one turns [c, b, a] into [c, a, b].
        viewModel.moveYouTubeVideo(catalogId, YouTubeCollection.Video(a, ""), -1)
        viewModel.await("the move") { ids(it) == listOf(c, a, b) }
        // c is first, so moving it up changes nothing; removing b leaves [c, a].
        viewModel.moveYouTubeVideo(catalogId, YouTubeCollection.Video(c, ""), -1)
        viewModel.removeYouTubeVideo(catalogId, YouTubeCollection.Video(b, ""))
        viewModel.await("the removal") { ids(it) == listOf(c, a) }
        // A blank title and then a real one; the collection ends titled Clips.
        viewModel.renameYouTubeCollection(catalogId, "  ")
        viewModel.renameYouTubeCollection(catalogId, "Clips")
        viewModel.await("the new title") { youTube(it)?.title == "Clips" }

        // Home's row reads the saved videos in this order.
        val saved = whileLooping { CatalogRepository(app, AppModule.provideGson(), profileManager).getCatalogs() }.single { it.id == catalogId }
        // A fresh repository reads the catalog from storage as home would; the first page, from
        // offset 0 with room for 10, lists the videos by id in addonNativeId.
        val row = whileLooping { MediaRepository(AppModule.provideTmdbApi(OkHttpClient(), AppModule.provideGson())).loadCustomCatalogPage(saved, 0, 10) }
        assertEquals(listOf(c, a), row.items.map { it.addonNativeId })
    }

    @Test
    fun theYouTubeModalsDpadMovesAVideoWithTheFocusAndRemovesOneOnlyOnASecondOk() {
        // Three videos whose ids double as titles.
        val videos = listOf("a", "b", "c").map { YouTubeCollection.Video(it, it) }
        // Moves and removals are only recorded, so the list stays a, b, c throughout.
        val moves = mutableListOf<Pair<String, Int>>()
        val removed = mutableListOf<String>()
        val focused = mutableIntStateOf(0)
        val action = mutableIntStateOf(0)
        val armed = mutableStateOf<String?>(null)
        // The modal's key handler, given the focus, armed-removal and action states it updates;
        // its row count is the video rows after YOUTUBE_FIRST_VIDEO_ROW.
        val onKey = SettingsScreenYouTubeCollectionModalClosure4x1x1x1(
            {}, YOUTUBE_FIRST_VIDEO_ROW + videos.size, false, focused, armed, action, {}, {}, videos,
            { video, delta -> moves += video.id to delta }, false, { removed += it.id }
        )
        // Only ACTION_DOWN events are sent.
        fun press(code: Int) = onKey(androidx.compose.ui.input.key.KeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code)))

        // Down past add and rename reaches the second video; Right picks move down, OK moves it and the focus.
        repeat(3) { press(android.view.KeyEvent.KEYCODE_DPAD_DOWN) }
        press(android.view.KeyEvent.KEYCODE_DPAD_RIGHT)
        press(android.view.KeyEvent.KEYCODE_DPAD_CENTER)
        // b moved down by one.
        assertEquals(listOf("b" to 1), moves)
        // Focus follows b to the next row, which in the unchanged list is c's.
        assertEquals(YOUTUBE_FIRST_VIDEO_ROW + 2, focused.intValue)
        // The last video does not move down; remove needs a second OK, and Left in between disarms it.
        press(android.view.KeyEvent.KEYCODE_DPAD_CENTER)
        // With move down still picked, the OK just before on the last row moved nothing.
        press(android.view.KeyEvent.KEYCODE_DPAD_RIGHT)
        // The first OK on remove only arms it.
        press(android.view.KeyEvent.KEYCODE_DPAD_CENTER)
        // Left goes back to move down and disarms it.
        press(android.view.KeyEvent.KEYCODE_DPAD_LEFT)
        press(android.view.KeyEvent.KEYCODE_DPAD_RIGHT)
        // Armed again; nothing is removed yet.
        press(android.view.KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("b" to 1), moves)
        assertTrue(removed.isEmpty())
        // The second OK removes c.
        press(android.view.KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("c"), removed)
        // c's row was the last, so focus steps back to the row above.
        assertEquals(YOUTUBE_FIRST_VIDEO_ROW + 1, focused.intValue)
    }

    @Test
    fun catalogsStartFromTheDefaultsAndTheirMovesAndRemovalsAreSavedForTheProfile() {
        val viewModel = newViewModel()
        // The first load shows the default rows when the profile has no catalogs saved.
        val defaults = viewModel.await("the first load") { !it.isLoading }.catalogs
        assertEquals(viewModel.mediaRepository.getDefaultCatalogConfigs(), defaults)

        // The first row moves below the second; the new first row can't move up; the moved one is removed.
        val (first, second) = defaults
        // At least two default rows are needed for the destructuring.
        viewModel.moveCatalogDown(first.id)
        // After moving the first down: second, first, then the rest unchanged.
        viewModel.await("the moved catalogs") { it.catalogs.map { c -> c.id } == listOf(second.id, first.id) + defaults.drop(2).map { c -> c.id } }
        // second is now first, so moving it up changes nothing.
        viewModel.moveCatalogUp(second.id)
        viewModel.removeCatalog(first.id)
        val expected = (listOf(second) + defaults.drop(2)).map { it.id }
        viewModel.await("the saved catalogs") { it.catalogs.map { c -> c.id } == expected }
        // The saved list matches the one shown.
        assertEquals(expected, whileLooping { viewModel.catalogRepository.getCatalogs() }.map { it.id })
        // And a new view model reads the same order back.
        assertEquals(expected, newViewModel().await("the stored catalogs") { !it.isLoading }.catalogs.map { it.id })
    }

    /**
     * Waits like await, but on the list search state.
     */
    private fun SettingsViewModel.awaitDiscovery(what: String, done: (CatalogDiscoveryUiState) -> Boolean): CatalogDiscoveryUiState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(catalogDiscovery.value)) return catalogDiscovery.value
            Thread.sleep(10)
        }
        error("timed out waiting for $what: ${catalogDiscovery.value}")
    }

    @Test
    fun foundListsAreRankedAndOneIsAddedAsACatalogOnce() {
        whileLooping { syncProviderStore.setMdbListApiKey("personal-key") }
        // Builds one Trakt search hit; the slug's length doubles as the numeric id, so "best"
        // gives 4.
        fun trakt(name: String, user: String, slug: String, likes: Int) =
            """{"list":{"name":"$name","likes":$likes,"ids":{"trakt":${slug.length},"slug":"$slug"},"user":{"ids":{"slug":"$user"}}}}"""
        // The second hit differs from the first only in the user slug's case, so both name the
        // same list address.
        traktListSearch = MockResponse().setBody(
            "[" + listOf(trakt("Best horror ever", "ana", "best", 50), trakt("Best horror ever", "ANA", "best", 50),
                trakt("Horror", "bo", "horror", 2), trakt("Weekend picks", "cy", "weekend", 900)).joinToString() + "]"
        )
        // MDBList's hit ties Best horror ever at 50 likes.
        mdbListSearch = MockResponse().setBody("""[{"id":7,"name":"Horror classics","slug":"classics","likes":50,"user_name":"dee"}]""")
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // The query is trimmed to horror.
        viewModel.searchCatalogLists(" horror ")
        // Names that fit the query first (then likes, then how well they fit); a repeated address once.
        val found = viewModel.awaitDiscovery("the lists") { it.results.isNotEmpty() }.results
        // Weekend picks has the most likes, 900, yet comes last, as its name lacks the query; the
        // 50-like tie is settled by fit.
        assertEquals(listOf("Horror classics", "Best horror ever", "Horror", "Weekend picks"), found.map { it.title })
        // MDBList addresses are built from user_name and slug.
        assertEquals("https://mdblist.com/lists/dee/classics", found[0].sourceUrl)

        viewModel.addDiscoveredCatalog(found[0])
        assertEquals(SettingsMessage.Res(R.string.settings_catalog_added), viewModel.await("the added list") { it.toastMessage != null }.toastMessage)
        // An MDBList list becomes the catalog mdblist_7, with its id as sourceRef, added at the
        // end.
        val added = viewModel.await("the new row") { it.catalogs.any { c -> c.id == "mdblist_7" } }.catalogs.last()
        assertEquals(CatalogSourceType.MDBLIST to "7", added.sourceType to added.sourceRef)
        viewModel.clearToast()
        // Adding it again is refused, and no second row appears.
        viewModel.addDiscoveredCatalog(found[0])
        assertEquals(SettingsMessage.Res(R.string.catalog_already_added), viewModel.await("the refusal") { it.toastMessage != null }.toastMessage)
        assertEquals(1, viewModel.uiState.value.catalogs.count { it.id == "mdblist_7" })
    }

    @Test
    fun aShortQueryAsksNothingOneFailedServiceKeepsTheOthersListsAndTwoFailuresAreReported() {
        whileLooping { syncProviderStore.setMdbListApiKey("personal-key") }
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // The request count so far, to show that the short query sends nothing.
        val asked = server.requestCount
        // Trimmed, the query is one character, below the minimum, so no service is asked.
        viewModel.searchCatalogLists(" h ")
        assertEquals(SettingsMessage.Res(R.string.settings_catalog_search_min_chars), viewModel.catalogDiscovery.value.message)
        assertEquals(asked, server.requestCount)

        // Trakt's search answers 500 for the whole test, so MDBList's hit alone fills the results.
        mdbListSearch = MockResponse().setBody("""[{"id":8,"name":"Drama","slug":"drama","user_name":"ed"}]""")
        viewModel.searchCatalogLists("drama")
        assertEquals(listOf("Drama"), viewModel.awaitDiscovery("MDBList's lists") { it.results.isNotEmpty() }.results.map { it.title })

        // With both services failing, the search ends with the failure message and no results.
        mdbListSearch = MockResponse().setResponseCode(503)
        viewModel.searchCatalogLists("drama")
        val failed = viewModel.awaitDiscovery("the failure") { !it.isSearching && it.message != null }
        assertEquals(SettingsMessage.Res(R.string.catalog_failed_search) to emptyList<Any>(), failed.message to failed.results)
    }

    @Test
    fun anAddonInstalledByItsAddressCanBeSwitchedOffAndRemoved() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }

        // An empty address is refused before any request.
        viewModel.addCustomAddon("")
        assertEquals(SettingsMessage.Res(R.string.addon_error_url_empty), viewModel.uiState.value.toastMessage)
        // /missing/manifest.json has no route and gets a 500.
        viewModel.addCustomAddon(server.url("/missing/manifest.json").toString())
        assertEquals(SettingsMessage.Res(R.string.addon_failed_add), viewModel.await("the failed install") { it.toastType == ToastType.ERROR && it.toastMessage != SettingsMessage.Res(R.string.addon_error_url_empty) }.toastMessage)

        viewModel.addCustomAddon(server.url("/addon/manifest.json").toString())
        // The installed add-on shows under its manifest's name.
        assertEquals("Test Streams", viewModel.await("the installed add-on") { it.addons.isNotEmpty() }.addons.single().name)
        // Toggling and removal go by the manifest's id.
        viewModel.toggleAddon("org.test.streams")
        viewModel.await("the switched-off add-on") { it.addons.single().isEnabled.not() }
        viewModel.removeAddon("org.test.streams")
        viewModel.await("the removal") { it.addons.isEmpty() }
        // The add-on is gone from the stream repository's store as well.
        assertTrue(whileLooping { viewModel.streamRepository.getInstalledAddons().first() }.isEmpty())
    }

    @Test
    fun anAddonMatchingAnInstalledOneWaitsForReplaceOrKeepBoth() {
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }
        // Nothing installed matches: it installs at once.
        viewModel.prepareAddonInstall(server.url("/addon/manifest.json").toString())
        // No installed add-on shares the name, so nothing waits for a choice.
        viewModel.await("the installed add-on") { it.addons.size == 1 }
        assertEquals(null, viewModel.uiState.value.pendingAddonInstall)

        // Same name, another id: it waits; keeping both installs it beside the first.
        viewModel.prepareAddonInstall(server.url("/addon2/manifest.json").toString())
        // /addon2 serves the same name under a new id.
        val pending = viewModel.await("the confirmation") { it.pendingAddonInstall != null }.pendingAddonInstall!!
        // The pending install lists the installed add-ons that match.
        assertEquals(listOf("org.test.streams"), pending.existing.map { it.id })
        viewModel.confirmAddonInstall(replaceExisting = false)
        viewModel.await("both add-ons") { it.addons.size == 2 }

        // Replacing leaves only the new setup, in the old one's place.
        viewModel.prepareAddonInstall(server.url("/addon2/manifest.json").toString())
        viewModel.await("the second confirmation") { it.pendingAddonInstall != null }
        viewModel.confirmAddonInstall(replaceExisting = true)
        assertEquals(listOf("org.test.streams.b"), viewModel.await("the replacement") { it.addons.size == 1 }.addons.map { it.id })
        assertEquals(listOf("org.test.streams.b"), whileLooping { viewModel.streamRepository.getInstalledAddons().first() }.map { it.id })
    }

    @Test
    fun checkForUpdatesInAboutFindsANewerReleaseDownloadsItAndAsksForTheInstallPermission() {
        // The installed version equals the release's tag, v1.5.0.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.5.0"
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }

        // With no update server set, a check fails with its message; the same version is no update.
        viewModel.checkForAppUpdates(fromUserAction = true)
        assertEquals(ToastType.ERROR, viewModel.await("the failed check") { it.toastMessage != null }.toastType)
        viewModel.clearToast()
        // The update server setting now points at the release feed, whose tag equals the installed
        // version.
        whileLooping { app.settingsDataStore.edit { it[UPDATE_SERVER_URL_KEY] = server.url("/releases/latest").toString() } }
        viewModel.checkForAppUpdates(fromUserAction = true)
        assertEquals(SettingsMessage.Res(R.string.update_already_latest), viewModel.await("the up-to-date check") { it.toastMessage != null }.toastMessage)
        assertEquals(UpdateStatus.Idle, viewModel.uiState.value.updateStatus)

        // An older installed version makes the same release newer; force is passed for this
        // repeated check.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.4.0"
        viewModel.checkForAppUpdates(fromUserAction = true, force = true)
        val found = viewModel.await("the newer release") { it.updateStatus is UpdateStatus.UpdateAvailable }
        // A found update opens the dialog.
        assertTrue(found.showAppUpdateDialog)

        viewModel.downloadAppUpdate()
        // The dispatcher replaced HOST with the server's root, so the asset URL points at
        // /app-1.5.0.apk, whose body is written to the file.
        val ready = viewModel.await("the download") { it.updateStatus is UpdateStatus.ReadyToInstall }.updateStatus as UpdateStatus.ReadyToInstall
        assertEquals("apk bytes", File(ready.apkPath).readText())

        // The app may not install packages yet: the system page that grants it opens.
        viewModel.installAppUpdateOrRequestPermission()
        // Without the install permission, the activity started is the system page for unknown
        // sources.
        viewModel.await("the permission page") { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.action)
        // The manager holds the install until the permission returns, which
        // takeInstallAfterPermission reports as true.
        assertTrue(viewModel.updateStatusManager.takeInstallAfterPermission())
    }

    @Test
    fun aParentApprovesAnUncertifiedTitleOfAKidsListWithTheParentPin() {
        // A kids profile with parent PIN 1234 is created and made active, and an MDBList key
        // stored, before the view model exists.
        val kid = whileLooping {
            val profiles = ProfileRepository(app)
            profiles.createProfile(Profile(id = "", name = "Kid", isKids = true, kidsAgeLevel = "LITTLE", parentPin = "1234")).also {
                profiles.setActiveProfile(it.id)
                profileManager.getProfileId()
                syncProviderStore.setMdbListApiKey("personal-key")
            }
        }
        // An MDBList catalog whose list 7 the dispatcher answers with two titles.
        val list = CatalogConfig(id = "kids-list", title = "Kids list", sourceType = CatalogSourceType.MDBLIST, sourceRef = "7")
        whileLooping { CatalogRepository(app, AppModule.provideGson(), profileManager).addCatalog(list) }
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }

        // A wrong PIN opens no session: it is counted, and a title can't be approved.
        viewModel.openKidsListApproval(list)
        // Opening the approval first asks for the parent PIN.
        viewModel.await("the PIN step") { it.kidsListApproval?.needsPin == true }
        viewModel.submitKidsListPin("0000")
        // A wrong PIN counts one attempt and keeps the PIN step.
        val wrong = viewModel.await("the wrong PIN") { it.kidsListApproval?.pinAttempts == 1 }.kidsListApproval!!
        assertEquals(SettingsMessage.Res(R.string.profile_pin_invalid), wrong.error)
        assertTrue(wrong.needsPin)
        // Approving before the PIN is accepted changes nothing for Kids mode.
        viewModel.approveKidsListTitle(MediaItem(id = 4, title = "Quiet film"))
        assertFalse(whileLooping { viewModel.kidsContentFilter.isAllowed(MediaType.MOVIE, 4) })

        // The parent PIN opens the list's titles; a rated one is refused in the dialog, which stays.
        viewModel.submitKidsListPin("1234")
        // After the right PIN the list's titles load; there is no next offset, since the list fits
        // one page.
        val page = viewModel.await("the list's titles") { it.kidsListApproval?.items?.isNotEmpty() == true && !it.kidsListApproval.loading }.kidsListApproval!!
        assertEquals(listOf("Quiet film", "Teen film"), page.items.map { it.title })
        assertEquals(null, page.nextOffset)
        // Movie 5 has a PG-13 certification, so it is refused and the dialog stays open with the
        // error.
        viewModel.approveKidsListTitle(page.items[1])
        assertEquals(SettingsMessage.Res(R.string.kids_list_approval_rated), viewModel.await("the refusal") { it.kidsListApproval?.error != null }.kidsListApproval!!.error)

        // The uncertified title is approved: the dialog closes and Kids mode lets it through.
        viewModel.approveKidsListTitle(page.items[0])
        // Movie 4's certification is empty, so it can be approved, and the dialog closes.
        val done = viewModel.await("the approval") { it.kidsListApproval == null }
        assertEquals(SettingsMessage.Res(R.string.kids_list_title_approved, listOf("Quiet film")), done.toastMessage)
        assertTrue(whileLooping { viewModel.kidsContentFilter.isAllowed(MediaType.MOVIE, 4) })
        // The approval is stored for the kid's profile as type and id.
        assertEquals(setOf("MOVIE/4"), whileLooping { viewModel.catalogRepository.observeKidsListApprovals(kid.id).first() })
    }

    @Test
    fun aParentApprovesAKidsProfilesAddonCatalogWithTheParentPin() {
        // The same kid setup, without an MDBList key.
        val kid = whileLooping {
            val profiles = ProfileRepository(app)
            profiles.createProfile(Profile(id = "", name = "Kid", isKids = true, kidsAgeLevel = "LITTLE", parentPin = "1234")).also {
                profiles.setActiveProfile(it.id)
                profileManager.getProfileId()
            }
        }
        // An add-on catalog whose sourceUrl names type movie and catalog family.
        val catalog = CatalogConfig(id = "family", title = "Family", sourceType = CatalogSourceType.ADDON,
            sourceUrl = server.url("/catalog/movie/family.json").toString(), addonId = "org.test.kids")
        val list = CatalogConfig(id = "kids-list", title = "Kids list", sourceType = CatalogSourceType.MDBLIST, sourceRef = "7")
        whileLooping { CatalogRepository(app, AppModule.provideGson(), profileManager).run { addCatalog(catalog); addCatalog(list) } }
        // The key the approval is stored under: add-on id, type and catalog id.
        val key = KidsTrustedCatalogs.catalogKey("org.test.kids", "movie", "family")
        val viewModel = newViewModel()
        viewModel.await("the first load") { !it.isLoading }

        // A catalog that names no add-on catalog can't be approved.
        viewModel.openKidsCatalogApproval(list)
        // The MDBList row names no add-on catalog, so it is refused and no approval state opens.
        assertEquals(SettingsMessage.Res(R.string.kids_catalog_unavailable), viewModel.await("the refusal") { it.toastMessage != null }.toastMessage)
        assertEquals(null, viewModel.uiState.value.kidsCatalogApproval)

        // A wrong PIN is counted and approves nothing; the parent PIN approves the catalog.
        viewModel.openKidsCatalogApproval(catalog)
        // The approval state names the catalog's key.
        assertEquals(listOf(key), viewModel.await("the catalog's state") { it.kidsCatalogApproval != null }.kidsCatalogApproval!!.catalogKeys)
        // Asking to toggle the approval brings up the PIN step.
        viewModel.requestKidsCatalogApprovalToggle()
        viewModel.submitKidsCatalogPin("0000")
        val wrong = viewModel.await("the wrong PIN") { it.kidsCatalogApproval?.pinAttempts == 1 }.kidsCatalogApproval!!
        assertEquals(SettingsMessage.Res(R.string.profile_pin_invalid), wrong.error)
        assertTrue(wrong.needsPin)
        // The wrong PIN stored nothing for the kid.
        assertFalse(stored { key in it[KidsTrustedCatalogs.approvalsKey(kid.id)].orEmpty() })
        viewModel.submitKidsCatalogPin("1234")
        val done = viewModel.await("the approval") { it.kidsCatalogApproval == null }
        assertEquals(SettingsMessage.Res(R.string.kids_catalog_approved_toast), done.toastMessage)
        // The right PIN stores the key in the kid's approval set and closes the dialog.
        assertEquals(setOf(key), stored { it[KidsTrustedCatalogs.approvalsKey(kid.id)] })

        // Opened again, the catalog shows as approved.
        viewModel.openKidsCatalogApproval(catalog)
        // Opening it again reads the stored approval.
        assertTrue(viewModel.await("the approved state") { it.kidsCatalogApproval != null }.kidsCatalogApproval!!.approved)
    }

    private companion object {
        /**
         * A release feed whose one asset URL starts with HOST, which the dispatcher replaces by
         * the server's root.
         */
        val RELEASE = """{"tag_name":"v1.5.0","name":"Spring","body":"Faster start","draft":false,"prerelease":false,
            "assets":[{"name":"app-1.5.0.apk","browser_download_url":"HOSTapp-1.5.0.apk"}]}"""

        /**
         * Two channels: one in the News group, one with no group-title, which settings lists as
         * Ungrouped.
         */
        val M3U = """
            #EXTM3U
            #EXTINF:-1 tvg-id="one" group-title="News",One
            http://127.0.0.1:1/one.ts
            #EXTINF:-1 tvg-id="two",Two
            http://127.0.0.1:1/two.ts
        """.trimIndent()
    }
}
