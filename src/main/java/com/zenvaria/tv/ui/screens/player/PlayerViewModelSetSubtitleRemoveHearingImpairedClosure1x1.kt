/*
 * Writes the captured flag to the per-profile Boolean preference subtitle_remove_hearing_impaired;
 * the profile manager builds the key each time the block runs.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

internal class PlayerViewModelSetSubtitleRemoveHearingImpairedClosure1x1(
    private val model: PlayerViewModel,
    private val enabled: Boolean,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(store: MutablePreferences) {
        store.set(model.profileManager.profileBooleanKey("subtitle_remove_hearing_impaired"), enabled)
    }
}
