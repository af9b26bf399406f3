/*
 * Removes the observer from the owner's lifecycle when the effect is disposed, so it gets no
 * further lifecycle events.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class HomeScreenHomeScreenLambdaInlinedOnDisposeClosure21x0x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
