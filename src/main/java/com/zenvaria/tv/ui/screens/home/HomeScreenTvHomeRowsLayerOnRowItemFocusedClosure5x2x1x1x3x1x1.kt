/*
 * Runs when an item in a row gains focus. It records the row and item position in the shared focus
 * state, remembers the item index for this category, and moves focus away from the sidebar.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

internal class HomeScreenTvHomeRowsLayerOnRowItemFocusedClosure5x2x1x1x3x1x1(
    private val focusState: HomeFocusState,
    private val actualRowIndex: Int,
    private val category: Category,
    private val categories: List<Category>
) : (MediaItem, Int) -> Unit {
    override fun invoke(item: MediaItem, index: Int) {
        focusState.currentRowIndex = actualRowIndex
        focusState.currentItemIndex = index
        focusState.rowItemIndicesByCategoryId[category.id] = index
        focusState.isSidebarFocused = false
        // This uses the same SystemClock.elapsedRealtime clock that the fast-scroll check compares
        // against, so the difference stays meaningful.
        focusState.lastNavEventTime = SystemClock.elapsedRealtime()
        focusState.recordSelection(categories)
    }
}
