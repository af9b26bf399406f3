package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.input.key.KeyEvent

internal class PlayerScreenPlayerScreenContentClosure83x1x1(
    private val exitTransition: PlayerExitTransition
) : (KeyEvent) -> Boolean {

    // Swallows key events while the exit transition runs
    override fun invoke(event: KeyEvent): Boolean {
        // Returning true marks the event consumed; false lets it pass on to other handlers.
        if (exitTransition.isExiting) return true
        return false
    }
}
