/*
 * Returns one constant string for every index. It reads items[index] first, so an out-of-range
 * index still throws.
 */
package com.zenvaria.tv.ui.screens.watchlist.calendar

import com.zenvaria.tv.data.model.CalendarRelease

class LibraryCalendarPaneLibraryCalendarPaneLambdaInlinedItemsIndexedClosure18x0x5x0x2(
    private val items: List<CalendarRelease>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = items[index].let { "LibraryCalendarPane.selectedReleases" }
}
