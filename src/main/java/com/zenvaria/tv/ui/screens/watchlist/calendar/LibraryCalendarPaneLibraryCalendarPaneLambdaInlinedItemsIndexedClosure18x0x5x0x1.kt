/*
 * Produces the key for the item at index by passing that index and the release at that position to
 * key.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import com.zenvaria.tv.data.model.CalendarRelease

class LibraryCalendarPaneLibraryCalendarPaneLambdaInlinedItemsIndexedClosure18x0x5x0x1(
    private val key: (Int, CalendarRelease) -> Any,
    private val items: List<CalendarRelease>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
