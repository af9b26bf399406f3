/*
 * Covers Simkl PIN sign-in through SimklAuthManager and the library snapshot that SimklSyncService
 * builds from Simkl and TMDB. The dispatcher records every request and answers by path alone,
 * ignoring method and query, and falls back to an empty JSON array. library() sets up an account
 * whose activity timestamp decides whether later refreshes read anything. It includes one show
 * without a TMDB id, which must be found by title through TMDB search. The tests follow the
 * snapshot through sign-in, a full read, delta refreshes and failed reads.
 */
package com.zenvaria.tv.data.repository.simkl

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.data.api.SimklApi
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.ProfileRepository
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import java.net.InetAddress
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
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Simkl PIN sign-in and the library snapshot. Simkl is served on loopback under /simkl/ and TMDB
 * under /tmdb/; both APIs are built the way AppModule builds them, with those base URLs.
 */
@RunWith(RobolectricTestRunner::class)
class SimklSyncServiceTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val responses = mutableMapOf<String, MockResponse>()
    /**
     * The dispatcher runs on server threads while the test reads this list, so every access is
     * synchronized on it.
     */
    private val requests = mutableListOf<RecordedRequest>()
    /**
     * Returns a snapshot copy of the recorded paths, so callers never iterate the live list.
     */
    private val paths get() = synchronized(requests) { requests.map { it.path!! } }
    private lateinit var auth: SimklAuthManager
    private lateinit var service: SimklSyncService

    @Before
    fun setUp() = runBlocking {
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(requests) { requests += request }
                // Unlike the Trakt tests, the key is the bare path, so any HTTP method gets the
                // same answer.
                return responses[request.path!!.substringBefore('?')] ?: MockResponse().setBody("[]")
            }
        }
        fun retrofit(path: String) = Retrofit.Builder().baseUrl(server.url(path)).client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson())).build()
        context.traktDataStore.edit { it.clear() }
        context.settingsDataStore.edit { it.clear() }
        context.profilesDataStore.edit { it.clear() }
        val profiles = ProfileManager(context, ProfileRepository(context))
        val simkl = retrofit("/simkl/").create(SimklApi::class.java)
        auth = SimklAuthManager(context, simkl, profiles, SyncProviderStore(context, profiles))
        service = SimklSyncService(simkl, retrofit("/tmdb/").create(TmdbApi::class.java), auth)
    }

    @After
    fun tearDown() = server.shutdown()

    private fun json(body: String, code: Int = 200) = MockResponse().setResponseCode(code).setBody(body)

    /**
     * "Found" has no tmdb id and is resolved to 99 through search/multi by title and year. "Gone"
     * carries tmdb 33 but no seasons.
     */
    private fun library(activity: String) {
        responses["/simkl/sync/activities"] = json("""{"all":"$activity"}""")
        responses["/simkl/sync/all-items/movies"] =
            json("""{"movies":[{"status":"completed","movie":{"title":"Eleven","year":2020,"ids":{"simkl":1,"tmdb":"11"}}}]}""")
        responses["/simkl/sync/all-items/shows"] = json(
            """{"shows":[{"status":"watching","show":{"title":"Found","year":2021,"ids":{"simkl":2}},"seasons":[{"number":1,"episodes":[{"number":1},{"number":2}]}]},
                         {"status":"watching","show":{"title":"Gone","ids":{"simkl":3,"tmdb":"33"}}}]}"""
        )
        responses["/tmdb/search/multi"] = json("""{"results":[{"id":99,"media_type":"tv","name":"Found","first_air_date":"2021-01-01"}]}""")
    }

    @Test
    fun pinSignInThenTheLibraryWithTmdbIdsFoundByTitle() = runBlocking {
        // A "KO" result without a message means the PIN is not confirmed yet: the poll returns
        // false and nothing is stored.
        responses["/simkl/oauth/pin/ABC"] = json("""{"result":"KO"}""")
        assertFalse(auth.pollPinAuth("ABC"))
        assertFalse(auth.isConnected())
        responses["/simkl/oauth/pin/ABC"] = json("""{"result":"OK","access_token":"sk-1"}""")
        assertTrue(auth.pollPinAuth("ABC"))
        library("2024-01-01T00:00:00Z")

        val watching = service.getLibraryItems("watching", forceRefresh = true)

        // Order follows Simkl's list, with "Found" already mapped to the TMDB id from search.
        assertEquals(listOf(99 to MediaType.TV, 33 to MediaType.TV), watching.map { it.id to it.mediaType })
        // forceRefresh false answers from the snapshot built just above.
        assertEquals(listOf(11), service.getLibraryItems("completed", forceRefresh = false).map { it.id })
        // Keys take the form show_tmdb:<id>:<season>:<episode>. Only "Found" lists seasons, so
        // only its two episodes appear.
        assertEquals(setOf("show_tmdb:99:1:1", "show_tmdb:99:1:2"), service.getWatchedEpisodes())
        assertEquals(setOf(11), service.getWatchedMovies())
        val libraryRead = synchronized(requests) { requests.first { it.path!!.startsWith("/simkl/sync/all-items/shows") } }
        // Library reads carry the PIN's access token as a bearer token.
        assertEquals("Bearer sk-1", libraryRead.getHeader("Authorization"))
    }

    @Test
    fun laterRefreshesReadOnlyTheChangesAndDropWhatSimklNoLongerLists() = runBlocking {
        responses["/simkl/oauth/pin/ABC"] = json("""{"result":"OK","access_token":"sk-1"}""")
        auth.pollPinAuth("ABC")
        library("2024-01-01T00:00:00Z")
        service.getLibraryItems("watching", forceRefresh = true)
        // Requests from the first full read are dropped so the checks below see only the
        // refreshes.
        synchronized(requests) { requests.clear() }

        // Unchanged activity: only playback is read again.
        service.refreshSnapshot()
        assertTrue(paths.none { it.contains("all-items") })

        // A change: the delta adds a movie, and "Gone" is no longer among the account's shows.
        responses["/simkl/sync/activities"] = json("""{"all":"2024-02-01T00:00:00Z"}""")
        responses["/simkl/sync/all-items"] =
            json("""{"movies":[{"status":"plantowatch","movie":{"title":"Twelve","ids":{"simkl":4,"tmdb":"12"}}}]}""")
        // These id-only lists act as the account's current contents. Simkl id 3 ("Gone") is
        // missing, so it is dropped from the snapshot.
        responses["/simkl/sync/all-items/shows"] = json("""{"shows":[{"show":{"ids":{"simkl":2}}}]}""")
        responses["/simkl/sync/all-items/movies"] = json("""{"movies":[{"movie":{"ids":{"simkl":1}}},{"movie":{"ids":{"simkl":4}}}]}""")
        responses["/simkl/sync/all-items/anime"] = json("{}")
        val outcome = service.refreshSnapshot()

        assertTrue(outcome.deltaApplied)
        assertTrue(paths.any { it.startsWith("/simkl/sync/all-items?date_from=2024-01-01") })
        // Only "Found" remains under watching, and the new movie appears under its own status.
        assertEquals(listOf(99), service.getLibraryItems("watching", forceRefresh = false).map { it.id })
        assertEquals(listOf(12), service.getLibraryItems("plantowatch", forceRefresh = false).map { it.id })
    }

    @Test
    fun anExpiredPinAndAFailingReadKeepWhatWasThere() = runBlocking {
        // A "KO" carrying the expiry message raises SimklPinExpiredException instead of returning
        // false.
        responses["/simkl/oauth/pin/OLD"] = json("""{"result":"KO","message":"Pin expired"}""")
        assertTrue(runCatching { auth.pollPinAuth("OLD") }.exceptionOrNull() is SimklPinExpiredException)
        // Signed out: nothing is read.
        assertFalse(service.refreshSnapshot().usable)
        // The single request is the expired PIN poll. The signed-out refresh made no request.
        assertEquals(1, server.requestCount)

        responses["/simkl/oauth/pin/ABC"] = json("""{"result":"OK","access_token":"sk-1"}""")
        auth.pollPinAuth("ABC")
        library("2024-01-01T00:00:00Z")
        service.getLibraryItems("watching", forceRefresh = true)

        // Simkl fails while the changes are read: the earlier library stays.
        responses["/simkl/sync/all-items/movies"] = json("{}", 500)
        responses["/simkl/sync/all-items/shows"] = json("{}", 500)
        assertEquals(listOf(99, 33), service.getLibraryItems("watching", forceRefresh = true).map { it.id })
    }
}
