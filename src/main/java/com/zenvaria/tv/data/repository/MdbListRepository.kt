/*
 * Wraps the MDBList API for the active profile, with credentials stored per profile through
 * SyncProviderStore in the Trakt data store. Every authenticated call goes through authorized,
 * which takes a credential from resolveAuth, sends it as a Bearer header or an API key, and on a
 * 401 refreshes an OAuth token once or drops the credential through markRejected. refreshMutex
 * serializes refreshing and dropping, so callers that hit the same stale token refresh it only
 * once and never clear a credential another caller just stored. Several public methods hand their
 * work to separate closure classes run inside coroutineScope.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.zenvaria.tv.data.api.MdbDeviceCode
import com.zenvaria.tv.data.api.MdbListApi
import com.zenvaria.tv.data.api.MdbTokenResponse
import com.zenvaria.tv.data.api.MdbUserList
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.sync.MdbListConnection
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.traktDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import retrofit2.HttpException

/** One external rating of a title as MDBList reports it, e.g. source `imdb`, value `7.8`. */
data class MdbExternalRating(
    val source: String,
    val value: String
)

/** Why a device-code poll was not answered with a token. */
enum class MdbListDeviceError {
    /**
     * Each value matches one OAuth device-flow error code; OTHER covers any other code and
     * failures that are not HTTP errors.
     */
    AUTHORIZATION_PENDING,
    SLOW_DOWN,
    ACCESS_DENIED,
    EXPIRED_TOKEN,
    OTHER
}

/** Reads the OAuth `error` of a failed device-code poll. */
fun parseMdbListDeviceError(error: Throwable): MdbListDeviceError {
    // Only an HttpException with an error body is inspected; a network failure or a missing body
    // yields OTHER.
    val body = (error as? HttpException)?.response()?.errorBody()?.string() ?: return MdbListDeviceError.OTHER
    // A body that isn't a JSON object, or has no string error field, leaves kind null and so
    // OTHER; e.g. {"error":"slow_down"} gives SLOW_DOWN.
    val kind = runCatching { JsonParser.parseString(body).asJsonObject.get("error")?.asString }.getOrNull()
    return when (kind) {
        "authorization_pending" -> MdbListDeviceError.AUTHORIZATION_PENDING
        "slow_down" -> MdbListDeviceError.SLOW_DOWN
        "access_denied" -> MdbListDeviceError.ACCESS_DENIED
        "expired_token" -> MdbListDeviceError.EXPIRED_TOKEN
        else -> MdbListDeviceError.OTHER
    }
}

/** The profile has no usable MDBList credential; [reconnectRequired] when MDBList rejected it. */
class MdbListAuthUnavailable(val reconnectRequired: Boolean) :
    IllegalStateException(if (reconnectRequired) "MDBList needs to be connected again" else "MDBList is not connected")

/**
 * The active profile's MDBList account, reached with its OAuth token or its personal API key:
 * device-code sign-in, scrobbles, the account's lists and their items, and external ratings. An
 * OAuth token that MDBList refuses is refreshed once; a credential refused again (or a refused
 * API key) is dropped and the profile asked to reconnect.
 */
