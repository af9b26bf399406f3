package com.zenvaria.tv.music

import androidx.datastore.preferences.core.MutablePreferences

/** Read-modify-write of the profile's add-on list, falling back to [device] when nothing is stored. */
internal class MusicRepositoryEditAddonsClosure2(
    private val profileId: String,
    private val repository: MusicRepository,
    private val transform: (List<MusicAddon>) -> List<MusicAddon>,
    private val device: String,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(prefs: MutablePreferences) {
        val key = MusicCloudKeys.addons(profileId)
        // The stored value wins; device JSON is decoded only when the profile has no entry, then
        // the transformed list is rewritten.
        prefs[key] = repository.gson.toJson(transform(repository.decodeAddons(prefs[key] ?: device)))
    }
}
