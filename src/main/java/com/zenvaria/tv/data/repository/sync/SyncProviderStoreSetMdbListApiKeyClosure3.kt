/*
 * Writes a single timestamp supplied by the caller, so the stored value is whatever time was
 * passed in.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Records when the MDBList API key was updated. */
internal class SyncProviderStoreSetMdbListApiKeyClosure3(
    val updatedKey: Preferences.Key<Long>,
    val updatedAt: Long
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(keyedStore: MutablePreferences) {
        // Any earlier value under this key is overwritten.
        keyedStore[updatedKey] = updatedAt
    }
}
