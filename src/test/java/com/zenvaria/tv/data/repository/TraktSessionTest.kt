/*
 * Checks that TraktSession sends a profile's stored Trakt token, and how it reacts when a call is
 * refused, when no token exists and when the token has expired. setUp starts a loopback
 * MockWebServer and wipes the Trakt and profile DataStores so each test begins with no token. It
 * then builds ProfileManager and the session over a single TraktApi. storeToken writes the default
 * profile's token keys directly, bypassing sign-in. The tests drive authorized, accessToken and
 * the connection and syncPause flows, and use the server's request count to show whether Trakt was
 * contacted.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.Gson
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.util.profilesDataStore
import com.zenvaria.tv.util.traktDataStore
import java.net.InetAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Trakt calls on behalf of a profile, with Trakt's account check served on loopback; the API is
 * built the way AppModule builds the "traktAuth" one, with the loopback address as its base URL.
 */
@RunWith(RobolectricTestRunner::class)
class TraktSessionTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private lateinit var profiles: ProfileManager
    private lateinit var session: TraktSession

    @Before
    fun setUp() = runBlocking {
        // Port 0 lets the system pick a free port, so the base URL is only known after start and
        // the API must be built afterwards.
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val api = Retrofit.Builder()
            .baseUrl(server.url("/"))
            .client(OkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(Gson()))
            .build()
            .create(TraktApi::class.java)
        // Both stores are cleared before ProfileManager is built, so no token or profile written
        // by another test is seen.
        context.traktDataStore.edit { it.clear() }
        context.profilesDataStore.edit { it.clear() }
        profiles = ProfileManager(context, ProfileRepository(context))
        session = TraktSession(context, profiles, api)
    }

    @After
    fun tearDown() = server.shutdown()

    /**
     * Keys are scoped to the "default" profile through profileStringKeyFor and profileLongKeyFor,
     * and the expiry is in epoch seconds, not milliseconds.
     */
    private suspend fun storeToken(access: String, expiresAtSeconds: Long) {
        context.traktDataStore.edit {
            it[profiles.profileStringKeyFor("default", "trakt_access_token")] = access
            it[profiles.profileStringKeyFor("default", "trakt_refresh_token")] = "refresh-1"
            it[profiles.profileLongKeyFor("default", "trakt_expires_at")] = expiresAtSeconds
        }
    }

    /**
     * A 401 with an empty body stands for Trakt refusing the token inside an authorized block.
     */
    private fun unauthorized() = HttpException(Response.error<Any>(401, "".toResponseBody(null)))

    @Test
    fun aValidTokenIsSentAsBearer() = runBlocking {
        // The expiry lies 86,400 seconds (one day) ahead, so the token counts as valid and no
        // refresh is attempted.
        storeToken("access-1", System.currentTimeMillis() / 1000L + 86_400L)

        // The block receives the Authorization value, so returning it exposes exactly what the
        // session would send.
        val sent = session.authorized { it }

        assertEquals("Bearer access-1", sent)
        assertEquals(TraktConnection("default", true, false), session.connection.first())
    }

    @Test
    fun aRefusedCallKeepsTheTokenWhileTheAccountIsAccepted() = runBlocking {
        storeToken("access-1", System.currentTimeMillis() / 1000L + 86_400L)
        // This response answers the account check the session makes after the call is refused, and
        // it accepts the account.
        server.enqueue(MockResponse().setBody("""{"user":{"username":"viewer"}}"""))

        val error = runCatching { session.authorized<String> { throw unauthorized() } }.exceptionOrNull()

        assertTrue(error is HttpException)
        // The only recorded request is that account check, and it carries the same bearer token
        // and Trakt API version 2.
        val check = server.takeRequest()
        assertEquals("/users/settings", check.path)
        assertEquals("Bearer access-1", check.getHeader("Authorization"))
        assertEquals("2", check.getHeader("trakt-api-version"))
        // Because the account was accepted, the 401 is passed on to the caller but the token stays
        // stored.
        assertEquals("access-1", session.accessToken())
    }

    @Test
    fun withoutATokenTheProfileIsNotConnected() = runBlocking {
        // With nothing stored, authorized fails before any request is made, and reconnectRequired
        // stays false because there is no token to reconnect.
        val error = runCatching { session.authorized { it } }.exceptionOrNull()

        assertTrue(error is TraktAuthUnavailable)
        assertEquals(false, (error as TraktAuthUnavailable).reconnectRequired)
        assertNull(session.syncPause.first())
        assertEquals(0, server.requestCount)
    }

    @Test
    fun anExpiredTokenThatCannotBeRefreshedPausesSync() = runBlocking {
        // The build carries no Trakt client secret, so no refresh can be made.
        storeToken("access-1", 1L)

        // An expiry of 1 second after the epoch is long past, so accessToken yields null.
        assertNull(session.accessToken())

        val pause = session.syncPause.first()
        assertNotNull(pause)
        assertEquals("default", pause!!.profileId)
        assertEquals(0, server.requestCount)
    }
}
