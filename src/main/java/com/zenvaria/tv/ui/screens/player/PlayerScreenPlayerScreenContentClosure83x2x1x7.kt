/*
 * Pauses 120 ms, then requests focus through subtitleSettingsBtnFocusRequester, without touching
 * the scope it receives.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x2x1x7(
    private val subtitleSettingsBtnFocusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(120)
        // Throwables from requestFocus are swallowed; cancelling during the delay still ends the
        // block.
        try { subtitleSettingsBtnFocusRequester.requestFocus() } catch (_: Throwable) {}
    }
}
