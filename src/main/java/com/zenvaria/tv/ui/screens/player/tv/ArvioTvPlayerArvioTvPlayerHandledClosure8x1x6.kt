/*
 * Pauses 50 ms and then requests focus through the held FocusRequester, ignoring any Throwable
 * that results.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerHandledClosure8x1x6(
    private val playButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Each run repeats the same delay and request, and no result or error is passed back.
        delay(50); try { playButtonFocusRequester.requestFocus() } catch (e: Throwable) { /* ignore */ }
    }
}
