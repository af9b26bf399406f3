package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.Stable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Where D-pad focus is on the home screen: the row and the card in it, whether the top bar has
 * it, and when focus last moved (uptime ms, 0 before the first move). Snapshot state, so effects
 * can follow it.
 */
@Stable
class HomeFocusState {
    var currentRowIndex by mutableIntStateOf(0)
    var currentItemIndex by mutableIntStateOf(0)
    var isSidebarFocused by mutableStateOf(false)
    var lastNavEventTime by mutableLongStateOf(0L)
}
