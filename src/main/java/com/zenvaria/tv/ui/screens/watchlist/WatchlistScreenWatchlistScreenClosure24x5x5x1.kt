package com.zenvaria.tv.ui.screens.watchlist

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

/**
 * Focuses the search field, waits one frame, and only then shows the software keyboard.
 */
internal class WatchlistScreenWatchlistScreenClosure24x5x5x1(
    private val searchFocus: FocusRequester,
    private val keyboard: SoftwareKeyboardController?,
) : suspend (CoroutineScope) -> Unit {
    /**
     * Focus must land on the field before the keyboard is shown.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        searchFocus.requestFocus()
        // Waiting one frame lets the focus change apply before the keyboard is requested.
        withFrameNanos { }
        keyboard?.show()
    }
}
