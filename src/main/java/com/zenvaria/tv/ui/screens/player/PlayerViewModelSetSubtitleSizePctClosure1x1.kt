/*
 * Saves a subtitle size as two per-profile preferences in one block: the clamped percentage as an
 * Int under subtitle_size_pct and a name as a String under subtitle_size.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

internal class PlayerViewModelSetSubtitleSizePctClosure1x1(
    private val model: PlayerViewModel,
    private val clamped: Int,
    private val name: String,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(store: MutablePreferences) {
        store.set(model.profileManager.profileIntKey("subtitle_size_pct"), clamped)
        store.set(model.profileManager.profileStringKey("subtitle_size"), name)
    }
}
