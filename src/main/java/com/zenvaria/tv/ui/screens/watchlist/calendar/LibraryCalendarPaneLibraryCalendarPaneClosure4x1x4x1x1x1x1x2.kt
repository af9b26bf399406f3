/*
 * Handles key events for one day cell of a month grid. Enter, DirectionCenter and NumPadEnter open
 * the selected day on key up. On key down, the arrow keys move the selection by a day or a week
 * through selectAndFocus. When Up or Down would leave currentMonth, focus goes to monthButton for
 * Up, and Down opens the selected day instead. Left and Right are first mirrored for RTL layouts.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import java.time.LocalDate
import java.time.YearMonth

/**
 * date is this cell's own date, so every step is measured from the cell that has the handler.
 * openSelectedDay and currentMonth are State and are read on each event, so the latest lambda and
 * month are used.
 */
internal class LibraryCalendarPaneLibraryCalendarPaneClosure4x1x4x1x1x1x1x2(
    private val isRtl: Boolean,
    private val openSelectedDay: State<() -> Unit>,
    private val selectAndFocus: (LocalDate) -> Unit,
    private val date: LocalDate,
    private val currentMonth: State<YearMonth>,
    private val monthButton: FocusRequester,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Mirror only the horizontal axis for RTL layouts so Up/Down keep their meanings.
        val key = event.key.mirrorHorizontalForRtl(isRtl)
        return when {
            // Both KeyDown and KeyUp of a confirm key return true, so neither reaches other
            // handlers. The day opens only on KeyUp, so one press opens it once.
            key == Key.Enter || key == Key.DirectionCenter || key == Key.NumPadEnter -> {
                if (event.type == KeyEventType.KeyUp) openSelectedDay.value.invoke()
                true
            }
            // From here on only KeyDown is acted on; a KeyUp of an arrow key returns false and is
            // left unhandled.
            event.type != KeyEventType.KeyDown -> false
            // Left and Right are not checked against currentMonth, so stepping off the month's
            // first or last day passes a neighbouring month's date to selectAndFocus.
            key == Key.DirectionLeft -> {
                selectAndFocus(date.minusDays(1))
                true
            }
            key == Key.DirectionRight -> {
                selectAndFocus(date.plusDays(1))
                true
            }
            key == Key.DirectionUp -> {
                val previousWeek = date.minusWeeks(1)
                // From the 3rd, one week back falls in the previous month, so focus moves to
                // monthButton rather than to another cell.
                if (YearMonth.from(previousWeek) == currentMonth.value) {
                    selectAndFocus(previousWeek)
                } else {
                    monthButton.requestFocus()
                }
                true
            }
            key == Key.DirectionDown -> {
                val nextWeek = date.plusWeeks(1)
                if (YearMonth.from(nextWeek) == currentMonth.value) {
                    selectAndFocus(nextWeek)
                } else {
                    // Down from a cell whose next week is in the following month opens the
                    // selected day instead of moving focus.
                    openSelectedDay.value.invoke()
                }
                true
            }
            else -> false
        }
    }
}
