package com.zenvaria.tv.data.repository

import java.util.concurrent.atomic.AtomicReference
import androidx.datastore.preferences.core.MutablePreferences as MutableKeyedStore
import androidx.datastore.preferences.core.Preferences.Key as StoreKey

/** Stores [created] under [key] unless a non-blank id is already stored; a stored id goes to [resolved]. */
internal class AppUsageAnalyticsRepositoryGetOrCreateInstallIdClosure2(
    private val key: StoreKey<String>,
    private val created: String,
    private val resolved: AtomicReference<String?>,
) : suspend (MutableKeyedStore) -> Unit {
    override suspend fun invoke(store: MutableKeyedStore) {
        val existing = store.get(key)
        // A blank stored id counts as absent and is overwritten with the new one. When an id
        // already exists it is kept and reported through resolved instead.
        if (existing.isNullOrBlank()) store.set(key, created) else resolved.set(existing)
    }
}
