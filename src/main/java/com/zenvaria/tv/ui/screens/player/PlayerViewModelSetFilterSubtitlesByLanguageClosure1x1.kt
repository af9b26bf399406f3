/*
 * Stores the filter-subtitles-by-language flag under the key from
 * model.filterSubtitlesByLanguageKey(). The suspend block matches a DataStore edit transform.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

class PlayerViewModelSetFilterSubtitlesByLanguageClosure1x1(
    private val model: PlayerViewModel,
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[model.filterSubtitlesByLanguageKey()] = enabled
    }
}
