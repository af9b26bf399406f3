/*
 * Ends a lifecycle subscription when its Compose effect is disposed: dispose removes the given
 * observer from the owner's lifecycle.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ServiceHomeScreenServiceHomeContentLambdaInlinedOnDisposeClosure12x0x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
