/*
 * Exercises CollectionDetailsViewModel with real catalog and media repositories over a
 * MockWebServer on loopback. setUp starts the server, clears both data stores and saves the
 * "family" collection before building the view model, so every load reads that saved catalog.
 * Tests call the view model's methods and poll uiState through await, idling the main looper
 * between checks. secondPageFails turns page 2 of any discover call into a server error, so a
 * failed page can then be retried.
 */
package com.zenvaria.tv.ui.screens.collections

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.CollectionSourceKind
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.flushDataStores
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
 * A saved collection as movie and series grids over the real catalog and media repositories;
 * TMDB is served on loopback (discover pages of 20: movies from id 200, series from 100).
 */
@RunWith(RobolectricTestRunner::class)
class CollectionDetailsViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    @Volatile private var secondPageFails = false
    private lateinit var catalogs: CatalogRepository
    private lateinit var viewModel: CollectionDetailsViewModel

    /**
     * Both sources carry with_genres 10751, and the dispatcher rejects discover calls without it,
     * so each source's params must reach the request.
     */
    private val family = CatalogConfig(
        id = "family", title = "Family picks", sourceType = CatalogSourceType.PREINSTALLED, kind = CatalogKind.COLLECTION,
        collectionSources = listOf(
            CollectionSourceConfig(kind = CollectionSourceKind.TMDB_DISCOVER, mediaType = "movie", discoverParams = mapOf("with_genres" to "10751")),
            CollectionSourceConfig(kind = CollectionSourceKind.TMDB_DISCOVER, mediaType = "series", discoverParams = mapOf("with_genres" to "10751")),
        ),
    )

    @Before
    fun setUp() = runBlocking {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // A missing page parameter counts as page 1.
                val page = url.queryParameter("page")?.toInt() ?: 1
                return when {
                    // The branches are checked in order: a wrong genre gives 400 before the
                    // failing-page switch is consulted, and the switch is consulted before any
                    // page body is served.
                    url.encodedPath.startsWith("/discover/") && url.queryParameter("with_genres") != "10751" -> MockResponse().setResponseCode(400)
                    url.encodedPath.startsWith("/discover/") && page == 2 && secondPageFails -> MockResponse().setResponseCode(500)
                    // Page n of movies starts at 200 + (n - 1) * 20, so page 2 is 220–239. Series
                    // do the same from 100, using name instead of title.
                    url.encodedPath == "/discover/movie" -> page(200 + (page - 1) * 20, "title", "Film")
                    url.encodedPath == "/discover/tv" -> page(100 + (page - 1) * 20, "name", "Show")
                    // Only film 200 has a logo and only film 201 has details; every other details
                    // or images path gets 404.
                    url.encodedPath == "/movie/200/images" -> MockResponse().setBody("""{"logos":[{"file_path":"/logo200.png","iso_639_1":"en"}]}""")
                    url.encodedPath == "/movie/201" -> MockResponse().setBody("""{"id":201,"title":"Film 201, full"}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        val tmdbApi = Retrofit.Builder().baseUrl(server.url("/")).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(AppModule.provideGson())).build().create(TmdbApi::class.java)
        context.profilesDataStore.edit { it.clear() }
        context.settingsDataStore.edit { it.clear() }
        catalogs = CatalogRepository(context, AppModule.provideGson(), ProfileManager(context, ProfileRepository(context)))
        catalogs.addCatalog(family)
        viewModel = CollectionDetailsViewModel(MediaRepository(tmdbApi), catalogs)
    }

    @After
    fun tearDown() {
        server.shutdown()
        flushDataStores(viewModel)
    }

    /**
     * Twenty results counting up from first, each labelled with label and its id under field.
     * Every body claims page 1 of 3.
     */
    private fun page(first: Int, field: String, label: String) = MockResponse().setBody(
        (first until first + 20).joinToString(",", """{"page":1,"total_pages":3,"results":[""", "]}") { """{"id":$it,"$field":"$label $it"}""" }
    )

    /**
     * Polls for up to 20 seconds, idling the main looper and sleeping 10 ms between checks. On
     * timeout, check throws with the current state in its message; otherwise it returns the state
     * that satisfied done.
     */
    private fun await(what: String, done: (CollectionDetailsUiState) -> Boolean): CollectionDetailsUiState {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done(viewModel.uiState.value)) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: ${viewModel.uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return viewModel.uiState.value
    }

    @Test
    fun aSavedCollectionOpensAsMovieAndSeriesGridsPagedByTwelve() {
        viewModel.load("family")
        // Waits until both tabs have loaded and film 200's logo has been fetched, keyed by media
        // type and id.
        val first = await("both tabs") { !it.isLoadingMovies && !it.isLoadingSeries && "MOVIE_200" in it.logoUrls }
        assertEquals((200 until 212).map { "Film $it" }, first.movieItems.map { it.title })
        assertEquals((100 until 112).map { "Show $it" }, first.seriesItems.map { it.title })
        // Only the logo file names are compared, not the image base URL.
        assertEquals("https://image.tmdb.org/t/p/w500/logo200.png".substringAfterLast('/'), first.logoUrls.getValue("MOVIE_200").substringAfterLast('/'))

        // Near the grid's end the next twelve come (across TMDB's first and second pages).
        viewModel.loadMoreIfNeeded(CollectionTab.MOVIES)
        val more = await("the second movie page") { it.movieItems.size == 24 }
        // The 24 items are all twenty of page 1 (200–219) plus the first four of page 2 (220–223).
        assertEquals((200 until 224).map { "Film $it" }, more.movieItems.map { it.title })

        // A title on screen gets its full details in place.
        viewModel.enrichVisibleDetails(more.movieItems.take(2))
        // Film 201 receives the /movie/201 body, so its title changes in place at index 1.
        await("the full details") { state -> state.movieItems[1].title == "Film 201, full" }
    }

    @Test
    fun aFailedPageKeepsItsOffsetAndANewerLoadReplacesAnOlderOne() {
        viewModel.load("family")
        await("both tabs") { !it.isLoadingMovies && !it.isLoadingSeries }
        secondPageFails = true
        viewModel.loadMoreIfNeeded(CollectionTab.SERIES)
        // Runs the looper for two seconds instead of awaiting, because a failed page produces no
        // state to wait for.
        val deadline = System.currentTimeMillis() + 2_000
        while (System.currentTimeMillis() < deadline) shadowOf(Looper.getMainLooper()).idle()
        // Still 12: the next twelve are 112–123, and 120–123 would have to come from the failing
        // page 2.
        assertEquals(12, viewModel.uiState.value.seriesItems.size)
        secondPageFails = false
        viewModel.loadMoreIfNeeded(CollectionTab.SERIES)
        // The retry yields 100–123 with no gap and no repeat, so the failed attempt kept its
        // offset.
        assertEquals((100 until 124).map { "Show $it" }, await("the retried page") { it.seriesItems.size == 24 }.seriesItems.map { it.title })

        // A catalog that isn't saved is not found, and the load it replaced leaves nothing behind.
        viewModel.load("family")
        // Issued straight after the family load, so the two loads overlap.
        viewModel.load("gone")
        val gone = await("the missing catalog") { it.isNotFound }
        // Gives the replaced family load time to finish, then checks that it wrote no items over
        // the not-found state.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(viewModel.uiState.value.movieItems.isEmpty() && viewModel.uiState.value.isNotFound && gone.catalog == null)
    }
}
