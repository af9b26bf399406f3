/*
 * Builds DetailsViewModel by hand from its real repositories, all pointed at one MockWebServer
 * whose path prefixes split the services: /3/ for TMDB, plus /trakt/, /kitsu/ and /mdb/, with
 * add-on paths off the root. Each test fills `routes` with bodies keyed by path without query,
 * calls loadDetails and the action under test, then polls uiState with awaitState, or the list
 * picker with awaitPicker. Both pollers idle the main looper between checks. `asked` records each
 * request's method and path so a test can show that a call was or wasn't sent. setUp clears the
 * data stores, so every test starts on the default profile with no tracker tokens or add-ons.
 */
package com.zenvaria.tv.ui.screens.details

import android.content.Context
import android.os.Looper
import com.google.gson.Gson
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.api.MdbListApi
import com.zenvaria.tv.data.repository.MdbListRepository
import com.zenvaria.tv.data.api.StremioAddonApi
import com.zenvaria.tv.data.repository.HomeServerRepository
import com.zenvaria.tv.data.repository.AuthRepository
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.IdleReturnCoordinator
import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime
import com.zenvaria.tv.data.repository.StreamIntegrationRepository
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.repository.streamDataStore
import com.zenvaria.tv.data.telegram.TelegramRepository
import com.zenvaria.tv.data.telegram.TelegramSourceResolver
import com.zenvaria.tv.data.telegram.TelegramStreamingProxy
import com.zenvaria.tv.network.NetworkMonitor
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.data.repository.sync.RemoteSyncManager
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRemoteProvider
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrLists
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRepository
import com.zenvaria.tv.ui.components.PersonalListPicker
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSession
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.di.DetailsApiModule
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import com.zenvaria.tv.util.AnimeMapper
import com.zenvaria.tv.util.traktDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.whileLooping
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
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
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The details page's view model with its real repositories; TMDB is served on loopback and the
 * APIs are built the way AppModule and DetailsApiModule build them, with the loopback base URL.
 */
