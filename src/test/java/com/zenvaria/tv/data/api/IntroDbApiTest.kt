/*
 * Checks the IntroDB API as DetailsApiModule.introDbApi builds it, with the app's OkHttp client, a
 * plain Gson and the MockWebServer's URL as base. One queued answer is checked in both directions:
 * the query the call sends, and how the snake_case millisecond fields are mapped.
 */
package com.zenvaria.tv.data.api

import com.google.gson.Gson
import com.zenvaria.tv.di.AppModule
import com.zenvaria.tv.di.DetailsApiModule
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** Skip segments of an episode, fetched the way the app's module builds the API. */
class IntroDbApiTest {
    /**
     * The server starts at construction, because the API is built inside the test from server.url.
     */
    private val server = MockWebServer().apply { start() }

    @After
    fun stop() = server.shutdown()

    @Test
    fun segmentsOfAnEpisodeAreAskedByImdbIdSeasonAndEpisode() = runBlocking {
        // recap is an explicit null and outro is missing; both read as null.
        server.enqueue(
            MockResponse().setBody(
                """{"imdb_id":"tt0903747","season":1,"episode":2,
                    "intro":{"start_ms":1000,"end_ms":61000},"recap":null}"""
            )
        )
        val api = DetailsApiModule.introDbApi(server.url("/").toString(), AppModule.provideOkHttpClient(), Gson())

        val segments = api.getSegments("tt0903747", 1, 2)

        val request = server.takeRequest()
        // The parameters go out in the order imdb_id, season, episode.
        assertEquals("/segments?imdb_id=tt0903747&season=1&episode=2", request.path)
        // start_ms maps to startMs as a Long.
        assertEquals(1000L, segments.intro?.startMs)
        assertEquals(61000L, segments.intro?.endMs)
        assertNull(segments.recap)
        assertNull(segments.outro)
    }
}
