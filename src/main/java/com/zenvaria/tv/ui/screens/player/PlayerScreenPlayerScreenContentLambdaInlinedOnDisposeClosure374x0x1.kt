/*
 * Disposal result that closes the seek preview frame provider once its effect leaves composition.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import com.zenvaria.tv.ui.screens.player.preview.SeekPreviewFrameProvider

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure374x0x1(
    private val seekPreviewProvider: SeekPreviewFrameProvider
) : DisposableEffectResult {
    override fun dispose() {
        seekPreviewProvider.close()
    }
}
