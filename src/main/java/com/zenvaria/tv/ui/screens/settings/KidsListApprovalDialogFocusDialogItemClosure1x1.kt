/*
 * Runs as a suspend block that, only while the window has focus, waits one frame and then asks the
 * requester for focus; the scope argument goes unused.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class KidsListApprovalDialogFocusDialogItemClosure1x1(
    private val windowFocused: Boolean,
    private val requester: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    @Suppress("DEPRECATION")
    override suspend fun invoke(scope: CoroutineScope) {
        // With an unfocused window nothing runs, so no focus request is made.
        if (windowFocused) {
            // Wait one frame so the target is attached before requesting focus
            withFrameNanos {}
            requester.requestFocus()
        }
    }
}
