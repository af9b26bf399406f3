/*
 * Writes imported dismissed continue-watching values into preferences, one profile-scoped string
 * key per owner key in the map. Its suspend (MutablePreferences) -> Unit shape matches a DataStore
 * edit transform. Each entry either replaces or clears that profile's stored value.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class TraktRepositoryImportDismissedContinueWatchingForProfilesClosure2(
    private val values: Map<String, String>,
    private val repository: TraktRepository
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        values.forEach { (ownerKey, raw) ->
            val key = repository.profileManager.profileStringKeyFor(
                ownerKey,
                "trakt_dismissed_continue_watching_v1"
            )
            // Whitespace is trimmed before deciding. For example, "  " clears the key, while " abc
            // " is stored as "abc".
            val trimmed = raw.trim()
            if (trimmed.isEmpty()) {
                preferences.remove(key)
            } else {
                preferences[key] = trimmed
            }
        }
    }
}
