/*
 * Holds one flag in Compose snapshot state, so composables and key handlers that read it see the
 * change as soon as it is set.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * The player's way out: once [isExiting] is set the screen is on its way back, key presses are
 * swallowed and any resume request is undone.
 */
class PlayerExitTransition {
    var isExiting by mutableStateOf(false)
}
