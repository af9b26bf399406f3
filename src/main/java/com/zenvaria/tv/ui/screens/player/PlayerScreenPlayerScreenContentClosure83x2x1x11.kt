/*
 * After a 150 ms delay, this coroutine body requests focus for the subtitle button and discards
 * any Exception thrown by the request.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x2x1x11(
    private val subtitleButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(150)
        try { subtitleButtonFocusRequester.requestFocus() } catch (_: Exception) {}
    }
}
