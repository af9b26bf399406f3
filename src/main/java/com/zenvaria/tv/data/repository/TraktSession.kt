/*
 * Stores each profile's Trakt tokens in a preferences DataStore, hands out bearer headers, and
 * decides when a token is used as is, refreshed, backed off or dropped. The two flows combine the
 * active profile id with the stored preferences to publish connection and sync-pause state.
 * authorized gets a token through accessToken and runs the caller's block; on a 401 it checks the
 * account endpoint before forcing one refresh and retrying. accessTokenLocked runs refreshes one
 * at a time under a mutex and writes results only over the credential it started from. A failed
 * refresh either sets an in-memory backoff, counts toward a reconnect, or rejects the credential,
 * which sets the reconnect flag that unavailable reports.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.api.RefreshTokenRequest
import com.zenvaria.tv.data.api.TraktApi
import com.zenvaria.tv.data.api.TraktToken
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.traktDataStore
import com.google.gson.JsonParser
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/** Shared per-profile Trakt credential validation, refresh and rejection. */
@Singleton
class TraktSession @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val profiles: ProfileManager,
    @Named("traktAuth") private val api: TraktApi,
    private val invalidationBus: CloudSyncInvalidationBus = CloudSyncInvalidationBus()
) {
    // Serializes token refresh so concurrent callers coalesce.
    private val refreshMutex = Mutex()

    /**
     * Snapshot of the four stored values. Data-class equality compares all four, which is how
     * refresh, backoff, recordRefusal and reject detect that another writer changed the credential
     * between their read and their write.
     */
    private data class Credential(
        val access: String?,
        val refresh: String?,
        val expires: Long?,
        val updated: Long?
    )

    // In-memory refresh backoff per profile: the credential whose refresh failed
    // and the time until which it is not retried.
    private val backoff = mutableMapOf<String, Pair<Credential, Long>>()

    /** Current time in epoch milliseconds. */
    internal var clock: () -> Long = { System.currentTimeMillis() }

    /** Connection state of the active profile. */
    val connection: Flow<TraktConnection> =
        combine(profiles.activeProfileId, context.traktDataStore.data) { profileId, prefs ->
            TraktConnection(
                profileId,
                !prefs[accessKey(profileId)].isNullOrBlank(),
                prefs[reconnectKey(profileId)] == true
            )
        }.distinctUntilChanged()

    /** Sync pause of the active profile while it still holds an access token. */
    val syncPause: Flow<TraktSyncPause?> =
        combine(profiles.activeProfileId, context.traktDataStore.data) { profileId, prefs ->
            prefs[pausedKey(profileId)]
                ?.takeIf { !prefs[accessKey(profileId)].isNullOrBlank() }
                ?.let { since -> TraktSyncPause(profileId, since) }
        }.distinctUntilChanged()

    /**
     * A blank id from the profile manager is mapped to "default", so every key below is built from
     * a non-blank profile id.
     */
    fun currentProfileId(): String = profiles.getProfileIdSync().ifBlank { "default" }

    private fun accessKey(profileId: String) =
        profiles.profileStringKeyFor(profileId, "trakt_access_token")

    private fun refreshKey(profileId: String) =
        profiles.profileStringKeyFor(profileId, "trakt_refresh_token")

    private fun expiresKey(profileId: String) =
        profiles.profileLongKeyFor(profileId, "trakt_expires_at")

    private fun updatedKey(profileId: String) =
        profiles.profileLongKeyFor(profileId, "trakt_token_updated_at_v3")

    private fun reconnectKey(profileId: String) =
        profiles.profileBooleanKeyFor(profileId, "trakt_reconnect_required")

    private fun pausedKey(profileId: String) =
        profiles.profileLongKeyFor(profileId, "trakt_sync_paused_since")

    private fun refusalsKey(profileId: String) =
        profiles.profileIntKeyFor(profileId, "trakt_refresh_refusals")

    /**
     * Stores the hashCode of the refused refresh token rather than the token itself, which is why
     * this key holds an Int.
     */
    private fun refusedTokenKey(profileId: String) =
        profiles.profileIntKeyFor(profileId, "trakt_refresh_refused_token")

    private fun credential(
        prefs: Preferences,
        profileId: String
    ): Credential = Credential(
        access = prefs[accessKey(profileId)],
        refresh = prefs[refreshKey(profileId)],
        expires = prefs[expiresKey(profileId)],
        updated = prefs[updatedKey(profileId)]
    )

    /**
     * Returns the error value instead of throwing it; callers throw it. Its flag only mirrors
     * whether the stored reconnect flag is set for the profile.
     */
    suspend fun unavailable(profileId: String = currentProfileId()): TraktAuthUnavailable {
        val prefs = context.traktDataStore.data.first()
        return TraktAuthUnavailable(prefs[reconnectKey(profileId)] == true)
    }

    /**
     * Runs [block] with a bearer header for the current profile, refreshing once
     * when Trakt rejects the account.
     */
    suspend fun <T> authorized(block: suspend (String) -> T): T {
        // The profile id is captured once, so the retry and the pause clearing target the same
        // profile even if the active profile changes while the block runs.
        val profileId = currentProfileId()
        val result = authorizedCall(profileId, block)
        // A successful call ends any recorded sync pause.
        clearPaused(profileId)
        return result
    }

    private suspend fun <T> authorizedCall(
        profileId: String,
        block: suspend (String) -> T
    ): T {
        // The token seen before the call is kept so that the forced refresh targets exactly this
        // token. If another caller has already rotated it, accessTokenLocked returns the newer
        // token without refreshing again.
        val ownerAccess = accessToken(profileId) ?: throw unavailable(profileId)
        try {
            return block("Bearer $ownerAccess")
        } catch (e: HttpException) {
            if (e.code() != 401) throw e
            // A 401 from the endpoint alone does not prove the token is dead;
            // confirm against the account before refreshing.
            if (!accountRejects(ownerAccess)) throw e
            // Passing the rejected token lets the forced refresh be skipped when the stored token
            // has already changed, so concurrent callers that all saw the same 401 trigger only
            // one refresh.
            val refreshedAccess = accessToken(profileId, force = true, rejectedAccessToken = ownerAccess)
                ?: throw unavailable(profileId)
            return try {
                block("Bearer $refreshedAccess")
            } catch (retry: HttpException) {
                if (retry.code() != 401) throw retry
                // The store is read again: if another coroutine replaced the token after this
                // refresh, the 401 is rethrown rather than dropping a credential this call never
                // used.
                val now = credential(context.traktDataStore.data.first(), profileId)
                if (now.access != refreshedAccess) throw retry
                if (!accountRejects(refreshedAccess)) throw retry
                // reject succeeds only if the stored credential still equals now; the error thrown
                // next then carries the reconnect flag that reject has just set.
                if (!reject(profileId, now)) throw retry
                throw unavailable(profileId)
            }
        }
    }

    /** Records when sync started failing for a profile that is still connected. */
    private suspend fun markPaused(profileId: String) {
        // This read outside the edit skips a write transaction when a pause is already recorded.
        // The edit checks again because the store can change in between.
        val values = context.traktDataStore.data.first()
        if (values[pausedKey(profileId)] != null) return
        context.traktDataStore.edit {
            // A pause is recorded only while an access token exists and no reconnect is required,
            // so a rejected or disconnected profile is never marked as paused.
            if ((it[accessKey(profileId)]?.isNotBlank() == true) &&
                    it[reconnectKey(profileId)] != true &&
                    it[pausedKey(profileId)] == null) {
                it[pausedKey(profileId)] = clock()
            }
        }
    }

    private suspend fun clearPaused(profileId: String) {
        val values = context.traktDataStore.data.first()
        if (values[pausedKey(profileId)] != null) {
            context.traktDataStore.edit { it.remove(pausedKey(profileId)) }
        }
    }

    /**
     * Returns a usable access token, refreshing it when it expires within an hour
     * or when [force] targets the token that is still stored. A forced request
     * whose [rejectedAccessToken] is no longer the stored one does not refresh.
     */
    suspend fun accessToken(
        profileId: String = currentProfileId(),
        force: Boolean = false,
        rejectedAccessToken: String? = null
    ): String? {
        // observed is read before waiting on the mutex. Comparing it with the credential read
        // inside the lock shows whether someone else changed the credential while this caller
        // waited.
        val observed = credential(context.traktDataStore.data.first(), profileId)
        val token = accessTokenLocked(profileId, force, rejectedAccessToken, observed)
        // Any null result (no token, an expired token, or a rejected credential) records when sync
        // started failing.
        if (token == null) markPaused(profileId)
        return token
    }

    private suspend fun accessTokenLocked(
        profileId: String,
        force: Boolean,
        rejectedAccessToken: String?,
        observed: Credential
    ): String? {
        return refreshMutex.withLock {
            val initial = credential(context.traktDataStore.data.first(), profileId)
            val access = initial.access?.takeIf { it.isNotBlank() } ?: return null
            // Example: two callers both get a 401 on token T, and the first rotates it to T2. The
            // second enters with rejectedAccessToken T, sees T2, so shouldForce is false and T2
            // comes back unrefreshed. Without a rejected token, force applies only if nothing
            // changed since observed.
            val forceTarget = rejectedAccessToken ?: observed.access
            val shouldForce = force && access == forceTarget &&
                (rejectedAccessToken != null || initial == observed)
            val now = clock()

            // The stored token, as long as it has not expired and no refresh is forced.
            fun usable(): String? {
                val expires = initial.expires
                return if (!shouldForce && expires != null && System.currentTimeMillis() / 1000L < expires) access else null
            }

            // Without a forced refresh, a token outside the one-hour expiry skew is used as is.
            val expiresAt = initial.expires
            // Example: with an expiry at 10000 s, a time of 6000 s is below 6400 and returns the
            // token; at 6500 s it falls through to refresh. A null expiry counts as never
            // expiring.
            if (!shouldForce && (expiresAt == null || now / 1000L < expiresAt - 3600L)) {
                return access
            }

            val refresh = initial.refresh?.takeIf { it.isNotBlank() }
            // With no refresh token nothing can be renewed. A forced call rejects the credential;
            // otherwise the token is handed out until its real expiry.
            if (refresh == null) {
                if (shouldForce) reject(profileId, initial)
                val dormantExpiry = initial.expires
                return if (!shouldForce && (dormantExpiry == null || now / 1000L < dormantExpiry)) access else null
            }

            // Backoff applies only while the stored credential equals the one whose refresh
            // failed, so a new login or a rotated credential skips it.
            val retention = backoff[profileId]
            if (retention != null && retention.first == initial && now < retention.second) {
                return usable()
            }

            try {
                // A blank secret throws IllegalStateException, which the catch below treats as a
                // transient failure with a 300 s backoff.
                check(Constants.TRAKT_CLIENT_SECRET.isNotBlank()) {
                    "Trakt credentials missing in this APK"
                }
                withContext(Dispatchers.IO) {
                    val response = api.refreshToken(
                        RefreshTokenRequest(
                            initial.refresh,
                            Constants.TRAKT_CLIENT_ID,
                            Constants.TRAKT_CLIENT_SECRET
                        )
                    )
                    var rotated = false
                    // The edit compares the credential again inside the transaction, so a save or
                    // disconnect that lands during the network call is not overwritten.
                    context.traktDataStore.edit { edits ->
                        // Only replace the credential this refresh was started for.
                        if (credential(edits, profileId) == initial) {
                            edits[accessKey(profileId)] = response.accessToken
                            edits[refreshKey(profileId)] = response.refreshToken
                            // createdAt plus expiresIn gives an expiry in epoch seconds, matching
                            // the seconds comparisons above.
                            edits[expiresKey(profileId)] = response.createdAt + response.expiresIn
                            edits[updatedKey(profileId)] = System.currentTimeMillis()
                            edits.remove(reconnectKey(profileId))
                            clearHealth(edits, profileId)
                            rotated = true
                        }
                    }
                    // Sync is invalidated only when this refresh actually wrote new tokens.
                    if (rotated) {
                        invalidationBus.markUserDirty(CloudSyncScope.ACCOUNT, profileId, "trakt token rotated")
                    }
                }
                backoff.remove(profileId)
                // If the coroutine was cancelled, the CancellationException thrown here is
                // rethrown by the catch below rather than treated as a failed refresh.
                coroutineContext.ensureActive()
                // This may be another writer's token when the rotation was skipped.
                return credential(context.traktDataStore.data.first(), profileId).access
            } catch (error: Exception) {
                if (error is kotlinx.coroutines.CancellationException) throw error
                val http = error as? HttpException
                // A missing or non-JSON error body leaves kind null instead of failing the
                // handler.
                val kind = runCatching {
                    val body = http?.response()?.errorBody()?.string()
                    JsonParser.parseString(body).asJsonObject.get("error")?.asString
                }.getOrNull()
                AppLogger.w("TraktSession", "Token refresh failed: http=${http?.code()} error=$kind")
                // A 400 or 403 counts toward refusals of the same refresh token, and three in a
                // row reject the credential. A 401 or invalid_grant rejects it at once.
                val repeated = http?.code() == 400 || http?.code() == 403
                val refusals = if (repeated) recordRefusal(profileId, initial) else 0
                val hardGone = http?.code() == 401 || kind == "invalid_grant"
                if (hardGone || refusals >= REFUSALS_BEFORE_RECONNECT) {
                    reject(profileId, initial)
                    backoff.remove(profileId)
                } else {
                    // Retry-After is read as seconds and clamped to 30..3600. Example: a value of
                    // 10 becomes 30 s; an absent or non-numeric header gives 300 s, that is, a
                    // backoff until clock() + 300000.
                    val delaySeconds = http?.response()?.headers()?.get("Retry-After")?.toLongOrNull()
                        ?.coerceIn(30L, 3600L) ?: 300L
                    backoff[profileId] = Pair(initial, clock() + delaySeconds * 1000L)
                }
            }

            // Hand out whatever credential is stored now; an unchanged one only while still valid.
            val latest = credential(context.traktDataStore.data.first(), profileId)
            // A changed credential is returned as stored, which is null after a rejection; an
            // unchanged one is returned only while usable.
            if (latest != initial) latest.access else usable()
        }
    }

    /** The stored expiry of [profileId]'s access token, in epoch seconds. */
    suspend fun expiresAt(profileId: String = currentProfileId()): Long? =
        context.traktDataStore.data.first()[expiresKey(profileId)]

    /**
     * Overwrites the credential without any comparison and clears the reconnect flag and health
     * keys, so a new login resets refusal counts and any pause.
     */
    suspend fun save(token: TraktToken, profileId: String) {
        context.traktDataStore.edit {
            it[accessKey(profileId)] = token.accessToken
            it[refreshKey(profileId)] = token.refreshToken
            it[expiresKey(profileId)] = token.createdAt + token.expiresIn
            it[updatedKey(profileId)] = System.currentTimeMillis()
            it.remove(reconnectKey(profileId))
            clearHealth(it, profileId)
        }
    }

    /** Removes the stored tokens and connection health of [profileId]. */
    suspend fun disconnect(profileId: String = currentProfileId()) {
        // The update time is set to now rather than removed.
        context.traktDataStore.edit {
            it.remove(accessKey(profileId))
            it.remove(refreshKey(profileId))
            it.remove(expiresKey(profileId))
            it.remove(reconnectKey(profileId))
            clearHealth(it, profileId)
            it[updatedKey(profileId)] = System.currentTimeMillis()
        }
    }

    /**
     * Returns true only when Trakt answers 401 to the account check for [token];
     * other failures count as not rejected.
     */
    private suspend fun accountRejects(token: String): Boolean = try {
        api.getTraktUserSettings("Bearer $token", Constants.TRAKT_CLIENT_ID)
        false
    } catch (error: HttpException) {
        error.code() == 401
    } catch (error: Exception) {
        if (error is kotlinx.coroutines.CancellationException) throw error
        false
    }

    /**
     * Takes the open MutablePreferences so that these removals commit in the same transaction as
     * the token changes made by the caller.
     */
    internal fun clearHealth(prefs: MutablePreferences, profileId: String) {
        prefs.remove(refusalsKey(profileId))
        prefs.remove(refusedTokenKey(profileId))
        prefs.remove(pausedKey(profileId))
    }

    /** Counts consecutive refusals of the same refresh token; returns 0 if the credential changed. */
    private suspend fun recordRefusal(profileId: String, refused: Credential): Int {
        var attempts = 0
        // recordRefusal is only reached after a non-blank refresh token was found, so the hash
        // comes from a real token.
        val token = refused.refresh.hashCode()
        context.traktDataStore.edit { prefs ->
            if (credential(prefs, profileId) != refused) return@edit
            val same = prefs[refusedTokenKey(profileId)] == token
            val previous = prefs[refusalsKey(profileId)]
            // Example: if the stored hash matches and the count is 2, it becomes 3 and reaches the
            // limit; a different hash restarts the count at 1. When the credential has changed, 0
            // is returned and nothing is rejected.
            attempts = (if (same) previous ?: 0 else 0) + 1
            prefs[refusalsKey(profileId)] = attempts
            prefs[refusedTokenKey(profileId)] = token
        }
        return attempts
    }

    /** Drops [expected] and requires a reconnect; false when the stored credential has changed. */
    private suspend fun reject(profileId: String, expected: Credential): Boolean {
        var rejected = false
        context.traktDataStore.edit {
            if (credential(prefs = it, profileId = profileId) != expected) return@edit
            rejected = true
            it.remove(accessKey(profileId))
            it.remove(refreshKey(profileId))
            it.remove(expiresKey(profileId))
            // An existing update time is kept; an absent one becomes 1, so the key is always
            // present after a rejection.
            if (it[updatedKey(profileId)] == null) {
                it[updatedKey(profileId)] = 1L
            }
            // With the access token removed and this flag set, connection reports the profile as
            // needing a reconnect and unavailable carries true.
            it[reconnectKey(profileId)] = true
            clearHealth(it, profileId)
        }
        return rejected
    }

    private companion object {
        // Refusals of one refresh token before the credential is rejected.
        const val REFUSALS_BEFORE_RECONNECT = 3
    }
}
