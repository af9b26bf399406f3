/*
 * Keeps the partner-managed IPTV package for the signed-in account in step with the partner
 * backend while a foreground session runs. runForegroundSession restarts runSession for each
 * distinct account value, and runSession loops over syncDelivery. Each loop waits for the interval
 * that syncDelivery returns, or for a doubling backoff after a failure, and clears the package
 * once it expires. syncDelivery posts the device's applied revision, parses the reply and
 * publishes it into mutableState. activeDelivery and deliveries expose that package only while it
 * belongs to the current user and has not expired.
 */
package com.zenvaria.tv.data.repository

import android.content.Context
import android.os.Build
import androidx.datastore.preferences.core.stringPreferencesKey
import com.zenvaria.tv.BuildConfig
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.settingsDataStore
import com.google.gson.JsonObject
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformLatest
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.coroutineContext

/**
 * Settings key of the partner backend's address (the app's backend). It is not built in; until a
 * user or partner gives it, no delivery is asked for.
 */
val NETLIFY_BACKEND_URL_KEY = stringPreferencesKey("netlify_backend_url")

@Singleton
class PartnerDeliveryRepository @Inject constructor(
    @ApplicationContext internal val context: Context,
    private val auth: AuthRepository,
    client: OkHttpClient,
    internal val streams: dagger.Lazy<StreamRepository>? = null,
    internal val homeServers: dagger.Lazy<HomeServerRepository>? = null
) {
    // Ties a package to the account it was fetched for, so it is never handed to a different
    // signed-in user.
    data class State(
        val accountId: String,
        val delivery: PartnerIptvDelivery
    )

    internal val mutableState = MutableStateFlow<State?>(null)
    internal val state: StateFlow<State?> = mutableState.asStateFlow()

    private val mutableStatus = MutableStateFlow("Not connected")
    val status: StateFlow<String> = mutableStatus.asStateFlow()
    // Set to a package's revision only after a second sync returns the same revision. It drops
    // back to 0 when the account changes, the package expires or no package is returned.
    private val mutableAcknowledgedRevision = MutableStateFlow(0)
    internal val acknowledgedRevision: StateFlow<Int> = mutableAcknowledgedRevision.asStateFlow()
    // Held for the whole collection, so a second caller of runForegroundSession waits until the
    // first session ends or is cancelled.
    private val sessionMutex = Mutex()

    // A copy of the injected client with a 20 second connect timeout. Redirect responses are
    // returned as they are rather than followed.
    internal val http = client.newBuilder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .followRedirects(false)
        .followSslRedirects(false)
        .build()

    // Returns null when partner management is off, when nothing is stored, or when the stored
    // account is not the authenticated user (a signed-out user has a null id and never matches).
    // It also returns null when expiresAt is not strictly after now, so a package expiring at
    // exactly this millisecond is already inactive.
    internal fun activeDelivery(): PartnerIptvDelivery? {
        if (!BuildConfig.PARTNER_MANAGEMENT_ENABLED) return null
        val current = mutableState.value ?: return null
        val user = auth.authState.value as? AuthState.Authenticated
        return current.delivery.takeIf {
            current.accountId == user?.userId && it.expiresAt > System.currentTimeMillis()
        }
    }

    // Recomputed whenever the stored state or the auth state changes, and repeated equal results
    // are dropped.
    @OptIn(ExperimentalCoroutinesApi::class)
    internal val deliveries: Flow<PartnerIptvDelivery?> = kotlinx.coroutines.flow.combine(
        state,
        auth.authState
    ) { _, _ ->
        activeDelivery()
    }.transformLatest(PartnerDeliveryRepositorySpecialInlinedFlatMapLatestClosure())
        .distinctUntilChanged()

    /** The backend address from [NETLIFY_BACKEND_URL_KEY], without a trailing slash; empty when unset. */
    internal suspend fun backendUrl(): String =
        context.settingsDataStore.data.first()[NETLIFY_BACKEND_URL_KEY].orEmpty().trim().trimEnd('/')

    internal fun accountId(): String? = (auth.authState.value as? AuthState.Authenticated)?.userId

    // collectLatest cancels the running runSession as soon as a new distinct account value
    // arrives, then starts one for that value.
    suspend fun runForegroundSession() {
        sessionMutex.withLock {
            PartnerDeliveryRepositoryRunForegroundSessionLambdaInlinedMapClosure0x1(auth.authState)
                .distinctUntilChanged()
                .collectLatest { accountId ->
                    runSession(accountId)
                }
        }
    }

    private suspend fun runSession(accountId: String?) {
        val current = mutableState.value
        // A package stays across a restart only for the same account and while it is unexpired. A
        // missing package counts as expiresAt 0 and is cleared.
        if (
            accountId != current?.accountId ||
            (current?.delivery?.expiresAt ?: 0L) <= System.currentTimeMillis()
        ) {
            mutableState.value = null
            mutableAcknowledgedRevision.value = 0
        }
        mutableStatus.value = "Not connected"
        // With no account, cloud sync off or no backend address, the session ends after resetting
        // the state and status.
        if (accountId == null || !Constants.USE_NETLIFY_CLOUD_SYNC || backendUrl().isEmpty()) return

        val key = withContext(
            Dispatchers.IO,
            PartnerDeliveryRepositoryRunForegroundSessionKeyClosure2x2x1(this, accountId)
        )
        // After each failure the wait is the current backoff, which then doubles up to a cap: 30
        // s, 60 s, 120 s, 240 s, then 300 s each time. Any successful sync resets it to 30 s, and
        // a null result ends the session.
        var backoffMs = 30_000L
        while (true) {
            val waitMs = try {
                syncDelivery(accountId, key).also { backoffMs = 30_000L } ?: return
            } catch (error: CancellationException) {
                // Rethrown so that cancellation from collectLatest stops the loop instead of being
                // treated as a failed sync.
                throw error
            } catch (_: Exception) {
                mutableStatus.value = "Package could not be applied"
                minOf(backoffMs, 300_000L).also {
                    backoffMs = (backoffMs shl 1).coerceAtMost(300_000L)
                }
            }
            val expiresAt = mutableState.value?.delivery?.expiresAt
            if (expiresAt != null && expiresAt <= System.currentTimeMillis()) {
                mutableState.value = null
            }
            // Sleeps until the next poll or the package's expiry, whichever comes first, and at
            // least 1 ms. For example, with waitMs at 120000 and expiry in 5000 ms, it wakes after
            // 5000 ms, and the check below then clears the package.
            delay(minOf(waitMs, (expiresAt?.minus(System.currentTimeMillis()) ?: waitMs).coerceAtLeast(1L)))
            if (expiresAt != null && expiresAt <= System.currentTimeMillis()) {
                mutableState.value = null
            }
        }
    }

    // Returns the delay before the next poll, or null to stop the session when the coroutine is
    // inactive or the signed-in user is no longer accountId. A missing token throws, and
    // runSession turns that into backoff.
    private suspend fun syncDelivery(accountId: String, key: String?): Long? {
        if (!coroutineContext.isActive) return null
        val token = auth.getAccessToken() ?: throw IllegalStateException("Authentication required")
        val user = auth.authState.value as? AuthState.Authenticated
        if (user?.userId != accountId) return null
        val previous = mutableState.value?.takeIf { it.accountId == accountId }?.delivery
        val body = JsonObject().apply {
            addProperty("operation", "delivery")
            add("device", JsonObject().apply {
                addProperty("key", key)
                addProperty("name", Build.MANUFACTURER + " " + Build.MODEL)
                addProperty("platform", "android-2.5".take(30))
                addProperty("appliedRevision", previous?.revision ?: 0)
            })
        }
        val payload = withContext(
            Dispatchers.IO,
            PartnerDeliveryRepositoryRunForegroundSessionResponseClosure2x2x1(token, body, this)
        )
        // A package that cannot be parsed or resolved must not stay active
        val delivery = try {
            val parsed = PartnerIptvDelivery.parse(payload, System.currentTimeMillis())
            when {
                parsed == null -> null
                // The same revision and organization reuse the previous package with only the new
                // expiry, and resolveCollections is skipped.
                previous != null && previous.revision == parsed.revision &&
                    previous.organizationId == parsed.organizationId ->
                    previous.copy(expiresAt = parsed.expiresAt)
                else -> resolveCollections(parsed)
            }
        } catch (error: Exception) {
            mutableState.value = null
            throw error
        }

        // The user may have signed out or switched accounts during the request. In that case
        // nothing is published and the session stops.
        if (accountId != (auth.authState.value as? AuthState.Authenticated)?.userId) return null
        mutableState.value = delivery?.let { State(accountId = accountId, delivery = it) }
        if (delivery == null) {
            mutableAcknowledgedRevision.value = 0
        } else if (previous?.revision == delivery.revision) {
            mutableAcknowledgedRevision.value = delivery.revision
        }
        mutableStatus.value = if (delivery == null) "No active managed package" else "Package applied"
        return when {
            delivery == null -> 15 * 60_000L
            previous?.revision != delivery.revision -> 2_000L
            else -> 120_000L
        }
    }

    private suspend fun resolveCollections(delivery: PartnerIptvDelivery): PartnerIptvDelivery =
        withContext(Dispatchers.IO, PartnerDeliveryRepositoryResolveCollectionsClosure2(delivery, this))

}
