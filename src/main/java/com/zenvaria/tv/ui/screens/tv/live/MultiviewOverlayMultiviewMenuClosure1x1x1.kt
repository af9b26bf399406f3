/*
 * Suspend block that requests focus on the given requester; any exception thrown by the request is
 * swallowed, so the block ends without failing.
 */
package com.zenvaria.tv.ui.screens.tv.live

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

/** Moves focus to the menu's first entry. */
internal class MultiviewOverlayMultiviewMenuClosure1x1x1(
    private val first: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            first.requestFocus()
        } catch (e: Throwable) {
            // ignored intentionally
        }
    }
}
