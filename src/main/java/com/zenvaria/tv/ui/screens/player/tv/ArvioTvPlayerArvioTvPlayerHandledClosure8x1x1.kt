/*
 * Suspending callback that waits 120 ms, shorter than the 150 ms used by the sibling callbacks,
 * then requests focus.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerHandledClosure8x1x1(
    private val subtitleSettingsBtnFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Catching Throwable here hides every failure of requestFocus, and the caller gets no
        // signal that focus did not move.
        delay(120); try { subtitleSettingsBtnFocusRequester.requestFocus() } catch (e: Throwable) {}
    }
}
