/*
 * Saves the subtitle color string exactly as given under
 * profileManager.profileStringKey("subtitle_color"). The block works as a DataStore edit
 * transform.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

class PlayerViewModelSetSubtitleColorPrefClosure1x1(
    private val model: PlayerViewModel,
    private val color: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[model.profileManager.profileStringKey("subtitle_color")] = color
    }
}
