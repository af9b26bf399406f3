/*
 * Saves the subtitle offset under profileManager.profileStringKey("subtitle_offset"), keeping it
 * as text rather than a number. The block works as a DataStore edit transform.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

class PlayerViewModelSetSubtitleOffsetPrefClosure1x1(
    private val model: PlayerViewModel,
    private val offset: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[model.profileManager.profileStringKey("subtitle_offset")] = offset
    }
}
