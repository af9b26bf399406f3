/*
 * Coroutine body that waits 120 ms, then asks the subtitle button to take focus; any exception
 * from the request is caught and dropped.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure77x1x1(
    private val subtitleButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(120)
        runCatching { subtitleButtonFocusRequester.requestFocus() }
    }
}
