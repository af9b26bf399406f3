/*
 * Turns writing to one sync provider on or off for a profile, with each of the three supported
 * providers having its own per-profile Boolean key.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences

/** Only TRAKT, SIMKL and WETRAKR have write-target keys and refresh the update time. */
internal class SyncProviderStoreSetWriteTargetClosure3(
    val provider: SyncProvider,
    val store: SyncProviderStore,
    val profileId: String,
    val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(keyedStore: MutablePreferences) {
        when (provider) {
            SyncProvider.TRAKT -> keyedStore.set(store.writeToTraktKeyFor(profileId), enabled)
            SyncProvider.SIMKL -> keyedStore.set(store.writeToSimklKeyFor(profileId), enabled)
            SyncProvider.WETRAKR -> keyedStore.set(store.writeToWeTrakrKeyFor(profileId), enabled)
            else -> Unit
        }
        // Repeats the provider check from the when, so any other provider, such as NONE, changes
        // nothing at all, not even the update time.
        if (provider == SyncProvider.TRAKT || provider == SyncProvider.SIMKL || provider == SyncProvider.WETRAKR) {
            val updatedAtKey = store.trackingUpdatedAtKeyFor(profileId)
            keyedStore[updatedAtKey] = System.currentTimeMillis()
        }
    }
}
