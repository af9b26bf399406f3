/*
 * Removes the observer from its owner's lifecycle on disposal, so it stops receiving lifecycle
 * events once the screen content leaves composition.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure420x0x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
