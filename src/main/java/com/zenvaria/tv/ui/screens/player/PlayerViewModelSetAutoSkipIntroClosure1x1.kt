/*
 * Records the auto skip intro flag under profileManager.profileBooleanKey("auto_skip_intro"),
 * overwriting any earlier value. The block is shaped as a DataStore edit transform.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

class PlayerViewModelSetAutoSkipIntroClosure1x1(
    private val model: PlayerViewModel,
    private val enabled: Boolean
) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[model.profileManager.profileBooleanKey("auto_skip_intro")] = enabled
    }
}
