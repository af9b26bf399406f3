/*
 * Renders one home-screen category row as a lazy-list item: a title header with an optional
 * view-all link, then a horizontal LazyRow of cards. Each call reads the category at its index and
 * classifies the row from its id and title. It then picks the card height and the poster or
 * landscape layout, and passes these values to remembered row-content closures. A per-row scroll
 * state drives a launched effect that reports positions through onCategoryVisiblePosition.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.CollectionTileShape
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.components.CardLayoutMode
import com.zenvaria.tv.ui.components.LandscapeDeckLayout
import com.zenvaria.tv.ui.components.rememberCatalogueRowLayoutMode
import com.zenvaria.tv.ui.focus.arvioDpadFocusGroup
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.TextSecondary

/**
 * Serves as the composable item lambda for an indexed lazy list: the constructor captures the
 * categories, layout and callbacks once, and invoke runs once for each composed index.
 */
class LandscapeHomeRowsLayerLandscapeHomeRowsLayer_8jOkeILambdaInlinedItemsIndexedClosure10x0x0x3(
    private val items: List<Category>,
    private val layout: LandscapeDeckLayout,
    private val onCategoryVisiblePosition: (String, Int) -> Unit,
    private val categoryHasMoreMap: Map<String, Boolean>,
    private val contentStartPadding: Dp,
    private val landscapeItemSpacing: Dp,
    private val onItemClick: (MediaItem) -> Unit,
    private val onItemLongClick: (MediaItem, Boolean) -> Unit,
    private val cardLogoUrls: Map<String, String?>,
    private val onViewAllCategory: (String) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items; an out-of-range index throws instead of drawing an
        // empty row.
        val item: Category = items[index]
        // Row kinds come from fixed ids and a case-insensitive title match, so a category titled
        // "top 10 picks" also counts as a Top 10 row.
        val isContinueWatching: Boolean = item.id == "continue_watching"
        val isTop10Row: Boolean = item.title.contains("Top 10", ignoreCase = true)
        val isCollectionRow: Boolean = item.id.startsWith("collection_row_")
        // The key is remembered per id and prefixed with "home:", so each category id passes its
        // own key to the layout-mode lookup.
        val rowModeKey: String = remember(item.id) { "home:${item.id}" }
        val rowCardLayoutMode: CardLayoutMode = rememberCatalogueRowLayoutMode(rowModeKey)
        val isPosterRow: Boolean = rowCardLayoutMode == CardLayoutMode.POSTER
        // Compact fill sizing applies only in the compact layout, and never to continue-watching,
        // collection, sports or popular_live_tv rows.
        val useCompactFillRow: Boolean =
            layout.compact && !isContinueWatching && !isCollectionRow && item.id != "sports" && item.id != "popular_live_tv"
        val isPortrait: Boolean = item.isPortrait(isPosterRow)
        // Height takes one of four values: compact portrait 104dp, portrait 130dp, compact
        // landscape 176dp, landscape 210dp.
        val cardHeight: Dp = if (isPortrait) {
            (if (layout.compact) 104f else 130f).dp
        } else {
            (if (layout.compact) 176f else 210f).dp
        }
        val rowItemScrollState: LazyListState = rememberLazyListState()
        val onCategoryVisiblePosition: (String, Int) -> Unit = this.onCategoryVisiblePosition
        // The effect body is remembered against the scroll state, callback and category, so it is
        // rebuilt only when one of them changes.
        val visiblePositionEffect = remember(rowItemScrollState, onCategoryVisiblePosition, item) {
            LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x1x1(rowItemScrollState, onCategoryVisiblePosition, item)
        }
        // The effect restarts when the scroll state or category id changes; the remembered body is
        // its block, not a key.
        LaunchedEffect(rowItemScrollState, item.id, visiblePositionEffect)
        // A missing map entry counts as having no more items.
        val hasMore: Boolean = categoryHasMoreMap[item.id] == true
        // Recomputed only when the item list or hasMore changes.
        val showViewAllButton: Boolean = remember(item.items, hasMore) {
            homeRowSupportsViewAll(item, hasMore)
        }
        Column(modifier = Modifier.padding(bottom = 0.dp), verticalArrangement = Arrangement.Top) {
            Row(modifier = Modifier.fillMaxWidth().padding(start = contentStartPadding, top = 0.dp, end = contentStartPadding, bottom = 6.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = item.localizedCategoryTitle(), style = ZenvariaTypography.sectionTitle.copy(fontSize = 17.sp, fontWeight = FontWeight.Bold, shadow = Shadow(
color = Color.Black.copy(alpha = 0.8f),
offset = Offset(1f, 1f),
blurRadius = 4f
)), color = Color.White)
                if (showViewAllButton) {
                    Spacer(modifier = Modifier.weight(1f))
                    // The click handler is remembered, so the clickable modifier keeps the same
                    // lambda while the callback and category stay unchanged.
                    Text(text = stringResource(R.string.home_view_all), modifier = Modifier.clip(RoundedCornerShape(50)).clickable(onClick = remember(onViewAllCategory, item) {
LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x1x1x1(onViewAllCategory, item)
}).padding(horizontal = 8.dp, vertical = 4.dp), style = ZenvariaTypography.label, color = TextSecondary)
                }
            }
            // Collection rows take their card shape from the first tile.
            val rowIsPosterLayout: Boolean = if (isCollectionRow) {
                // An empty collection has no first tile, so the null compares unequal to POSTER
                // and the row gets a non-poster layout.
                item.items.firstOrNull()?.collectionTileShape == CollectionTileShape.POSTER
            } else {
                isPosterRow
            }
            // Cards are drawn only when at least one item is not a placeholder; an empty row, or
            // one holding only placeholders, goes to the fallback below.
            if (item.items.isNotEmpty() && item.items.any { !it.isPlaceholder }) {
                val rowItems: List<MediaItem> = remember(item.items) { item.items.filter { !it.isPlaceholder } }
                // Keys are derived from the row id and the filtered items, and are recomputed when
                // either of them changes.
                val rowItemKeys: List<Any> = remember(item.id, rowItems) { stableHomeRowItemKeys(item.id, rowItems) }
                // The content lambda is remembered on every value it captures, so the LazyRow gets
                // a new builder only when one of them changes.
                LazyRow(modifier = Modifier.arvioDpadFocusGroup(), state = rowItemScrollState, contentPadding = PaddingValues(start = contentStartPadding, top = 4.dp, end = 24.dp, bottom = 4.dp), horizontalArrangement = Arrangement.spacedBy(landscapeItemSpacing), content = remember(
                    rowItems,
                    rowItemKeys,
                    onItemClick,
                    onItemLongClick,
                    isContinueWatching,
                    isTop10Row,
                    cardHeight,
                    isCollectionRow,
                    cardLogoUrls,
                    rowIsPosterLayout,
                    useCompactFillRow,
                    showViewAllButton,
                    item,
                    onViewAllCategory,
                    hasMore,
                ) {
                    LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x3x1(
                        rowItems,
                        showViewAllButton,
                        item,
                        hasMore,
                        rowItemKeys,
                        onItemLongClick,
                        isTop10Row,
                        cardHeight,
                        isCollectionRow,
                        cardLogoUrls,
                        rowIsPosterLayout,
                        isContinueWatching,
                        useCompactFillRow,
                        onItemClick,
                        onViewAllCategory,
                    )
                })
            } else {
                // Fallback content is built only from the category, the poster flag and the card
                // height, with the same scroll state and padding as the card branch.
                LazyRow(modifier = Modifier.arvioDpadFocusGroup(), state = rowItemScrollState, contentPadding = PaddingValues(start = contentStartPadding, top = 4.dp, end = 24.dp, bottom = 4.dp), horizontalArrangement = Arrangement.spacedBy(landscapeItemSpacing), content = remember(item, rowIsPosterLayout, cardHeight) {
                    LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x2x1(item, rowIsPosterLayout, cardHeight)
                })
            }
        }
    }
}
