/*
 * Stores the captured flag under the key returned by the view model's useForcedSubtitlesKey, which
 * is called again on every invocation.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

internal class PlayerViewModelSetUseForcedSubtitlesClosure1x1(
    private val model: PlayerViewModel,
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(store: MutablePreferences) {
        store.set(model.useForcedSubtitlesKey(), enabled)
    }
}
