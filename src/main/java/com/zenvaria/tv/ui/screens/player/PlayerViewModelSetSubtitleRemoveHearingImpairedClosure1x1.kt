package com.zenvaria.tv.ui.screens.player

import unnamed.MutableKeyedStore

/**
 * Stores the hearing-impaired stripping flag under this profile's boolean key, so other profiles
 * keep theirs.
 */
internal class PlayerViewModelSetSubtitleRemoveHearingImpairedClosure1x1(
    private val model: PlayerViewModel,
    private val enabled: Boolean,
) : suspend (MutableKeyedStore) -> Unit {

    override suspend fun invoke(store: MutableKeyedStore) {
        store.set(model.profileManager.profileBooleanKey("subtitle_remove_hearing_impaired"), enabled)
    }
}
