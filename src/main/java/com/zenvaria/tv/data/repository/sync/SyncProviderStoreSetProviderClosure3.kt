/*
 * Saves the chosen sync provider for one profile under the store's per-profile key and stamps that
 * profile's tracking update time.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences

/** NONE clears the stored provider; the tracking update time is refreshed either way. */
internal class SyncProviderStoreSetProviderClosure3(
    val provider: SyncProvider,
    val store: SyncProviderStore,
    val profileId: String
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(keyedStore: MutablePreferences) {
        if (provider == SyncProvider.NONE) {
            keyedStore.remove(store.providerKeyFor(profileId))
        } else {
            keyedStore.set(store.providerKeyFor(profileId), provider.toStorage())
        }
        val updatedAtKey = store.trackingUpdatedAtKeyFor(profileId)
        // Uses wall-clock milliseconds, so the stamp follows the device time.
        keyedStore[updatedAtKey] = System.currentTimeMillis()
    }
}
