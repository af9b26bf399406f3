/*
 * Runs Trakt device sign-in and the Trakt-to-cloud sync of TraktSyncService against one loopback
 * server. A dispatcher answers each "METHOD path" key from the responses map, and every path not
 * set there gets an empty JSON array. Trakt, TMDB and the cloud tables each get their own base
 * path, so the tests can sort recorded requests by prefix. requests() drains only the requests
 * made since its last call, which lets each step of a test be checked on its own. The cloudAccount
 * lambda supplies the signed-in cloud user, and one test swaps it to null to simulate being signed
 * out.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.data.api.SupabaseApi
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.traktDataStore
import java.net.InetAddress
import kotlinx.coroutines.flow.first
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
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Trakt sign-in and the Trakt-to-cloud sync. Trakt is served on loopback under /trakt/ and the
 * cloud account's tables under /cloud/; the APIs are built the way AppModule builds them, with
 * those addresses as base URLs. The cloud account stands signed in as user-1.
 */
@RunWith(RobolectricTestRunner::class)
class TraktSyncServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * Keys are "METHOD path" without the query string. Tests replace entries mid-test to change
     * what the next call sees.
     */
    private val responses = mutableMapOf<String, MockResponse>()
    private lateinit var profiles: ProfileManager
    private lateinit var session: TraktSession
    private lateinit var service: TraktSyncService
    private lateinit var repository: TraktRepository

    @Before
    fun setUp() = runBlocking {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        // For example, a GET to /trakt/sync/watched/movies with any query string looks up "GET
        // /trakt/sync/watched/movies".
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse =
                responses["${request.method} ${request.path!!.substringBefore('?')}"] ?: MockResponse().setBody("[]")
        }
        // A local helper, so each API shares the client setup but gets a different base path on
        // the same server.
        fun retrofit(path: String) = Retrofit.Builder().baseUrl(server.url(path)).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson())).build()
        val trakt = retrofit("/trakt/").create(TraktApi::class.java)
        context.traktDataStore.edit { it.clear() }
        context.profilesDataStore.edit { it.clear() }
        profiles = ProfileManager(context, ProfileRepository(context))
        session = TraktSession(context, profiles, trakt)
        repository = TraktRepository(trakt, retrofit("/tmdb/").create(TmdbApi::class.java), profiles, session)
        service = TraktSyncService(
            context, trakt, retrofit("/cloud/").create(SupabaseApi::class.java),
            AuthRepository(context, OkHttpClient()), profiles, session
        )
        service.cloudAccount = { "user-1" to "cloud-1" }
    }

    @After
    fun tearDown() = server.shutdown()

    private fun json(body: String) = MockResponse().setBody(body)

    /**
     * Only an access token and an expiry one day ahead are stored, with no refresh token.
     */
    private suspend fun connectTrakt() = context.traktDataStore.edit {
        it[profiles.profileStringKeyFor("default", "trakt_access_token")] = "access-1"
        it[profiles.profileLongKeyFor("default", "trakt_expires_at")] = System.currentTimeMillis() / 1000L + 86_400L
    }

    /**
     * Counts the requests already taken from the server queue.
     */
    private var taken = 0

    /** The requests made since the last call. */
    private fun requests(): List<RecordedRequest> =
        (taken until server.requestCount).map { server.takeRequest() }.also { taken += it.size }

    /**
     * Matches on method and on path without the query string, the same way the dispatcher does.
     */
    private fun List<RecordedRequest>.at(method: String, path: String) =
        filter { it.method == method && it.path!!.substringBefore('?') == path }

    @Test
    fun deviceCodeSignInStoresTheTokenOnceTraktApprovesIt() = runBlocking {
        responses["POST /trakt/oauth/device/code"] =
            json("""{"device_code":"dev-1","user_code":"ABCD","verification_url":"https://trakt.tv/activate","expires_in":600,"interval":5}""")
        // A 400 from the token endpoint stands for Trakt not having approved the code yet.
        responses["POST /trakt/oauth/device/token"] = MockResponse().setResponseCode(400)

        val code = repository.getDeviceCode()
        assertEquals("ABCD", code.userCode)
        // Not approved yet: Trakt answers 400 and nothing is stored.
        assertEquals(400, (runCatching { repository.pollForToken(code.deviceCode) }.exceptionOrNull() as HttpException).code())
        assertFalse(repository.hasTrakt())

        // created_at is in seconds, so the expected expiry is (created + 7,776,000) × 1000
        // milliseconds.
        val created = System.currentTimeMillis() / 1000L
        responses["POST /trakt/oauth/device/token"] =
            json("""{"access_token":"access-9","refresh_token":"refresh-9","expires_in":7776000,"created_at":$created}""")
        repository.pollForToken(code.deviceCode)

        assertTrue(repository.hasTrakt())
        assertEquals("access-9", session.accessToken())
        assertEquals((created + 7_776_000L) * 1000L, repository.getTokenExpirationDate())
        val polls = requests().at("POST", "/trakt/oauth/device/token")
        // Every poll, including the refused one, sends the device code in its JSON body.
        assertTrue(polls.all { it.body.readUtf8().contains("\"code\":\"dev-1\"") })
    }

    @Test
    fun fullSyncCopiesTraktHistoryAndProgressIntoTheCloudAccount() = runBlocking {
        connectTrakt()
        responses["GET /trakt/sync/last_activities"] =
            json("""{"movies":{"watched_at":"2024-05-01T00:00:00.000Z"},"episodes":{"watched_at":"2024-05-02T00:00:00.000Z"}}""")
        // The second movie has no tmdb id, so only the first one is expected to be copied (movies
        // = 1).
        responses["GET /trakt/sync/watched/movies"] = json(
            """[{"plays":1,"last_watched_at":"2024-04-01T00:00:00.000Z","movie":{"ids":{"trakt":1,"tmdb":11}}},
               {"plays":1,"last_watched_at":"2024-04-02T00:00:00.000Z","movie":{"ids":{"trakt":2}}}]"""
        )
        // Episode 2 shows zero plays here, but the progress endpoint below marks both episodes
        // completed. The expected count of 2 follows the progress data.
        responses["GET /trakt/sync/watched/shows"] = json(
            """[{"last_watched_at":"2024-05-02T00:00:00.000Z","show":{"ids":{"trakt":7,"tmdb":22}},
                 "seasons":[{"number":1,"episodes":[{"number":1,"plays":1,"last_watched_at":"2024-05-01T00:00:00.000Z"},{"number":2,"plays":0}]}]}]"""
        )
        responses["GET /trakt/shows/7/progress/watched"] = json(
            """{"aired":2,"completed":2,"seasons":[{"number":1,"episodes":[{"number":1,"completed":true,"last_watched_at":"2024-05-01T00:00:00.000Z"},{"number":2,"completed":true,"last_watched_at":"2024-05-02T00:00:00.000Z"}]}]}"""
        )
        responses["GET /trakt/sync/playback"] =
            json("""[{"id":5,"progress":40.0,"paused_at":"2024-05-03T00:00:00.000Z","type":"movie","movie":{"ids":{"tmdb":33}}}]""")
        // An earlier import of a playback Trakt no longer holds, and a progress row of the app's own.
        responses["GET /cloud/rest/v1/watch_history"] = json(
            """[{"id":"h9","media_type":"movie","show_tmdb_id":44,"paused_at":"2024-01-01T00:00:00.000Z"},{"id":"h8","media_type":"movie","show_tmdb_id":45}]"""
        )

        val result = service.performFullSync()

        assertEquals(TraktSyncResult(true, movies = 1, episodes = 2, inProgress = 1), result)
        val sent = requests()
        // Every Trakt request carries the Trakt token, and every cloud request carries the cloud
        // token.
        assertTrue(sent.filter { it.path!!.startsWith("/trakt/") }.all { it.getHeader("Authorization") == "Bearer access-1" })
        assertTrue(sent.filter { it.path!!.startsWith("/cloud/") }.all { it.getHeader("Authorization") == "Bearer cloud-1" })
        val movies = sent.at("POST", "/cloud/rest/v1/watched_movies").single().body.readUtf8()
        assertTrue(movies.contains("\"tmdb_id\":11") && movies.contains("\"user_id\":\"user-1\"") && movies.contains("\"source\":\"trakt\""))
        val episodes = sent.at("POST", "/cloud/rest/v1/watched_episodes").single().body.readUtf8()
        assertEquals(2, Regex("\"show_tmdb_id\":22").findAll(episodes).count())
        assertTrue(sent.at("POST", "/cloud/rest/v1/watch_history").single().body.readUtf8().contains("\"progress\":0.4"))
        // %28 and %29 are the encoded parentheses of the PostgREST filter "in.(h9)".
        assertEquals("/cloud/rest/v1/watch_history?id=in.%28h9%29", sent.at("DELETE", "/cloud/rest/v1/watch_history").single().path)
        assertEquals(1, sent.at("POST", "/cloud/rest/v1/sync_state").size)
    }

    @Test
    fun incrementalSyncFetchesOnlyWhatTraktReportsChanged() = runBlocking {
        connectTrakt()
        responses["GET /trakt/sync/last_activities"] =
            json("""{"movies":{"watched_at":"2024-05-01T00:00:00.000Z"},"episodes":{"watched_at":"2024-05-02T00:00:00.000Z"}}""")
        // The first full sync records the activity timestamps. requests() then discards its
        // traffic so the next checks see only the incremental sync.
        assertTrue(service.performFullSync().success)
        requests()

        // Nothing watched since: no history is read again.
        assertEquals(TraktSyncResult(true), service.performIncrementalSync())
        assertTrue(requests().none { it.path!!.contains("/sync/watched/") })

        // Only the movies timestamp moves forward, so shows must not be fetched again.
        responses["GET /trakt/sync/last_activities"] =
            json("""{"movies":{"watched_at":"2024-06-01T00:00:00.000Z"},"episodes":{"watched_at":"2024-05-02T00:00:00.000Z"}}""")
        responses["GET /trakt/sync/watched/movies"] = json(
            """[{"last_watched_at":"2024-04-01T00:00:00.000Z","movie":{"ids":{"tmdb":11}}},{"last_watched_at":"2024-06-01T00:00:00.000Z","movie":{"ids":{"tmdb":12}}}]"""
        )
        // Of the two movies, only tmdb 12 was watched after the recorded movie activity, so only
        // it is counted and upserted.
        assertEquals(1, service.performIncrementalSync().movies)
        val changed = requests()
        assertTrue(changed.none { it.path!!.contains("/sync/watched/shows") })
        val upserted = changed.at("POST", "/cloud/rest/v1/watched_movies").single().body.readUtf8()
        assertTrue(upserted.contains("\"tmdb_id\":12") && !upserted.contains("\"tmdb_id\":11"))
    }

    @Test
    fun markingWatchedWritesToTraktOnlyWhenConnectedAndToTheCloudOnlyWhenSignedIn() = runBlocking {
        responses["POST /trakt/sync/history"] = json("""{"added":{"episodes":1}}""")
        // Trakt not connected: only the cloud account takes the episode.
        assertTrue(service.markEpisodeWatched(22, 7, 1, 3))
        var sent = requests()
        assertTrue(sent.none { it.path!!.startsWith("/trakt/") })
        assertTrue(sent.at("POST", "/cloud/rest/v1/watched_episodes").single().body.readUtf8().contains("\"source\":\"arvio\""))
        // After the upsert, the episode's progress row is removed, filtered by user, profile,
        // show, media type, season and episode.
        assertEquals(
            "/cloud/rest/v1/watch_history?user_id=eq.user-1&profile_id=eq.default&show_tmdb_id=eq.22&media_type=eq.tv&season=eq.1&episode=eq.3",
            sent.at("DELETE", "/cloud/rest/v1/watch_history").single().path
        )

        // Connected and signed out: only Trakt, with the episode under its show's ids.
        connectTrakt()
        // A null cloud account makes the cloud writes skipped entirely.
        service.cloudAccount = { null }
        assertTrue(service.markEpisodeWatched(22, 7, 1, 3))
        sent = requests()
        assertEquals(listOf("/trakt/sync/history"), sent.map { it.path })
        assertTrue(sent.single().body.readUtf8().contains("\"shows\":[{\"ids\":{\"trakt\":7,\"tmdb\":22},\"seasons\":[{\"number\":1,\"episodes\":[{\"number\":3"))

        // Trakt refuses and no cloud account: nothing took the change.
        responses["POST /trakt/sync/history"] = MockResponse().setResponseCode(500)
        assertFalse(service.markEpisodeWatched(22, 7, 1, 3))
        assertFalse(service.performFullSync().success)
    }

    @Test
    fun aTraktAccountThatRejectsTheTokenFailsTheSyncBeforeAnythingIsWritten() = runBlocking {
        connectTrakt()
        // The account check also fails with 401, so the session treats the token as rejected
        // rather than as a passing error.
        responses["GET /trakt/sync/last_activities"] = MockResponse().setResponseCode(401)
        responses["GET /trakt/users/settings"] = MockResponse().setResponseCode(401)

        val result = service.performFullSync()

        assertFalse(result.success)
        val sent = requests()
        assertTrue(sent.none { it.path!!.startsWith("/cloud/") })
        // No refresh is possible without the app's client secret: the profile must reconnect.
        assertEquals(TraktConnection("default", false, true), session.connection.first())
    }
}
