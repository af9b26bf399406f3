/*
 * Waits 50 ms, then asks containerFocusRequester for focus; the scope argument is not used.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x3x47x1x2x1x2x1x3(
    private val containerFocusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(50)
        // Exceptions from requestFocus are swallowed, leaving focus unchanged when the request
        // fails.
        try { containerFocusRequester.requestFocus() } catch (_: Exception) {}
    }
}
