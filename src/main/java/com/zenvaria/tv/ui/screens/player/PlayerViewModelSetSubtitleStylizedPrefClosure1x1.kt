/*
 * Writes the captured stylized flag to the per-profile Boolean preference subtitle_stylized when
 * invoked with a MutablePreferences instance.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

internal class PlayerViewModelSetSubtitleStylizedPrefClosure1x1(
    private val model: PlayerViewModel,
    private val stylized: Boolean,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(store: MutablePreferences) {
        store.set(model.profileManager.profileBooleanKey("subtitle_stylized"), stylized)
    }
}
