/*
 * Waits 150 ms, then requests focus through sourceButtonFocusRequester, ignoring the scope
 * argument.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x2x1x14(
    private val sourceButtonFocusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(150)
        // Catching Throwable also drops Errors, but a cancellation during the delay above still
        // propagates.
        try { sourceButtonFocusRequester.requestFocus() } catch (_: Throwable) {}
    }
}
