/*
 * Writes a last-good playback preference into DataStore MutablePreferences, encoded as JSON with
 * the repository's Gson.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.MutablePreferences
import com.zenvaria.tv.data.model.MediaType

internal class StreamRepositorySaveLastGoodPlaybackPreferenceClosure2x1(
    private val repository: StreamRepository,
    private val mediaType: MediaType,
    private val tmdbId: Int,
    private val season: Int?,
    private val episode: Int?,
    private val preference: StreamRepository.LastGoodPlaybackPreference,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(preferences: MutablePreferences) {
        // The key is built from media type, TMDB id, season and episode, so a second write for the
        // same item replaces the first.
        preferences[repository.lastGoodPlaybackKey(mediaType, tmdbId, season, episode)] =
            repository.gson.toJson(preference)
    }
}
