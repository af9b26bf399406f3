/*
 * Callback that closes the event detail by passing the selected-event state to dismiss.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

internal class SportsGuidePaneSportsGuidePaneClosure15x11x5x1x3x1(
    private val selected: MutableState<SportsGuideEvent?>,
) : () -> Unit {
    override fun invoke() {
        dismiss(selected)
    }
}
