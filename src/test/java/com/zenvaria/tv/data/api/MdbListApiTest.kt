/*
 * Exercises the MdbListApi Retrofit interface against a MockWebServer bound to 127.0.0.1. Each
 * test queues one answer, makes one call, and then checks the recorded request's method, path,
 * query, headers and JSON body, followed by the parsed answer. Authorization takes one of two
 * forms, an apikey query parameter or an Authorization header, and passing null for either leaves
 * it out of the request.
 */
package com.zenvaria.tv.data.api

import com.google.gson.Gson
import java.net.InetAddress
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * MDBList calls against an MDBList served on loopback. The API is built the way AppModule builds
 * it, with the loopback address as its base URL.
 */
class MdbListApiTest {
    private val server = MockWebServer()
    private lateinit var api: MdbListApi

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port, which server.url then reports.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // Gson omits null fields by default, so body objects serialize only the fields that are
        // set.
        api = Retrofit.Builder()
            .baseUrl(server.url("/"))
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(MdbListApi::class.java)
    }

    @After
    fun tearDown() = server.shutdown()

    @Test
    fun listAddSendsTheTitleWithTheApiKeyAndReadsTheCounts() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"added":{"movies":1,"shows":0},"existing":{"movies":0}}"""))

        // The list id 42 and the action "add" go into the path, the null authorization adds no
        // header, and "key-1" becomes the apikey parameter.
        val response = api.modifyList(42L, "add", null, "key-1", MdbWatchlistModifyBody(movies = listOf(MdbTmdbRef(603))))

        val request = server.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/lists/42/items/add?apikey=key-1", request.path)
        assertNull(request.getHeader("Authorization"))
        // shows is left unset, so only movies is written, and MdbTmdbRef(603) becomes
        // {"tmdb":603}.
        assertEquals("""{"movies":[{"tmdb":603}]}""", request.body.readUtf8())
        assertEquals(1, response.added?.movies)
        assertEquals(0, response.existing?.movies)
        // removed is missing from the answer and reads as null.
        assertNull(response.removed)
    }

    @Test
    fun oauthCallsSendTheBearerAndNoApiKey() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"username":"viewer","user_id":7}"""))

        // The bearer is passed as the full header value and the apikey is null, so the path
        // carries no query.
        val user = api.getUser("Bearer token-1", null)

        val request = server.takeRequest()
        assertEquals("/user", request.path)
        assertEquals("Bearer token-1", request.getHeader("Authorization"))
        assertEquals("viewer", user.username)
        // user_id maps to userId as a Long.
        assertEquals(7L, user.userId)
    }

    @Test
    fun episodeScrobbleNamesTheShowSeasonAndEpisode() = runBlocking {
        server.enqueue(MockResponse().setBody("""{"action":"start","progress":"12.5"}"""))

        // The Float 12.5f is written as 12.5, and the show nests its ids, the season number and
        // the episode number.
        val body = MdbScrobbleBody(
            progress = 12.5f,
            show = MdbScrobbleShow(MdbIds(tmdb = 1399), MdbScrobbleSeason(2, MdbScrobbleEpisodeNumber(3)))
        )
        val response = api.scrobble("start", null, "key-1", body)

        val request = server.takeRequest()
        assertEquals("/scrobble/start?apikey=key-1", request.path)
        assertEquals(
            """{"progress":12.5,"show":{"ids":{"tmdb":1399},"season":{"number":2,"episode":{"number":3}}}}""",
            request.body.readUtf8()
        )
        assertEquals("start", response.action)
    }

    @Test
    fun listPagesAreAskedByLimitAndOffset() = runBlocking {
        server.enqueue(MockResponse().setBody("""[{"id":1,"tmdb_id":603,"mediatype":"movie"}]"""))

        // limit 1000 and offset 2000 become query parameters after apikey.
        val page = api.getListItems(42L, null, "key-1", 1000, 2000)

        assertEquals("/lists/42/items?apikey=key-1&limit=1000&offset=2000", server.takeRequest().path)
        // getListItems returns a raw JSON element, here an array holding one item.
        assertTrue(page!!.isJsonArray)
        assertEquals(1, page.asJsonArray.size())
    }

    @Test
    fun aRejectedKeySurfacesAsHttp401() {
        server.enqueue(MockResponse().setResponseCode(401).setBody("""{"error":"Invalid API key"}"""))

        // A 401 answer surfaces as a thrown HttpException, which runCatching captures.
        val error = runCatching { runBlocking { api.getUser(null, "stale") } }.exceptionOrNull()

        assertTrue(error is HttpException)
        assertEquals(401, (error as HttpException).code())
    }
}
