/*
 * Checks the release calendar view model over the real watchlist and calendar repositories, with
 * TMDB served by a MockWebServer whose dispatcher counts every request by path plus appended
 * parts. The profile's watchlist holds one show and one movie. The show's season 2 airs this month
 * and its season 1 request always fails, while the movie has two release dates this month. The
 * test loads this month, then the next, and uses the counts to tell what was read again.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import android.content.Context
import android.os.Looper
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.ReleaseCalendarCache
import com.zenvaria.tv.data.repository.ReleaseCalendarRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.flushDataStores
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import java.net.InetAddress
import java.time.YearMonth
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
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
 * The release calendar over the real repositories: the profile's watchlist holds a show and a
 * movie, and TMDB (on loopback, built the way AppModule builds it) serves their dates.
 */
@RunWith(RobolectricTestRunner::class)
class ReleaseCalendarViewModelTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Dates are built from the current month, so the data falls inside the shown month whenever
     * the test runs.
     */
    private val month = YearMonth.now()
    /**
     * Counts per request name, updated from the server's thread, hence the concurrent map and
     * counters.
     */
    private val requests = ConcurrentHashMap<String, AtomicInteger>()
    private lateinit var viewModel: ReleaseCalendarViewModel

    @Before
    fun setUp() = runBlocking {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                val url = request.requestUrl!!
                // The name joins the path and any append_to_response value. For example, /tv/22
                // with season/2,season/1 appended becomes /tv/22+season/2,season/1.
                val name = url.encodedPath + (url.queryParameter("append_to_response")?.let { "+$it" } ?: "")
                requests.getOrPut(name) { AtomicInteger() }.incrementAndGet()
                // Any request not listed, including /tv/22/season/1 on its own, gets a 500.
                return when (name) {
                    "/tv/22" -> json("""{"seasons":[{"season_number":1,"air_date":"2020-01-01"},{"season_number":2,"air_date":"${month.atDay(1)}"}]}""")
                    // Season 1 is missing from the appended answer and fails on its own.
                    "/tv/22+season/2,season/1" -> json(
                        """{"season/2":{"season_number":2,"episodes":[
                           {"season_number":2,"episode_number":1,"name":"Pilot","air_date":"${month.atDay(5)}"},
                           {"season_number":2,"episode_number":2,"air_date":"${month.plusMonths(1).atDay(5)}"}]}}"""
                    )
                    "/movie/11/release_dates" -> json(
                        """{"results":[{"iso_3166_1":"US","release_dates":[
                           {"release_date":"${month.atDay(12)}T12:00:00.000Z","type":3},
                           {"release_date":"${month.atDay(20)}T12:00:00.000Z","type":1}]}]}"""
                    )
                    else -> MockResponse().setResponseCode(500)
                }
            }
        }
        // Built with the server root as base URL, so TMDB paths arrive without a prefix, as the
        // dispatcher expects.
        val tmdbApi = Retrofit.Builder().baseUrl(server.url("/")).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson())).build().create(TmdbApi::class.java)
        context.profilesDataStore.edit { it.clear() }
        context.settingsDataStore.edit { it.clear() }
        // Deleting the calendar's cache folder makes the first month read everything from the
        // server, so the counts start from zero.
        context.cacheDir.resolve("release_calendar").deleteRecursively()
        val profiles = ProfileManager(context, ProfileRepository(context))
        val watchlist = WatchlistRepository(context, profiles)
        // Seeds the default profile's watchlist before the view model is built, so its first read
        // finds both titles.
        watchlist.syncFromTraktOrder(
            listOf(MediaItem(id = 22, title = "Show", mediaType = MediaType.TV), MediaItem(id = 11, title = "Movie")),
            "default"
        )
        viewModel = ReleaseCalendarViewModel(
            context, ReleaseCalendarRepository(context, tmdbApi, watchlist), watchlist, profiles, ReleaseCalendarCache(context)
        )
    }

    @After
    fun tearDown() {
        server.shutdown()
        flushDataStores(viewModel)
    }

    private fun json(body: String) = MockResponse().setBody(body)

    private fun await(what: String, done: (ReleaseCalendarUiState) -> Boolean): ReleaseCalendarUiState {
        val deadline = System.currentTimeMillis() + 30_000
        while (!done(viewModel.uiState.value)) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what: ${viewModel.uiState.value}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return viewModel.uiState.value
    }

    /**
     * A name that was never requested counts as 0.
     */
    private fun count(name: String) = requests[name]?.get() ?: 0

    @Test
    fun theMonthShowsTheWatchlistsEpisodesAndMovieReleasesAndRereadsOnlyWhatFailed() {
        // The calendar is made visible only once its private cache identity is set.
        await("the calendar's identity") { viewModel.privateCacheIdentity.isNotEmpty() }
        viewModel.onCalendarVisible(true)

        val state = await("the month") { !it.isLoading && it.releases.size == 2 }

        // The episode of this month (not next month's) and the theatrical release (not the premiere).
        assertEquals(
            listOf("${month.atDay(5)} Show S2E1 Pilot", "${month.atDay(12)} Movie SnullEnull null"),
            state.releases.map { "${it.airDate} ${it.media.title} S${it.season}E${it.episode} ${it.episodeTitle}" }
        )
        assertEquals(listOf("watchlist"), state.sources.map { it.id })
        // Both releases of the month count toward the watchlist source.
        assertEquals(2, viewModel.countForSource("watchlist"))
        assertEquals(1, state.releasesOn(month.atDay(5)).size)
        // The unreadable season leaves the show incomplete.
        assertEquals(listOf("tv:22"), state.warnings)

        // Next month reuses the watchlists; the show, left incomplete, is read again, the movie not.
        viewModel.showMonth(month.plusMonths(1))
        val next = await("next month") { !it.isLoading && it.month == month.plusMonths(1) && it.releases.isNotEmpty() }
        // Only season 2's second episode falls in next month.
        assertEquals(listOf("${month.plusMonths(1).atDay(5)} 2"), next.releases.map { "${it.airDate} ${it.episode}" })
        assertEquals(1, count("/movie/11/release_dates"))
        // At least two, because season 1 is tried again each month the show is left incomplete.
        assertTrue(count("/tv/22/season/1") >= 2)
        // One details read per month.
        assertEquals(2, count("/tv/22"))
    }
}
