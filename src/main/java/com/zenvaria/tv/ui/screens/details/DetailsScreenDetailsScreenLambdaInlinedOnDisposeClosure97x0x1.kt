/*
 * Cleanup result for a disposable effect; on dispose it removes the given observer from the
 * owner's lifecycle, so the observer gets no further lifecycle events from it.
 */
package com.zenvaria.tv.ui.screens.details

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class DetailsScreenDetailsScreenLambdaInlinedOnDisposeClosure97x0x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
