/*
 * Counterpart of the size-percent writer: stores the chosen size name under subtitle_size and the
 * percentage mapped from it under subtitle_size_pct, both per profile.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.datastore.preferences.core.MutablePreferences

internal class PlayerViewModelSetSubtitleSizePrefClosure1x1(
    private val model: PlayerViewModel,
    private val size: String,
    private val mappedPct: Int,
) : suspend (MutablePreferences) -> Unit {

    override suspend fun invoke(store: MutablePreferences) {
        store.set(model.profileManager.profileStringKey("subtitle_size"), size)
        store.set(model.profileManager.profileIntKey("subtitle_size_pct"), mappedPct)
    }
}
