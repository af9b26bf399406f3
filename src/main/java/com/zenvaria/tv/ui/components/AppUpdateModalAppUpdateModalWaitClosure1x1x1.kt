package com.zenvaria.tv.ui.components

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Marks the retry as ready once the 10 second wait has passed.
internal class AppUpdateModalAppUpdateModalWaitClosure1x1x1(
    private val retryReady: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Waits 10 seconds (10_000 ms), then flips the flag; cancelling the job first leaves it false.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        delay(10_000)
        retryReady.value = true
    }
}
