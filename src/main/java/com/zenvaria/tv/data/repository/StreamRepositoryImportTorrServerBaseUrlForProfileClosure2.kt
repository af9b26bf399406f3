package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/**
 * Saves or removes the TorrServer base URL under one store key.
 */
internal class StreamRepositoryImportTorrServerBaseUrlForProfileClosure2(
    private val value: String,
    private val key: Preferences.Key<String>
) : suspend (MutablePreferences) -> Unit {
    /**
     * Whitespace-only values count as blank here too, so they also clear the key.
     */
    override suspend fun invoke(store: MutablePreferences) {
        // A blank value drops the stored URL instead of saving an empty one
        if (value.isBlank()) store.remove(key) else store[key] = value
    }
}
