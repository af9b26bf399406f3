/*
 * Keeps the account state in a StateFlow that starts at Loading and changes only in checkAuthState
 * and publish. Each published session has its tokens written to private SharedPreferences and the
 * state set to Authenticated, so a later checkAuthState can restore from those tokens when the
 * client holds no session. ensureValidSession refreshes an expired session before the RPC and
 * backend calls use its token, and those calls throw IllegalStateException when there is none.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import com.google.gson.JsonParser
import com.zenvaria.tv.util.Constants
import dagger.hilt.android.qualifiers.ApplicationContext
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.gotrue.Auth
import io.github.jan.supabase.gotrue.auth
import io.github.jan.supabase.gotrue.providers.builtin.Email
import io.github.jan.supabase.gotrue.user.UserSession
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient

/**
 * The cloud account: the Supabase session and the calls made with it. With no Supabase host
 * built in ([Constants.SUPABASE_URL] empty) no client is created and the state settles on
 * [AuthState.NotAuthenticated].
 */
@Singleton
class AuthRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val okHttpClient: OkHttpClient
) {
    internal val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    /** Created on first use, and only read once [isConfigured] is true. */
    internal val supabase: SupabaseClient by lazy {
        createSupabaseClient(Constants.SUPABASE_URL, Constants.SUPABASE_ANON_KEY) {
            install(Auth)
        }
    }

    private val _authState = MutableStateFlow<AuthState>(AuthState.Loading)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    /** The signed-in user's id, null while signed out. */
    val userId: Flow<String?> = UserIdFlow(authState)

    /**
     * Lazy, so the preferences file is opened only when tokens are first read or written.
     */
    private val tokenPrefs by lazy { context.getSharedPreferences(TOKEN_PREFS, Context.MODE_PRIVATE) }

    /** Whether the app was built with a cloud host. */
    val isConfigured: Boolean
        get() = Constants.SUPABASE_URL.isNotBlank()

    fun getCurrentUserId(): String? = (authState.value as? AuthState.Authenticated)?.userId

    /**
     * Restores the session: the one kept by the client, else the last tokens this repository
     * stored, and makes sure it is still valid.
     */
    suspend fun checkAuthState() {
        // Without a host the supabase client is never built, but the state still leaves Loading.
        if (!isConfigured) {
            _authState.value = AuthState.NotAuthenticated
            return
        }
        try {
            // The stored tokens are tried only when the client's own attempt gives null. A blank
            // or missing refresh token ends the attempt with null, while a null access token is
            // passed on as it is.
            val restored = withContext(Dispatchers.IO, AuthRepositoryCheckAuthStateClosure2x1(this))
                ?: run {
                    val accessToken = tokenPrefs.getString(KEY_ACCESS_TOKEN, null)
                    val refreshToken = tokenPrefs.getString(KEY_REFRESH_TOKEN, null)
                    if (refreshToken.isNullOrBlank()) {
                        null
                    } else {
                        withContext(Dispatchers.IO, AuthRepositoryCheckAuthStateClosure3x1(this, accessToken, refreshToken))
                    }
                }
            // Only a restored session goes on to the second step; otherwise null is published,
            // which sets NotAuthenticated.
            val session = restored?.let { withContext(Dispatchers.IO, AuthRepositoryCheckAuthStateClosure4x1(this)) }
            publish(session)
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Any other failure, in any step, leaves Error with the exception's message, and the
            // stored tokens are not touched.
            _authState.value = AuthState.Error(error.message ?: "Sign-in check failed")
        }
    }

    /** The current session, refreshed first when it has expired; null when signed out. */
    suspend fun ensureValidSession(): UserSession? {
        if (!isConfigured) return null
        val session = supabase.auth.currentSessionOrNull() ?: return null
        // A session whose expiry is still in the future is returned as is, with no network call;
        // at or past that time the refresh runs, and a failed refresh propagates to the caller.
        if (session.expiresAt > Clock.System.now()) return session
        supabase.auth.refreshCurrentSession()
        // The refreshed tokens are stored so that a later restart restores the new pair, not the
        // expired one.
        return supabase.auth.currentSessionOrNull()?.also { storeTokens(it) }
    }

    suspend fun getAccessToken(): String? = ensureValidSession()?.accessToken

    /**
     * Signs in with an e-mail and password, or creates the account first when [createAccount];
     * without a cloud host there is no account to reach and this fails.
     */
    suspend fun signInWithEmail(email: String, password: String, createAccount: Boolean = false) {
        // Fails with IllegalStateException before any network use when no host is built in.
        check(isConfigured) { "No cloud account host" }
        withContext(Dispatchers.IO) {
            if (createAccount) {
                supabase.auth.signUpWith(Email) {
                    this.email = email
                    this.password = password
                }
            } else {
                supabase.auth.signInWith(Email) {
                    this.email = email
                    this.password = password
                }
            }
        }
        // The state comes from whatever session the client holds after the call, so a call that
        // returns without a session leaves NotAuthenticated.
        publish(supabase.auth.currentSessionOrNull())
    }

    /** Calls the Postgres function [functionName] with a JSON [body] and returns its raw answer. */
    suspend fun callSupabaseRpc(functionName: String, body: String): String {
        // Throws before any request when signed out; the valid session is handed to the closure
        // along with the function name and body.
        val session = ensureValidSession() ?: throw IllegalStateException("Authentication required")
        return withContext(Dispatchers.IO, AuthRepositoryCallSupabaseRpcClosure2(functionName, session, body, this))
    }

    /** Posts a JSON [body] to a function of the Netlify backend and returns its raw answer. */
    suspend fun callNetlifyFunction(url: String, body: String): String {
        val accessToken = getAccessToken() ?: throw IllegalStateException("Authentication required")
        return withContext(Dispatchers.IO, AuthRepositoryCallNetlifyFunctionClosure2(url, accessToken, body, this))
    }

    private fun publish(session: UserSession?) {
        val user = session?.user
        // A session without user data counts as signed out.
        if (session == null || user == null) {
            _authState.value = AuthState.NotAuthenticated
            return
        }
        // Tokens are saved before the state changes, so observers of Authenticated find them
        // written; apply updates memory at once and the disk later.
        storeTokens(session)
        _authState.value = AuthState.Authenticated(userId = user.id, email = user.email)
    }

    private fun storeTokens(session: UserSession) {
        tokenPrefs.edit()
            .putString(KEY_ACCESS_TOKEN, session.accessToken)
            .putString(KEY_REFRESH_TOKEN, session.refreshToken)
            .apply()
    }

    private companion object {
        const val TOKEN_PREFS = "cloud_auth"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_REFRESH_TOKEN = "refresh_token"
    }
}

/**
 * The message of a PostgREST or function error body, or the body cut to 200 characters when it
 * carries none.
 */
internal fun String.safePostgrestError(): String {
    // A body that is not JSON makes the parser throw, and runCatching turns that into null, so the
    // raw text is used.
    val message = runCatching {
        val json = JsonParser.parseString(this)
        if (json.isJsonObject) {
            val obj = json.asJsonObject
            // Keys are tried in this order and only primitive values count: {"error":"denied"}
            // gives "denied", while {"error":{"code":1}} falls through to msg and then to the raw
            // body.
            listOf("message", "error", "msg").firstNotNullOfOrNull { key ->
                obj.get(key)?.takeIf { it.isJsonPrimitive }?.asString
            }
        } else {
            null
        }
    }.getOrNull()
    return (message ?: this).take(200)
}
