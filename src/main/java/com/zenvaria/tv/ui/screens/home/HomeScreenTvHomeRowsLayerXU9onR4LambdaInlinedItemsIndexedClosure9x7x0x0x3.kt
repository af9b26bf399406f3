/*
 * Renders one home catalogue row of a lazy list, given the item scope and an index into a window
 * of categories. It turns that window index into an absolute row index and compares it with the
 * shared HomeFocusState to decide whether this is the current row. From that it derives the row
 * height, the focused item index, the fast-scroll flag and the trailer key. Per-row callbacks are
 * remembered on their keys so recompositions reuse them. Everything is handed to ContentRow inside
 * a clipped, full-width Box of fixed height.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.components.CardLayoutMode
import com.zenvaria.tv.ui.components.rememberCatalogueRowLayoutMode

/**
 * items holds only the windowed slice that index reads from, while categories is the full list
 * passed to the focus callback.
 */
class HomeScreenTvHomeRowsLayerXU9onR4LambdaInlinedItemsIndexedClosure9x7x0x0x3(
    private val items: List<Category>,
    private val rowWindowStart: Int,
    private val focusState: HomeFocusState,
    private val reserveTrailerSpace: Boolean,
    private val categoryHasMoreMap: Map<String, Boolean>,
    private val categories: List<Category>,
    private val onLoadMoreCategory: (String) -> Unit,
    private val onViewAllCategory: (String) -> Unit,
    private val cardLogoUrls: Map<String, String>,
    private val contentStartPadding: Dp,
    private val smoothScrolling: Boolean,
    private val featuredTrailerKey: String?,
    private val featuredTrailerDelayMs: Long,
    private val featuredTrailerVolume: Float,
    private val onItemClick: (MediaItem) -> Unit,
    private val isFastScrollingState: MutableState<Boolean>,
    private val onItemLongClick: (MediaItem, Boolean) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val category = items[index]
        // With rowWindowStart 4 and index 2, rowIndex is 6, the value compared with
        // focusState.currentRowIndex.
        val rowIndex = rowWindowStart + index
        // No row counts as current while the sidebar has focus, so the taller height, the focus
        // index and the trailer key all drop out then.
        val isCurrentRow = !focusState.isSidebarFocused && rowIndex == focusState.currentRowIndex
        val rowLayoutKey = remember(category.id) { "home:" + category.id }
        val rowLayoutMode = rememberCatalogueRowLayoutMode(rowLayoutKey)
        // The focused row grows to leave room for the featured trailer.
        val rowHeight = when {
            // The 284dp height applies only when this row is current and trailer space is
            // requested.
            isCurrentRow && reserveTrailerSpace -> 284.dp
            category.isPortrait(rowLayoutMode == CardLayoutMode.POSTER) -> 245.dp
            else -> 202.dp
        }
        val onLoadMore = remember(category.id) {
            HomeScreenTvHomeRowsLayerOnRowLoadMoreClosure5x2x1x1x3x1x1(onLoadMoreCategory, category)
        }
        // A category with no entry in the map counts as having no more pages.
        val hasMore = categoryHasMoreMap[category.id] == true
        // This is recomputed when the items or hasMore change. A negative result means no view-all
        // card, which is what hasViewAllCard tests.
        val viewAllIndex = remember(category.items, hasMore) {
            homeRowViewAllIndex(category = category, hasMore = hasMore)
        }
        val onViewAll = remember(category.id) {
            HomeScreenTvHomeRowsLayerOnRowViewAllClosure5x2x1x1x3x1x1(onViewAllCategory, category)
        }
        // rowIndex is a key because the callback captures it, and the same category gets a new
        // absolute row when the window shifts.
        val onItemFocused = remember(rowIndex, category.id, categories) {
            HomeScreenTvHomeRowsLayerOnRowItemFocusedClosure5x2x1x1x3x1x1(
                focusState,
                rowIndex,
                category,
                categories
            )
        }
        val scrollResetRequest = focusState.scrollResetRequest
        // A case-insensitive title prefix is what marks a Top 10 row.
        val isTop10Row = category.title.startsWith("Top 10", ignoreCase = true)
        val hasViewAllCard = viewAllIndex >= 0

        // Rows that are not current pass -1. When a view-all card exists, an index equal to
        // viewAllIndex passes through as is. Every other index goes through clampHomeItemIndex
        // against the row's items.
        val focusedItemIndex = if (isCurrentRow) {
            when {
                viewAllIndex < 0 -> clampHomeItemIndex(category.items, focusState.currentItemIndex)
                focusState.currentItemIndex == viewAllIndex -> viewAllIndex
                else -> clampHomeItemIndex(category.items, focusState.currentItemIndex)
            }
        } else {
            -1
        }

        // Reading the MutableState during composition makes this row recompose when fast scrolling
        // toggles, and the flag only reaches the current row.
        val isRowDeactivatedByFastScroll = isCurrentRow && isFastScrollingState.value
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(rowHeight)
                .testTag("home_row_${category.id}")
                .clipToBounds(),
            contentAlignment = Alignment.TopStart
        ) {
            // Only the current row receives the trailer key. Long clicks are wrapped to add
            // whether this is the continue_watching row.
            ContentRow(
                category = category,
                scrollResetRequest = scrollResetRequest,
                cardLogoUrls = cardLogoUrls,
                isCurrentRow = isCurrentRow,
                isTop10Row = isTop10Row,
                isPosterRow = rowLayoutMode == CardLayoutMode.POSTER,
                contentStartPadding = contentStartPadding,
                enableLoadMore = hasMore,
                smoothScrolling = smoothScrolling,
                onLoadMore = onLoadMore,
                showViewAllCard = hasViewAllCard,
                onViewAll = onViewAll,
                focusedViewAllIndex = focusedItemIndex,
                fastScrollActive = isRowDeactivatedByFastScroll,
                featuredTrailerKey = if (isCurrentRow) featuredTrailerKey else null,
                featuredTrailerDelayMs = featuredTrailerDelayMs,
                featuredTrailerVolume = featuredTrailerVolume,
                onItemClick = onItemClick,
                onItemFocused = onItemFocused,
                onItemLongClick = { onItemLongClick(it, category.id == "continue_watching") },
            )
        }
    }
}
