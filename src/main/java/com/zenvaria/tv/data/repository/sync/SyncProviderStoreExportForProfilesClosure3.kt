package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences
import unnamed.putUpdatedAt

/**
 * Stamps one shared migration time on every profile that was migrated, per provider.
 */
internal class SyncProviderStoreExportForProfilesClosure3(
    private val migratedTrackingProfiles: List<String>,
    private val migratedSimklProfiles: List<String>,
    private val migratedMdbListProfiles: List<String>,
    private val store: SyncProviderStore,
    private val migrationUpdatedAt: Long
) : suspend (MutablePreferences) -> Unit {
    /**
     * The three lists are independent; a profile in several lists gets each of its keys stamped
     * with the same time, and empty lists write nothing.
     */
    override suspend fun invoke(preferences: MutablePreferences) {
        migratedTrackingProfiles.forEach { profileId ->
            putUpdatedAt(migrationUpdatedAt, preferences, store.trackingUpdatedAtKeyFor(profileId))
        }
        migratedSimklProfiles.forEach { profileId ->
            putUpdatedAt(migrationUpdatedAt, preferences, store.simklCredentialUpdatedAtKeyFor(profileId))
        }
        migratedMdbListProfiles.forEach { profileId ->
            putUpdatedAt(migrationUpdatedAt, preferences, store.mdbListCredentialUpdatedAtKeyFor(profileId))
        }
    }
}
