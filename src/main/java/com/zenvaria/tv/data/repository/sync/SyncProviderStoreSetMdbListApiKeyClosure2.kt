/*
 * Builds a suspend edit block over MutablePreferences, for use in a DataStore edit, that leaves
 * the API key as the only MDBList credential in the store.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * Stores the trimmed MDBList API key and clears the OAuth tokens. A blank key removes
 * the stored key as well.
 */
internal class SyncProviderStoreSetMdbListApiKeyClosure2(
    val reconnectKey: Preferences.Key<Boolean>,
    val apiKey: String?,
    val legacyKey: Preferences.Key<String>,
    val accessKey: Preferences.Key<String>,
    val refreshKey: Preferences.Key<String>,
    val expiresKey: Preferences.Key<Long>
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(keyedStore: MutablePreferences) {
        // The reconnect flag is dropped on every call, before the key is even checked.
        keyedStore.remove(reconnectKey)
        // Null and whitespace-only input both end up empty, so "  " takes the removal branch,
        // while " abc " is stored as "abc".
        val value = apiKey?.trim().orEmpty()
        if (value.isEmpty()) {
            keyedStore.remove(legacyKey)
            keyedStore.remove(accessKey)
            keyedStore.remove(refreshKey)
            keyedStore -= expiresKey
        } else {
            keyedStore.set(legacyKey, value)
            keyedStore.remove(accessKey)
            keyedStore.remove(refreshKey)
            keyedStore -= expiresKey
        }
    }
}
