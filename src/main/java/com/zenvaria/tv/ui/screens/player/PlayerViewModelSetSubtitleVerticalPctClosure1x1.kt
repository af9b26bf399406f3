/*
 * Saves a subtitle vertical position as two per-profile preferences: the clamped percentage under
 * the Int key subtitle_vertical_pct and a name under the String key subtitle_offset.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

internal class PlayerViewModelSetSubtitleVerticalPctClosure1x1(
    private val model: PlayerViewModel,
    private val clamped: Int,
    private val name: String,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(store: MutablePreferences) {
        store.set(model.profileManager.profileIntKey("subtitle_vertical_pct"), clamped)
        store.set(model.profileManager.profileStringKey("subtitle_offset"), name)
    }
}
