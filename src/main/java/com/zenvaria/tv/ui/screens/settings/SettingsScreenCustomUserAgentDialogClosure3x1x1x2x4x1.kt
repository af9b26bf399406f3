/*
 * Requests focus on the input 150 ms after the effect starts; if the coroutine is cancelled during
 * the delay, no focus request happens.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class SettingsScreenCustomUserAgentDialogClosure3x1x1x2x4x1(
    private val inputFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(150)
        inputFocusRequester.requestFocus()
    }
}
