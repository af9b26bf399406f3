/*
 * Suspending callback that pauses 150 ms, then requests focus through the stored FocusRequester.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerClosure4x1x1(
    private val subtitleSettingsBtnFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any Throwable from requestFocus is swallowed, so a failed request leaves focus where it
        // was.
        delay(150); try { subtitleSettingsBtnFocusRequester.requestFocus() } catch (e: Throwable) {}
    }
}
