/*
 * Suspend block that waits 150 ms and then asks for focus on the Source button.
 */
package com.zenvaria.tv.ui.screens.player

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Request focus on the Source button after a short delay.
 */
internal class PlayerScreenPlayerScreenContentClosure83x3x55x1x1(
    private val sourceButtonFocusRequester: FocusRequester
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(150)
        try {
            // Any throw is swallowed, such as when the requester is not yet attached to a node, so
            // the coroutine ends quietly.
            sourceButtonFocusRequester.requestFocus()
        } catch (_: Throwable) {}
    }
}
