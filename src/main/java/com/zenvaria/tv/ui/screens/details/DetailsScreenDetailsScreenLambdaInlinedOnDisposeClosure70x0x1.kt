/*
 * Cleanup result for a disposable effect; on dispose it reports fullscreen as off by calling the
 * callback with false.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.DisposableEffectResult

class DetailsScreenDetailsScreenLambdaInlinedOnDisposeClosure70x0x1(
    private val onFullscreenChanged: (Boolean) -> Unit
) : DisposableEffectResult {
    override fun dispose() {
        onFullscreenChanged(false)
    }
}
