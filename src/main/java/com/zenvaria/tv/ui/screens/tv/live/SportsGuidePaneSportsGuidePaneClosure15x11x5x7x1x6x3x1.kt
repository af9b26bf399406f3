/*
 * Addon stream callback that starts playback through onPlayAddon and then dismisses the selected
 * event, so playback is requested before the selection clears.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.repository.SportsAddonStream

internal class SportsGuidePaneSportsGuidePaneClosure15x11x5x7x1x6x3x1(
    private val onPlayAddon: (SportsAddonEvent, SportsAddonStream) -> Unit,
    private val selected: MutableState<SportsGuideEvent?>,
) : (SportsAddonEvent, SportsAddonStream) -> Unit {
    override fun invoke(event: SportsAddonEvent, stream: SportsAddonStream) {
        onPlayAddon(event, stream)
        dismiss(selected)
    }
}
