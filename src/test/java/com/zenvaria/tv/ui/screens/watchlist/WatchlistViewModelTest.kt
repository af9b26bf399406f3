/*
 * Runs the watchlist screen's view model against real repositories, with one MockWebServer on
 * loopback standing in for Trakt, TMDB, the list services and a Jellyfin server. The dispatcher
 * answers fixed paths from the responses map, which each test fills before the view model loads,
 * and it pages a 61-title library by itself. await then polls the view model's state until a
 * test's condition holds. The tests cover copying the Trakt watchlist into the profile's own list,
 * personal Trakt lists, Trakt failures and sign-out, home-server paging, and saved catalogs as
 * sources.
 */
package com.zenvaria.tv.ui.screens.watchlist

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.MdbListApi
import com.zenvaria.tv.data.api.SimklApi
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.HomeServerKind
import com.zenvaria.tv.data.repository.HomeServerRepository
import com.zenvaria.tv.data.repository.MdbListRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSession
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.repository.simkl.SimklAuthManager
import com.zenvaria.tv.data.repository.simkl.SimklSyncService
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrLists
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRemoteProvider
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRepository
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.whileLooping
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The library's view model over the real Trakt session and repositories. Trakt and TMDB are
 * served on loopback; their APIs are built the way AppModule builds them, with the loopback
 * address as base URL.
 */
