package com.zenvaria.tv.ui.screens.player

import unnamed.MutableKeyedStore

/**
 * Saves whether subtitles are stylized under the current profile's boolean key, separate from the
 * style name.
 */
internal class PlayerViewModelSetSubtitleStylizedPrefClosure1x1(
    private val model: PlayerViewModel,
    private val stylized: Boolean,
) : suspend (MutableKeyedStore) -> Unit {

    override suspend fun invoke(store: MutableKeyedStore) {
        store.set(model.profileManager.profileBooleanKey("subtitle_stylized"), stylized)
    }
}
