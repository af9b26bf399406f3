/*
 * Renders one mobile home row as a lazy-list item. Compose calls invoke with the item's index, and
 * the class supplies the row list and callbacks. invoke works out the row's flags (continue
 * watching, Top 10, collection, poster layout) and a card height. It reports the row's scroll
 * position through a LaunchedEffect keyed on the row's own LazyListState, then draws the header
 * and one LazyRow. The LazyRow gets either real items or placeholder content, and both content
 * builders are remembered so they are rebuilt only when their inputs change.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Icon
import androidx.tv.material3.Text

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.CollectionTileShape
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.components.CardLayoutMode
import com.zenvaria.tv.ui.components.rememberCatalogueRowLayoutMode
import com.zenvaria.tv.ui.focus.arvioDpadFocusGroup
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.textSecondary

// Content of one mobile home row: a header with the title and an optional "View all" link,
// followed by a horizontal list of the row's items (or placeholders while loading).
class HomeScreenMobileHomeRowsLayer7BVZckkLambdaInlinedItemsIndexedClosure11x1x0x3(
    private val items: List<Category>,
    private val onCategoryVisiblePosition: (String, Int) -> Unit,
    private val categoryHasMoreMap: Map<String, Boolean>,
    private val contentStartPadding: Dp,
    private val mobileItemSpacing: Dp,
    private val onItemClick: (MediaItem) -> Unit,
    private val onItemLongClick: (MediaItem, Boolean) -> Unit,
    private val cardLogoUrls: Map<String, String>,
    private val onViewAllCategory: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    /**
     * Called by the enclosing lazy list for each row; index must be within items, otherwise
     * items[index] throws.
     */
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
            val category = items[index]
            val isContinueWatching = category.id == "continue_watching"
            // Top 10 rows are detected by title text, ignoring case, so a title such as "top 10
            // shows" also matches.
            val isTop10Row = category.title.contains("Top 10", ignoreCase = true)
            val isCollectionRow = category.id.startsWith("collection_row_")
            // The key is remembered per category id so each row keeps its own saved layout mode;
            // for example, the id "trending" gives "home:trending".
            val layoutModeKey = remember(category.id) { "home:" + category.id }
            val isPosterRow = rememberCatalogueRowLayoutMode(layoutModeKey) == CardLayoutMode.POSTER
            val isPortrait = category.isPortrait(isPosterRow)
            val firstCollectionItem = if (isCollectionRow) category.items.firstOrNull() else null
            val collectionStatus = firstCollectionItem?.status
            // Collection rows whose first item's status starts with
            // "collection:collection_service_" get 112 dp whatever their orientation. Otherwise
            // the portrait check comes first: portrait rows get 120 dp, continue watching gets 200
            // dp and any other row gets 180 dp, so a portrait continue-watching row is 120 dp, not
            // 200 dp.
            val rowItemHeight =
                        if (isCollectionRow && collectionStatus != null && collectionStatus.startsWith("collection:collection_service_")) {
                        112.0f.dp
                        } else {
                        if (isPortrait) 120.0f.dp else if (isContinueWatching) 200.0f.dp else 180.0f.dp
                        }
            // Each row has its own scroll state, which keys both the reporter and the effect
            // below.
            val listState = rememberLazyListState()
            val id = category.id
            // Remembered against the state, callback and category so the effect reuses one
            // reporter instance while these stay the same.
            val reportVisiblePosition = remember(listState, onCategoryVisiblePosition, category) {
                HomeScreenMobileHomeRowsLayerClosure11x1x1x4x1x1(listState, onCategoryVisiblePosition, category)
            }
            // The effect restarts, cancelling the previous reporting coroutine, when the list
            // state or the category id changes.
            LaunchedEffect(listState, id) { reportVisiblePosition.invoke(this) }
            // A missing map entry counts as false.
            val hasMoreItems = categoryHasMoreMap[category.id] == true
            // Recomputed only when the row's items or the has-more flag change; a change to any
            // other category field does not refresh it.
            val showViewAll = remember(category.items, hasMoreItems) { homeRowSupportsViewAll(category, hasMoreItems) }
            val modifierPadding = Modifier.padding(bottom = 0.0f.dp)
            Column(modifierPadding, Arrangement.Top, Alignment.Start) {
            val headerModifier = Modifier.fillMaxWidth().padding(start = contentStartPadding, end = contentStartPadding, bottom = 4.0f.dp)
            Row(headerModifier, Arrangement.spacedBy(8.0f.dp), Alignment.CenterVertically) {
            val title = category.localizedCategoryTitle()
            val titleStyle = ZenvariaTypography.sectionTitle.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.2).sp,
                lineHeight = 26.sp,
            )
            // Weight 1 gives the title the remaining width so the View all link stays at the end,
            // and long titles are cut to one line with an ellipsis.
            val textModifier = Modifier.weight(1.0f)
            Text(title, textModifier, Color.White, overflow = TextOverflow.Ellipsis, maxLines = 1, style = titleStyle)
            if (showViewAll) {
                // RoundedCornerShape(50) is a percentage, which gives a pill shape; clipping
                // before clickable keeps the click ripple inside that shape.
                val modifier = Modifier.clip(RoundedCornerShape(50))
                val onViewAll = remember(onViewAllCategory, category) {
                    HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x1x1x1(onViewAllCategory, category)
                }
                val modifier2 = modifier.clickable(onClick = onViewAll)
                val modifier3 = modifier2.padding(start = 10.0f.dp, top = 6.0f.dp, end = 4.0f.dp, bottom = 6.0f.dp)
                Row(modifier3, Arrangement.Start, Alignment.CenterVertically) {
                val viewAllText = stringResource(R.string.home_view_all)
                val labelStyle = ZenvariaTypography.label.copy(
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Medium,
                )
                Text(viewAllText, color = textSecondary, style = labelStyle)
                val arrowIcon = Icons.AutoMirrored.Filled.KeyboardArrowRight
                // The arrow has no content description, so accessibility services read only the
                // text label.
                Icon(arrowIcon, null, Modifier.size(18.0f.dp), textSecondary)
                }
            }
            }
            // Collection rows take their card shape from the first item's tile shape instead of
            // the saved layout mode; an empty collection row gives false, because null never
            // equals POSTER.
            val collectionItemHasPosterShape = if (isCollectionRow) {
                        val first = category.items.firstOrNull()
                        first?.collectionTileShape == CollectionTileShape.POSTER
                    } else isPosterRow
            // A row with no items, or with only placeholders, goes to the placeholder branch.
            val hasRealItems = category.items.isNotEmpty() && category.items.any { !it.isPlaceholder }
            if (hasRealItems) {
                // Filtered once per items list so the key computation and the LazyRow content see
                // the same list.
                val realItems = remember(category.items) {
                    category.items.filter { !it.isPlaceholder }
                }
                val stableItemKeys = remember(category.id, realItems) {
                    stableHomeRowItemKeys(category.id, realItems)
                }
                val rowModifier = Modifier.arvioDpadFocusGroup()
                val values = PaddingValues(start = contentStartPadding, top = 4.0f.dp, end = 16.0f.dp, bottom = 4.0f.dp)
                val horizontal = Arrangement.spacedBy(mobileItemSpacing)
                // Every captured value is a key, so the content lambda is rebuilt rather than left
                // holding stale values; the height is keyed by its Float value.
                val rowContent = remember(
                    realItems, stableItemKeys, onItemClick, onItemLongClick, isContinueWatching, isTop10Row,
                    collectionItemHasPosterShape, rowItemHeight.value, isCollectionRow, cardLogoUrls, showViewAll, category,
                    onViewAllCategory, hasMoreItems,
                ) {
                    HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x3x1(realItems, showViewAll, category, hasMoreItems, stableItemKeys, onItemLongClick, isTop10Row, collectionItemHasPosterShape, rowItemHeight, isCollectionRow, cardLogoUrls, isContinueWatching, onItemClick, onViewAllCategory)
                }
                // false is reverseLayout, so items run in normal order; both branches pass the
                // same listState, so the reporting effect keeps working when placeholders are
                // replaced by real items.
                LazyRow(rowModifier, listState, values, false, horizontal, content = rowContent)
            } else {
                val rowModifier = Modifier.arvioDpadFocusGroup()
                val values = PaddingValues(start = contentStartPadding, top = 4.0f.dp, end = 16.0f.dp, bottom = 4.0f.dp)
                val horizontal = Arrangement.spacedBy(mobileItemSpacing)
                // Placeholder content depends only on the category, the tile shape and the height,
                // so it is rebuilt when one of these changes.
                val placeholderContent = remember(category, collectionItemHasPosterShape, rowItemHeight.value) {
                    HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x2x1(category, collectionItemHasPosterShape, rowItemHeight)
                }
                LazyRow(rowModifier, listState, values, false, horizontal, content = placeholderContent)
            }
            }
    }
}