@RunWith(RobolectricTestRunner::class)
class DetailsViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Concurrent because tests write routes while the server's thread reads them; a path with no
     * entry answers 404.
     */
    private val routes = java.util.concurrent.ConcurrentHashMap<String, MockResponse>()
    private lateinit var viewModel: DetailsViewModel
    private lateinit var profiles: ProfileManager
    private lateinit var streams: StreamRepository
    /**
     * Each entry is "METHOD path", and the path keeps its query, as dispatch records it.
     */
    private val asked = java.util.Collections.synchronizedList(mutableListOf<String>())

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                asked += "${request.method} ${request.path}"
                // Routing drops the query string, so one body answers a path whatever parameters
                // it carries.
                return routes[request.path.orEmpty().substringBefore('?')] ?: MockResponse().setResponseCode(404)
            }
        }
        // The server is bound here, before the server.url calls below, which need its port.
        server.start()
        val client = OkHttpClient()
        // One shared client, with one base path per API, so each Retrofit service's relative paths
        // land under their own prefix.
        fun retrofit(path: String) = Retrofit.Builder().baseUrl(server.url(path)).client(client)
            .addConverterFactory(GsonConverterFactory.create(Gson())).build()
        val tmdbApi = retrofit("/3/").create(TmdbApi::class.java)
        val traktApi = retrofit("/trakt/").create(TraktApi::class.java)
        profiles = ProfileManager(context, ProfileRepository(context))
        // Every test starts on the default profile and settings, whatever an earlier test picked or an app left.
        runBlocking {
            context.profilesDataStore.edit { it.clear() }
            context.settingsDataStore.edit { it.clear() }
            context.traktDataStore.edit { it.clear() }
            context.streamDataStore.edit { it.clear() }
        }
        val gson = Gson()
        val kitsu = DetailsApiModule.kitsuApi(server.url("/kitsu/").toString(), client, gson)
        // Kept in a field so tests can install add-ons and the IPTV config through the same
        // repository the view model uses.
        streams = StreamRepository(
            context, profiles, retrofit("/").create(StremioAddonApi::class.java), client, gson,
            AnimeMapper(kitsu), HttpLocalScraperRuntime(client, gson),
            TelegramRepository(context).let { TelegramSourceResolver(it, TelegramStreamingProxy(it)) },
            HomeServerRepository(context, client, gson), StreamIntegrationRepository(context, profiles)
        )
        val mdbList = MdbListRepository(context, retrofit("/mdb/").create(MdbListApi::class.java), profiles, SyncProviderStore(context, profiles))
        // The MDBList repository is attached after construction, through a property.
        val media = MediaRepository(tmdbApi).also { it.mdbListRepository = mdbList }
        // Several collaborators are built fresh for this call, so the instances the tests share
        // with the view model are only streams, profiles, media and mdbList, plus those the view
        // model exposes itself.
        viewModel = DetailsViewModel(
            context,
            media,
            TraktRepository(traktApi, tmdbApi, profiles, TraktSession(context, profiles, traktApi)),
            WatchHistoryRepository(),
            TmdbPriorityDispatcher(),
            AnimeMapper(DetailsApiModule.kitsuApi(server.url("/kitsu/").toString(), client, Gson())),
            profiles,
            PersonalListsRepository(
                TraktRepository(traktApi, tmdbApi, profiles, TraktSession(context, profiles, traktApi)),
                MdbListRepository(context, retrofit("/mdb/").create(MdbListApi::class.java), profiles, SyncProviderStore(context, profiles)),
                WeTrakrLists(WeTrakrRepository(context, profiles))
            ),
            streams,
            WatchlistRepository(context, profiles),
            mdbList,
            NetworkMonitor(context),
            null,
            IdleReturnCoordinator(
                CloudSyncRepository(AuthRepository(context, client), ProfileRepository(context)), WatchHistoryRepository()
            ),
            com.zenvaria.tv.core.plugin.PluginGraph(context).manager,
            StreamIntegrationRepository(context, profiles),
            com.zenvaria.tv.data.api.YouTubeSearchApi(client),
            RemoteSyncManager(SyncProviderStore(context, profiles), WeTrakrRemoteProvider(WeTrakrRepository(context, profiles)))
        )
    }

    @After
    fun tearDown() {
        server.shutdown()
        flushDataStores(viewModel)
    }

    /**
     * setBodyDelay holds back the body; the race tests use it to make an earlier request answer
     * after a later one.
     */
    private fun json(body: String, delayMs: Long = 0) =
        MockResponse().setBody(body).setBodyDelay(delayMs, TimeUnit.MILLISECONDS)

    /**
     * Polls for up to 10 s, idling the main looper before each check. At the deadline it returns
     * the current state without failing, so the assertions that follow report what went wrong.
     */
    private fun awaitState(done: (DetailsUiState) -> Boolean): DetailsUiState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done(viewModel.uiState.value)) return viewModel.uiState.value
            Thread.sleep(20)
        }
        return viewModel.uiState.value
    }

    @Test
    fun aMovieLoadsWithItsLogoCastSimilarTitlesCollectionAndReviews() {
        routes["/3/movie/550"] = json(
            """{"id":550,"title":"Fight Club","overview":"An insomniac.","release_date":"1999-10-15","vote_average":8.43,
                "runtime":139,"belongs_to_collection":{"id":10,"name":"Fight Club Collection"}}"""
        )
        routes["/3/movie/550/images"] = json("""{"logos":[{"file_path":"/fc.png","iso_639_1":"en"}]}""")
        routes["/3/movie/550/credits"] = json(
            """{"cast":[{"id":2,"name":"Edward Norton","order":1},{"id":1,"name":"Brad Pitt","character":"Tyler","order":0}]}"""
        )
        routes["/3/movie/550/similar"] = json("""{"results":[{"id":680,"title":"Pulp Fiction"}]}""")
        routes["/3/movie/550/external_ids"] = json("""{"imdb_id":"tt0137523"}""")
        routes["/3/movie/550/reviews"] = json(
            """{"results":[{"id":"r1","author":"A","content":"  Great film.  ","created_at":"2020-01-01T00:00:00Z"},
                {"id":"r2","author":"B","content":"   "}]}"""
        )
        routes["/trakt/movies/tt0137523/comments/likes"] = json(
            """[{"id":1,"comment":"Short one","likes":9},{"id":2,"comment":"Spoiler!","spoiler":true,"likes":50},
                {"id":3,"comment":"A long review","review":true,"likes":1}]"""
        )
        routes["/3/collection/10"] = json(
            """{"id":10,"parts":[{"id":2,"title":"Later","release_date":"2005-01-01"},{"id":550,"title":"Fight Club","release_date":"1999-10-15"}]}"""
        )

        viewModel.loadDetails(MediaType.MOVIE, 550)
        // Waits for all four parts because they arrive from separate requests; three reviews means
        // both the Trakt and TMDB answers came in.
        val state = awaitState { it.collectionItems.isNotEmpty() && it.cast.isNotEmpty() && it.similar.isNotEmpty() && it.reviews.size == 3 }

        assertEquals("Fight Club", state.item?.title)
        // The 139-minute runtime is 2 × 60 + 19, shown as hours and minutes.
        assertEquals("2h 19m", state.item?.duration)
        // The logo's file path is joined onto TMDB's w500 image base.
        assertEquals("https://image.tmdb.org/t/p/w500/fc.png", state.logoUrl)
        assertEquals("tt0137523", state.imdbId)
        // Cast is sorted by `order`: the member with order 0 comes first, though the answer lists
        // them second.
        assertEquals(listOf("Brad Pitt", "Edward Norton"), state.cast.map { it.name })
        assertEquals(listOf("Pulp Fiction"), state.similar.map { it.title })
        assertEquals("Fight Club Collection", state.collectionName)
        // Collection parts are sorted by release date, 1999 before 2005, not by the answer's
        // order.
        assertEquals(listOf("Fight Club", "Later"), state.collectionItems.map { it.title })
        // Trakt reviews before comments, then TMDB's; spoilers and blank ones are left out, text trimmed.
        assertEquals(listOf("A long review", "Short one", "Great film."), state.reviews.map { it.content })
        assertFalse(state.isLoading)
        // A movie with no saved progress gets no play label.
        assertEquals(null, state.playLabel)
    }

    @Test
    fun aShowOpensOnSeasonOneAndOnlyTheLatestSeasonRequestLands() {
        routes["/3/tv/1399"] = json(
            """{"id":1399,"name":"Game of Thrones","seasons":[{"season_number":0},{"season_number":1},{"season_number":2},{"season_number":3}]}"""
        )
        routes["/3/tv/1399/season/1"] = json("""{"episodes":[{"season_number":1,"episode_number":1,"name":"Winter Is Coming"}]}""")
        // Season 2's body is delayed 800 ms so that it arrives after season 3's, which the race
        // check below needs.
        routes["/3/tv/1399/season/2"] = json("""{"episodes":[{"season_number":2,"episode_number":1,"name":"North"}]}""", 800)
        routes["/3/tv/1399/season/3"] = json("""{"episodes":[{"season_number":3,"episode_number":1,"name":"Valar"}]}""")
        // An empty episode list, used below to trigger the no-episodes error.
        routes["/3/tv/1399/season/4"] = json("""{"episodes":[]}""")

        viewModel.loadDetails(MediaType.TV, 1399)
        // playTargetReady is awaited as well, because the play target is settled apart from the
        // episode list.
        var state = awaitState { it.episodes.isNotEmpty() && it.playTargetReady }
        // Specials are not a season; a show with no progress starts at S1E1.
        assertEquals(3, state.totalSeasons)
        assertEquals(listOf("Winter Is Coming"), state.episodes.map { it.name })
        assertEquals(context.getString(R.string.play_start_s1e1), state.playLabel)
        assertEquals(1 to 1, state.playTmdbSeason to state.playTmdbEpisode)

        // Season 2 answers late, after season 3 was picked: its episodes must not land.
        viewModel.loadSeason(2)
        viewModel.loadSeason(3)
        state = awaitState { it.episodes.firstOrNull()?.seasonNumber == 3 && !it.isLoadingEpisodes }
        // One second outlasts season 2's 800 ms delay, so a late answer would have landed before
        // the state is read again.
        Thread.sleep(1_000)
        state = awaitState { true }
        assertEquals(3, state.selectedSeason)
        assertEquals(listOf("Valar"), state.episodes.map { it.name })

        // A season without episodes says so.
        viewModel.loadSeason(4)
        state = awaitState { it.error != null }
        assertEquals(context.getString(R.string.details_no_episodes_season, 4), state.error)
        // The episode spinner ends even though the load produced an error.
        assertFalse(state.isLoadingEpisodes)
    }

    @Test
    fun aTraktAccountsHistoryGivesTheSeasonProgressAndTheFirstEpisodeLeft() {
        // A token that expires a day ahead, in seconds since the epoch, signs the default profile
        // in to Trakt.
        runBlocking {
            context.traktDataStore.edit {
                it[profiles.profileStringKeyFor("default", "trakt_access_token")] = "token"
                it[profiles.profileLongKeyFor("default", "trakt_expires_at")] = System.currentTimeMillis() / 1000L + 86_400L
            }
        }
        routes["/3/tv/1399"] = json(
            """{"id":1399,"name":"Game of Thrones","seasons":[{"season_number":1,"episode_count":2},{"season_number":2,"episode_count":3}]}"""
        )
        routes["/3/tv/1399/season/1"] = json(
            """{"episodes":[{"season_number":1,"episode_number":1},{"season_number":1,"episode_number":2}]}"""
        )
        // The watched list also holds another show, tmdb 7, and only the entry for 1399 may count.
        routes["/trakt/sync/watched/shows"] = json(
            """[{"show":{"ids":{"tmdb":7}},"seasons":[{"number":1,"episodes":[{"number":1}]}]},
                {"show":{"ids":{"tmdb":1399}},"seasons":[{"number":1,"episodes":[{"number":1},{"number":2}]},
                {"number":2,"episodes":[{"number":1}]}]}]"""
        )

        viewModel.loadDetails(MediaType.TV, 1399)
        val state = awaitState { it.playTargetReady && it.seasonProgress.isNotEmpty() && it.episodes.any { e -> e.isWatched } }

        // Season 1 is done and season 2 started: play goes on at S2E2, and season 1 shows as watched.
        assertEquals(mapOf(1 to (2 to 2), 2 to (1 to 3)), state.seasonProgress)
        // Progress is (watched, total) per season, with totals from episode_count: season 1 is 2
        // of 2 and season 2 is 1 of 3, so the first episode left is S2E2.
        assertEquals(2 to 2, state.playTmdbSeason to state.playTmdbEpisode)
        // Only season 1's episodes are loaded, and both of them are watched.
        assertEquals(listOf(true, true), state.episodes.map { it.isWatched })
    }

    @Test
    fun aSeasonStartedOnThisDeviceLeavesItsOtherEpisodesUnwatched() {
        // Marks S1E1 watched locally, without a Trakt call, before the page loads.
        runBlocking { viewModel.traktRepository.markEpisodeWatchedWithoutTraktSync(1399, 1, 1) }
        routes["/3/tv/1399"] = json("""{"id":1399,"name":"Game of Thrones","seasons":[{"season_number":1,"episode_count":2}]}""")
        // The episodes come after the season's progress (one of two watched).
        routes["/3/tv/1399/season/1"] = json(
            """{"episodes":[{"season_number":1,"episode_number":1},{"season_number":1,"episode_number":2}]}""", delayMs = 1_000
        )
        viewModel.loadDetails(MediaType.TV, 1399)
        // initialLoadComplete together with two episodes means the delayed season answer arrived
        // after the progress was known.
        val state = awaitState { viewModel.initialLoadComplete && it.episodes.size == 2 }
        assertEquals(1 to 2, state.seasonProgress[1])
        // Episode 2 stays unwatched: one watched episode in the season does not mark the rest.
        assertFalse(state.episodes[1].isWatched)
    }

    @Test
    fun aFailedLoadReportsAnErrorAndAnOlderTitleNeverOverwritesTheNewerOne() {
        routes["/3/movie/1"] = MockResponse().setResponseCode(500)
        viewModel.loadDetails(MediaType.MOVIE, 1)
        var state = awaitState { !it.isLoading }
        // A 500 on the title leaves no item and the load-failed message.
        assertEquals(context.getString(R.string.details_error_load_failed), state.error)
        assertEquals(null, state.item)

        // Title 2 answers 800 ms late and is requested first; title 3 answers at once.
        routes["/3/movie/2"] = json("""{"id":2,"title":"Slow"}""", 800)
        routes["/3/movie/3"] = json("""{"id":3,"title":"Fast"}""")
        viewModel.loadDetails(MediaType.MOVIE, 2)
        viewModel.loadDetails(MediaType.MOVIE, 3)
        state = awaitState { it.item?.title == "Fast" }
        // Outlasts title 2's delay, so its late answer has had time to land and must not have
        // replaced title 3.
        Thread.sleep(1_000)
        state = awaitState { true }
        assertEquals("Fast", state.item?.title)
        // The earlier failure's error is gone once a later load succeeds.
        assertEquals(null, state.error)
    }

    @Test
    fun theListPickerShowsTheTraktListsHoldingTheTitleAndAChangeIsSentAndToldInAToast() {
        runBlocking {
            // The tokens are stored under whichever profile is active, through the per-profile key
            // helpers.
            val profileId = profiles.activeProfileId.first()
            context.traktDataStore.edit {
                it[profiles.profileStringKeyFor(profileId, "trakt_access_token")] = "access-1"
                it[profiles.profileLongKeyFor(profileId, "trakt_expires_at")] = System.currentTimeMillis() / 1000L + 86_400L
            }
        }
        routes["/trakt/users/me/lists"] = json("""[{"name":"Favourites","ids":{"trakt":7}},{"name":"Later","ids":{"trakt":8}}]""")
        routes["/trakt/users/me/lists/7/items/movie,show"] = json("""[{"type":"movie","movie":{"title":"Fight Club","ids":{"tmdb":550}}}]""")
        routes["/trakt/users/me/lists/8/items/movie,show"] = json("""[{"type":"show","show":{"title":"Other","ids":{"tmdb":550}}}]""")
        // Only list 7's removal has a route; any other list write answers 404.
        routes["/trakt/users/me/lists/7/items/remove"] = json("""{"deleted":{"movies":1}}""")
        val item = com.zenvaria.tv.data.model.MediaItem(id = 550, title = "Fight Club", mediaType = MediaType.MOVIE)

        // isAvailable is a suspend call, hence runBlocking.
        assertTrue(runBlocking { viewModel.listPicker.isAvailable() })
        viewModel.listPicker.open(item)
        var picker = awaitPicker { it.isLoading == false }
        // A show with the same TMDB id is another title: only the first list holds the movie.
        assertEquals(listOf("Favourites" to true, "Later" to false), picker?.choices?.map { it.list.title to it.contains })

        // Toggling a list that holds the title asks to remove it.
        viewModel.listPicker.toggle(picker!!.choices.first())
        // An empty busyKeys set means the change has finished.
        picker = awaitPicker { it.busyKeys.isEmpty() && it.choices.first().contains == false }
        assertEquals(false, picker?.choices?.first()?.contains)
        // takeRequest with a zero timeout returns null once no request is left, ending the
        // sequence; last picks the removal out of everything recorded.
        val removal = generateSequence { server.takeRequest(0, TimeUnit.MILLISECONDS) }.last { it.path == "/trakt/users/me/lists/7/items/remove" }
        // The body names the title by its TMDB id, under movies.
        assertEquals("""{"movies":[{"ids":{"tmdb":550}}]}""", removal.body.readUtf8())
        assertEquals(context.getString(R.string.list_removed_from, "Favourites"), awaitState { it.toastMessage != null }.toastMessage)

        // A change Trakt refuses keeps the membership and says so.
        routes.remove("/trakt/users/me/lists/7/items/remove")
        // Cleared first, so awaitState sees the new toast rather than the one from the removal.
        viewModel.clearToast()
        // The title is now off list 7, so this toggle is an add. List 7's add path has no route
        // and answers 404.
        viewModel.listPicker.toggle(picker!!.choices.first())
        assertEquals(context.getString(R.string.list_update_failed, "Favourites"), awaitState { it.toastMessage != null }.toastMessage)
        // After the failed add, the first choice still shows the title as not in the list.
        assertEquals(false, awaitPicker { it.busyKeys.isEmpty() }?.choices?.first()?.contains)
    }

    /** Lets the main looper's clock run on (the prefetch waits out a dwell) until [done] or 10 s. */
    private fun advanceUntil(done: () -> Boolean): Boolean {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // idleFor moves the looper's clock 100 ms on each pass, which the dwell's delay needs;
            // idle alone would not advance time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            if (done()) return true
            Thread.sleep(20)
        }
        return done()
    }

    /**
     * Gives the active network only the given transport, so code reading its capabilities sees
     * either Wi-Fi or cellular.
     */
    private fun onNetwork(transport: Int) {
        val manager = context.getSystemService(android.net.ConnectivityManager::class.java)!!
        val capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(transport)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    @Test
    fun aMoviesStreamsArePrefetchedFromTheInstalledAddonOnWifiButNotOnACellularPhone() {
        routes["/3/movie/550"] = json("""{"id":550,"title":"Fight Club"}""")
        routes["/3/movie/550/external_ids"] = json("""{"imdb_id":"tt0137523"}""")
        routes["/addon/manifest.json"] = json("""{"id":"org.test.a","name":"A","resources":["stream"],"types":["movie"],"idPrefixes":["tt"]}""")
        routes["/addon/stream/movie/tt0137523.json"] = json("""{"streams":[{"url":"http://cdn.example/fc.mkv"}]}""")
        // The add-on is installed from its manifest before the page loads, so the prefetch has a
        // stream source to ask.
        runBlocking { streams.addCustomAddon(server.url("/addon/manifest.json").toString()).getOrThrow() }
        val streamRequest = "GET /addon/stream/movie/tt0137523.json"

        onNetwork(android.net.NetworkCapabilities.TRANSPORT_CELLULAR)
        viewModel.loadDetails(MediaType.MOVIE, 550)
        // On cellular, waits until the dwell job completes, so the prefetch has had its chance
        // before the check.
        advanceUntil { viewModel.uiState.value.imdbId != null && viewModel.prefetchDwellJob?.isCompleted == true }
        assertFalse(streamRequest in asked)

        onNetwork(android.net.NetworkCapabilities.TRANSPORT_WIFI)
        // Reloads the same title, this time on Wi-Fi.
        viewModel.loadDetails(MediaType.MOVIE, 550)
        assertTrue(advanceUntil { streamRequest in asked })
    }

    @Test
    fun aSeasonsLongPressMarksItWatchedHereAndOnTraktAndAgainUnwatched() {
        runBlocking {
            val profileId = profiles.activeProfileId.first()
            context.traktDataStore.edit {
                it[profiles.profileStringKeyFor(profileId, "trakt_access_token")] = "token"
                it[profiles.profileLongKeyFor(profileId, "trakt_expires_at")] = System.currentTimeMillis() / 1000L + 86_400L
            }
        }
        routes["/3/tv/1399"] = json("""{"id":1399,"name":"Game of Thrones","seasons":[{"season_number":1,"episode_count":2}]}""")
        routes["/3/tv/1399/season/1"] = json("""{"episodes":[{"season_number":1,"episode_number":1},{"season_number":1,"episode_number":2}]}""")
        // An empty watched list, so nothing is watched on Trakt at the start.
        routes["/trakt/sync/watched/shows"] = json("[]")
        viewModel.loadDetails(MediaType.TV, 1399)
        awaitState { it.playTargetReady && it.seasonProgress.isNotEmpty() && it.episodes.size == 2 }

        // Trakt refuses the batch: the episodes are still marked here, and the season counts them.
        viewModel.toggleSeasonWatched(1)
        var state = awaitState { it.seasonProgress[1] == (2 to 2) }
        assertEquals(2 to 2, state.seasonProgress[1])
        assertEquals(context.getString(R.string.details_season_marked_watched), state.toastMessage)
        // The batch was still sent to Trakt.
        assertTrue(asked.any { it.startsWith("POST /trakt/sync/history") })

        // Fully watched, the long press takes the season back off, on Trakt in one call.
        routes["/trakt/sync/history/remove"] = json("""{"deleted":{"episodes":2}}""")
        viewModel.clearToast()
        viewModel.toggleSeasonWatched(1)
        state = awaitState { it.seasonProgress[1] == (0 to 2) }
        assertEquals(0 to 2, state.seasonProgress[1])
        assertEquals(context.getString(R.string.details_season_marked_unwatched), state.toastMessage)
        // Exactly one remove call covers both episodes.
        assertEquals(1, asked.count { it.startsWith("POST /trakt/sync/history/remove") })
    }

    @Test
    fun backFromThePlayerThePlayButtonResumesWhereThisDeviceStoppedOrGoesOnToTheNextEpisode() {
        routes["/3/movie/550"] = json("""{"id":550,"title":"Fight Club"}""")
        viewModel.loadDetails(MediaType.MOVIE, 550)
        awaitState { !it.isLoading && viewModel.initialLoadComplete }
        // Saves a local continue-watching entry at 1,200 s of 3,000, which is 40 %.
        whileLooping {
            viewModel.traktRepository.saveLocalContinueWatching(
                MediaType.MOVIE, 550, "Fight Club", null, null, null, null, episodeTitle = null,
                progressPercent = 40, positionSeconds = 1_200L, durationSeconds = 3_000L
            )
        }
        viewModel.refreshAfterPlayerReturn()
        // The 1,200 s position comes back as 1,200,000 ms.
        var state = awaitState { it.playPositionMs == 1_200_000L }
        assertEquals(context.getString(R.string.continue_label), state.playLabel)

        // A show whose last watched episode ends its season goes on with the next season.
        routes["/3/tv/1399"] = json("""{"id":1399,"name":"Game of Thrones","seasons":[{"season_number":1,"episode_count":2},{"season_number":2,"episode_count":3}]}""")
        routes["/3/tv/1399/season/1"] = json("""{"episodes":[{"season_number":1,"episode_number":1},{"season_number":1,"episode_number":2}]}""")
        viewModel.loadDetails(MediaType.TV, 1399)
        awaitState { it.playTargetReady && viewModel.initialLoadComplete }
        // S1E2 is the last of season 1's two episodes, so the next target is S2E1.
        whileLooping { viewModel.traktRepository.markEpisodeWatchedWithoutTraktSync(1399, 1, 2) }
        viewModel.refreshAfterPlayerReturn()
        state = awaitState { it.playTmdbSeason == 2 }
        assertEquals(2 to 1, state.playTmdbSeason to state.playTmdbEpisode)
        assertEquals(context.getString(R.string.continue_season_episode, 2, 1), state.playLabel)
    }

    @Test
    fun theSourcePickerGetsAMoviesStreamsFromItsAddonsAndEndsItsSpinnerWhenAllHaveAnswered() {
        routes["/3/movie/550"] = json("""{"id":550,"title":"Fight Club"}""")
        routes["/3/movie/550/external_ids"] = json("""{"imdb_id":"tt0137523"}""")
        viewModel.loadDetails(MediaType.MOVIE, 550)
        awaitState { it.imdbId != null }

        // Without a streaming add-on nothing is found, and the page knows there is no provider.
        viewModel.loadStreams()
        // No add-on is installed at this point, so the stream load ends with nothing.
        var state = awaitState { !it.streamsLoading }
        assertEquals(emptyList<String?>(), state.streams.map { it.url })
        assertFalse(state.hasStreamProvider)

        // One add-on fails and one answers: the answer is listed once both are done.
        routes["/a/stream/movie/tt0137523.json"] = json("""{"streams":[{"url":"http://cdn.example/fc.mkv"},{"infoHash":"abc"}]}""")
        routes["/b/stream/movie/tt0137523.json"] = MockResponse().setResponseCode(500)
        for (name in listOf("a", "b")) {
            routes["/$name/manifest.json"] = json("""{"id":"org.test.$name","name":"$name","resources":["stream"],"types":["movie"],"idPrefixes":["tt"]}""")
            // Each add-on is installed from its own manifest; their prefixes keep a's and b's
            // stream paths apart.
            whileLooping { streams.addCustomAddon(server.url("/$name/manifest.json").toString()).getOrThrow() }
        }
        viewModel.loadStreams()
        // Waits until every add-on has answered, so b's failure is counted too.
        state = awaitState { !it.streamsLoading && it.totalAddons > 0 && it.loadedAddons == it.totalAddons }
        // Direct links before torrents.
        assertEquals(listOf("http://cdn.example/fc.mkv", null), state.streams.map { it.url })
        assertTrue(state.hasStreamProvider)
        // b was asked even though its answer failed.
        assertTrue("GET /b/stream/movie/tt0137523.json" in asked)
    }

    @Test
    fun aMoviesFileInTheIptvProvidersVodLibraryJoinsTheSourcePicker() {
        routes["/3/movie/550"] = json("""{"id":550,"title":"Fight Club","release_date":"1999-10-15"}""")
        routes["/3/movie/550/external_ids"] = json("""{"imdb_id":"tt0137523"}""")
        // The VOD entry's name holds the title and the year that the film's release date gives.
        routes["/player_api.php"] = json("""[{"name":"Fight Club (1999)","stream_id":42,"container_extension":"mkv"}]""")
        whileLooping {
            // The IPTV URL carries username u and password p, which come back inside the stream
            // URL below.
            streams.iptvRepository.saveConfig(
                com.zenvaria.tv.data.repository.IptvConfig(m3uUrl = server.url("/get.php?username=u&password=p").toString())
            )
        }
        // The finally block clears the IPTV config, so later tests don't see it even when an
        // assertion fails.
        try {
            viewModel.loadDetails(MediaType.MOVIE, 550)
            awaitState { it.imdbId != null }
            viewModel.loadStreams()
            val state = awaitState { !it.streamsLoading && it.streams.isNotEmpty() }

            // The stream URL is built from the path pieces movie, u, p and 42, plus the mkv
            // extension.
            assertEquals(listOf(server.url("/movie/u/p/42.mkv").toString()), state.streams.map { it.url })
            assertEquals("iptv_vod:default", state.streams.single().addonId)
            assertTrue(state.hasStreamProvider)
        } finally {
            whileLooping { streams.iptvRepository.saveConfig(com.zenvaria.tv.data.repository.IptvConfig()) }
        }
    }

    @Test
    fun aTitleOnTheWatchlistSaysSoAndShowsTheProfilesMdbListRatingsWithItsImdbRating() {
        runBlocking {
            context.settingsDataStore.edit { it.clear() }
            // An MDBList key for the default profile lets the page ask /mdb/ for ratings.
            SyncProviderStore(context, profiles).setMdbListApiKey("key-1", "default")
            // Puts film 550 on the default profile's watchlist before the page loads.
            WatchlistRepository(context, profiles).syncFromTraktOrder(
                listOf(com.zenvaria.tv.data.model.MediaItem(id = 550, title = "Fight Club", mediaType = MediaType.MOVIE)), "default"
            )
        }
        routes["/3/movie/550"] = json("""{"id":550,"title":"Fight Club"}""")
        routes["/3/movie/550/external_ids"] = json("""{"imdb_id":"tt0137523"}""")
        routes["/mdb/tmdb/movie/550"] = json("""{"ratings":[{"source":"metacritic","value":66},{"source":"imdb","value":8.8}]}""")

        viewModel.loadDetails(MediaType.MOVIE, 550)
        val state = awaitState { it.inWatchlist && it.mdbListRatings.isNotEmpty() && it.item?.imdbRating?.isNotEmpty() == true }

        assertTrue(state.inWatchlist)
        // imdb is listed first, though the answer put metacritic first, and each value comes back
        // as a string.
        assertEquals(listOf("imdb" to "8.8", "metacritic" to "66"), state.mdbListRatings.map { it.source to it.value })
        // The item's IMDb rating takes the 8.8 from the MDBList ratings.
        assertEquals("8.8", state.item?.imdbRating)

        // Another title is not on the watchlist, and a title MDBList can't rate keeps no ratings.
        routes["/3/movie/680"] = json("""{"id":680,"title":"Pulp Fiction"}""")
        viewModel.loadDetails(MediaType.MOVIE, 680)
        val other = awaitState { it.item?.id == 680 && !it.isLoading }
        // Gives the watchlist and rating lookups for 680 time to land before checking that they
        // left nothing.
        Thread.sleep(300)
        assertFalse(awaitState { true }.inWatchlist)
        // Film 680 has no /mdb/ route, so that lookup answers 404 and the ratings stay empty.
        assertEquals(emptyList<Any>(), awaitState { true }.mdbListRatings)
        assertEquals(680, other.item?.id)
    }

    /**
     * Works like awaitState but on the picker's state, which is null until open is called; at the
     * deadline it returns whatever the state holds.
     */
    private fun awaitPicker(done: (PersonalListPicker.State) -> Boolean): PersonalListPicker.State? {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = viewModel.listPicker.state.value
            if (state != null && done(state)) return state
            Thread.sleep(20)
        }
        return viewModel.listPicker.state.value
    }
}
