/*
 * Writes the captured subtitle style string to the per-profile subtitle_style preference when
 * invoked with a MutablePreferences instance.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

internal class PlayerViewModelSetSubtitleStylePrefClosure1x1(
    private val model: PlayerViewModel,
    private val style: String,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(store: MutablePreferences) {
        store.set(model.profileManager.profileStringKey("subtitle_style"), style)
    }
}
