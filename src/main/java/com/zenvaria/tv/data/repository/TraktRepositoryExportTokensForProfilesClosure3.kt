/*
 * Writes one shared migration timestamp into the preferences store for each migrated profile,
 * under that profile's own long key from the profile manager. An empty list writes nothing.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class TraktRepositoryExportTokensForProfilesClosure3(
    private val migratedProfiles: List<String>,
    private val repository: TraktRepository,
    private val migrationUpdatedAt: Long
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(store: MutablePreferences) {
        migratedProfiles.forEach { profileId ->
            store[repository.profileManager.profileLongKeyFor(profileId, "trakt_token_updated_at_v3")] = migrationUpdatedAt
        }
    }
}
