/*
 * Tests the continue-watching season checks in the home screen code against a MediaRepository
 * whose TMDB API is served by a loopback web server. Items are grouped by (show, season).
 * loadContinueWatchingSeasons fetches each group at most once, or, in cache-only mode, returns
 * only what the repository already holds, with null for anything unknown.
 * validatedContinueWatchingEpisode then decides, from a season's episode list, whether an item
 * stays and with which episode title. The server's request count shows how many fetches really
 * happened. A last test covers where the continue-watching row sits among the home rows before and
 * after it loads.
 */
package com.zenvaria.tv.ui.screens.home

import android.app.Application
import com.google.gson.Gson
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import com.zenvaria.tv.data.repository.MediaRepository
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Continue watching checks its episodes against TMDB seasons loaded through the home view
 * model's bound references to [MediaRepository], against a TMDB served on loopback.
 */
// Under Robolectric: the repository touches Android classes, which a plain JVM leaves broken for later tests.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ContinueWatchingSeasonsTest {
    /**
     * Serves one known season. Every other path returns 404, which stands for a season that fails
     * to load.
     */
    private val server = MockWebServer()
    /**
     * Built fresh before each test, so any season cache it keeps starts empty every time.
     */
    private lateinit var repository: MediaRepository

    @Before
    fun setUp() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when (request.requestUrl!!.encodedPath) {
                // Episode 1 aired long ago, episode 2 airs far in the future, episode 3 has no date.
                "/3/tv/10/season/1" -> MockResponse().setBody(
                    """{"season_number":1,"episodes":[
                        {"episode_number":1,"name":"One","air_date":"2001-01-01"},
                        {"episode_number":2,"name":"Two","air_date":"2999-01-01"},
                        {"episode_number":3,"name":"Three"}]}"""
                )
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Started before the Retrofit base URL is read, since server.url needs the bound port.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // The base URL ends in /3/, so a season request for show 10, season 1 arrives as
        // /3/tv/10/season/1, the path the dispatcher serves.
        repository = MediaRepository(
            Retrofit.Builder()
                .baseUrl(server.url("/3/"))
                .client(OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(Gson()))
                .build()
                .create(TmdbApi::class.java)
        )
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds a TV item with progress 30; upNext marks it as a next episode that has not been
     * started.
     */
    private fun episode(show: Int, season: Int, episode: Int, upNext: Boolean = false) = ContinueWatchingItem(
        id = show, title = "Show $show", mediaType = MediaType.TV, progress = 30,
        season = season, episode = episode, isUpNext = upNext,
    )

    /**
     * Passes the two closure objects bound to this test's repository as the loaders the season
     * pass calls.
     */
    private suspend fun seasons(items: List<ContinueWatchingItem>, cacheOnly: Boolean) =
        loadContinueWatchingSeasons(
            items,
            cacheOnly,
            HomeViewModelSanitizeContinueWatchingItemsSeasonsClosure2x1x1(repository),
            HomeViewModelSanitizeContinueWatchingItemsSeasonsClosure2x1x2(repository),
        )

    @Test
    fun eachSeasonLoadsOnceAndDecidesWhichEpisodesStay() = runBlocking {
        // All four items share show 10, season 1, so they form the single key (10, 1). Items 2 and
        // 3 are the same episode, once started and once as up next.
        val items = listOf(episode(10, 1, 1), episode(10, 1, 2, upNext = true), episode(10, 1, 3), episode(10, 1, 3, upNext = true))

        // Nothing cached yet: a cache-only pass makes no request and knows nothing.
        assertEquals(mapOf((10 to 1) to null), seasons(items, cacheOnly = true))
        // Cache-only mode must not reach the network at all.
        assertEquals(0, server.requestCount)

        val loaded = seasons(items, cacheOnly = false)
        // One request for four items shows the shared season was fetched once.
        assertEquals(1, server.requestCount)
        val episodes = loaded.getValue(10 to 1)

        assertEquals("One", validatedContinueWatchingEpisode(items[0], episodes)?.episodeTitle)
        // Not aired yet, and an up-next episode without an air date, are hidden; a started
        // episode without one stays.
        assertNull(validatedContinueWatchingEpisode(items[1], episodes))
        assertEquals("Three", validatedContinueWatchingEpisode(items[2], episodes)?.episodeTitle)
        // The same undated episode 3 is dropped when it is up next, although the started copy
        // above stays.
        assertNull(validatedContinueWatchingEpisode(items[3], episodes))

        // The season is now cached, so a cache-only pass has it without another request.
        assertEquals(episodes, seasons(items, cacheOnly = true).getValue(10 to 1))
        // The count stays at 1, so this answer came from the cache and not from a second fetch.
        assertEquals(1, server.requestCount)
    }

    @Test
    fun aSeasonThatFailsToLoadLeavesItsItemsAsTheyAre() = runBlocking {
        // Show 99 is not served, so its season request gets a 404.
        val item = episode(99, 2, 5)
        val loaded = seasons(listOf(item), cacheOnly = false)
        // A failed load still leaves its key in the map, with null for the season.
        assertEquals(mapOf((99 to 2) to null), loaded)
        // With no episode list the item comes back as the very same instance, unchanged.
        assertSame(item, validatedContinueWatchingEpisode(item, loaded[99 to 2]))
    }

    @Test
    fun continueWatchingLeadsTheRowsWithPlaceholdersUntilLoaded() {
        val rows = listOf(Category("trending_movies", "Trending", emptyList()))
        // The rows have no continue-watching row, so one made only of placeholder items is put in
        // front.
        val preloaded = preloadedHomeCategories(rows, emptyList())
        assertEquals(listOf("continue_watching", "trending_movies"), preloaded.map { it.id })
        assertTrue(preloaded.first().items.all { it.isPlaceholder })

        val loadedRow = Category("continue_watching", "Continue Watching", listOf(MediaItem(id = 1, title = "A")))
        // When the loaded row is present, that same instance moves to the front even though it was
        // passed last.
        assertSame(loadedRow, preloadedHomeCategories(rows + loadedRow, emptyList()).first())
    }
}
