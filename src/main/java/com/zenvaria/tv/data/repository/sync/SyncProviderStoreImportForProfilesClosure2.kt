/*
 * Applies imported per-profile sync selections to a preferences edit. The first map sets the
 * provider, read modes, write flags and tracking timestamp. The other two maps only supply the
 * Simkl and MdbList credential timestamps. A null field in a selection leaves the stored value
 * untouched, and a timestamp of zero or less is ignored. The store's per-profile builders supply
 * every key, and storeMode handles the three read-mode keys.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal class SyncProviderStoreImportForProfilesClosure2(
    private val preferenceValuesToApply: Map<String, SyncProviderStore.ProfileSyncSelection>,
    private val simklValuesToApply: Map<String, SyncProviderStore.ProfileSyncSelection>,
    private val mdbListValuesToApply: Map<String, SyncProviderStore.ProfileSyncSelection>,
    private val store: SyncProviderStore
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferenceValuesToApply.forEach { (profileId, selection) ->
            if (selection.provider == SyncProvider.NONE) {
                preferences.remove(store.providerKeyFor(profileId))
            } else {
                preferences.set(store.providerKeyFor(profileId), selection.provider.toStorage())
            }
            // A null read mode means the import carries none, so the stored mode stays as it is.
            selection.watchlistReadMode?.let {
                storeMode(preferences, store.watchlistReadModeKeyFor(profileId), it)
            }
            selection.continueWatchingReadMode?.let {
                storeMode(preferences, store.continueWatchingReadModeKeyFor(profileId), it)
            }
            selection.watchedReadMode?.let {
                storeMode(preferences, store.watchedReadModeKeyFor(profileId), it)
            }
            selection.writeToTrakt?.let {
                preferences.set(store.writeToTraktKeyFor(profileId), it)
            }
            selection.writeToSimkl?.let {
                preferences.set(store.writeToSimklKeyFor(profileId), it)
            }
            selection.writeToWeTrakr?.let {
                preferences.set(store.writeToWeTrakrKeyFor(profileId), it)
            }
            // Only positive timestamps are written. For example, 0 or -1 leaves the existing
            // tracking timestamp in place.
            selection.updatedAt?.takeIf { it > 0L }?.let {
                preferences[store.trackingUpdatedAtKeyFor(profileId)] = it
            }
        }
        // Only the Simkl credential timestamp is read from these selections, and their other
        // fields are ignored here.
        simklValuesToApply.forEach { (profileId, selection) ->
            selection.simklCredentialUpdatedAt?.takeIf { it > 0L }?.let {
                preferences[store.simklCredentialUpdatedAtKeyFor(profileId)] = it
            }
        }
        mdbListValuesToApply.forEach { (profileId, selection) ->
            selection.mdbListCredentialUpdatedAt?.takeIf { it > 0L }?.let {
                preferences[store.mdbListCredentialUpdatedAtKeyFor(profileId)] = it
            }
        }
    }

    // AUTO is kept by removing the key; any other mode is written out.
    private fun storeMode(
        preferences: MutablePreferences,
        key: Preferences.Key<String>,
        mode: TrackingReadMode
    ) {
        if (mode == TrackingReadMode.AUTO) {
            preferences.remove(key)
        } else {
            preferences.set(key, mode.toStorage())
        }
    }
}
