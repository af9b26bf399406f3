/*
 * Suspending callback that waits 150 ms and then asks its one FocusRequester to take focus,
 * ignoring any failure.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerClosure3x1x1(
    private val subtitleButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // If the coroutine is cancelled during delay, requestFocus never runs, because delay
        // throws outside the try.
        delay(150); try { subtitleButtonFocusRequester.requestFocus() } catch (e: Throwable) {}
    }
}