@RunWith(RobolectricTestRunner::class)
class WatchlistViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Keyed by path without the query string. A test must fill it before the view model asks,
     * since a missing path is answered with an empty JSON array.
     */
    private val responses = mutableMapOf<String, MockResponse>()
    // A Jellyfin library of 61 titles, served 60 a page; the second page fails while armed.
    private val itemStarts = java.util.concurrent.CopyOnWriteArrayList<Int>()
    /**
     * Volatile because the test flips it while the server thread reads it.
     */
    @Volatile private var failSecondPage = false
    private lateinit var profiles: ProfileManager
    private lateinit var viewModel: WatchlistViewModel
    private lateinit var homeServers: HomeServerRepository
    private lateinit var watchlist: WatchlistRepository

    @Before
    fun setUp() = runBlocking {
        // Port 0 takes any free port; the Jellyfin address and all API base URLs read it back from
        // the server.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // The library's item listing is paged by libraryPage. Every other path is looked
                // up in responses, with an empty array as the default, so unanswered list calls
                // load nothing instead of failing.
                if (request.requestUrl!!.encodedPath == "/Users/u1/Items") return libraryPage(request)
                return responses[request.path!!.substringBefore('?')] ?: MockResponse().setBody("[]")
            }
        }
        // Each API gets its own path prefix under the one server: TMDB calls arrive as /tmdb/...,
        // Simkl as /simkl/... and MDBList as /mdb/..., while Trakt sits at the root. The prefixes
        // keep their paths apart in responses.
        fun retrofit(path: String) = Retrofit.Builder().baseUrl(server.url(path)).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson())).build()
        // The stores are cleared before signIn writes the token, and both happen before
        // TraktSession and the view model are built. The view model therefore starts signed in to
        // Trakt, with no earlier profiles or settings.
        context.traktDataStore.edit { it.clear() }
        context.profilesDataStore.edit { it.clear() }
        context.settingsDataStore.edit { it.clear() }
        profiles = ProfileManager(context, ProfileRepository(context))
        signIn()
        val traktApi = retrofit("/").create(TraktApi::class.java)
        val tmdbApi = retrofit("/tmdb/").create(TmdbApi::class.java)
        val session = TraktSession(context, profiles, traktApi)
        homeServers = HomeServerRepository(context, OkHttpClient(), Gson())
        val trakt = TraktRepository(traktApi, tmdbApi, profiles, session)
        val simkl = retrofit("/simkl/").create(SimklApi::class.java)
        // The WatchlistRepository given to the view model is kept in watchlist, so tests read the
        // profile's stored list through the same instance.
        viewModel = WatchlistViewModel(
            context,
            trakt,
            MediaRepository(tmdbApi).also { it.homeServerRepository = homeServers },
            homeServers,
            profiles,
            session,
            SyncProviderStore(context, profiles),
            WatchlistRepository(context, profiles).also { watchlist = it },
            WatchHistoryRepository(),
            CloudSyncRepository(AuthRepository(context, OkHttpClient()), ProfileRepository(context)),
            PersonalListsRepository(
                trakt,
                MdbListRepository(context, retrofit("/mdb/").create(MdbListApi::class.java), profiles, SyncProviderStore(context, profiles)),
                WeTrakrLists(WeTrakrRepository(context, profiles))
            ),
            SimklSyncService(simkl, tmdbApi, SimklAuthManager(context, simkl, profiles, SyncProviderStore(context, profiles))),
            WeTrakrRemoteProvider(WeTrakrRepository(context, profiles)),
            CatalogRepository(context, Gson(), profiles)
        )
    }

    @After
    fun tearDown() {
        server.shutdown()
        flushDataStores(viewModel)
    }

    /**
     * Writes the token under the default profile's keys. The expiry is in seconds and set one day
     * ahead: a clock at 1_700_000_000 s gives 1_700_086_400, so the session counts as signed in
     * for the whole test.
     */
    private suspend fun signIn() = context.traktDataStore.edit {
        it[profiles.profileStringKeyFor("default", "trakt_access_token")] = "access-1"
        it[profiles.profileLongKeyFor("default", "trakt_expires_at")] = System.currentTimeMillis() / 1000L + 86_400L
    }

    /**
     * Polls every 10 ms and idles the main looper each round, so work posted to the main thread
     * runs. After 30 seconds it throws with the last state in the message.
     */
    private fun await(what: String, done: (WatchlistUiState) -> Boolean): WatchlistUiState {
        // Generous: in the whole suite the IO threads are shared with what earlier tests left running.
        val deadline = System.currentTimeMillis() + 30_000
        while (!done(viewModel.uiState.value)) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: ${viewModel.uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return viewModel.uiState.value
    }

    private fun json(body: String) = MockResponse().setBody(body)

    /**
     * StartIndex 0 yields titles 0 to 59, and StartIndex 60 yields only title 60, since the end is
     * capped at 61. Each title's TMDB id is 1000 plus its index.
     */
    private fun libraryPage(request: RecordedRequest): MockResponse {
        val start = request.requestUrl!!.queryParameter("StartIndex")!!.toInt()
        itemStarts += start
        // Only the second page fails, and only while failSecondPage is set.
        if (start == 60 && failSecondPage) return MockResponse().setResponseCode(500)
        val items = (start until minOf(start + 60, 61)).joinToString(",") {
            """{"Id":"m$it","Name":"T$it","Type":"Movie","ProviderIds":{"Tmdb":"${1000 + it}"}}"""
        }
        return json("""{"TotalRecordCount":61,"Items":[$items]}""")
    }

    @Test
    fun theTraktWatchlistIsCopiedIntoTheProfileWatchlistListedWithLogosAndATitleCanBeRemoved() {
        responses["/sync/watchlist/movies/added"] =
            json("""[{"listed_at":"2024-01-01T00:00:00.000Z","type":"movie","movie":{"title":"M","ids":{"tmdb":11}}}]""")
        responses["/sync/watchlist/shows/added"] =
            json("""[{"listed_at":"2024-02-01T00:00:00.000Z","type":"show","show":{"title":"S","ids":{"tmdb":22}}}]""")
        responses["/tmdb/movie/11"] = json("""{"title":"Movie","poster_path":"/m.jpg"}""")
        responses["/tmdb/tv/22"] = json("""{"name":"Show","poster_path":"/s.jpg"}""")
        responses["/tmdb/movie/11/images"] = json("""{"logos":[{"file_path":"/logo.png","iso_639_1":"en"}]}""")

        // Waits for the logos too, as they arrive after the titles.
        val state = await("the watchlist") { it.movies.isNotEmpty() && viewModel.logos.value.isNotEmpty() }

        // The profile's own watchlist comes first, followed here by exactly one Trakt list.
        assertEquals(WatchlistSourceItem.MyWatchlist, state.availableSources.first())
        val trakt = state.availableSources.drop(1).single() as WatchlistSourceItem.TrackerList
        assertEquals(TrackerLibraryProvider.TRAKT, trakt.provider)
        assertEquals(WatchlistSourceItem.MyWatchlist.id, state.selectedSourceId)
        // The titles come from the TMDB details, not from the names in the Trakt answer.
        assertEquals(listOf("Movie"), state.movies.map { it.title })
        assertEquals(listOf("Show"), state.tvShows.map { it.title })
        // Logos are keyed by media type and TMDB id.
        assertTrue(viewModel.logos.value.getValue("MOVIE:11").endsWith("/logo.png"))
        // Kept for the profile in Trakt's order, newest listed first.
        assertEquals(listOf(22 to 0, 11 to 1), runBlocking { watchlist.getLocalWatchlistItems() }.map { it.id to it.sourceOrder })
        assertTrue(runBlocking { watchlist.isInWatchlist(MediaType.MOVIE, 11) })

        // Removing the movie must drop it both from the state and from the repository, while the
        // show stays.
        viewModel.removeFromWatchlist(state.movies.single())
        val removed = await("the removal") { it.movies.isEmpty() }
        assertEquals(listOf("Show"), removed.tvShows.map { it.title })
        assertEquals(false, runBlocking { watchlist.isInWatchlist(MediaType.MOVIE, 11) })
        // Another profile's watchlist is its own: nothing of this one is read for it.
        profiles.setCurrentProfileId("p2")
        // Both the in-memory cache and the stored list are read per profile.
        assertTrue(watchlist.getCachedItems().isEmpty())
        assertTrue(runBlocking { watchlist.getLocalWatchlistItems() }.isEmpty())
        profiles.setCurrentProfileId("default")
        assertEquals(listOf(22), runBlocking { watchlist.getLocalWatchlistItems() }.map { it.id })
    }

    @Test
    fun theAccountsOwnTraktListsFollowTheWatchlistAndLoadWithTmdbDetails() {
        // The personal list's Trakt id 7 becomes its list key, and its items are asked for by that
        // id with both types.
        responses["/users/me/lists"] = json("""[{"name":"Family night","ids":{"trakt":7}}]""")
        responses["/users/me/lists/7/items/movie,show"] =
            json("""[{"type":"movie","movie":{"title":"M","ids":{"tmdb":11}}},{"type":"show","show":{"title":"S","ids":{"tmdb":22}}}]""")
        responses["/tmdb/movie/11"] = json("""{"id":11,"title":"Movie"}""")
        // The show's details fail: it stays as the list gave it.
        responses["/tmdb/tv/22"] = MockResponse().setResponseCode(500)
        val list = await("the personal list") { state -> state.availableSources.any { it.title == "Family night" } }
            .availableSources.filterIsInstance<WatchlistSourceItem.TrackerList>()
        // The watchlist's own Trakt source keeps a fixed key ahead of the personal list.
        assertEquals(listOf("__watchlist__", "7"), list.map { it.listKey })

        viewModel.selectSource(list[1].id)
        val loaded = await("the list's titles") { it.movies.singleOrNull()?.title == "Movie" }
        // The show keeps the title "S" from the list because its TMDB details failed.
        assertEquals(listOf("S"), loaded.tvShows.map { it.title })
    }

    @Test
    fun aFailingTraktShowsItsErrorAReloadRefetchesAndSigningOutDropsTheList() {
        // Only the movie half fails and the shows half falls back to an empty array, yet the whole
        // source reports the error.
        responses["/sync/watchlist/movies/added"] = MockResponse().setResponseCode(500)
        val trakt = await("the Trakt list") { state -> state.availableSources.any { it is WatchlistSourceItem.TrackerList } }
            .availableSources.filterIsInstance<WatchlistSourceItem.TrackerList>().single()
        viewModel.selectSource(trakt.id)

        val failed = await("the error") { it.error != null }

        assertEquals(context.getString(R.string.watchlist_error_load_trakt), failed.error)
        // Loading ends together with the error, so the screen is not left spinning.
        assertEquals(false, failed.isLoading)

        // A reload of the tracker lists drops their caches (the menu falls back to the profile's
        // watchlist meanwhile), and the list picked again is fetched again.
        responses["/sync/watchlist/movies/added"] =
            json("""[{"listed_at":"2024-01-01T00:00:00.000Z","type":"movie","movie":{"title":"M","ids":{"tmdb":11}}}]""")
        responses["/tmdb/movie/11"] = json("""{"title":"Movie"}""")
        // Bumping the counter is what asks the view model to reload the tracker lists.
        viewModel.trackerListsReload.value = viewModel.trackerListsReload.value + 1
        await("the tracker lists again") { state ->
            state.selectedSourceId == WatchlistSourceItem.MyWatchlist.id && state.availableSources.any { it.id == trakt.id }
        }
        viewModel.selectSource(trakt.id)
        val reloaded = await("the reload") { it.movies.isNotEmpty() }
        assertEquals(null, reloaded.error)
        // After the reload, the Trakt list's items are cached again under a key starting with
        // tracker_.
        assertTrue(viewModel.sourceItemsCache.keys.any { it.startsWith("tracker_") })

        // Clearing the Trakt store removes the token, which the view model treats as signing out.
        whileLooping { context.traktDataStore.edit { it.clear() } }
        val signedOut = await("the list to go") { it.availableSources == listOf(WatchlistSourceItem.MyWatchlist) && it.movies.isEmpty() }

        assertEquals(WatchlistSourceItem.MyWatchlist.id, signedOut.selectedSourceId)
        assertTrue(signedOut.movies.isEmpty())
        // Signing out drops every cached tracker list along with the source.
        assertTrue(viewModel.sourceItemsCache.keys.none { it.startsWith("tracker_") })
    }

    @Test
    fun aHomeServerLibraryPagesKeepsItsOffsetOnAFailedPageAndStopsAtTheEnd() {
        responses["/Users/AuthenticateByName"] =
            json("""{"User":{"Id":"u1","Name":"Ana","ServerId":"srv"},"AccessToken":"tok","ServerId":"srv"}""")
        responses["/Users/u1/Views"] = json("""{"Items":[{"Id":"lib1","Name":"Films","CollectionType":"movies"}]}""")
        // Saved the way settings save it, from the address the user types.
        whileLooping { homeServers.connect(HomeServerKind.JELLYFIN, "127.0.0.1:${server.port}", "ana", "pw") }
        val library = await("the library source") { state -> state.availableSources.any { it is WatchlistSourceItem.HomeServer } }
            .availableSources.filterIsInstance<WatchlistSourceItem.HomeServer>().single()
        assertEquals("Films", library.title)
        // The source shown first has finished loading before another is picked.
        await("the first source") { !it.isLoading }

        viewModel.selectSource(library.id)
        // A first page holds 60 titles, and the total of 61 leaves more to load.
        val first = await("the first page") { it.movies.size == 60 }
        assertTrue(first.hasMoreActiveSourceItems)

        failSecondPage = true
        viewModel.loadMoreActiveSource()
        // A failed page shows a toast, ends loading-more, and keeps the 60 titles already shown.
        val failed = await("the failed page") { it.toastMessage != null && !it.isLoadingMore }
        assertEquals(60, failed.movies.size)
        assertEquals(failed.toastMessage, failed.error)

        failSecondPage = false
        viewModel.loadMoreActiveSource()
        // The retry asks from StartIndex 60 again and gets the last title, reaching 61 of 61.
        val last = await("the last page") { it.movies.size == 61 }
        assertEquals(false, last.hasMoreActiveSourceItems)
        // With nothing left, this call must not request anything, which the next assertion checks.
        viewModel.loadMoreActiveSource()
        // The failed page is asked for again from the same offset, and nothing past the end.
        assertEquals(listOf(0, 60, 60), itemStarts)
    }

    @Test
    fun aSavedCatalogIsASourceAndItsTitlesLoadWhileBuiltInRowsAreLeftOut() {
        responses["/tmdb/discover/movie"] = json("""{"page":1,"total_pages":1,"results":[{"id":5,"title":"Heat"}]}""")
        // Waits for the first load and for the Trakt source, so the saved catalogs arrive as a
        // later change.
        await("the first source") { !it.isLoading && it.availableSources.size > 1 }
        val genre = CatalogConfig("action", "Action", CatalogSourceType.TMDB, "https://www.themoviedb.org/genre/28-action/movie")
        val builtIn = CatalogConfig("trending", "Trending", CatalogSourceType.PREINSTALLED)
        // Saves one built-in catalog and one TMDB genre catalog through another repository
        // instance on the same store; the view model must pick them up from the stored data.
        whileLooping { CatalogRepository(context, Gson(), profiles).saveCatalogs(listOf(builtIn, genre)) }

        val catalogs = await("the catalog source") { state -> state.availableSources.any { it is WatchlistSourceItem.Catalog } }
            .availableSources.filterIsInstance<WatchlistSourceItem.Catalog>()
        // Only the TMDB genre catalog becomes a source; the preinstalled one is left out.
        assertEquals(listOf("Action"), catalogs.map { it.title })
        viewModel.selectSource(catalogs.single().id)
        val loaded = await("the catalog's titles") { it.movies.isNotEmpty() && !it.isLoading }
        assertEquals(listOf("Heat"), loaded.movies.map { it.title })
        // The discover answer has a single page of one title, so there is nothing more to load.
        assertEquals(false, loaded.hasMoreActiveSourceItems)
    }
}
