/*
 * Suspend block that moves focus to the given requester when the app is not in touch mode, and
 * does nothing in touch mode.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class WatchlistScreenOledDrawerClosure2x2x1(
    private val touch: Boolean,
    private val initial: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!touch) {
            initial.requestFocus()
        }
    }
}
