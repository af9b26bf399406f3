/*
 * When a DisposableEffect leaves composition, calls the onSubPageChanged callback with false.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

class SettingsScreenSettingsScreenLambdaInlinedOnDisposeClosure39x0x1(
    private val currentOnSubPageChangedDelegate: State<(Boolean) -> Unit>,
) : DisposableEffectResult {
    override fun dispose() {
        // Reading State.value at dispose time calls the callback that is current then, not the one
        // captured at creation.
        currentOnSubPageChangedDelegate.value.invoke(false)
    }
}
