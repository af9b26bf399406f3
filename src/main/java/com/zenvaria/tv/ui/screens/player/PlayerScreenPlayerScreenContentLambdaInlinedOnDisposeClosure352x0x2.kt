/*
 * Disposal result that removes the observer from the owner's lifecycle when its effect leaves
 * composition, so the observer stops getting lifecycle events.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class PlayerScreenPlayerScreenContentLambdaInlinedOnDisposeClosure352x0x2(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
