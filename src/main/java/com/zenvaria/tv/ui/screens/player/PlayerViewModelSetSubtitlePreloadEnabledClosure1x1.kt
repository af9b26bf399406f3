/*
 * Stores the captured flag under the view model's subtitle preload key, as a suspend block that
 * changes a MutablePreferences instance.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

internal class PlayerViewModelSetSubtitlePreloadEnabledClosure1x1(
    private val model: PlayerViewModel,
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(store: MutablePreferences) {
        store.set(model.subtitlePreloadKey, enabled)
    }
}
