/*
 * Adds one landscape row's cards to a lazy list. Each item gets a string key taken from
 * rowItemKeys and a shared content type, so Compose can reuse the card slots. Click and long-press
 * handlers are remembered per item, and they read the item through updated state. The "View all"
 * entry goes last, under a key built from the category id.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCard

/**
 * The cards of one landscape home row: each real item as a card of the row's height ([cardHeight],
 * posters 2:3 or wide 16:9), the first ten of a Top 10 row ranked, then the "View all" card while
 * [showViewAllButton]. OK or a touch opens the item, a long press its context menu; a compact fill
 * row shows its cards without titles.
 */
internal class LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x3x1(
    private val rowItems: List<MediaItem>,
    private val showViewAllButton: Boolean,
    private val category: Category,
    private val hasMore: Boolean,
    private val rowItemKeys: List<Any>,
    private val onItemLongClick: (MediaItem, Boolean) -> Unit,
    private val isTop10Row: Boolean,
    private val cardHeight: Dp,
    private val isCollectionRow: Boolean,
    private val cardLogoUrls: Map<String, String?>,
    private val rowIsPosterLayout: Boolean,
    private val isContinueWatching: Boolean,
    private val useCompactFillRow: Boolean,
    private val onItemClick: (MediaItem) -> Unit,
    private val onViewAllCategory: (String) -> Unit,
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // The width follows from the height, e.g. a 150dp row gives 100dp posters or wide cards of
        // about 266.7dp.
        val cardWidth: Dp = if (rowIsPosterLayout) cardHeight * (2f / 3f) else cardHeight * (16f / 9f)
        // rowItemKeys is mapped to strings once per call, before any item is laid out, so every
        // item key is a String.
        scope.itemsIndexed(
            rowItems,
            key = LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x3x1x1(rowItemKeys.map { it.toString() }),
            contentType = { _, _ -> "LandscapeHomeRowsLayer.rows" }
        ) { index, media ->
            val currentItem = rememberUpdatedState(media)
            // The remembered handler is rebuilt only when onItemClick changes. Because currentItem
            // is updated on every composition, a reused handler still opens the item now shown at
            // this position.
            val onClick = remember(onItemClick) {
                LandscapeHomeRowsLayerLandscapeHomeRowsLayerOnCardClickClosure7x1x1x4x2x3x1x3x1x1(onItemClick, currentItem)
            }
            // isContinueWatching is a remember key because the handler passes it on, so a change
            // to it rebuilds the handler.
            val onLongClick = remember(onItemLongClick, isContinueWatching) {
                LandscapeHomeRowsLayerLandscapeHomeRowsLayerOnCardLongClickClosure7x1x1x4x2x3x1x3x1x1(onItemLongClick, currentItem, isContinueWatching)
            }
            // The logo lookup key joins type and id, e.g. mediaType movie and id 42 give
            // "movie_42". Collection rows never get a logo.
            val logoUrl = if (isCollectionRow) null else cardLogoUrls["${media.mediaType}_${media.id}"]
            // Only indices 0 to 9 are ranked, showing 1 to 10. The eleventh item onward falls
            // through to the plain card.
            if (isTop10Row && index < 10) {
                Box {
                    MediaCard(
                        item = media,
                        width = cardWidth,
                        isLandscape = !rowIsPosterLayout,
                        showTitle = !useCompactFillRow,
                        focusScale = 1.0f,
                        onFocused = LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x3x1x3x2x1,
                        onClick = onClick,
                        onLongClick = onLongClick,
                        cardLogoUrl = logoUrl,
                    )
                    // zIndex 2 draws the ribbon over the card. It is always drawn unfocused, and
                    // wide when the row is not a poster row.
                    TopRankRibbon(index + 1, false, !rowIsPosterLayout, Modifier.align(Alignment.TopStart).zIndex(2f).padding(start = 8.dp))
                }
            } else {
                // In a collection row the plain card drops its title and focus border, and shows
                // the collection title unless the item hides it. Watch progress is shown only in
                // Continue Watching.
                MediaCard(
                    item = media,
                    width = cardWidth,
                    isLandscape = !rowIsPosterLayout,
                    showTitle = !useCompactFillRow && !isCollectionRow,
                    focusScale = 1.0f,
                    onFocused = LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x3x1x3x1x1x1,
                    onClick = onClick,
                    onLongClick = onLongClick,
                    cardLogoUrl = logoUrl,
                    showFocusBorder = !isCollectionRow,
                    useWatchProgress = isContinueWatching,
                    showCollectionTitle = isCollectionRow && !media.collectionHideTitle,
                )
            }
        }
        // The "view_all_ls_" prefix keeps this key apart from the string item keys in the same
        // list.
        if (showViewAllButton) {
            scope.item(
                key = "view_all_ls_${category.id}",
                contentType = "LandscapeHomeRowsLayer.viewAll",
                content = LandscapeHomeRowsLayerLandscapeHomeRowsLayerClosure7x1x1x4x2x3x1x4(cardWidth, rowIsPosterLayout, onViewAllCategory, category)
            )
        }
    }
}
