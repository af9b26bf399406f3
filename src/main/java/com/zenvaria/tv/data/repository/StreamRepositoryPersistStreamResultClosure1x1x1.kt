/*
 * Writes the trimmed stream results as one JSON bundle under the given key; an empty map deletes
 * the key instead, so no empty bundle string is left in storage.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

internal class StreamRepositoryPersistStreamResultClosure1x1x1(
    private val trimmed: Map<String, StreamRepository.PersistedStreamResultPayload>,
    private val bundleKey: Preferences.Key<String>,
    private val repository: StreamRepository
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        if (trimmed.isEmpty()) {
            store.remove(bundleKey)
        } else {
            store[bundleKey] = repository.gson.toJson(trimmed)
        }
    }
}
