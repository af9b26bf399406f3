/*
 * Draws one card of a home-screen rail as the item content of a lazy row. Depending on position
 * and focus, the card is a ranked card with a rank ribbon, a featured card that widens when
 * focused, or a plain media card. The lazy list's index selects the item from items, and all other
 * inputs are constructor fields. Callbacks arrive as State holders and the item is kept in updated
 * state, so remembered focus and click lambdas call the newest handler with the newest item. Cards
 * near the end of the list also launch a load-more effect.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.FeaturedMediaCard
import com.zenvaria.tv.ui.components.MediaCard

class HomeScreenContentRowHfF6X8LambdaInlinedItemsIndexedClosure27x1x0x0x3(
    private val items: List<MediaItem>,
    private val effectiveCategoryHasMore: Boolean,
    private val itemsToRender: List<MediaItem>,
    private val onLoadMore: () -> Unit,
    private val isCurrentRow: Boolean,
    private val focusedCardIndex: Int,
    private val isRanked: Boolean,
    private val isCollectionRow: Boolean,
    private val cardLogoUrls: Map<String, String>,
    private val hasFeaturedCard: Boolean,
    private val featuredExpanded: Boolean,
    private val itemWidth: Dp,
    private val effectivePosterMode: Boolean,
    private val featuredTrailerKey: String?,
    private val featuredTrailerVolume: Float,
    private val autoplayNotBeforeMs: Long,
    private val isFastScrolling: Boolean,
    private val isContinueWatching: Boolean,
    private val latestOnItemFocused: State<(MediaItem, Int) -> Unit>,
    private val latestOnItemClick: State<(MediaItem) -> Unit>,
    private val railFocusOverlayActiveState: State<Boolean>,
    private val latestOnItemLongClick: State<(MediaItem) -> Unit>?,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item: MediaItem = items[index]
        // Request the next page once the rail gets within five cards of its end.
        if (!item.isPlaceholder && effectiveCategoryHasMore && index >= itemsToRender.size - 5) {
            val itemsToRenderSize = itemsToRender.size
            val loadMoreEffect = remember(onLoadMore) {
                HomeScreenContentRowClosure7x2x1x1x3x1x1(onLoadMore)
            }
            // Each non-placeholder card at index 15 to 19 of a 20-item list launches its own
            // effect. Keying on the size means a card that stays composed restarts the effect only
            // after the list length changes.
            LaunchedEffect(itemsToRenderSize, loadMoreEffect)
        }
        // True only for the card in the current row whose index equals focusedCardIndex.
        val isFocused: Boolean = isCurrentRow && index == focusedCardIndex
        // Lets the remembered lambdas below read whichever item now sits at this index, without
        // being rebuilt when the list changes.
        val currentItem = rememberUpdatedState(item)
        // Keyed by index so focus reports the card's position; onClick needs no key because it
        // reads only currentItem.
        val onFocus: () -> Unit = remember(index) {
            HomeScreenContentRowOnCardFocusedClosure7x2x1x1x3x1x1(
                latestOnItemFocused,
                currentItem,
                index,
            )
        }
        val onClick: () -> Unit = remember {
            HomeScreenContentRowOnCardClickClosure7x2x1x1x3x1x1(latestOnItemClick, currentItem)
        }
        // A long OK (or a long touch) on a card opens its menu, in rows that have one.
        val onLongClick: (() -> Unit)? = latestOnItemLongClick?.let {
            // Reuses the click closure with the long-click state, so a long press calls the latest
            // long-click handler with the current item.
            remember(it) { HomeScreenContentRowOnCardClickClosure7x2x1x1x3x1x1(it, currentItem) }
        }
        // Only the first ten positions are ranked: index 0 shows rank 1 and index 9 shows rank 10.
        if (isRanked && index < 10) {
            val rank: Int = index + 1
            // Logos are looked up under "<mediaType>_<id>", and collection rows get none.
            val logoUrl: String? =
                if (isCollectionRow) null else cardLogoUrls["${item.mediaType}_${item.id}"]
            if (hasFeaturedCard && isFocused && featuredExpanded) {
                // This Animatable is remembered inside the branch, so it starts again at itemWidth
                // each time the card becomes focused and expanded. From there, the effect launched
                // once with key Unit drives it.
                val animatedWidth = remember { Animatable(itemWidth.value) }
                val widthEffect = remember(animatedWidth) {
                    HomeScreenContentRowClosure7x2x1x1x3x2x1(animatedWidth)
                }
                LaunchedEffect(Unit, widthEffect)
                val expWidth: Dp = animatedWidth.value.dp

                // Worked heights with itemWidth 120dp: in poster mode, 240dp wide gives
                // (120/240)·45+157.5 = 180dp, running from 157.5dp to 202.5dp at 360dp. Otherwise
                // the height is 16:9, so 200dp wide gives 112.5dp and 360dp hits the 202.5dp cap.
                Box(modifier = Modifier.width(expWidth)) {
                    // Card height follows the animated width.
                    val expH: Dp =
                        if (effectivePosterMode) {
                            (((expWidth - itemWidth) / (360.dp - itemWidth)).coerceIn(0f, 1f) * 45f + 157.5f).dp
                        } else {
                            (expWidth * 0.5625f).coerceAtMost(202.5.dp)
                        }
                    // Gets the same click handler as the plain card, but no long-click handler.
                    FeaturedMediaCard(
                        item,
                        expWidth,
                        expH,
                        featuredTrailerKey,
                        0L,
                        featuredTrailerVolume,
                        onClick,
                        360.dp,
                        autoplayNotBeforeMs,
                    )
                }
            } else {
                Box(modifier = Modifier.width(itemWidth)) {
                    // Ranked cards never show watch progress. The focus border is hidden in
                    // collection rows and while fast scrolling, which also stops logo fetching.
                    // The focused look is dropped while the rail focus overlay is active.
                    MediaCard(
                        item = item,
                        width = itemWidth,
                        showTitle = !effectivePosterMode,
                        cardLogoUrl = logoUrl,
                        showFocusBorder = !isCollectionRow && !isFastScrolling,
                        showProgress = false,
                        showMeta = true,
                        enableLogoFetch = !isFastScrolling,
                        useWatchProgress = false,
                        showCollectionTitle = isCollectionRow && !item.collectionHideTitle,
                        isFocused = isFocused && !railFocusOverlayActiveState.value,
                        focusScale = 1.0f,
                        onFocused = onFocus,
                        onClick = onClick,
                        onLongClick = onLongClick,
                    )
                    // zIndex 2 keeps the ribbon above the card, pinned top-left with an 8dp inset.
                    TopRankRibbon(
                        rank,
                        isFocused,
                        !effectivePosterMode,
                        Modifier.align(Alignment.TopStart).zIndex(2f).padding(start = 8.dp),
                    )
                }
            }
        } else {
            val logoUrl: String? =
                if (isCollectionRow) null else cardLogoUrls["${item.mediaType}_${item.id}"]
            val isExpanded: Boolean = hasFeaturedCard && isFocused && featuredExpanded
            // Expanding springs toward 360dp, but collapsing snaps straight back to itemWidth,
            // because the spec follows the current target.
            val featuredCardWidth by animateDpAsState(
                targetValue = if (isExpanded) 360.dp else itemWidth,
                animationSpec = if (isExpanded) spring() else snap(),
                label = "featuredCardWidth",
            )
            // Unlike the ranked branch, this expanded card has no wrapping Box and reuses the same
            // height formulas.
            if (isExpanded) {
                val expWidth: Dp = featuredCardWidth
                val expH: Dp =
                    if (effectivePosterMode) {
                        (((featuredCardWidth - itemWidth) / (360.dp - itemWidth)).coerceIn(0f, 1f) * 45f + 157.5f).dp
                    } else {
                        (featuredCardWidth * 0.5625f).coerceAtMost(202.5.dp)
                    }
                FeaturedMediaCard(
                    item,
                    expWidth,
                    expH,
                    featuredTrailerKey,
                    0L,
                    featuredTrailerVolume,
                    onClick,
                    360.dp,
                    autoplayNotBeforeMs,
                )
            } else {
                // Watch progress follows isContinueWatching here, the only argument that differs
                // from the ranked card.
                MediaCard(
                    item = item,
                    width = itemWidth,
                    showTitle = !effectivePosterMode,
                    cardLogoUrl = logoUrl,
                    showFocusBorder = !isCollectionRow && !isFastScrolling,
                    showProgress = false,
                    showMeta = true,
                    enableLogoFetch = !isFastScrolling,
                    useWatchProgress = isContinueWatching,
                    showCollectionTitle = isCollectionRow && !item.collectionHideTitle,
                    isFocused = isFocused && !railFocusOverlayActiveState.value,
                    focusScale = 1.0f,
                    onFocused = onFocus,
                    onClick = onClick,
                    onLongClick = onLongClick,
                )
            }
        }
    }
}
