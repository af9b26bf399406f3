/*
 * After a 50 ms delay, requests focus via containerFocusRequester, ignoring the given scope.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x3x47x1x2x1x7x1x1(
    private val containerFocusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(50)
        // Catches Throwable, so even Errors from requestFocus are dropped; the delay stays
        // cancellable.
        try { containerFocusRequester.requestFocus() } catch (_: Throwable) {}
    }
}
