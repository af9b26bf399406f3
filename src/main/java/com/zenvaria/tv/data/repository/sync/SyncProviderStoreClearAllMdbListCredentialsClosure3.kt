/*
 * Writes updatedAt under updatedKey within a preferences edit and replaces any earlier value
 * stored under that key.
 */
package com.zenvaria.tv.data.repository.sync

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal class SyncProviderStoreClearAllMdbListCredentialsClosure3(
    private val updatedKey: Preferences.Key<Long>,
    private val updatedAt: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[updatedKey] = updatedAt
    }
}
