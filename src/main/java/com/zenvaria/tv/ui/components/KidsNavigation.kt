package com.zenvaria.tv.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Ephemeral navigation state for kid-profile routing decisions.
 */
object KidsNavigation {
    /**
     * Compose state, so screens reading it recompose when it changes.
     */
    var hideLiveTv by mutableStateOf(false)
}
