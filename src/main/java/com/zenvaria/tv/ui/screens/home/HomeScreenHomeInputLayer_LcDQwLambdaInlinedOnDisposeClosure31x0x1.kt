/*
 * Cleanup on disposal: cancels any pending back-hold job so its delayed check cannot fire, then
 * cancels backPress.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class HomeScreenHomeInputLayer_LcDQwLambdaInlinedOnDisposeClosure31x0x1(
    private val backPress: HomeBackPress,
    private val backHoldJobState: MutableState<Job?>,
) : DisposableEffectResult {
    override fun dispose() {
        backHoldJobState.value?.cancel()
        backPress.cancel()
    }
}
