/*
 * Stores the volume boost in decibels per profile, with the Int written as its decimal string, so
 * 6 becomes "6" under volume_boost_db.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

internal class PlayerViewModelSetVolumeBoostDbClosure1x1(
    private val model: PlayerViewModel,
    private val clamped: Int,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(store: MutablePreferences) {
        store.set(model.profileManager.profileStringKey("volume_boost_db"), clamped.toString())
    }
}
