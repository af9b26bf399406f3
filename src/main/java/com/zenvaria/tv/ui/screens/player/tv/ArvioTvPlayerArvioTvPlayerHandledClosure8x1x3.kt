/*
 * Suspending block that sleeps 150 ms and then tries to give focus to its FocusRequester, silently
 * ignoring errors.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerHandledClosure8x1x3(
    private val subtitleButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // When cancelled during the 150 ms delay, the block ends before requesting focus at all.
        delay(150); try { subtitleButtonFocusRequester.requestFocus() } catch (e: Throwable) { /* ignore */ }
    }
}
