/*
 * Draws one entry of a lazy list of releases. It takes the release at index and shows a
 * CalendarReleaseCard sized for the layout. The card gets a preview key handler that sends Up back
 * to the selected day's cell, and an open action that prefers onOpenRelease over onOpenDetails.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.CalendarRelease
import com.zenvaria.tv.data.model.MediaType
import java.time.LocalDate
import java.util.Locale

class LibraryCalendarPaneLibraryCalendarPaneLambdaInlinedItemsIndexedClosure18x0x5x0x3(
    private val items: List<CalendarRelease>,
    private val state: ReleaseCalendarUiState,
    private val locale: Locale,
    private val compact: Boolean,
    private val boxScope: BoxWithConstraintsScope,
    private val firstRelease: FocusRequester,
    private val requesters: Map<LocalDate, FocusRequester>,
    private val onOpenRelease: ((CalendarRelease) -> Unit)?,
    private val onOpenDetails: (MediaType, Int) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val release = items[index]
        val timeZone = state.timezone
        // In compact mode the width is fixed at 280dp. Otherwise it is a fraction of the available
        // width, for example 984dp / 3.28 = 300dp.
        val width = if (compact) 280.dp else boxScope.maxWidth / 3.28f
        // Only the first release card receives the shared focus requester.
        val base = if (index == 0) Modifier.focusRequester(firstRelease) else Modifier
        // Keyed on requesters and state, so a new map or state object gives a handler that reads
        // the current ones.
        val keyHandler = remember(requesters, state) { ReleaseDayUpKeyHandler(requesters, state) }
        CalendarReleaseCard(
            release = release,
            timeZone = timeZone,
            locale = locale,
            width = width,
            compact = compact,
            modifier = base.onPreviewKeyEvent(keyHandler),
            onOpen = remember(onOpenRelease, release, onOpenDetails) { ReleaseOpenAction(onOpenRelease, release, onOpenDetails) },
        )
    }
}