@Singleton
class MdbListRepository @Inject constructor(
    @ApplicationContext private val context: Context,
    val api: MdbListApi,
    val profileManager: ProfileManager,
    private val syncProviderStore: SyncProviderStore
) {
    val TAG = "MdbListRepository"

    /** Wall clock in epoch milliseconds. */
    internal var clock: () -> Long = MdbListRepositoryClockClosure

    /**
     * Guards resolveAuth and markRejected, so reading, refreshing and clearing a profile's stored
     * credential never interleave.
     */
    private val refreshMutex = Mutex()

    /**
     * A stored credential; markRejected relies on the data classes' value equality to tell whether
     * it is still the stored one.
     */
    sealed class MdbListAuth {
        // expiresAt is epoch milliseconds from clock; when it is null the token counts as never
        // expired and is refreshed only when refused.
        data class OAuth(val accessToken: String, val refreshToken: String?, val expiresAt: Long?) : MdbListAuth()

        data class ApiKey(val apiKey: String) : MdbListAuth()
    }

    fun getConnection(): Flow<MdbListConnection> = syncProviderStore.mdbListConnection

    suspend fun isConnected(): Boolean = getConnection().first().connected

    /**
     * Prefers a non-blank OAuth access token, falls back to a non-blank API key, else null; it
     * reads the store on each call, never a copy in memory.
     */
    private suspend fun storedAuth(profileId: String): MdbListAuth? {
        val prefs = context.traktDataStore.data.first()
        val access = prefs[syncProviderStore.mdbListAccessTokenKeyFor(profileId)]
        if (!access.isNullOrBlank()) {
            return MdbListAuth.OAuth(
                access,
                prefs[syncProviderStore.mdbListRefreshTokenKeyFor(profileId)],
                prefs[syncProviderStore.mdbListTokenExpiresAtKeyFor(profileId)]
            )
        }
        return prefs[syncProviderStore.mdbListKeyFor(profileId)]?.takeIf { it.isNotBlank() }?.let { MdbListAuth.ApiKey(it) }
    }

    /**
     * The credential of [profileId]. An OAuth token is refreshed when it has expired, or when
     * [forceRefresh] and it is still the [rejectedToken] MDBList refused; a token another caller
     * already replaced is handed out as it is.
     */
    suspend fun resolveAuth(profileId: String, forceRefresh: Boolean, rejectedToken: String? = null): MdbListAuth? =
        refreshMutex.withLock {
            val auth = storedAuth(profileId)
            if (auth !is MdbListAuth.OAuth) return@withLock auth
            // Expired once the clock reaches expiresAt: a token saved at 1000 ms with expiresIn
            // 3600 expires at 3601000 ms.
            val expired = auth.expiresAt != null && clock() >= auth.expiresAt
            // A forced refresh counts only while the refused token is still stored; if another
            // caller already refreshed, the new token is returned without calling MDBList again. A
            // null rejectedToken always counts.
            val refuse = forceRefresh && (rejectedToken == null || rejectedToken == auth.accessToken)
            if (!expired && !refuse) return@withLock auth
            // Without a refresh token an expired token gives null, while a refused but unexpired
            // one is returned as it is.
            val refresh = auth.refreshToken?.takeIf { it.isNotBlank() } ?: return@withLock if (expired) null else auth
            try {
                // The network call runs while the mutex is held, so other callers wait for its
                // outcome instead of refreshing in parallel.
                val tokens = api.refreshToken(refresh, Constants.MDBLIST_CLIENT_ID)
                // The old refresh token is kept when the response carries none; expiresIn is
                // seconds. expected passes the credential this refresh started from.
                syncProviderStore.setMdbListOAuthTokens(
                    tokens.accessToken,
                    tokens.refreshToken ?: refresh,
                    clock() + tokens.expiresIn * 1000L,
                    expected = SyncProviderStore.MdbListCredential.OAuth(auth.accessToken, auth.refreshToken, auth.expiresAt),
                    profileId = profileId
                )
                // Re-reads the store instead of building from tokens, so the caller gets what is
                // actually stored after the write.
                storedAuth(profileId)
            } catch (e: Exception) {
                // Cancellation is rethrown so a cancelled caller isn't treated as a failed
                // refresh.
                if (e is CancellationException) throw e
                AppLogger.w(TAG, "token refresh failed", e)
                // Same fallback as without a refresh token: null when expired, otherwise the
                // unchanged token.
                if (expired) null else auth
            }
        }

    /**
     * Builds, but does not throw, the exception; reconnectRequired is true only when markRejected
     * has set this profile's reconnect flag.
     */
    suspend fun unavailable(profileId: String): MdbListAuthUnavailable {
        val prefs = context.traktDataStore.data.first()
        return MdbListAuthUnavailable(prefs[syncProviderStore.mdbListReconnectKeyFor(profileId)] == true)
    }

    /**
     * Drops [auth] and asks the profile to reconnect, when it is still the stored credential;
     * false when another credential has been stored meanwhile.
     */
    suspend fun markRejected(profileId: String, auth: MdbListAuth): Boolean = refreshMutex.withLock {
        // Compares by value with what is stored now; if a refresh or a new sign-in replaced the
        // credential, nothing is cleared.
        if (storedAuth(profileId) != auth) return@withLock false
        syncProviderStore.clearAllMdbListCredentials(listOf(profileId))
        context.traktDataStore.edit { it[syncProviderStore.mdbListReconnectKeyFor(profileId)] = true }
        true
    }

    /** Runs [call] with the profile's credential, healing a refused OAuth token once. */
    private suspend fun <T> authorized(call: suspend (authorization: String?, apiKey: String?) -> T): T {
        val profileId = profileManager.getProfileIdSync()
        // A profile without a usable credential fails here with MdbListAuthUnavailable, before any
        // request is sent.
        val auth = resolveAuth(profileId, forceRefresh = false) ?: throw unavailable(profileId)
        suspend fun send(with: MdbListAuth): T = when (with) {
            is MdbListAuth.OAuth -> call("Bearer ${with.accessToken}", null)
            is MdbListAuth.ApiKey -> call(null, with.apiKey)
        }
        return try {
            send(auth)
        } catch (e: HttpException) {
            // Only a 401 leads to healing; other HTTP errors and non-HTTP exceptions pass through
            // unchanged.
            if (e.code() != 401) throw e
            // An API key can't be refreshed, so a 401 drops it; if it was already replaced, the
            // original 401 is rethrown instead.
            if (auth is MdbListAuth.ApiKey) {
                if (markRejected(profileId, auth)) throw MdbListAuthUnavailable(true)
                throw e
            }
            // Asks for a refresh only if the refused token is still stored; a result that is not
            // OAuth, such as an API key saved meanwhile, or none ends with MdbListAuthUnavailable.
            val healed = resolveAuth(profileId, forceRefresh = true, rejectedToken = (auth as MdbListAuth.OAuth).accessToken)
                as? MdbListAuth.OAuth ?: throw unavailable(profileId)
            try {
                // The call is retried exactly once with the healed token; a second 401 drops that
                // token as well.
                send(healed)
            } catch (retry: HttpException) {
                if (retry.code() != 401) throw retry
                if (markRejected(profileId, healed)) throw MdbListAuthUnavailable(true)
                throw retry
            }
        }
    }

    // ---- Sign-in ----

    /** Opens a device-code sign-in for [clientId]; its device code is then polled with [pollDeviceToken]. */
    suspend fun getDeviceCode(clientId: String): MdbDeviceCode = api.getDeviceCode(clientId)

    /** Asks once for the token of an approved [deviceCode]; see [parseMdbListDeviceError] for a refusal. */
    suspend fun pollDeviceToken(deviceCode: String, clientId: String): MdbTokenResponse =
        api.pollDeviceToken(deviceCode, clientId)

    /**
     * Stores a completed device-code sign-in for profileId; expiresIn 3600 gives an expiry of
     * clock() plus 3600000 ms. No expected credential is passed.
     */
    suspend fun saveTokens(tokens: MdbTokenResponse, profileId: String) {
        syncProviderStore.setMdbListOAuthTokens(
            tokens.accessToken,
            tokens.refreshToken,
            clock() + tokens.expiresIn * 1000L,
            profileId = profileId
        )
    }

    /** Whether a personal API key opens an account. */
    suspend fun validateKey(key: String): Boolean = coroutineScope { MdbListRepositoryValidateKeyClosure2(key, this@MdbListRepository).invoke(this) }

    /** The account's user name; null without a connection, a failure when MDBList refuses or can't be reached. */
    suspend fun checkSession(): Result<String?> = runCatching {
        if (!isConnected()) return@runCatching null
        // Prefers the user name and falls back to the name field; when both are null the result is
        // a success holding null.
        authorized { authorization, apiKey -> api.getUser(authorization, apiKey) }.let { it.username ?: it.name }
    }

    // ---- Scrobbles ----

    /** Reports playback at [progress] percent; [action] is `start`, `pause` or `stop`. */
    suspend fun scrobble(action: String, mediaType: MediaType, tmdbId: Int, progress: Float, season: Int?, episode: Int?) =
        coroutineScope { MdbListRepositoryScrobbleClosure2(progress, mediaType, tmdbId, season, episode, this@MdbListRepository, action).invoke(this) }

    /** Removes a title, or one episode, from MDBList's playback (continue watching). */
    suspend fun clearPlayback(mediaType: MediaType, tmdbId: Int, season: Int?, episode: Int?) =
        coroutineScope { MdbListRepositoryClearPlaybackClosure2(mediaType, tmdbId, season, episode, this@MdbListRepository).invoke(this) }

    // ---- Lists ----

    suspend fun getUserLists(): List<MdbUserList> =
        authorized { authorization, apiKey -> api.getUserLists(authorization, apiKey) }

    /**
     * Cache for libraryUserLists, tagged with the profile it was loaded for so a profile switch
     * misses it. Both are plain fields and are not guarded by refreshMutex.
     */
    private var cachedUserLists: List<MdbUserList>? = null
    private var cachedUserListsProfileId: String? = null

    /** The account's lists that hold titles, cached per profile until [forceRefresh]. */
    suspend fun libraryUserLists(forceRefresh: Boolean): List<MdbUserList> {
        val profileId = profileManager.getProfileIdSync()
        // A hit needs a cached list, no forceRefresh and the same profile id.
        cachedUserLists?.takeIf { !forceRefresh && cachedUserListsProfileId == profileId }?.let { return it }
        // Entries with id 0 are left out, and the filtered list replaces the cache together with
        // its profile id.
        return getUserLists().filter { it.id != 0L }.also {
            cachedUserLists = it
            cachedUserListsProfileId = profileId
        }
    }

    /** The titles of list [listId], in its order. */
    suspend fun libraryListItems(listId: Long): List<MediaItem> =
        coroutineScope { MdbListRepositoryLibraryListItemsClosure2(listId, this@MdbListRepository).invoke(this) }

    /** `<MediaType name>:<tmdb id>` of each title of list [listId]. */
    suspend fun listItemKeys(listId: Long): Set<String> =
        libraryListItems(listId).map { "${it.mediaType.name}:${it.id}" }.toSet()

    /** Adds a title to list [listId], or removes it; true when MDBList reports the change. */
    suspend fun modifyList(listId: Long, mediaType: MediaType, tmdbId: Int, add: Boolean): Boolean =
        coroutineScope { MdbListRepositoryModifyListClosure2(mediaType, tmdbId, this@MdbListRepository, add, listId).invoke(this) }

    // ---- Ratings ----

    /** The title's ratings from other sites, in [RATING_SOURCE_ORDER]; sources without a value are left out. */
    suspend fun getExternalRatings(mediaType: MediaType, tmdbId: Int): List<MdbExternalRating> {
        // Without a connection the result is empty and MDBList is not called.
        if (!isConnected()) return emptyList()
        // Every media type other than MOVIE is asked for as a show.
        val type = if (mediaType == MediaType.MOVIE) "movie" else "show"
        val info = authorized { authorization, apiKey -> api.getMediaInfo(type, tmdbId, authorization, apiKey) }
        return info.ratings.orEmpty()
            .mapNotNull { rating ->
                val source = rating.source?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
                // A missing, zero, negative or blank value drops the rating.
                val value = ratingText(rating.value) ?: return@mapNotNull null
                MdbExternalRating(source, value)
            }
            .sortedWith(MdbListRepositoryGetExternalRatingsInvokeSuspendInlinedSortedByClosure2x1())
    }

    /**
     * Turns a rating value into text: a whole number loses its fraction (8.0 gives 8), any other
     * number is kept (7.8 stays 7.8), 0 or below gives null; a string is kept unless blank, and
     * objects, arrays or JSON null give null.
     */
    private fun ratingText(value: JsonElement?): String? {
        val primitive = value?.takeIf { it.isJsonPrimitive }?.asJsonPrimitive ?: return null
        if (primitive.isNumber) {
            val number = primitive.asDouble
            if (number <= 0.0) return null
            return if (number % 1.0 == 0.0) number.toLong().toString() else number.toString()
        }
        return primitive.asString.takeIf { it.isNotBlank() }
    }

    /** Public MDBList lists whose name matches [query], asked with the profile's credential. */
    suspend fun searchLists(query: String): List<MdbUserList> =
        authorized { authorization, apiKey -> api.searchLists(query, authorization, apiKey) }

    companion object {
        /**
         * The source names getExternalRatings orders its result by, compared in lower case as
         * written here.
         */
        val RATING_SOURCE_ORDER = listOf("imdb", "tmdb", "trakt", "letterboxd", "tomatoes", "popcorn", "metacritic", "rogerebert", "mal")
    }
}
