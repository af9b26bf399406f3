package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerClosure9x23x1x1(
    private val sourceButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Waits 150 ms so the source button has a chance to be attached before focus is requested.
        delay(150)
        // The requester may not be attached yet; failures are ignored.
        runCatching { sourceButtonFocusRequester.requestFocus() }
    }
}
