/*
 * Disposal result with nothing to undo. Its dispose does nothing.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure27x0x1 : DisposableEffectResult {
    override fun dispose() = Unit
}
