package com.zenvaria.tv.ui.screens.search

import android.os.Looper
import com.google.gson.Gson
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.YouTubeSearchApi
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.MediaRepository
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
    private val paths = java.util.concurrent.CopyOnWriteArrayList<String>()
    private lateinit var viewModel: SearchViewModel

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val path = request.path.orEmpty()
                paths += path
                val body = when {
                    path.startsWith("/3/search/multi") -> SEARCH
                    path.startsWith("/3/discover/movie") -> """{"results":[{"id":1,"title":"M1"},{"id":2,"title":"M2"}]}"""
                    path.startsWith("/3/discover/tv") -> """{"results":[{"id":3,"name":"T1"}]}"""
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
        viewModel = SearchViewModel(MediaRepository(tmdbApi), YouTubeSearchApi(client))
    }

    @After
    fun tearDown() {
        server.shutdown()
        flushDataStores(viewModel)
    }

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

        val state = awaitState { !it.isLoading && it.results.isNotEmpty() && it.cardLogoUrls.size == 2 }

        // The exact title comes first although TMDB listed it second; the person is not a title.
        assertEquals(listOf("Dune", "Dune: Part Two"), state.results.map { it.title })
        assertEquals(listOf(438631), state.movieResults.map { it.id })
        assertEquals(listOf(MediaType.TV), state.tvResults.map { it.mediaType })
        assertEquals(listOf("Denis Villeneuve"), state.personResults.map { it.title })
        assertEquals("https://image.tmdb.org/t/p/w500/logo.png", state.cardLogoUrls["MOVIE_438631"])
        assertFalse(state.isLoading)
    }

    @Test
    fun discoverRowsOfAllTypesInterleaveMoviesAndSeries() {
        viewModel.loadDiscoverRows()

        val state = awaitState { !it.isDiscoverLoading && it.discoverCategories.isNotEmpty() }

        assertEquals(
            listOf("Trending", "Popular This Year", "Top Rated", "New Releases", "Hidden Gems"),
            state.discoverCategories.map { it.title }
        )
        assertEquals(listOf("M1", "T1", "M2"), state.discoverCategories[0].items.map { it.title })
        // Hidden Gems skips the first page of the top rated titles.
        assert(paths.any { it.startsWith("/3/discover/movie") && "vote_count.gte=200" in it && "page=2" in it })
    }

    private companion object {
        const val SEARCH = """{"results":[
            {"id":99,"media_type":"tv","name":"Dune: Part Two"},
            {"id":438631,"media_type":"movie","title":"Dune"},
            {"id":137427,"media_type":"person","name":"Denis Villeneuve",
             "known_for":[{"id":438631,"media_type":"movie","title":"Dune"}]}
        ]}"""
    }
}
