/*
 * Click callback that closes the event detail by handing the selected-event state to dismiss.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState

internal class SportsGuidePaneSportsGuidePaneClosure15x10x1(
    private val selected: MutableState<SportsGuideEvent?>,
) : () -> Unit {
    override fun invoke() {
        dismiss(selected)
    }
}
