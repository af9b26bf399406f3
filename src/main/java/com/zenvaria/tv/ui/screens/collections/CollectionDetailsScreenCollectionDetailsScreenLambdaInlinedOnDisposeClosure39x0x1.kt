/*
 * Detaches the stored observer from the owner's lifecycle when Compose disposes this effect, so it
 * stops receiving lifecycle events afterwards.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner

class CollectionDetailsScreenCollectionDetailsScreenLambdaInlinedOnDisposeClosure39x0x1(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleObserver,
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
