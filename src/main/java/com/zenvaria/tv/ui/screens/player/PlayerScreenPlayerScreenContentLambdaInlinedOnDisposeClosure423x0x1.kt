/*
 * Disposal result whose dispose() is empty, so nothing is released when the effect ends.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure423x0x1 : DisposableEffectResult {
    override fun dispose() {
    }
}
