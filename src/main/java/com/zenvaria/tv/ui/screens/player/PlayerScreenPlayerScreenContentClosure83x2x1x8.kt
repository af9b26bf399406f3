/*
 * Sleeps 150 ms, then tries to focus subtitleButtonFocusRequester; the scope parameter goes
 * unused.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x2x1x8(
    private val subtitleButtonFocusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(150)
        // An Exception from requestFocus is ignored, so a missing focus target does not fail the
        // block.
        try { subtitleButtonFocusRequester.requestFocus() } catch (_: Exception) {}
    }
}
