package com.zenvaria.tv.ui.screens.settings

import androidx.lifecycle.compose.LifecycleResumePauseEffectScope
import androidx.lifecycle.compose.LifecyclePauseOrDisposeEffectResult

class SettingsScreenSettingsScreenLambdaInlinedOnPauseOrDisposeClosure9x0x1(
    private val handler: LifecycleResumePauseEffectScope,
) : LifecyclePauseOrDisposeEffectResult {
    /**
     * The handler is kept, but pausing or disposing triggers no work here.
     */
    override fun runPauseOrOnDisposeEffect() {
        // Nothing to do when the screen pauses or leaves composition.
    }
}
