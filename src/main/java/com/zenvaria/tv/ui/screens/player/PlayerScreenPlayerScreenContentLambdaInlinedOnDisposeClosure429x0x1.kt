/*
 * On disposal, sets the idle return coordinator's isPlayerOpen flag to false, recording that the
 * player is closed.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure429x0x1(
    private val viewModel: PlayerViewModel
) : DisposableEffectResult {
    override fun dispose() {
        viewModel.idleReturnCoordinator.isPlayerOpen = false
    }
}
