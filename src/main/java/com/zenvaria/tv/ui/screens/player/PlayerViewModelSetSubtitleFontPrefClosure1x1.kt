/*
 * Saves the subtitle font string exactly as given under
 * profileManager.profileStringKey("subtitle_font"). The block works as a DataStore edit transform.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

class PlayerViewModelSetSubtitleFontPrefClosure1x1(
    private val model: PlayerViewModel,
    private val font: String
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[model.profileManager.profileStringKey("subtitle_font")] = font
    }
}
