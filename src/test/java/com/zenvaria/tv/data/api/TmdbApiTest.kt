/*
 * Checks TmdbApi as AppModule.provideTmdbApi builds it. It uses the app's OkHttp client, extended
 * by an interceptor that moves every request to the MockWebServer and keeps the path and query, so
 * the module's /3/ base path is part of each asserted path. Two plain helpers are tested as well:
 * isTextlessImage and isPlayableYouTubeVideo.
 */
package com.zenvaria.tv.data.api

import android.app.Application
import com.zenvaria.tv.di.AppModule
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import retrofit2.HttpException
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * TMDB requests as AppModule builds them. The module fixes the base URL and takes the client, so
 * the client handed in carries the requests to the loopback server.
 */
// Robolectric, though no Android class is used: coroutine failures outside a sandbox make
// kotlinx.coroutines load android.os.Build unsandboxed, which breaks later Robolectric tests.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TmdbApiTest {
    private val server = MockWebServer()

    private val api: TmdbApi by lazy {
        // newBuilder keeps the settings of the app's client and adds the rewriting interceptor
        // after its own.
        val client = AppModule.provideOkHttpClient().newBuilder()
            .addInterceptor { chain ->
                val url = chain.request().url.newBuilder().scheme("http").host(server.hostName).port(server.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            }
            .build()
        AppModule.provideTmdbApi(client, AppModule.provideGson())
    }

    @After
    fun stop() = server.shutdown()

    @Test
    fun severalSeasonsGoInOneRequestWithTheAppendListUnencodedAndNoLanguageWhenNoneIsGiven() {
        server.enqueue(MockResponse().setBody("""{"id":1399,"season/1":{"season_number":1},"season/2":{"season_number":2}}"""))
        // An empty key is still sent as "api_key=", the append list keeps its commas and slashes
        // unencoded, and no language parameter is sent.
        val json = runBlocking { api.getTvSeasons(1399, "", "season/1,season/2") }
        assertEquals(2, json.getAsJsonObject("season/2").get("season_number").asInt)
        assertEquals("/3/tv/1399?api_key=&append_to_response=season/1,season/2", server.takeRequest().path)
    }

    @Test
    fun aSeasonIsAskedInItsLanguageAndMissingListsReadAsEmpty() {
        server.enqueue(MockResponse().setBody("""{"id":7,"season_number":2,"air_date":"2020-01-01"}"""))
        val season = runBlocking { api.getTvSeason(1399, 2, "k", language = "de-DE") }
        assertEquals(2, season.seasonNumber)
        // The answer has no episodes field, and it reads as an empty list rather than null.
        assertEquals(emptyList<TmdbEpisode>(), season.episodes)
        assertEquals("/3/tv/1399/season/2?api_key=k&language=de-DE", server.takeRequest().path)
    }

    @Test
    fun anErrorStatusFailsTheCall() {
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"status_message":"Invalid API key"}"""))
        try {
            // A 401 answer is thrown as HttpException instead of being parsed as details.
            runBlocking { api.getMovieDetails(550, "") }
            fail("an error status was read as details")
        } catch (e: HttpException) {
            assertEquals(401, e.code())
        }
    }

    @Test
    fun onlyImagesWithoutALanguageAreTextlessAndOnlyKeyedYouTubeVideosPlay() {
        // A null language, an empty one and "xx" all count as textless; "en" does not.
        assertTrue(isTextlessImage(TmdbImage(iso6391 = null)))
        assertTrue(isTextlessImage(TmdbImage(iso6391 = "")))
        assertTrue(isTextlessImage(TmdbImage(iso6391 = "xx")))
        assertFalse(isTextlessImage(TmdbImage(iso6391 = "en")))

        // The site matches regardless of case, while a blank key or another site is not playable.
        assertTrue(isPlayableYouTubeVideo(TmdbVideo(key = "abc", site = "youtube")))
        assertFalse(isPlayableYouTubeVideo(TmdbVideo(key = " ", site = "YouTube")))
        assertFalse(isPlayableYouTubeVideo(TmdbVideo(key = "abc", site = "Vimeo")))
    }
}
