/*
 * Suspending callback that waits only 50 ms before asking its FocusRequester for focus, dropping
 * any error.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerHandledClosure8x1x5(
    private val playButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Cancellation thrown by delay escapes the try, so a cancelled block never requests focus.
        delay(50); try { playButtonFocusRequester.requestFocus() } catch (e: Throwable) {}
    }
}
