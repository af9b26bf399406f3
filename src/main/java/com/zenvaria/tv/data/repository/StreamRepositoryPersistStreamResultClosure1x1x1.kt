package com.zenvaria.tv.data.repository

import unnamed.MutableKeyedStore
import unnamed.StoreKey

/**
 * Stores the trimmed stream results bundle.
 */
internal class StreamRepositoryPersistStreamResultClosure1x1x1(
    private val trimmed: Map<String, StreamRepository.PersistedStreamResultPayload>,
    private val bundleKey: StoreKey,
    private val repository: StreamRepository
) : suspend (MutableKeyedStore) -> Unit {
    override suspend fun invoke(store: MutableKeyedStore) {
        // An empty map clears the key, so an empty JSON object is never stored.
        if (trimmed.isEmpty()) {
            store.clear(bundleKey)
        } else {
            store.put(bundleKey, repository.gson.toJson(trimmed))
        }
    }
}
