/*
 * After a 150 ms pause, asks subtitleButtonFocusRequester for focus; the passed scope is never
 * used.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x2x1x13(
    private val subtitleButtonFocusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(150)
        // Any Exception from requestFocus is swallowed, so a failed request ends the block
        // quietly.
        try { subtitleButtonFocusRequester.requestFocus() } catch (_: Exception) {}
    }
}
