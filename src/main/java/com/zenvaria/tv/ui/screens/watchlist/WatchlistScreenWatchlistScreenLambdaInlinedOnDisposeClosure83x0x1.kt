package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Detaches the lifecycle observer when the effect leaves the composition.
 */
class WatchlistScreenWatchlistScreenLambdaInlinedOnDisposeClosure83x0x1(
    private val lifecycle: Lifecycle,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    /**
     * Without removal the observer would keep receiving lifecycle events after this screen left
     * the composition.
     */
    override fun dispose() {
        lifecycle.removeObserver(observer)
    }
}
