/*
 * Suspending callback that delays 150 ms before requesting focus through its FocusRequester and
 * discarding any thrown error.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerClosure9x14x1x1(
    private val subtitleButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only requestFocus sits inside the try, so cancellation thrown by delay still propagates
        // to the caller.
        delay(150); try { subtitleButtonFocusRequester.requestFocus() } catch (e: Throwable) { /* ignore */ }
    }
}
