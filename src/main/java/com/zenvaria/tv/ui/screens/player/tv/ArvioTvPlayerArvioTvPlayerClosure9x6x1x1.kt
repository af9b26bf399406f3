package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerClosure9x6x1x1(
    private val containerFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Waits 50 ms so the container has a chance to be attached before focus is requested.
        delay(50)
        // The requester may not be attached yet; failures are ignored.
        runCatching { containerFocusRequester.requestFocus() }
    }
}
