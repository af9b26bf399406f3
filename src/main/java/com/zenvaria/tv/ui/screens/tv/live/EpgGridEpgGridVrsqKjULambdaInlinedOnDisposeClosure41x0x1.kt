/*
 * On disposal, cancels the focus job held in state, if there is one, and clears the pending
 * channel focus id.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Job

class EpgGridEpgGridVrsqKjULambdaInlinedOnDisposeClosure41x0x1(
    private val focusJobDelegate: MutableState<Job?>,
    private val pendingChannelFocusIdDelegate: MutableState<String?>
) : DisposableEffectResult {
    override fun dispose() {
        (focusJobDelegate.value)?.cancel()
        // Cleared whether or not a job existed.
        pendingChannelFocusIdDelegate.value = null
    }
}
