/*
 * Disposal result that closes the given preview resource when its effect leaves composition.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure1x0x1(
    private val previewBlock: AutoCloseable
) : DisposableEffectResult {
    override fun dispose() {
        previewBlock.close()
    }
}
