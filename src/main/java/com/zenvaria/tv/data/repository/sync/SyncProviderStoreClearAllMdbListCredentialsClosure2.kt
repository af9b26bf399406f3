/*
 * Removes all five MdbList credential entries passed in as keys (legacy, access, refresh, expiry
 * and the reconnect flag) from one preferences edit. Keys that are already absent are simply
 * skipped.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal class SyncProviderStoreClearAllMdbListCredentialsClosure2(
    private val legacyKey: Preferences.Key<String>,
    private val accessKey: Preferences.Key<String>,
    private val refreshKey: Preferences.Key<String>,
    private val expiresKey: Preferences.Key<Long>,
    private val reconnectKey: Preferences.Key<Boolean>
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences.remove(legacyKey)
        preferences.remove(accessKey)
        preferences.remove(refreshKey)
        // The minus-assign operator removes the expiry key in the same way as the remove calls
        // around it.
        preferences -= expiresKey
        preferences.remove(reconnectKey)
    }
}
