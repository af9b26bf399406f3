/*
 * Focus-change callback that copies whether its element is focused into the focused state, so
 * readers of that state recompose when it flips.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState

internal class SportsGuidePaneSportsGuidePaneClosure15x11x5x7x1x3x1x1(
    private val focused: MutableState<Boolean>,
) : (FocusState) -> Unit {
    override fun invoke(state: FocusState) {
        focused.value = state.isFocused
    }
}
