package com.zenvaria.tv.ui.screens.player

import unnamed.MutableKeyedStore

/**
 * Stores the forced-subtitles flag under the key returned by the model's own key function.
 */
internal class PlayerViewModelSetUseForcedSubtitlesClosure1x1(
    private val model: PlayerViewModel,
    private val enabled: Boolean,
) : suspend (MutableKeyedStore) -> Unit {

    override suspend fun invoke(store: MutableKeyedStore) {
        store.set(model.useForcedSubtitlesKey(), enabled)
    }
}
