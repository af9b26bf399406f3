/*
 * Key handler for release cards. An Up KeyDown sends focus back to the day cell for
 * state.selectedDate through requesters and is consumed; every other event returns false so others
 * can handle it.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import java.time.LocalDate

internal class ReleaseDayUpKeyHandler(
    private val requesters: Map<LocalDate, FocusRequester>,
    private val state: ReleaseCalendarUiState,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        if (event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp) {
            // A selected date with no requester moves no focus, yet the event still counts as
            // handled.
            requesters[state.selectedDate]?.requestFocus()
            return true
        }
        return false
    }
}
