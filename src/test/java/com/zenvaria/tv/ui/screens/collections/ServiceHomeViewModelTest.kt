/*
 * Drives ServiceHomeViewModel against a MockWebServer that answers TMDB's endpoints on loopback,
 * with the real MediaRepository and KidsContentFilter wired together in setUp. The dispatcher
 * records every discover URL in `discovers` and answers each discover with a twenty-title page. It
 * fails every call while `tmdbDown` is set, fails any call whose genre filter matches the failing
 * genre, and gives film 200 a certification. Tests call load, selectFilter or retry and then poll
 * uiState through `await`. `await` idles the Robolectric main looper between checks so the view
 * model's main-thread work can run.
 */
package com.zenvaria.tv.ui.screens.collections

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.api.InAppYouTubeExtractor
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CollectionSourceConfig
import com.zenvaria.tv.data.model.CollectionSourceKind
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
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
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * A streaming-service hub over the real media repository and Kids filter; TMDB's discover is
 * served on loopback (movies get ids from 200, series from 100; the horror genre fails).
 */
@RunWith(RobolectricTestRunner::class)
class ServiceHomeViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * The server's dispatcher thread appends to this list while the test thread reads it, so it is
     * a copy-on-write list.
     */
    private val discovers = CopyOnWriteArrayList<okhttp3.HttpUrl>()
    /**
     * Volatile because the test thread flips it while the server's thread reads it inside
     * dispatch.
     */
    @Volatile private var tmdbDown = false
    private lateinit var profiles: ProfileRepository
    private lateinit var viewModel: ServiceHomeViewModel

    /**
     * A preinstalled collection with a movie source and a series source, both for watch provider
     * 8. The first test checks that this id comes back as with_watch_providers on the discover
     * request.
     */
    private val netflix = CatalogConfig(
        id = "svc_netflix", title = "Netflix", sourceType = CatalogSourceType.PREINSTALLED, kind = CatalogKind.COLLECTION,
        collectionSources = listOf(
            CollectionSourceConfig(kind = CollectionSourceKind.TMDB_WATCH_PROVIDER, mediaType = "movie", tmdbWatchProviderId = 8),
            CollectionSourceConfig(kind = CollectionSourceKind.TMDB_WATCH_PROVIDER, mediaType = "series", tmdbWatchProviderId = 8),
        ),
    )

    @Before
    fun setUp() = runBlocking {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // Only discover calls are recorded, so the lookup in the first test searches those
                // alone.
                if (url.encodedPath.startsWith("/discover/")) discovers += url
                val movie = url.encodedPath == "/discover/movie"
                return when {
                    // This branch is checked first, so while tmdbDown is true every request
                    // answers 500, release dates included.
                    tmdbDown || url.queryParameter("with_genres") == "27" -> MockResponse().setResponseCode(500)
                    // Movie discovers give ids 200 to 219 and TV discovers give 100 to 119, so
                    // every row of one type holds the same titles.
                    url.encodedPath.startsWith("/discover/") -> page(if (movie) 200 else 100, movie)
                    // Only film 200 gets a certification; every other title's release dates answer
                    // 404. This is why the Kids test expects film 200 alone to stay visible.
                    url.encodedPath == "/movie/200/release_dates" ->
                        MockResponse().setBody("""{"results":[{"iso_3166_1":"US","release_dates":[{"certification":"G"}]}]}""")
                    else -> MockResponse().setResponseCode(404)
                }
            }
        }
        // Uses the Gson that AppModule provides, so TmdbApi parses responses the way the app does,
        // but the base URL points at the loopback server.
        val tmdbApi = Retrofit.Builder().baseUrl(server.url("/")).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(AppModule.provideGson())).build().create(TmdbApi::class.java)
        // Both stores are cleared before the repositories are built, so a profile or setting left
        // by an earlier test can't change what the page loads.
        context.profilesDataStore.edit { it.clear() }
        context.settingsDataStore.edit { it.clear() }
        profiles = ProfileRepository(context)
        val manager = ProfileManager(context, profiles)
        val media = MediaRepository(tmdbApi)
        // The last argument is a lambda that hands back the same MediaRepository the view model
        // uses.
        val kids = KidsContentFilter(context, tmdbApi, profiles, CatalogRepository(context, AppModule.provideGson(), manager)) { media }
        viewModel = ServiceHomeViewModel(context, media, kids, InAppYouTubeExtractor(OkHttpClient()), manager)
    }

    @After
    fun tearDown() {
        server.shutdown()
        flushDataStores(viewModel)
    }

    // Twenty titles a page; the first has no backdrop, so the billboard is the second.
    private fun page(first: Int, movie: Boolean) = MockResponse().setBody(
        (first until first + 20).joinToString(",", """{"page":1,"total_pages":5,"results":[""", "]}") { id ->
            val name = if (movie) "\"title\":\"Film $id\"" else "\"name\":\"Show $id\""
            // The first id of each page has no backdrop_path. With pages starting at 200 and 100,
            // Film 200 and Show 100 lack one, so the billboard has to be Show 101 or Film 201.
            val backdrop = if (id == first) "" else ",\"backdrop_path\":\"/b$id.jpg\""
            """{"id":$id,$name$backdrop}"""
        }
    )

    /**
     * Polls for up to 20 s. Each pass idles the main looper, then sleeps 10 ms so OkHttp's threads
     * can answer. On timeout the message prints the current page, showing where it stuck.
     */
    private fun await(what: String, done: (ServiceHomeUiState) -> Boolean): ServiceHomeUiState {
        val deadline = System.currentTimeMillis() + 20_000
        while (!done(viewModel.uiState.value)) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: ${viewModel.uiState.value.page}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return viewModel.uiState.value
    }

    @Test
    fun aServiceHubLoadsItsRowsFromTheProvidersDiscoverInOrder() {
        viewModel.load(netflix)
        val page = await("the service page") { !it.page.isLoading }.page
        val ids = page.rows.map { it.row.id }
        // Only the first six ids are compared in order; rows after them, such as the genre rows,
        // are checked only for presence.
        assertEquals(
            listOf(ServiceHome.TOP10_SERIES_ROW_ID, ServiceHome.TOP10_MOVIES_ROW_ID, ServiceHome.NEW_ROW_ID, ServiceHome.ORIGINALS_ROW_ID,
                ServiceHome.TOP_RATED_SERIES_ROW_ID, ServiceHome.TOP_RATED_MOVIES_ROW_ID),
            ids.take(6)
        )
        // The failed horror row is left out and marks the page; the other genres stay.
        assertFalse(ServiceHome.GENRE_ROW_PREFIX + "horror" in ids)
        assertTrue(ServiceHome.GENRE_ROW_PREFIX + "comedy" in ids)
        assertTrue(page.sourceLoadFailed)
        // Top 10 rows hold ten titles; the billboard is their first title with a backdrop.
        assertEquals(10, page.rows[0].items.size)
        // Both candidates are accepted because the test does not pin which top-ten row supplies
        // the billboard.
        assertTrue(page.billboard?.title in setOf("Show 101", "Film 201"))
        // The new row takes both types in turn; its discover asked for Netflix in the US.
        assertEquals(listOf("Film 200", "Show 100"), page.rows[2].items.take(2).map { it.title })
        // The with_networks check skips TV discovers that filter by network, leaving the popular
        // TV discover that the top-ten series row uses.
        val top10 = discovers.first {
            it.encodedPath == "/discover/tv" && it.queryParameter("sort_by") == "popularity.desc" && it.queryParameter("with_networks") == null
        }
        assertEquals("8", top10.queryParameter("with_watch_providers"))
        assertEquals("US", top10.queryParameter("watch_region"))

        // The movies filter keeps only movie rows, under their own ids.
        viewModel.selectFilter(ServiceHome.Filter.MOVIES)
        // Checking the filter keeps the previous, already-loaded page from passing before the
        // movies page replaces it.
        val movies = await("the movies page") { it.filter == ServiceHome.Filter.MOVIES && !it.page.isLoading }.page
        assertFalse(movies.rows.any { it.row.kind == ServiceHome.RowKind.TOP10_SERIES })
        // Movie rows carry catalog ids ending in "#movie". Movie discovers only return ids from
        // 200, so every title in those rows is a film.
        assertTrue(movies.rows.all { row -> row.row.catalog.id.endsWith("#movie") && row.items.all { it.title.startsWith("Film") } })
    }

    @Test
    fun aFailedPageRetriesAndAKidsProfileSeesOnlyTitlesForItsAge() = runBlocking {
        // Set before load so that every row of the first fetch fails.
        tmdbDown = true
        viewModel.load(netflix)
        val failed = await("the failed page") { !it.page.isLoading }.page
        assertTrue(failed.rows.isEmpty() && failed.sourceLoadFailed)
        // Loading the same service again keeps the failed page; retry asks TMDB again.
        viewModel.load(netflix)
        assertTrue(viewModel.uiState.value.page.rows.isEmpty())
        // TMDB recovers before retry is called. The await also waits for rows, because isLoading
        // alone could end on an empty page.
        tmdbDown = false
        viewModel.retry()
        val page = await("the retried page") { !it.page.isLoading && it.page.rows.isNotEmpty() }.page

        // A Kids profile sees a row only with titles certified for its age (film 200 is rated G).
        val kid = profiles.createProfile(Profile(id = "", name = "Kid", isKids = true, kidsAgeLevel = "LITTLE", parentPin = "1234"))
        // After the switch, kidsFilterState updates on its own, so the loop below polls
        // visibleRows until film 200 is the only title left across all rows.
        profiles.setActiveProfile(kid.id)
        val deadline = System.currentTimeMillis() + 20_000
        while (viewModel.visibleRows(page, viewModel.kidsFilterState.value).flatMap { it.items }.map { it.id }.toSet() != setOf(200)) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for the kids filter" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // As the first test shows, the first row is the top-ten series. Its first title is a show
        // with no certification, so allows turns it down.
        assertFalse(viewModel.allows(page.rows[0].items[0], viewModel.kidsFilterState.value))
    }
}
