/*
 * Imports watched-episode string lists into per-profile preference keys, overwriting each owner's
 * stored JSON or clearing it. Entries are processed independently, in the map's iteration order.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class TraktRepositoryImportLocalWatchedEpisodesForProfilesClosure2(
    private val values: Map<String, List<String>>,
    private val repository: TraktRepository
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        values.forEach { (ownerKey, watchedEpisodes) ->
            val key = repository.profileManager.profileStringKeyFor(
                ownerKey,
                "local_watched_episodes_v1"
            )
            // An empty list deletes the key rather than storing an empty JSON array.
            if (watchedEpisodes.isEmpty()) {
                preferences.remove(key)
            } else {
                // The list is written as a JSON array of strings under that owner's key, replacing
                // whatever was stored before.
                preferences[key] = repository.gson.toJson(watchedEpisodes.toList())
            }
        }
    }
}
