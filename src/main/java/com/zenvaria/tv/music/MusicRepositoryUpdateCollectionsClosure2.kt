package com.zenvaria.tv.music

import androidx.datastore.preferences.core.MutablePreferences

/** Read-modify-write of the profile's collections, falling back to [device] when nothing is stored. */
internal class MusicRepositoryUpdateCollectionsClosure2(
    private val profileId: String,
    private val repository: MusicRepository,
    private val transform: (MusicCollections) -> MusicCollections,
    private val device: String,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(prefs: MutablePreferences) {
        val key = MusicCloudKeys.collections(profileId)
        // Whatever was stored, the result is re-encoded, so even an unchanged transform rewrites
        // the key with freshly serialised JSON.
        prefs[key] = repository.gson.toJson(transform(repository.decodeCollections(prefs[key] ?: device)))
    }
}
