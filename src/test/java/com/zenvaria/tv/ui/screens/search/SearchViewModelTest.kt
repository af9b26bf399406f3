/*
 * Runs SearchViewModel against one MockWebServer that serves TMDB under /3/, Trakt under /trakt/
 * and a Stremio-style add-on under /nat/, choosing each answer by path prefix and answering 404
 * otherwise. setUp builds the repositories by hand, clears the profiles, Trakt and stream stores,
 * stores a Trakt token for the default profile and installs the add-on from the server, so search
 * can reach the add-on and watched marks can reach Trakt. Each test calls the view model, then
 * awaitState idles the main looper every 20 ms until its condition holds or 10 s pass.
 */
package com.zenvaria.tv.ui.screens.search

import android.os.Looper
import com.google.gson.Gson
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.YouTubeSearchApi
import com.zenvaria.tv.data.model.MediaType
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.api.StremioAddonApi
import com.zenvaria.tv.data.repository.HomeServerRepository
import com.zenvaria.tv.data.repository.HttpLocalScraperRuntime
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSession
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.traktDataStore
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.StreamIntegrationRepository
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.repository.streamDataStore
import com.zenvaria.tv.data.telegram.TelegramRepository
import com.zenvaria.tv.data.telegram.TelegramSourceResolver
import com.zenvaria.tv.data.telegram.TelegramStreamingProxy
import com.zenvaria.tv.di.DetailsApiModule
import com.zenvaria.tv.util.AnimeMapper
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import com.zenvaria.tv.flushDataStores
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class SearchViewModelTest {
    private val server = MockWebServer()
    /**
     * Every request path in arrival order; the discover test looks in it for the Hidden Gems
     * request.
     */
    private val paths = java.util.concurrent.CopyOnWriteArrayList<String>()
    private lateinit var viewModel: SearchViewModel

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // Paths are used raw, not decoded, so the prefixes below match them as sent.
                val path = request.path.orEmpty()
                paths += path
                val body = when {
                    // Multi-search answers one show, one movie and one person, in that order.
                    path.startsWith("/3/search/multi") -> SEARCH
                    // Two movies and one show, so rows of all types hold more movies than shows.
                    path.startsWith("/3/discover/movie") -> """{"results":[{"id":1,"title":"M1"},{"id":2,"title":"M2"}]}"""
                    path.startsWith("/3/discover/tv") -> """{"results":[{"id":3,"name":"T1"}]}"""
                    // The manifest that setUp installs from this address.
                    path.startsWith("/nat/manifest.json") -> NATIVE_ADDON
                    // Trakt's watched history: movie 1, and show 3 with one watched episode.
                    path.startsWith("/trakt/sync/watched/movies") -> """[{"movie":{"ids":{"tmdb":1}}}]"""
                    path.startsWith("/trakt/sync/watched/shows") ->
                        """[{"show":{"ids":{"tmdb":3}},"seasons":[{"number":1,"episodes":[{"number":2}]}]}]"""
                    // The add-on's catalog searched for "Dune" answers one series with a nat: id.
                    path.startsWith("/nat/catalog/series/top/search=Dune.json") ->
                        """{"metas":[{"id":"nat:7","type":"series","name":"Dune Prophecy"}]}"""
                    // Any images request gets one English logo, the source of the card logos.
                    path.contains("/images") -> """{"logos":[{"file_path":"/logo.png","iso_639_1":"en"}]}"""
                    else -> return MockResponse().setResponseCode(404)
                }
                return MockResponse().setBody(body)
            }
        }
        server.start()
        val client = OkHttpClient()
        // Built like AppModule.provideTmdbApi, with the test server in place of the TMDB host.
        val tmdbApi = Retrofit.Builder()
            .baseUrl(server.url("/3/"))
            .client(client)
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(TmdbApi::class.java)
        val context = RuntimeEnvironment.getApplication()
        val gson = Gson()
        val profiles = ProfileManager(context, ProfileRepository(context))
        // The add-on repository as Hilt builds it, with a native-id add-on installed from the test server.
        val streams = StreamRepository(
            context, profiles, Retrofit.Builder().baseUrl("http://localhost/").client(client)
                .addConverterFactory(GsonConverterFactory.create(gson)).build().create(StremioAddonApi::class.java),
            client, gson, AnimeMapper(DetailsApiModule.kitsuApi(server.url("/kitsu/").toString(), client, gson)),
            HttpLocalScraperRuntime(client, gson),
            TelegramRepository(context).let { TelegramSourceResolver(it, TelegramStreamingProxy(it)) },
            HomeServerRepository(context, client, gson), StreamIntegrationRepository(context, profiles)
        )
        // The Trakt library of the default profile, connected with a stored token, as AppModule builds it.
        val traktApi = Retrofit.Builder().baseUrl(server.url("/trakt/")).client(client)
            .addConverterFactory(GsonConverterFactory.create(gson)).build().create(TraktApi::class.java)
        val trakt = TraktRepository(traktApi, tmdbApi, profiles, TraktSession(context, profiles, traktApi))
        // runBlocking holds setUp on the test thread until the stores are written and the add-on
        // installed, so no test starts before them.
        runBlocking {
            context.profilesDataStore.edit { it.clear() }
            context.traktDataStore.edit {
                it.clear()
                // Trakt reads its token per profile; these keys are built for the default profile
                // id.
                it[profiles.profileStringKeyFor("default", "trakt_access_token")] = "access-1"
                // The expiry is in seconds since the epoch, 86 400 s (one day) ahead, far beyond a
                // test's run.
                it[profiles.profileLongKeyFor("default", "trakt_expires_at")] = System.currentTimeMillis() / 1000L + 86_400L
            }
            context.streamDataStore.edit { it.clear() }
            // getOrThrow makes a failed install fail setUp at once instead of surfacing later as a
            // wrong search result.
            streams.addCustomAddon(server.url("/nat/manifest.json").toString()).getOrThrow()
        }
        // The media repository is given the stream repository so search also asks the installed
        // add-on.
        viewModel = SearchViewModel(MediaRepository(tmdbApi).also { it.streamRepository = streams }, YouTubeSearchApi(client), trakt)
    }

    @After
    fun tearDown() {
        server.shutdown()
        flushDataStores(viewModel)
    }

    /**
     * On timeout it returns the last state rather than failing, so the assertions after it show
     * what differs.
     */
    private fun awaitState(done: (SearchUiState) -> Boolean): SearchUiState {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            val state = viewModel.uiState.value
            if (done(state)) return state
            Thread.sleep(20)
        }
        return viewModel.uiState.value
    }

    @Test
    fun searchRanksTitlesSplitsTabsAndAddsPeopleAndLogos() {
        viewModel.updateQuery("Dune")

        // The wait also covers the card logos, which arrive separately from the results, so
        // cardLogoUrls is complete when it is checked.
        val state = awaitState { !it.isLoading && it.results.size == 3 && it.cardLogoUrls.size == 2 }

        // The exact title comes first although TMDB listed it second; the person is not a title.
        // The native add-on's hit joins the TMDB titles, ranked among them.
        assertEquals(listOf("Dune", "Dune: Part Two", "Dune Prophecy"), state.results.map { it.title })
        // Only the add-on hit carries a native id; the TMDB titles have none.
        assertEquals(listOf(null, null, "nat:7"), state.results.map { it.addonNativeId })
        // The movie tab holds only the TMDB movie, found by its id.
        assertEquals(listOf(438631), state.movieResults.map { it.id })
        // The series tab gets the add-on's series as well as the TMDB show.
        assertEquals(listOf("Dune: Part Two", "Dune Prophecy"), state.tvResults.map { it.title })
        assertEquals(listOf("Denis Villeneuve"), state.personResults.map { it.title })
        // Logos are keyed by media type and id, and the logo's file path is appended to the w500
        // image base.
        assertEquals("https://image.tmdb.org/t/p/w500/logo.png", state.cardLogoUrls["MOVIE_438631"])
        assertFalse(state.isLoading)
    }

    @Test
    fun discoverRowsOfAllTypesInterleaveMoviesAndSeries() {
        // No type is chosen, so the rows mix movies and series.
        viewModel.loadDiscoverRows()

        val state = awaitState { !it.isDiscoverLoading && it.discoverCategories.isNotEmpty() }

        assertEquals(
            listOf("Trending", "Popular This Year", "Top Rated", "New Releases", "Hidden Gems"),
            state.discoverCategories.map { it.title }
        )
        // The row alternates movie, show, movie from the movie list (M1, M2) and the show list
        // (T1); once the show runs out, the remaining movie follows.
        assertEquals(listOf("M1", "T1", "M2"), state.discoverCategories[0].items.map { it.title })
        // Hidden Gems skips the first page of the top rated titles.
        assert(paths.any { it.startsWith("/3/discover/movie") && "vote_count.gte=200" in it && "page=2" in it })
    }

    @Test
    fun watchedMarksComeFromTheProfilesTraktHistory() {
        // The rows are loaded first so there are items for the marks to land on.
        viewModel.loadDiscoverRows()
        awaitState { !it.isDiscoverLoading && it.discoverCategories.isNotEmpty() }
        viewModel.refreshWatchedMarks()

        // Marks come after the Trakt history calls answer, so the wait is for the first marked
        // item.
        val state = awaitState { it.discoverCategories[0].items.any { item -> item.isWatched } }

        // Movie 1 is watched, show 3 has a watched episode; movie 2 is not.
        assertEquals(listOf(true, true, false), state.discoverCategories[0].items.map { it.isWatched })
    }

    /**
     * The add-on manifest and the TMDB multi-search body served by setUp's dispatcher.
     */
    private companion object {
        /**
         * Declares meta for ids starting with nat: and a series catalog that takes a search extra,
         * which is why search asks that catalog.
         */
        const val NATIVE_ADDON = """{"id":"org.test.nat","name":"Nat","types":["series"],
            "resources":[{"name":"meta","types":["series"],"idPrefixes":["nat:"]}],
            "catalogs":[{"type":"series","id":"top","extra":[{"name":"search"}]}]}"""
        /**
         * TMDB lists the show first and the movie second; the person's known_for repeats the
         * movie.
         */
        const val SEARCH = """{"results":[
            {"id":99,"media_type":"tv","name":"Dune: Part Two"},
            {"id":438631,"media_type":"movie","title":"Dune"},
            {"id":137427,"media_type":"person","name":"Denis Villeneuve",
             "known_for":[{"id":438631,"media_type":"movie","title":"Dune"}]}
        ]}"""
    }
}
