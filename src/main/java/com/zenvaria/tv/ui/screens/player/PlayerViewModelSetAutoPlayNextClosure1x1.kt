/*
 * Saves whether the next item auto-plays under the key from model.autoPlayNextKey(). The suspend
 * block can serve as a DataStore edit transform.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

class PlayerViewModelSetAutoPlayNextClosure1x1(
    private val model: PlayerViewModel,
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[model.autoPlayNextKey()] = enabled
    }
}
