/*
 * Removes the given observer from the given lifecycle when the disposable effect that returned
 * this result is disposed.
 */
package com.zenvaria.tv.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver

class HomeTrailerPreviewHomeTrailerPreviewLambdaInlinedOnDisposeClosure17x0x1(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        // Once removed, the observer no longer receives lifecycle events after disposal.
        lifecycle.removeObserver(observer)
    }
}
