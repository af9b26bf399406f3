package com.zenvaria.tv.ui.screens.player

import unnamed.MutableKeyedStore

/**
 * Writes the subtitle preload flag through the model's own key rather than a per-profile key built
 * here.
 */
internal class PlayerViewModelSetSubtitlePreloadEnabledClosure1x1(
    private val model: PlayerViewModel,
    private val enabled: Boolean,
) : suspend (MutableKeyedStore) -> Unit {

    override suspend fun invoke(store: MutableKeyedStore) {
        store.set(model.subtitlePreloadKey, enabled)
    }
}
