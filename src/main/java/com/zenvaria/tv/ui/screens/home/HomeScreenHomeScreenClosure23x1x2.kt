/*
 * Decides whether a focused row item should become the hero item. It drops the snapshot when there
 * are no rows, when the sidebar or hero has focus, when the item key is blank, or when the item is
 * already the hero. During rapid scrolling it waits 360 ms and gives up if focus has moved.
 * Otherwise it calls onFocusChanged and then updateHeroItem.
 */
package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.compose.runtime.State
import com.zenvaria.tv.data.model.Category
import kotlinx.coroutines.delay

/** Updates the hero item once focus has settled on a row item. */
internal class HomeScreenHomeScreenClosure23x1x2(
    private val focusState: HomeFocusState,
    private val fastScrollThresholdMs: Long,
    private val viewModel: HomeViewModel,
    private val latestDisplayCategories: State<List<Category>>
) : suspend (HomeFocusedHeroSnapshot) -> Unit {
    override suspend fun invoke(snapshot: HomeFocusedHeroSnapshot) {
        val categories = latestDisplayCategories.value
        if (categories.isEmpty()) return
        if (focusState.isSidebarFocused) return
        if (snapshot.heroFocused) return
        if (snapshot.focusedItemKey.isBlank()) return
        if (snapshot.focusedItemKey == snapshot.heroItemKey) return

        val category = categories.getOrNull(snapshot.rowIndex) ?: return
        category.items?.getOrNull(snapshot.itemIndex) ?: return
        // Scrolling counts as rapid when the last navigation event is more recent than
        // fastScrollThresholdMs; for example, with a 300 ms threshold and an event 120 ms ago, the
        // wait applies.
        val isRapidScrolling = SystemClock.elapsedRealtime() - focusState.lastNavEventTime < fastScrollThresholdMs
        if (isRapidScrolling) {
            delay(360L)
            // After the wait, a change of row, item, sidebar focus or hero focus means the user
            // has moved on, so the stale snapshot is dropped.
            if (focusState.currentRowIndex != snapshot.rowIndex ||
                focusState.currentItemIndex != snapshot.itemIndex ||
                focusState.isSidebarFocused ||
                focusState.isHeroFocused
            ) {
                return
            }
        }

        // Re-read the rows in case they changed while waiting.
        val finalCategories = latestDisplayCategories.value
        val finalItem = finalCategories.getOrNull(snapshot.rowIndex)?.items?.getOrNull(snapshot.itemIndex)
            ?: return
        // The same indices can point at a different item once the rows reload, so the key check
        // keeps the hero from switching to the wrong item.
        if (homeRowItemKey(finalItem) != snapshot.focusedItemKey) return
        viewModel.onFocusChanged(
            snapshot.rowIndex,
            snapshot.itemIndex,
            true,
            latestDisplayCategories.value.getOrNull(snapshot.rowIndex)
        )
        viewModel.updateHeroItem(finalItem)
    }
}
