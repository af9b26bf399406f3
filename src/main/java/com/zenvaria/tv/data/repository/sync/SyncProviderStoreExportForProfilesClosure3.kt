/*
 * For each profile ID in the three migrated lists, writes the same migrationUpdatedAt value to
 * that profile's tracking, Simkl-credential or MdbList-credential timestamp key. The store builds
 * each key. All three loops run inside one preferences edit.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences

internal class SyncProviderStoreExportForProfilesClosure3(
    private val migratedTrackingProfiles: List<String>,
    private val migratedSimklProfiles: List<String>,
    private val migratedMdbListProfiles: List<String>,
    private val store: SyncProviderStore,
    private val migrationUpdatedAt: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        // An empty list writes nothing, and a duplicate ID just rewrites the same value.
        migratedTrackingProfiles.forEach { profileId ->
            preferences[store.trackingUpdatedAtKeyFor(profileId)] = migrationUpdatedAt
        }
        migratedSimklProfiles.forEach { profileId ->
            preferences[store.simklCredentialUpdatedAtKeyFor(profileId)] = migrationUpdatedAt
        }
        migratedMdbListProfiles.forEach { profileId ->
            preferences[store.mdbListCredentialUpdatedAtKeyFor(profileId)] = migrationUpdatedAt
        }
    }
}
