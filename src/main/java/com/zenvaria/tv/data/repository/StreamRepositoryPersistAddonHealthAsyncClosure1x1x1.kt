/*
 * Serializes the health snapshot to JSON with the repository's Gson and stores it under the key
 * for the loaded profile, replacing whatever was saved there before.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import java.util.LinkedHashMap

internal class StreamRepositoryPersistAddonHealthAsyncClosure1x1x1(
    private val repository: StreamRepository,
    private val loadedProfile: String,
    private val snapshot: LinkedHashMap<String, StreamRepository.AddonRuntimeHealth>
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        store[repository.addonHealthKeyFor(loadedProfile)] = repository.gson.toJson(snapshot)
    }
}
