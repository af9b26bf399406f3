/*
 * Writes the audio normalization flag under
 * profileManager.profileBooleanKey("audio_normalization"), replacing any stored value. The invoke
 * signature matches a DataStore edit transform.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

class PlayerViewModelSetAudioNormalizationClosure1x1(
    private val model: PlayerViewModel,
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[model.profileManager.profileBooleanKey("audio_normalization")] = enabled
    }
}
