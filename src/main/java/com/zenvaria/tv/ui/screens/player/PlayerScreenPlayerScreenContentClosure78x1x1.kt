/*
 * Coroutine body that waits 120 ms, then asks the source button to take focus, swallowing any
 * exception the request throws.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure78x1x1(
    private val sourceButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(120)
        runCatching { sourceButtonFocusRequester.requestFocus() }
    }
}
