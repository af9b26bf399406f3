/*
 * Waits 150 ms and then requests focus on the held FocusRequester, when run as a suspend block
 * with a CoroutineScope.
 */
package com.zenvaria.tv.ui.screens.player.tv

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class ArvioTvPlayerArvioTvPlayerClosure5x1x1(
    private val sourceButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The scope argument is not used, and errors from requestFocus are caught and dropped.
        delay(150); try { sourceButtonFocusRequester.requestFocus() } catch (e: Throwable) {}
    }
}
