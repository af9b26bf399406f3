/*
 * Saves the OAuth update time that the caller passes in, replacing any earlier stamp under the
 * given key.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Records when the MDBList OAuth tokens were updated. */
internal class SyncProviderStoreSetMdbListOAuthTokensClosure3(
    val updatedKey: Preferences.Key<Long>,
    val updatedAt: Long
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(keyedStore: MutablePreferences) {
        keyedStore[updatedKey] = updatedAt
    }
}
