/*
 * Suspending action that moves focus to selectedSourceFocus only when touch is false; in touch
 * mode it leaves focus unchanged and does nothing.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.CoroutineScope

internal class LibraryCalendarPaneLibraryCalendarPaneClosure6x1x1(
    private val touch: Boolean,
    private val selectedSourceFocus: FocusRequester,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (!touch) selectedSourceFocus.requestFocus()
    }
}
