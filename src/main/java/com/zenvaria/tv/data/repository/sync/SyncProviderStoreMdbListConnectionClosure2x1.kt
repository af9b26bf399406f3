/*
 * Builds an MdbListConnection for one profile from a preferences snapshot. The profile counts as
 * connected when either the API key or the access token is non-blank, and needsReconnect is set
 * only when the stored flag is true.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.Preferences

internal class SyncProviderStoreMdbListConnectionClosure2x1(
    private val store: SyncProviderStore
) : suspend (String, Preferences) -> MdbListConnection {
    override suspend fun invoke(profileId: String, preferences: Preferences): MdbListConnection {
        val apiKey = preferences[store.mdbListKeyFor(profileId)]
        val hasLegacyApiKey = !apiKey.isNullOrBlank()
        val connected = hasLegacyApiKey || !preferences[store.mdbListAccessTokenKeyFor(profileId)].isNullOrBlank()
        // A missing flag reads as null and therefore yields false.
        val needsReconnect = preferences[store.mdbListReconnectKeyFor(profileId)] == true
        return MdbListConnection(
            profileId,
            connected,
            needsReconnect
        )
    }
}
