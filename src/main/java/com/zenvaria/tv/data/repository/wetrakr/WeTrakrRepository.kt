/*
 * Holds the WeTrakr login and transport for each app profile: device-code sign-in, token storage
 * and refresh, HTTP calls, and a short-lived cache of paged list reads. start requests a device
 * code, and poll exchanges it for a Grant that is encrypted into SharedPreferences per profile
 * together with a random connection id. request and list then get a valid access token through
 * access, which refreshes it under the mutex when it is near expiry. The mutex guards the pending
 * map, the cache and token refresh. Network paging in list runs outside the lock and re-checks the
 * connection id, so a replaced session's rows are not cached. blockedUntil makes every call fail
 * fast after a 429.
 */
package com.zenvaria.tv.data.repository.wetrakr

import android.content.Context
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.util.SecureStorage
import com.zenvaria.tv.util.settingsDataStore
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal const val WETRAKR_CLIENT_ID = "YOUR_WETRAKR_CLIENT_ID"

/**
 * None of these helpers throws on a missing or mistyped field. obj gives an empty object. text
 * gives null for absent values, JSON null or values with no string form. int parses that text, so
 * "12" and 12 both give 12. tmdb gives null unless ids.tmdb is above 0.
 */
internal fun JsonObject.obj(key: String): JsonObject = get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
internal fun JsonObject.text(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.let { runCatching { it.asString }.getOrNull() }
internal fun JsonObject.int(key: String): Int? = text(key)?.toIntOrNull()
internal fun JsonObject.tmdb(): Int? = obj("ids").int("tmdb")?.takeIf { it > 0 }

private const val CLIENT_ID = "YOUR_WETRAKR_CLIENT_ID"
private const val VERIFICATION_URL = "https://wetrakr.com/activate"
private const val API_URL = "https://api.wetrakr.com"

/** The WeTrakr API address when a setting gives one; api.wetrakr.com otherwise. */
internal val WETRAKR_API_URL_KEY = stringPreferencesKey("wetrakr_api_url")
/**
 * Cached lists are reused for 300,000 ms, which is five minutes. Refresh tokens are treated as
 * valid for 15,552,000,000 ms, which is 180 days from when they were granted.
 */
private const val LIST_TTL = 300_000L
private const val REFRESH_TTL = 15_552_000_000L

@Singleton
class WeTrakrRepository @Inject constructor(
    @ApplicationContext context: Context,
    private val profiles: ProfileManager,
) {
    /**
     * Each profile id is a key here, and its value is that profile's encrypted Grant JSON.
     */
    private val prefs = context.getSharedPreferences("wetrakr_device_sessions", Context.MODE_PRIVATE)
    private val settings = context.settingsDataStore
    private val gson = Gson()
    private val mutex = Mutex()
    private val http = OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(25, TimeUnit.SECONDS).build()
    /**
     * pending holds device-code sign-ins in progress, keyed by profile id. cache maps
     * "profile:connection:status:target" to the time the rows were stored and the rows read.
     */
    private val pending = mutableMapOf<String, Pending>()
    private val cache = mutableMapOf<String, Pair<Long, List<JsonObject>>>()
    /**
     * Epoch millis until which http refuses calls after a 429; 0 means no block.
     */
    private var blockedUntil = 0L
    /**
     * Runs under the mutex, so two callers for one profile share a single unexpired device code.
     * The verification URL must equal VERIFICATION_URL, or require throws. The interval is at
     * least 5 s (missing gives 5, 3 becomes 5). expires_in defaults to 600 s and is clamped to
     * 1–1800, so 3600 becomes 1800. The first poll is allowed one interval after issue.
     */
    suspend fun start(profile: String = profileId()): WeTrakrDeviceCode = mutex.withLock {
        // An unexpired device code is reused instead of requesting a new one.
        pending[profile]?.takeIf { it.code.expiresAt > System.currentTimeMillis() }?.code?.let { return it }
        val body = mapOf("client_id" to CLIENT_ID)
        val data = http("/oauth/device/code", "POST", body).first.asJsonObject
        val url = data.text("verification_url") ?: error("Missing verification URL")
        require(url == VERIFICATION_URL)
        val interval = maxOf(data.int("interval") ?: 5, 5).toLong()
        val code = WeTrakrDeviceCode(
            data.text("user_code") ?: error("Missing code"),
            url,
            System.currentTimeMillis() + 1000L * (data.int("expires_in") ?: 600).coerceIn(1, 1800),
            interval,
        )
        pending[profile] = Pending(data.text("device_code") ?: error("Missing device code"), code, System.currentTimeMillis() + interval * 1000L, interval)
        code
    }
    /**
     * Returns false without a request when called before nextPoll, and moves nextPoll forward
     * before the call so a failed exchange still waits a full interval. On success, the grant is
     * stored with a new random connection id, the pending code is dropped and every profile's
     * cache is cleared. Failures that are not a WeTrakrError, such as a malformed grant, are
     * rethrown and keep the pending code.
     */
    suspend fun poll(profile: String = profileId()): Boolean = mutex.withLock {
        val item = pending[profile] ?: throw WeTrakrError(410, "expired_token")
        if (item.code.expiresAt <= System.currentTimeMillis()) {
            pending.remove(profile)
            throw WeTrakrError(410, "expired_token")
        }
        if (System.currentTimeMillis() < item.nextPoll) return false
        item.nextPoll = System.currentTimeMillis() + item.interval * 1000L
        runCatching {
            http("/oauth/device/token", "POST", mapOf("code" to item.device, "client_id" to CLIENT_ID)).first.asJsonObject
        }.onSuccess {
            write(profile, grant(it))
            pending.remove(profile)
            cache.clear()
            return true
        }.onFailure { error ->
            val known = error as? WeTrakrError ?: throw error
            when {
                known.reason == "authorization_pending" -> Unit
                // Slow down when the provider rate limits polling.
                known.status == 429 -> {
                    // Example: an interval of 5 and a retry value of 60 give an interval of 10 and
                    // the next poll 60 s later; with a retry value of 5, the next poll waits the
                    // new 10 s interval.
                    item.interval += 5L
                    item.nextPoll = System.currentTimeMillis() + maxOf(item.interval, known.retrySeconds) * 1000L
                }
                else -> {
                    // These statuses end the sign-in and drop the code; any other status is
                    // rethrown but keeps the code for a later poll.
                    if (known.status in listOf(400, 401, 404, 409, 410, 418, 423)) pending.remove(profile)
                    throw known
                }
            }
            return false
        }
        false
    }
    suspend fun cancel(profile: String = profileId()) {
        mutex.withLock { pending.remove(profile) }
    }
    /**
     * The session is read before it is erased so its refresh token can still be sent to
     * /oauth/logout. Failures there, including a rate-limit block, are swallowed.
     */
    suspend fun disconnect(profile: String = profileId()) {
        mutex.withLock {
            val session = read(profile)
            write(profile, null)
            pending.remove(profile)
            cache.clear()
            session ?: return
            // Revoking on the server is best effort; the local session is already gone.
            runCatching { http("/oauth/logout", "POST", mapOf("refresh_token" to session.refresh), session.access) }
        }
    }
    /**
     * Checks only the refresh-token expiry, so an expired access token still counts as connected
     * because access can refresh it; no lock is taken.
     */
    fun isConnected(profile: String = profileId()): Boolean {
        val session = read(profile) ?: return false
        return session.refreshExpiresAt > System.currentTimeMillis()
    }
    suspend fun invalidate() = mutex.withLock { cache.clear() }

    /**
     * Pages through /sync/tracking/{status}/{target}, 100 rows per page. It stops when the
     * x-pagination-page-count header shows the last page was read, or, without that header, when a
     * page has fewer than 100 rows; a count of 3 reads pages 1 to 3. A stored result is reused for
     * five minutes unless force is set. Throws 401 session_required without a session, and 409
     * session_changed if the connection id changes mid-read.
     */
    suspend fun list(status: String, target: String, force: Boolean = false, profile: String = profileId()): List<JsonObject> {
        val connection = read(profile)?.connection ?: throw WeTrakrError(401, "session_required")
        val key = "${profile}:${connection}:$status:$target"
        mutex.withLock {
            val cached = cache[key]
            if (cached != null && !force && System.currentTimeMillis() - cached.first < LIST_TTL) {
                return cached.second
            }
        }
        val result = mutableListOf<JsonObject>()
        var page = 1
        while (true) {
            if (read(profile)?.connection != connection) throw WeTrakrError(409, "session_changed")
            val response = request("/sync/tracking/$status/$target?limit=100&page=$page&extended=show_level_1,episode_level_1", "GET", null, profile)
            val data = response.first
            if (!data.isJsonArray) error("Invalid WeTrakr list")
            // A non-object element makes asJsonObject throw IllegalStateException.
            val chunk = data.asJsonArray.map { it.asJsonObject }
            result += chunk
            val count = response.second["x-pagination-page-count"]?.toIntOrNull()
            if (if (count != null) page >= count else chunk.size < 100) break
            // More than 10,000 pages throws IllegalStateException instead of looping on.
            if (++page > 10_000) error("WeTrakr pagination did not finish")
        }
        mutex.withLock {
            // The session may have changed while the pages were loading.
            if (read(profile)?.connection != connection) throw WeTrakrError(409, "session_changed")
            cache[key] = Pair(System.currentTimeMillis(), result)
        }
        return result
    }

    /**
     * Only a 401 that carries a parsed error reason is retried. A 401 whose body had no "error"
     * field reports provider_error and is thrown at once, as are all other statuses. The retry
     * passes the rejected token, so access refreshes even when the stored token is not near
     * expiry.
     */
    suspend fun request(
        path: String,
        method: String = "GET",
        body: Any? = null,
        profile: String = profileId(),
    ): Pair<JsonElement, Map<String, String>> {
        val first = read(profile)
        val connection = first?.connection ?: throw WeTrakrError(401, "session_required")
        val token = access(profile, connection)
        return runCatching { http(path, method, body, token) }.getOrElse {
            val error = it as? WeTrakrError ?: throw it
            if (error.status != 401 || error.reason == "provider_error") throw error
            // Retry once with a token that is not the rejected one.
            val next = access(profile, connection, token)
            http(path, method, body, next)
        }
    }
    /**
     * Returns the stored token while it has more than 60 s left and is not the rejected one;
     * otherwise it refreshes under the mutex, so concurrent callers wait and then reuse the new
     * token. The session must still carry the caller's connection id and an unexpired refresh
     * token, or it throws 401 session_required. The refreshed grant keeps that connection id, so
     * cache keys and in-flight list reads stay valid.
     */
    private suspend fun access(profile: String, connection: String, rejected: String? = null): String = mutex.withLock {
        val now = System.currentTimeMillis()
        val session = read(profile)?.takeIf { it.connection == connection && it.refreshExpiresAt > now } ?: throw WeTrakrError(401, "session_required")
        if (session.expiresAt > now + 60_000L && session.access != rejected) return session.access
        try {
            val body = mapOf("refresh_token" to session.refresh)
            val next = grant(http("/oauth/token/refresh", "POST", body).first.asJsonObject, connection)
            write(profile, next)
            return next.access
        } catch (e: WeTrakrError) {
            // Only an INVALID_REFRESH_TOKEN reply, in any letter case, erases the stored session;
            // other refresh failures keep it for a later try.
            if (e.reason.equals("INVALID_REFRESH_TOKEN", ignoreCase = true)) write(profile, null)
            throw e
        }
    }
    /**
     * Both tokens must be at least 20 characters and expires_in above 0, or it throws
     * IllegalStateException. The refresh token may arrive as refresh_token or new_refresh_token.
     * old becomes the connection id: a new random UUID on first sign-in, the existing one on
     * refresh. expires_in 3600 sets expiresAt one hour ahead.
     */
    private fun grant(data: JsonObject, old: String = UUID.randomUUID().toString()): Grant {
        val access = data.text("access_token")?.takeIf { it.length >= 20 } ?: error("Invalid access token")
        val newRefresh = (data.text("refresh_token") ?: data.text("new_refresh_token"))?.takeIf { it.length >= 20 } ?: error("Invalid refresh token")
        val seconds = data.int("expires_in")?.takeIf { it > 0 } ?: error("Invalid token expiry")
        return Grant(access, newRefresh, System.currentTimeMillis() + seconds * 1000L, System.currentTimeMillis() + REFRESH_TTL, old)
    }
    /**
     * Runs on the IO dispatcher. While blocked, it throws 429 rate_limited with the whole seconds
     * left plus one, so 4,500 ms left gives 5. The base URL comes from the settings key when that
     * value is non-blank after trimming spaces and trailing slashes, and from API_URL otherwise.
     */
    private suspend fun http(path: String, method: String, body: Any? = null, token: String? = null): Pair<JsonElement, Map<String, String>> = withContext(Dispatchers.IO) {
        if (System.currentTimeMillis() < blockedUntil) throw WeTrakrError(429, "rate_limited", ((blockedUntil - System.currentTimeMillis()) / 1000L) + 1)
        val builder = Request.Builder()
            .url((settings.data.first()[WETRAKR_API_URL_KEY]?.trim()?.trimEnd('/')?.takeIf { it.isNotBlank() } ?: API_URL) + path)
            .header("wetrakr-api-key", CLIENT_ID)
            .header("wetrakr-api-version", "1")
            .header("User-Agent", "ARVIO/2.0 (Android)")
        if (token != null) builder.header("Authorization", "Bearer $token")
        // GET sends no body; other methods send the body as JSON, and a null body is sent as {}.
        val payload = if (method == "GET") null else gson.toJson(body ?: emptyMap<String, Any>()).toRequestBody("application/json".toMediaType())
        http.newCall(builder.method(method, payload).build()).execute().use { response ->
            val raw = response.body?.string()
            // A body that fails to parse becomes an empty JsonObject. On an error status, any
            // non-object body or missing "error" field gives the reason provider_error.
            val data = runCatching { JsonParser.parseString(raw.orEmpty()) }.getOrNull() ?: JsonObject()
            if (!response.isSuccessful) {
                // Retry-After is read as whole seconds with a floor of 5: "2" gives 5, and a
                // missing or date-form value gives 60.
                val retry = response.header("Retry-After")?.toLongOrNull()?.coerceAtLeast(5L) ?: 60L
                // Block further calls until the provider's retry window has passed.
                if (response.code == 429) blockedUntil = System.currentTimeMillis() + retry * 1000L
                throw WeTrakrError(response.code, if (data.isJsonObject) data.asJsonObject.text("error") ?: "provider_error" else "provider_error", retry)
            }
            // Header names are lowercased so callers can look up x-pagination-page-count in any
            // case; for a repeated header, OkHttp's header() keeps the last value.
            Pair(data, response.headers.names().associate { name -> name.lowercase() to response.header(name).orEmpty() })
        }
    }
    /**
     * Any failure to load, decrypt or parse the stored value yields null, the same as having no
     * session.
     */
    private fun read(profile: String): Grant? = runCatching {
        gson.fromJson(SecureStorage.decrypt(prefs.getString(profile, null), "arvio_wetrakr_grant"), Grant::class.java)
    }.getOrNull()
    /**
     * Null removes the profile's entry. commit writes synchronously, and a false result throws
     * IllegalStateException.
     */
    private fun write(profile: String, value: Grant?) {
        val ok = prefs.edit().apply {
            if (value == null) remove(profile) else putString(profile, SecureStorage.encrypt(gson.toJson(value), "arvio_wetrakr_grant"))
        }.commit()
        check(ok) { "Could not save WeTrakr connection" }
    }
    fun profileId(): String = profiles.getProfileIdSync()
}
