package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

/**
 * Cancels the pending reveal job when the effect leaves the composition.
 */
class WatchlistScreenWatchlistScreenLambdaInlinedOnDisposeClosure68x0x1(
    private val revealJob: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        // A null job means no reveal is pending, so there is nothing to cancel.
        revealJob.value?.cancel()
    }
}
