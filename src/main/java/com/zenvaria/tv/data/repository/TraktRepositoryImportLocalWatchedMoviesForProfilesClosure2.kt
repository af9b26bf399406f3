/*
 * Imports watched-movie integer lists into per-profile preference keys. Each owner's stored JSON
 * array is replaced, or cleared when the incoming list is empty.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences

internal class TraktRepositoryImportLocalWatchedMoviesForProfilesClosure2(
    private val values: Map<String, List<Int>>,
    private val repository: TraktRepository
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        values.forEach { (ownerKey, watchedMovies) ->
            val key = repository.profileManager.profileStringKeyFor(
                ownerKey,
                "local_watched_movies_v1"
            )
            // An empty list removes the key, so no "[]" value is left behind.
            if (watchedMovies.isEmpty()) {
                preferences.remove(key)
            } else {
                // A list like [12, 34] is stored as the JSON text [12,34] under that owner's key.
                preferences[key] = repository.gson.toJson(watchedMovies.toList())
            }
        }
    }
}
