package com.zenvaria.tv.data.repository

import java.util.concurrent.atomic.AtomicReference
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

/** Stores [created] under [key] unless a non-blank id is already stored; a stored id goes to [resolved]. */
internal class AppUsageAnalyticsRepositoryGetOrCreateInstallIdClosure2(
    private val key: Preferences.Key<String>,
    private val created: String,
    private val resolved: AtomicReference<String?>,
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(store: MutablePreferences) {
        val existing = store.get(key)
        // A blank stored id counts as absent and is overwritten with the new one. When an id
        // already exists it is kept and reported through resolved instead.
        if (existing.isNullOrBlank()) store.set(key, created) else resolved.set(existing)
    }
}
