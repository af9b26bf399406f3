/*
 * Waits only 40 ms before moving focus to skipIntroFocusRequester; the scope argument is unused.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class PlayerScreenPlayerScreenContentClosure83x2x1x15(
    private val skipIntroFocusRequester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        delay(40)
        // Whatever requestFocus throws is discarded, so the block always returns normally after
        // the delay.
        try { skipIntroFocusRequester.requestFocus() } catch (_: Throwable) {}
    }
}
