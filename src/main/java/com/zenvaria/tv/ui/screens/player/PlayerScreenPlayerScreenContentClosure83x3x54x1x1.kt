/*
 * Waits 150 ms, then requests focus on the source button. Catching Throwable also covers errors
 * thrown by the request. Cancellation during the wait still propagates, because the wait is
 * outside the try.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x3x54x1x1(
    private val sourceButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(150)
        try {
            sourceButtonFocusRequester.requestFocus()
        } catch (e: Throwable) {
            // Focus request failures are ignored
        }
    }
}
