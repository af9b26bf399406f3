package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences as MutableKeyedStore
import androidx.datastore.preferences.core.Preferences.Key as StoreKey

/**
 * Saves or removes the TorrServer base URL under one store key.
 */
internal class StreamRepositoryImportTorrServerBaseUrlForProfileClosure2(
    private val value: String,
    private val key: StoreKey<String>
) : suspend (MutableKeyedStore) -> Unit {
    /**
     * Whitespace-only values count as blank here too, so they also clear the key.
     */
    override suspend fun invoke(store: MutableKeyedStore) {
        // A blank value drops the stored URL instead of saving an empty one
        if (value.isBlank()) store.remove(key) else store[key] = value
    }
}
