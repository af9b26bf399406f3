/*
 * Emits the lazy items of one mobile home row. itemsIndexed lays out one card per real item, keyed
 * through itemKeys, and wraps each card in a Box so a rank ribbon can overlay it; a single
 * view-all card follows when showViewAll is set. The click and long-click objects of each card are
 * remembered against State holders rather than plain values. A card that Compose reuses for
 * another item therefore keeps the same callback objects, yet those callbacks act on the newest
 * item.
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
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.MediaCard

/**
 * The cards of a loaded mobile home row: one card per real item at [itemWidth] (posters when
 * [isPosterShape], else wide cards, with the title's logo when known; a collection row's tiles
 * without a title under them), the first ten of a Top 10 row ranked, then the "View all" card
 * while [showViewAll]. A touch opens
 * the card's title ([onItemClick]); a long press its menu ([onItemLongClick], told whether the
 * card is in continue watching).
 */
internal class HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x3x1(
    private val realItems: List<MediaItem>,
    private val showViewAll: Boolean,
    private val category: Category,
    private val hasMoreItems: Boolean,
    private val itemKeys: List<Any>,
    private val onItemLongClick: (MediaItem, Boolean) -> Unit,
    private val isTop10Row: Boolean,
    private val isPosterShape: Boolean,
    private val itemWidth: Dp,
    private val isCollectionRow: Boolean,
    private val cardLogoUrls: Map<String, String>,
    private val isContinueWatching: Boolean,
    private val onItemClick: (MediaItem) -> Unit,
    private val onViewAllCategory: (String) -> Unit,
) : Function1<LazyListScope, Unit> {
    override fun invoke(scope: LazyListScope) {
        // All cards share one content type string, so the lazy list can reuse any card's
        // composition for any other card of these rows. The view-all card has its own type and is
        // never swapped with a title card.
        scope.itemsIndexed(
            realItems,
            key = HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x3x1x1(itemKeys),
            contentType = { _, _ -> "HomeScreen.rows" },
        ) { index, item ->
            // A recycled card reads its current item when it is touched.
            val currentItem = rememberUpdatedState(item)
            // The remember key is the State object, not its value, so the callback survives item
            // changes. Only a new onItemClick builds a new callback.
            val onClick = remember(onItemClick, currentItem) {
                HomeScreenMobileHomeRowsLayerOnCardClickClosure11x1x1x4x2x3x1x3x1x1(onItemClick, currentItem)
            }
            // isContinueWatching is a key as well, so the long press reports the kind of row this
            // layer was built with.
            val onLongClick = remember(onItemLongClick, currentItem, isContinueWatching) {
                HomeScreenMobileHomeRowsLayerOnCardLongClickClosure11x1x1x4x2x3x1x3x1x1(onItemLongClick, currentItem, isContinueWatching)
            }
            Box {
                // The logo is looked up under "<mediaType>_<id>", for example a movie with id 603
                // reads "MOVIE_603". A missing entry gives null, and the card then shows no logo.
                MediaCard(
                    item = item,
                    width = itemWidth,
                    isLandscape = !isPosterShape,
                    showTitle = !isCollectionRow,
                    onFocused = if (isCollectionRow) HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x3x1x3x2x1
                        else HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x3x1x3x1x1x1,
                    onClick = onClick,
                    onLongClick = onLongClick,
                    cardLogoUrl = cardLogoUrls["${item.mediaType}_${item.id}"],
                )
                // Ranks are one-based: index 0 gets ribbon 1 and index 9 gets ribbon 10. From
                // index 10 on no ribbon shows, even in a Top 10 row that holds more titles.
                if (isTop10Row && index < 10) {
                    TopRankRibbon(index + 1, false, !isPosterShape, Modifier.align(Alignment.TopStart).padding(start = 8.dp))
                }
            }
        }
        // The view-all card follows the last card.
        if (showViewAll) {
            // The key is the row id with a "_view_all" suffix, for example "trending" gives
            // "trending_view_all". Each row's view-all card thus keeps its own identity across
            // recompositions.
            scope.item(key = category.id + "_view_all", contentType = "view_all_card") {
                // The click callback is remembered on the handler and the category, so a new one
                // is built only when one of them changes.
                HomeViewAllCard(
                    itemWidth, !isPosterShape, false, false,
                    remember(onViewAllCategory, category) { HomeScreenMobileHomeRowsLayerClosure11x1x1x4x2x3x1x4x1x1(onViewAllCategory, category) },
                )
            }
        }
    }
}
