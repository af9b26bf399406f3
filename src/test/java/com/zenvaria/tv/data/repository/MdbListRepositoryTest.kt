/*
 * Tests MdbListRepository against a loopback MockWebServer whose queued answers are used strictly
 * in order. Each test therefore queues one response per expected request and reads the recorded
 * requests back in the same order. setUp clears the three DataStores and gives the
 * SyncProviderStore and the repository one shared ProfileManager, so credentials written through
 * the store are the ones the repository sends. The tests cover device sign-in with OAuth tokens,
 * list reads and changes, API-key scrobbling and ratings, and the refresh-once rule for refused
 * tokens.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.data.api.MdbListApi
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import java.net.InetAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The active profile's MDBList account, served on loopback; the API is built the way AppModule
 * builds it, with the loopback address as its base URL.
 */
@RunWith(RobolectricTestRunner::class)
class MdbListRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private lateinit var store: SyncProviderStore
    private lateinit var repository: MdbListRepository

    @Before
    fun setUp() = runBlocking {
        // Port 0 lets the system pick a free port on 127.0.0.1.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val api = Retrofit.Builder().baseUrl(server.url("/")).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson())).build().create(MdbListApi::class.java)
        context.traktDataStore.edit { it.clear() }
        context.settingsDataStore.edit { it.clear() }
        context.profilesDataStore.edit { it.clear() }
        val profiles = ProfileManager(context, ProfileRepository(context))
        store = SyncProviderStore(context, profiles)
        repository = MdbListRepository(context, api, profiles, store)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    @Test
    fun deviceSignInThenListsAndTheirTitles() = runBlocking {
        // Five answers, in order: the pending poll, the token, the user lists, the list items and
        // the result of the change.
        server.enqueue(json("""{"error":"authorization_pending"}""", 400))
        server.enqueue(json("""{"access_token":"at-1","refresh_token":"rt-1","expires_in":3600}"""))
        server.enqueue(json("""[{"id":5,"name":"Weekend","slug":"weekend","user_name":"viewer"}]"""))
        server.enqueue(json("""{"movies":[{"ids":{"tmdb":11},"title":"Eleven","mediatype":"movie","release_year":2020}],"shows":[{"tmdb_id":22,"title":"Twenty-two","mediatype":"show"},{"title":"No id"}]}"""))
        server.enqueue(json("""{"added":{"movies":1}}"""))

        // The 400 with authorization_pending surfaces as an exception that parseMdbListDeviceError
        // maps to AUTHORIZATION_PENDING, and nothing is stored, so the account stays disconnected.
        val pending = runCatching { repository.pollDeviceToken("dev-1", "client-1") }.exceptionOrNull()!!
        assertEquals(MdbListDeviceError.AUTHORIZATION_PENDING, parseMdbListDeviceError(pending))
        assertFalse(repository.isConnected())
        // The second poll returns tokens, and saving them under the default profile connects the
        // account.
        repository.saveTokens(repository.pollDeviceToken("dev-1", "client-1"), "default")
        assertTrue(repository.isConnected())

        assertEquals(listOf(5L), repository.libraryUserLists(forceRefresh = true).map { it.id })
        val items = repository.libraryListItems(5L)
        // The movie id comes from ids.tmdb and the show id from tmdb_id, mediatype show becomes
        // TV, and the entry with no id is dropped.
        assertEquals(listOf(11 to MediaType.MOVIE, 22 to MediaType.TV), items.map { it.id to it.mediaType })
        assertTrue(repository.modifyList(5L, MediaType.MOVIE, 11, add = true))

        val poll = server.takeRequest()
        assertEquals("/oauth/token", poll.path)
        assertTrue(poll.body.readUtf8().contains("device_code=dev-1"))
        // Skips the successful token poll.
        server.takeRequest()
        val lists = server.takeRequest()
        assertEquals("/lists/user", lists.path)
        assertEquals("Bearer at-1", lists.getHeader("Authorization"))
        // List items are requested with limit 1000 from offset 0.
        assertEquals("/lists/5/items?limit=1000&offset=0", server.takeRequest().path)
        // The add request names the movie only by its TMDB id.
        assertEquals("""{"movies":[{"tmdb":11}]}""", server.takeRequest().body.readUtf8())
    }

    @Test
    fun scrobblesAndRatingsWithAnApiKey() = runBlocking {
        store.setMdbListApiKey("key-1", "default")
        server.enqueue(json("{}"))
        // Null and zero values are left out, and the rest come back as imdb then metacritic, with
        // the values as written, 7.8 and 71.
        server.enqueue(json("""{"ratings":[{"source":"metacritic","value":71},{"source":"imdb","value":7.8},{"source":"tomatoes","value":null},{"source":"trakt","value":0}]}"""))

        // A progress of 142.456 is sent as 100.0, so progress is capped at 100, and the season and
        // episode numbers nest under the show ids.
        repository.scrobble("start", MediaType.TV, 22, 142.456f, 1, 3)
        val ratings = repository.getExternalRatings(MediaType.MOVIE, 11)

        val scrobble = server.takeRequest()
        // The API key travels as the apikey query parameter.
        assertEquals("/scrobble/start?apikey=key-1", scrobble.path)
        assertEquals("""{"progress":100.0,"show":{"ids":{"tmdb":22},"season":{"number":1,"episode":{"number":3}}}}""", scrobble.body.readUtf8())
        assertEquals(listOf(MdbExternalRating("imdb", "7.8"), MdbExternalRating("metacritic", "71")), ratings)
        // Movie ratings are fetched by TMDB id from the tmdb movie path.
        assertEquals("/tmdb/movie/11?apikey=key-1", server.takeRequest().path)
    }

    @Test
    fun aRefusedTokenIsRefreshedOnceAndARefusedCredentialAsksForAReconnect() = runBlocking {
        // The token is valid for an hour, so no refresh happens up front, and only the 401
        // triggers one.
        store.setMdbListOAuthTokens("at-1", "rt-1", System.currentTimeMillis() + 3_600_000L, profileId = "default")
        server.enqueue(json("{}", 401))
        server.enqueue(json("""{"access_token":"at-2","refresh_token":"rt-2","expires_in":3600}"""))
        server.enqueue(json("""[{"id":5}]"""))

        assertEquals(listOf(5L), repository.getUserLists().map { it.id })
        assertEquals("Bearer at-1", server.takeRequest().getHeader("Authorization"))
        // The refresh sends the stored refresh token rt-1, and the retried call carries the new
        // access token at-2.
        assertTrue(server.takeRequest().body.readUtf8().contains("refresh_token=rt-1"))
        assertEquals("Bearer at-2", server.takeRequest().getHeader("Authorization"))

        // Refused again after its refresh: the credential is dropped and the change reports false.
        server.enqueue(json("{}", 401))
        // 401, then a successful refresh to at-3, then 401 again: a second refusal right after a
        // refresh drops the credential instead of refreshing again.
        server.enqueue(json("""{"access_token":"at-3","refresh_token":"rt-3","expires_in":3600}"""))
        server.enqueue(json("{}", 401))
        assertFalse(repository.modifyList(5L, MediaType.MOVIE, 11, add = true))
        val connection = repository.getConnection().first()
        assertFalse(connection.connected)
        // A dropped credential shows as disconnected with a reconnect required, not merely as
        // signed out.
        assertTrue(connection.reconnectRequired)

        // A refused API key cannot be refreshed: one call, then a reconnect.
        store.setMdbListApiKey("key-1", "default")
        // The API key now replaces the dropped tokens for the default profile.
        server.enqueue(json("{}", 401))
        val requestsBefore = server.requestCount
        assertTrue(runCatching { repository.getUserLists() }.exceptionOrNull() is MdbListAuthUnavailable)
        // Exactly one request was made, because there is no refresh attempt for an API key.
        assertEquals(requestsBefore + 1, server.requestCount)
        assertTrue(repository.getConnection().first().reconnectRequired)
    }
}
