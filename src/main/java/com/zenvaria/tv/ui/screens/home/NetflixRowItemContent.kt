/*
 * Draws one home row as the item content of a lazy list, given the row index. It first works out
 * from HomeFocusState whether this row holds focus and which card index to highlight. It then
 * takes one of two paths. Special rows go into a clipped box of fixed height holding ContentRow,
 * and the rest go to NetflixContentRow with trailer, inactivity and expanded-item inputs.
 * Load-more and view-all callbacks are remembered per category id, so each row passes the same
 * lambda instances across recompositions.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.components.CardLayoutMode
import com.zenvaria.tv.ui.components.rememberCatalogueRowLayoutMode

/**
 * Implements the composable item-content function type so an instance can be handed straight to
 * the list as the content for each row index.
 */
internal class NetflixRowItemContent(
    private val items: List<Category>,
    private val focusState: HomeFocusState,
    private val categoryHasMoreMap: Map<String, Boolean>,
    private val isSpecialItem: (MediaItem) -> Boolean,
    private val listState: LazyListState,
    private val netflix: NetflixHomeContent,
    private val cardLogoUrls: Map<String, String>,
    private val verticalAnimation: MutableState<Boolean>,
    private val bigCardHeight: Dp,
    private val contentStartPadding: Dp,
    private val onChannelCardPlaced: (LayoutCoordinates) -> Unit,
    private val onItemClick: (MediaItem) -> Unit,
    private val onLoadMoreCategory: (Category) -> Unit,
    private val onViewAllCategory: (Category) -> Unit,
    private val smoothScrolling: Boolean,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, rowIndex: Int) {
                val category = items[rowIndex]
                // The row counts as focused only while neither the sidebar nor the hero holds
                // focus and the focused row index equals this row.
                val isRowFocused = !focusState.isSidebarFocused &&
                    !focusState.isHeroFocused &&
                    rowIndex == focusState.currentRowIndex
                // A category id missing from the map counts as having no more pages, because null
                // is not equal to true.
                val categoryHasMore = categoryHasMoreMap[category.id] == true
                // Recomputed only when the items or the has-more flag change. A negative result
                // means the row shows no View All card.
                val viewAllItemIndex = remember(category.items, categoryHasMore) {
                    homeRowViewAllIndex(category, categoryHasMore)
                }
                // On the focused row, focus on the View All card keeps that index unclamped, and
                // any other index is clamped against the row's items. Unfocused rows get -1, so
                // they highlight nothing.
                val itemIndex = if (isRowFocused) {
                    if (viewAllItemIndex >= 0 && focusState.currentItemIndex == viewAllItemIndex) {
                        viewAllItemIndex
                    } else {
                        clampHomeItemIndex(category.items, focusState.currentItemIndex)
                    }
                } else {
                    -1
                }
                // Keyed on the id alone, so the lambda keeps the category it captured first while
                // the id stays the same.
                val loadMoreAction = remember(category.id) {
                    { onLoadMoreCategory(category) }
                }
                val viewAllAction = remember(category.id) {
                    { onViewAllCategory(category) }
                }
                // Poster mode comes from the layout mode stored under the key "home:" plus the
                // category id.
                val portrait = rememberCatalogueRowLayoutMode("home:${category.id}") ==
                    CardLayoutMode.POSTER

                // Special rows get a fixed height of 245 dp when category.isPortrait(portrait)
                // holds, else 202 dp. Clipping keeps cards that overflow out of the rows around
                // it.
                if (netflixRowIsSpecial(category, isSpecialItem)) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(
                                if (category.isPortrait(portrait)) 245.dp
                                else 202.dp
                            )
                            .clipToBounds(),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The Top 10 style is chosen by a case-insensitive match on the title, so
                        // "weekly top 10 films" qualifies. The focused item index is passed as the
                        // View All focus index, and fast scrolling is always off here.
                        ContentRow(
                            category = category,
                            scrollResetRequest = focusState.scrollResetRequest,
                            cardLogoUrls = cardLogoUrls,
                            isCurrentRow = isRowFocused,
                            isTop10Row = category.title.contains("Top 10", ignoreCase = true),
                            isPosterRow = portrait,
                            contentStartPadding = contentStartPadding,
                            enableLoadMore = categoryHasMore,
                            smoothScrolling = smoothScrolling,
                            onLoadMore = loadMoreAction,
                            showViewAllCard = viewAllItemIndex >= 0,
                            onViewAll = viewAllAction,
                            focusedViewAllIndex = itemIndex,
                            fastScrollActive = false,
                            // Collection, sports and live rows play no card trailer.
                            featuredTrailerKey = null,
                            featuredTrailerDelayMs = netflix.cardTrailerDelayMs,
                            featuredTrailerVolume = netflix.trailerVolume,
                            onItemClick = onItemClick,
                            onItemFocused = NetflixHomeNetflixTvHomeRowsLayerClosure1x4x1x1x4x1x1x1,
                        )
                    }
                } else {
                    // True when the row has items and none of them is a placeholder.
                    val rowHasContent = remember(category.items) {
                        category.items.isNotEmpty() && category.items.none { it.isPlaceholder }
                    }
                    // The derived state reads the list's visible items, so composition only reacts
                    // when the answer flips and not on every layout change. The keys rebuild it
                    // when focus or content changes. A row is inactive when it has real content,
                    // is not focused and is off screen.
                    val isInactiveRow = remember(listState, rowIndex, isRowFocused, rowHasContent) {
                        derivedStateOf {
                            rowHasContent &&
                                !isRowFocused &&
                                listState.layoutInfo.visibleItemsInfo.none { it.index == rowIndex }
                        }
                    }
                    // The hero's featured item is expanded only in a row that holds a matching
                    // item according to isSameHomeHero. Without a match, both the item and its
                    // overview are null.
                    val expandedItem = netflix.featuredItem?.takeIf { featured ->
                        category.items.any { isSameHomeHero(it, featured) }
                    }
                    // Logo map restricted to this row's items.
                    val rowLogos = rememberNetflixRowLogos(category.items, cardLogoUrls)
                    // The start scroll index comes from the per-category memory and defaults to 0.
                    // Focus memory needs both row focus and a horizontal hold. A row sits above
                    // the focus only while focus is in the rows and its index is smaller. Only the
                    // focused row receives a trailer key.
                    NetflixContentRow(
                        category = category,
                        scrollResetKey = focusState.scrollResetRequest,
                        cardLogoUrls = rowLogos,
                        isRowFocused = isRowFocused,
                        isInactive = isInactiveRow.value,
                        focusReleaseEnabled = verticalAnimation,
                        isAboveRow = !focusState.isSidebarFocused &&
                            !focusState.isHeroFocused &&
                            rowIndex < focusState.currentRowIndex,
                        focusedItemIndex = itemIndex,
                        initialScrollIndex = focusState.rowItemIndicesByCategoryId[category.id] ?: 0,
                        focusMemoryEnabled = isRowFocused && focusState.horizontalHold,
                        vertical = true,
                        rowHeight = bigCardHeight,
                        horizontalPadding = contentStartPadding,
                        categoryHasMore = categoryHasMore,
                        viewAllAvailable = viewAllItemIndex >= 0,
                        expandedItem = expandedItem,
                        expandedOverview = if (expandedItem == null) null else netflix.featuredOverview,
                        onChannelCardPlaced = onChannelCardPlaced,
                        trailerKey = if (isRowFocused) netflix.cardTrailerKey else null,
                        trailerDelayMs = netflix.cardTrailerDelayMs,
                        trailerVolume = netflix.trailerVolume,
                        loadMoreAction = loadMoreAction,
                        viewAllAction = viewAllAction,
                        onItemClick = onItemClick,
                    )
                }
    }
}
