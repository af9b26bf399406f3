/*
 * Delays 150 ms before requesting focus on the subtitle button and swallows exceptions from that
 * request. The delay sits outside the try, so cancellation still ends the coroutine.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x3x51x7x1x1(
    private val subtitleButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(150)
        try {
            subtitleButtonFocusRequester.requestFocus()
        } catch (e: Exception) {
            // Focus request failures are ignored
        }
    }
}
