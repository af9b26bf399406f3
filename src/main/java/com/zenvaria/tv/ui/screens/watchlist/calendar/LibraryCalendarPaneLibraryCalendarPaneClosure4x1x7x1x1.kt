/*
 * Key handler that, on an Up KeyDown, moves focus to the FocusRequester mapped to
 * state.selectedDate and consumes the event; all other events return false.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import java.time.LocalDate

internal class LibraryCalendarPaneLibraryCalendarPaneClosure4x1x7x1x1(
    private val requesters: Map<LocalDate, FocusRequester>,
    private val state: ReleaseCalendarUiState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
            // If the map has no requester for the selected date, focus does not move but the event
            // is still consumed.
            requesters[state.selectedDate]?.requestFocus()
            return true
        }
        return false
    }
}
