/*
 * When the disposable effect is disposed, it reports fullscreen as turned off by passing false to
 * the callback.
 */
package com.zenvaria.tv.ui.screens.music

import androidx.compose.runtime.DisposableEffectResult

class MusicScreenMusicScreenLambdaInlinedOnDisposeClosure4x0x1(
    private val onFullscreenChanged: (Boolean) -> Unit,
) : DisposableEffectResult {
    override fun dispose() {
        this.onFullscreenChanged(false);
    }
}
