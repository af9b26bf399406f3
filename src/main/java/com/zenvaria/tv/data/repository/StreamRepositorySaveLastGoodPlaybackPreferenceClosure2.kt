/*
 * Records which stream played well so it can be preferred later. The addon id, source name and
 * binge group are trimmed and bundled into a preference. That preference, along with the media
 * type, TMDB id, season and episode, is handed to a nested block that writes it inside a
 * streamDataStore edit.
 */
package com.zenvaria.tv.data.repository

import androidx.datastore.preferences.core.edit
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import kotlinx.coroutines.CoroutineScope

internal class StreamRepositorySaveLastGoodPlaybackPreferenceClosure2(
    private val stream: StreamSource,
    private val repository: StreamRepository,
    private val mediaType: MediaType,
    private val tmdbId: Int,
    private val season: Int?,
    private val episode: Int?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val addonId = stream.addonId.trim()
        val sourceName = stream.source.trim()
        // A whitespace-only binge group becomes null, so "  " is treated the same as a missing
        // hint.
        val bingeGroup = stream.behaviorHints?.bingeGroup?.trim()?.ifBlank { null }
        // Nothing identifies the stream, so there is nothing worth remembering
        if (addonId.isBlank() && sourceName.isBlank() && bingeGroup.isNullOrBlank()) return

        val preference = StreamRepository.LastGoodPlaybackPreference(
            addonId,
            sourceName,
            bingeGroup
        )
        // The edit suspends until the DataStore write has completed.
        repository.context.streamDataStore.edit(
            StreamRepositorySaveLastGoodPlaybackPreferenceClosure2x1(
                repository,
                mediaType,
                tmdbId,
                season,
                episode,
                preference
            )
        )
    }
}
