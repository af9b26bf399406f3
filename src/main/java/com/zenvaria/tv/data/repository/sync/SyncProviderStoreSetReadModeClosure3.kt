/*
 * Saves how one tracking feature is read for a profile: the feature selects one of three
 * per-profile keys, the mode is stored or removed, and the profile's update time is stamped.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences

/** AUTO is stored as an absent key. */
internal class SyncProviderStoreSetReadModeClosure3(
    val feature: TrackingFeature,
    val store: SyncProviderStore,
    val profileId: String,
    val mode: TrackingReadMode
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(keyedStore: MutablePreferences) {
        // This when has no else branch, so it must cover every TrackingFeature entry, and a new
        // entry will not compile until it is given a key.
        val key = when (feature) {
            TrackingFeature.WATCHLIST -> store.watchlistReadModeKeyFor(profileId)
            TrackingFeature.CONTINUE_WATCHING -> store.continueWatchingReadModeKeyFor(profileId)
            TrackingFeature.WATCHED -> store.watchedReadModeKeyFor(profileId)
        }
        if (mode == TrackingReadMode.AUTO) {
            keyedStore.remove(key)
        } else {
            keyedStore.set(key, mode.toStorage())
        }
        val updatedAtKey = store.trackingUpdatedAtKeyFor(profileId)
        keyedStore[updatedAtKey] = System.currentTimeMillis()
    }
}
