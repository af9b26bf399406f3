package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableState
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

import kotlinx.coroutines.Job

// Cancels the pending retry wait and resets the retry flag on pause or dispose.
class AppUpdateModalAppUpdateModalLambdaInlinedOnPauseOrDisposeClosure3x0x1(
    private val lifecycleHandler: LifecycleResumePauseEffectScope,
    private val wait: Job,
    private val retryReady: MutableState<Boolean>,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * Cancelling the wait stops a stale timer from marking the retry ready after resume.
     */
    override fun runPauseOrOnDisposeEffect() {
        wait.cancel(null)
        // Reset so the retry must wait a full 10 seconds again.
        retryReady.value = false
    }
}
