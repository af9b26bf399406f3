package com.zenvaria.tv.ui.screens.player

import unnamed.MutableKeyedStore

/**
 * Saves the chosen subtitle style name under the current profile's string key.
 */
internal class PlayerViewModelSetSubtitleStylePrefClosure1x1(
    private val model: PlayerViewModel,
    private val style: String,
) : suspend (MutableKeyedStore) -> Unit {

    override suspend fun invoke(store: MutableKeyedStore) {
        store.set(model.profileManager.profileStringKey("subtitle_style"), style)
    }
}
