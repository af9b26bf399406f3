/*
 * Stores the audio delay in milliseconds under the key profileManager.profileLongKey derives from
 * "audio_delay_ms". The block is shaped as a DataStore edit transform.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

class PlayerViewModelSetAudioDelayMsClosure1x1(
    private val model: PlayerViewModel,
    private val delayMs: Long
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[model.profileManager.profileLongKey("audio_delay_ms")] = delayMs
    }
}
