/*
 * On disposal, reports visibility false through the latest callback in latestVisibilityChanged,
 * and does nothing when that callback is null.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

class FullscreenHudFullscreenHudLambdaInlinedOnDisposeClosure9x0x1(
    private val latestVisibilityChanged: State<((Boolean) -> Unit)?>
) : DisposableEffectResult {
    override fun dispose() {
        latestVisibilityChanged.value?.invoke(false)
    }
}
