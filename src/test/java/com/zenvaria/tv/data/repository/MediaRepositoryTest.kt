/*
 * Checks MediaRepository's TMDB access against a loopback server whose base URL ends in /3/,
 * matching the paths asserted below. Season episodes are fetched once per show, season and content
 * language and then served from a cache, and a failed season is left uncached. Movie and series
 * details are mapped onto an already cached item, and the default catalog rows are checked. Each
 * test queues exactly the answers it expects, and requestCount shows whether the cache or the
 * server answered.
 */
package com.zenvaria.tv.data.repository

import android.app.Application
import com.google.gson.Gson
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * TMDB details and seasons through [MediaRepository], against a TMDB served on loopback. The
 * API is built the way AppModule builds it, with the loopback address as its base URL.
 */
// Under Robolectric: the repository touches Android classes, which a plain JVM leaves broken for later tests.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MediaRepositoryTest {
    private val server = MockWebServer()
    private lateinit var repository: MediaRepository

    @Before
    fun setUp() {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val api = Retrofit.Builder()
            .baseUrl(server.url("/3/"))
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(TmdbApi::class.java)
        repository = MediaRepository(api)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Builds a season 2 body with one episode per name, numbered from 1 with matching air-date
     * days.
     */
    private fun season(vararg names: String) = """{"id":9,"season_number":2,"episodes":[${
        names.mapIndexed { i, n -> """{"id":${i + 1},"name":"$n","season_number":2,"episode_number":${i + 1},"air_date":"2024-01-0${i + 1}"}""" }.joinToString(",")
    }]}"""

    @Test
    fun seasonEpisodesLoadOnceAndArePeekableInTheirLanguage() = runBlocking {
        server.enqueue(MockResponse().setBody(season("Pilot", "Second")))
        // The language is set before the first load, goes out as the language query parameter and,
        // as the end of this test shows, also keys the cache.
        repository.setContentLanguage("de-DE")

        // A peek never sends a request, and before the first load it finds nothing.
        assertNull(repository.peekCachedSeasonEpisodes(42, 2))
        val episodes = repository.getSeasonEpisodes(42, 2)
        assertEquals(listOf("Pilot", "Second"), episodes.map { it.name })
        assertEquals(listOf(2 to 1, 2 to 2), episodes.map { it.seasonNumber to it.episodeNumber })
        val request = server.takeRequest()
        assertEquals("/3/tv/42/season/2", request.requestUrl!!.encodedPath)
        assertEquals("de-DE", request.requestUrl!!.queryParameter("language"))

        // A second load and a peek are served from the cache, without a request.
        assertEquals(episodes, repository.getSeasonEpisodes(42, 2))
        assertEquals(episodes, repository.peekCachedSeasonEpisodes(42, 2))
        // Only the first load reached the server.
        assertEquals(1, server.requestCount)

        // Another language has its own episode names, so nothing is cached for it yet.
        repository.setContentLanguage("fr-FR")
        // Switching to fr-FR finds nothing cached, even though de-DE episodes for the same show
        // and season are cached.
        assertNull(repository.peekCachedSeasonEpisodes(42, 2))
    }

    @Test
    fun aFailedSeasonThrowsAndIsFetchedAgainLater() = runBlocking {
        // A 500 surfaces as Retrofit's HttpException carrying code 500.
        server.enqueue(MockResponse().setResponseCode(500))
        try {
            repository.getSeasonEpisodes(7, 1)
            fail("a failed season must throw")
        } catch (e: HttpException) {
            assertEquals(500, e.code())
        }
        // The failure was not cached, so the next load asks the server again.
        assertNull(repository.peekCachedSeasonEpisodes(7, 1))

        server.enqueue(MockResponse().setBody(season("Back")))
        assertEquals(listOf("Back"), repository.getSeasonEpisodes(7, 1).map { it.name })
        assertEquals(2, server.requestCount)
    }

    @Test
    fun detailsFillTheCachedItemAndKeepItsSourceFields() = runBlocking {
        // The pre-cached item carries an addonNativeId and an image that the TMDB answer does not
        // supply.
        repository.cacheItem(
            MediaItem(id = 5, title = "Old", mediaType = MediaType.MOVIE, addonNativeId = "tt5", image = "poster")
        )
        server.enqueue(
            MockResponse().setBody(
                """{"id":5,"title":"Film","overview":"About","poster_path":"/p.jpg","release_date":"2019-05-01","vote_average":7.25,"runtime":135}"""
            )
        )
        val movie = repository.getMovieDetails(5)
        assertEquals("/3/movie/5", server.takeRequest().requestUrl!!.encodedPath)
        assertEquals("Film", movie.title)
        // The year is taken from the release_date 2019-05-01.
        assertEquals("2019", movie.year)
        // A vote_average of 7.25 is shown with one decimal as 7.3.
        assertEquals("7.3", movie.tmdbRating)
        // A runtime of 135 minutes becomes 2 hours and 15 minutes.
        assertEquals("2h 15m", movie.duration)
        // The poster path is joined to the w780 image base and replaces the cached image, while
        // addonNativeId keeps its cached value.
        assertEquals("https://image.tmdb.org/t/p/w780/p.jpg", movie.image)
        assertEquals("tt5", movie.addonNativeId)

        // A series without a backdrop keeps none; specials do not count as episodes.
        server.enqueue(
            MockResponse().setBody(
                """{"id":8,"name":"Show","vote_average":0,"episode_run_time":[45],"seasons":[{"season_number":0,"episode_count":3},{"season_number":1,"episode_count":10}]}"""
            )
        )
        val show = repository.getTvDetails(8)
        assertEquals(MediaType.TV, show.mediaType)
        // A vote_average of 0 yields an empty rating instead of 0.0.
        assertEquals("", show.tmdbRating)
        // A run time of 45 has no whole hour, so only the minutes are shown.
        assertEquals("45m", show.duration)
        // Season 0 with 3 episodes is skipped, so only season 1's 10 episodes count.
        assertEquals(10, show.totalEpisodes)
        assertNull(show.backdrop)
    }

    @Test
    fun defaultsLeaveTheFavoriteChannelsRowToHome() {
        val defaults = repository.getDefaultCatalogConfigs().map { it.id }
        assertTrue("trending_movies" in defaults && "trending_tv" in defaults)
        assertTrue("favorite_tv" !in defaults)
        // favorite_tv exists among the preinstalled defaults, but getDefaultCatalogConfigs leaves
        // it out.
        assertTrue(MediaRepository.buildPreinstalledDefaults().any { it.id == "favorite_tv" && it.isPreinstalled() })
    }
}
