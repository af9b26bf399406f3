/*
 * Installs MDBList OAuth tokens as a compare-and-set: when an expected credential is given, the
 * write goes ahead only if the stored access, refresh and expiry values still equal it, and a null
 * expected skips that check. Once past the check the shared applied reference is set to true,
 * which lets code holding the same reference tell after the edit whether the write happened; it is
 * never set to false here.
 */
package com.zenvaria.tv.data.repository.sync

import java.util.concurrent.atomic.AtomicReference
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal class SyncProviderStoreSetMdbListOAuthTokensClosure2(
    val expected: SyncProviderStore.MdbListCredential.OAuth?,
    val accessKey: Preferences.Key<String>,
    val refreshKey: Preferences.Key<String>,
    val expiresKey: Preferences.Key<Long>,
    val applied: AtomicReference<Boolean?>,
    val reconnectKey: Preferences.Key<Boolean>,
    val accessToken: String?,
    val refreshToken: String?,
    val expiresAt: Long?,
    val legacyKey: Preferences.Key<String>
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(keyedStore: MutablePreferences) {
        // Skip the write when the stored tokens no longer match the expected credential.
        if (expected != null &&
            (keyedStore.get(accessKey) != expected.accessToken ||
                keyedStore.get(refreshKey) != expected.refreshToken ||
                keyedStore.get(expiresKey) != expected.expiresAt)
        ) {
            return
        }
        applied.set(true)
        keyedStore.remove(reconnectKey)
        val access = accessToken?.trim().orEmpty()
        val refresh = refreshToken?.trim().orEmpty()
        // A blank access token clears all three OAuth entries and returns early, which leaves the
        // legacy API key in place.
        if (access.isEmpty()) {
            keyedStore.remove(accessKey)
            keyedStore.remove(refreshKey)
            keyedStore -= expiresKey
            return
        }
        keyedStore.set(accessKey, access)
        if (refresh.isNotEmpty()) {
            keyedStore.set(refreshKey, refresh)
        } else {
            keyedStore.remove(refreshKey)
        }
        if (expiresAt != null) {
            keyedStore.set(expiresKey, expiresAt)
        } else {
            keyedStore -= expiresKey
        }
        // Only a non-blank token write removes the legacy key.
        keyedStore.remove(legacyKey)
    }
}
