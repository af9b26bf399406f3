/*
 * Imports continue-watching lists into per-profile preference keys. It sanitizes each list with
 * sanitizeContinueWatchingItems and serializes the survivors to JSON with the repository's Gson.
 * Each owner key is handled on its own, and some inputs leave the stored value untouched.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class TraktRepositoryImportLocalContinueWatchingForProfilesClosure2(
    private val values: Map<String, List<ContinueWatchingItem>?>,
    private val repository: TraktRepository
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        values.forEach { (ownerKey, items) ->
            if (items == null) return@forEach
            val sanitized = sanitizeContinueWatchingItems(items)
            // Keep the stored value when every incoming item was rejected
            if (items.isNotEmpty() && sanitized.isEmpty()) return@forEach

            val key = repository.profileManager.profileStringKeyFor(
                ownerKey,
                "local_continue_watching_v1"
            )
            // Reached only for a truly empty incoming list, which clears the key.
            if (sanitized.isEmpty()) {
                preferences.remove(key)
            } else {
                // At most the first 50 sanitized items are stored. For example, 60 sanitized items
                // keep only the first 50 in their sanitized order.
                preferences[key] = repository.gson.toJson(sanitized.take(50))
            }
        }
    }
}
