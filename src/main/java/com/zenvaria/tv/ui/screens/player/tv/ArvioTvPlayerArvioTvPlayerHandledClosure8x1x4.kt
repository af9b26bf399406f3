/*
 * Waits 150 ms, then requests focus via the stored FocusRequester, and swallows whatever
 * requestFocus throws.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerHandledClosure8x1x4(
    private val sourceButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The received CoroutineScope is ignored; the work runs in the calling coroutine after the
        // delay.
        delay(150); try { sourceButtonFocusRequester.requestFocus() } catch (e: Throwable) { /* ignore */ }
    }
}
