/*
 * Releases the captured player engine once the enclosing effect leaves composition, tying the
 * engine's lifetime to the player screen content.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

import com.zenvaria.tv.ui.screens.player.engine.PlayerEngine

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure425x0x1(
    private val playerEngine: PlayerEngine
) : DisposableEffectResult {
    override fun dispose() {
        playerEngine.release()
    }
}
