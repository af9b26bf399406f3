/*
 * Checks AuthRepository in a build with no cloud host configured. checkAuthState moves authState
 * from Loading to NotAuthenticated, and the calls that need a session throw before making any
 * request. It also tests UserIdFlow, which maps a flow of AuthState values to the signed-in user
 * id. Finally it covers safePostgrestError, which reduces an error body to a short message.
 */
package com.zenvaria.tv.data.repository

import com.zenvaria.tv.di.AppModule
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The cloud account in a build without a cloud host: the check settles without reaching out,
 * and calls that need a session fail before any request.
 */
@RunWith(RobolectricTestRunner::class)
class AuthRepositoryTest {
    private val repository = AuthRepository(RuntimeEnvironment.getApplication(), AppModule.provideOkHttpClient())

    @Test
    fun withoutACloudHostTheCheckSettlesSignedOut() = runBlocking {
        // A new repository starts in Loading until checkAuthState runs.
        assertEquals(AuthState.Loading, repository.authState.value)

        repository.checkAuthState()

        assertEquals(AuthState.NotAuthenticated, repository.authState.value)
        assertNull(repository.getCurrentUserId())
        assertNull(repository.getAccessToken())
    }

    @Test
    fun callsNeedingASessionFailWithoutOne() = runBlocking {
        // runCatching captures the thrown exceptions so both calls can be compared below. No check
        // has run, so there is no session.
        val rpc = runCatching { repository.callSupabaseRpc("any", "{}") }.exceptionOrNull()
        val function = runCatching { repository.callNetlifyFunction("http://127.0.0.1:9/fn", "{}") }.exceptionOrNull()

        assertTrue(rpc is IllegalStateException && rpc.message == "Authentication required")
        assertTrue(function is IllegalStateException && function.message == "Authentication required")
    }

    @Test
    fun userIdFollowsOnlySignedInStates() = runBlocking {
        val states = flowOf(
            AuthState.Loading,
            AuthState.Authenticated("user-1", "a@b.c"),
            AuthState.Error("offline"),
            AuthState.NotAuthenticated
        )

        // Only Authenticated gives an id; Loading, Error and NotAuthenticated all give null, with
        // one emitted value per state.
        assertEquals(listOf(null, "user-1", null, null), UserIdFlow(states).toList())
    }

    @Test
    fun errorBodiesAreReducedToTheirMessage() {
        // The message field is used when present, and the error field otherwise.
        assertEquals("permission denied", """{"code":"42501","message":"permission denied"}""".safePostgrestError())
        assertEquals("bad gateway", """{"error":"bad gateway"}""".safePostgrestError())
        // A body that is not JSON is kept as text but cut to 200 characters.
        assertEquals(200, "x".repeat(500).safePostgrestError().length)
    }
}
