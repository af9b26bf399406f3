/*
 * Pause-or-dispose result for a resume/pause effect; it does nothing when the lifecycle pauses or
 * the effect is disposed.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult
import androidx.lifecycle.compose.LifecycleResumePauseEffectScope

class HomeScreenHomeScreenLambdaInlinedOnPauseOrDisposeClosure116x17x0x1(
    private val owner: LifecycleResumePauseEffectScope
) : LifecyclePauseOrDisposeEffectResult {
    override fun runPauseOrOnDisposeEffect(): Unit = Unit
}
