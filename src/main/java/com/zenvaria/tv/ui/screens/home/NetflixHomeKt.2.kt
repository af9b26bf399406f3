/*
 * Renders one horizontal home-screen rail: a heading, a row of cards that only the code scrolls,
 * and a title line below that opens while the row is expanded. Selection drives everything. The
 * selected row targets firstIndex and expands, while an unselected row targets secondIndex and may
 * stay expanded for a short hold before collapsing. Timed effects flip local state after 360 ms or
 * 280 ms, which decides whether spacing, card widths and the title line animate or snap, and when
 * the render-cache flag may turn on. A keyed effect scrolls to the clamped target index, and an
 * optional trailing slot requests more items whenever it is composed.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.DurationBasedAnimationSpec
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.snap
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListPrefetchStrategy
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Text

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.theme.ZenvariaTypography

import kotlinx.coroutines.delay

/**
 * Compared with category.id; a match is passed to prefetchNetflixBackdrops as the
 * continue-watching flag.
 */
private const val CONTINUE_WATCHING_ID = "continue_watching"

/**
 * Shadow drawn under the white row heading: black at 85% alpha, shifted 2 px down with a 6 px
 * blur.
 */
private val NetflixTextShadow = Shadow(
    color = androidx.compose.ui.graphics.Color.Black.copy(alpha = 0.85f),
    offset = Offset(0f, 2f),
    blurRadius = 6f,
)

/**
 * cardWidth is used as the card height, and cardHeight as the start padding of the heading, cards
 * and title. All indices are looked up in rowItems, not category.items. An index that is out of
 * range yields no expanded item.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun NetflixContentRow(
    category: Category,
    focusedIndex: Int,
    rowExtras: Map<String, String>,
    isSelected: Boolean,
    hasRowFocus: Boolean,
    rowFocusedState: State<Boolean>,
    isPortraitHint: Boolean,
    firstIndex: Int,
    secondIndex: Int,
    isRowCached: Boolean = false,
    canHoldExpanded: Boolean = true,
    cardWidth: Dp,
    cardHeight: Dp,
    canLoadMore: Boolean,
    showTrailingSlot: Boolean,
    focusedItem: MediaItem?,
    previewUrl: String?,
    onCardPositioned: (LayoutCoordinates) -> Unit,
    labelText: String?,
    labelColor: Color,
    cardInset: Dp,
    onLoadMore: () -> Unit,
    onRowInteraction: () -> Unit,
    onMediaClick: (MediaItem) -> Unit,
) {
    val isContinueWatching = category.id == CONTINUE_WATCHING_ID
    val rankedHomeRow = isRankedHomeRow(category)
    val rowState = rememberLazyListState(
        prefetchStrategy = remember { LazyListPrefetchStrategy(3) },
    )
    // An empty category still renders eight placeholder cards.
    val rowItems = remember(category.items) {
        // Placeholders get ids -1 through -8 and blank titles. Later code checks isPlaceholder to
        // keep them out of expansion, the preview title and the trailing slot.
        if (category.items.isEmpty()) {
            (1..8).map { index ->
                MediaItem(
                    id = -index,
                    title = "",
                    mediaType = MediaType.MOVIE,
                    isPlaceholder = true,
                )
            }
        } else {
            navigableHomeItems(category.items)
        }
    }
    // Rebuilt whenever the category or rowItems change, so rowItemKeys[index] in itemsIndexed
    // always lines up with rowItems.
    val rowItemKeys = remember(category.id, rowItems) {
        stableHomeRowItemKeys(category.id, rowItems)
    }
    // One extra slot after the last card, only once real items have loaded.
    val trailingSlotCount = if (showTrailingSlot && rowItems.none { it.isPlaceholder }) 1 else 0
    // Example: a cardWidth of 120 dp gives a landscape width of about 213.3 dp (16:9 at card
    // height) and a portrait width of 80 dp.
    val landscapeCardWidth = 1.7777778f * cardWidth
    val portraitCardWidth = 0.6666667f * cardWidth
    val isPortraitRow = category.isPortrait(canHoldExpanded)
    // Non-portrait rows rest at a fixed 210 dp; only their target card widens to
    // landscapeCardWidth.
    val rowCardWidth = if (isPortraitRow) portraitCardWidth else 210.dp

    // Set after the first successful composition, so later selection changes can animate.
    val composedOnce = remember { booleanArrayOf(false) }
    SideEffect { composedOnce[0] = true }

    // Remembered per isSelected value, so it is decided once at each selection flip. It is true
    // only when the row has just lost selection, isPortraitHint is set, and this is not the first
    // composition.
    val collapseOffScreen = remember(isSelected) { !isSelected && isPortraitHint && composedOnce[0] }
    // Starts true in that case, so the row stays expanded right after losing selection.
    var holdExpanded by remember(isSelected) { mutableStateOf(collapseOffScreen) }
    LaunchedEffect(collapseOffScreen) {
        if (collapseOffScreen) {
            // The hold ends after 360 ms. If selection flips back first, the effect is cancelled
            // and a fresh holdExpanded is created.
            delay(360)
            holdExpanded = false
        }
    }
    val isExpanded = isSelected || holdExpanded

    // The other deselection path, without the hold. cacheSettledState starts false and turns true
    // after 280 ms, the same length as the tweens, so the cache flag waits for the collapse. On
    // selection or first composition it starts true.
    val settlingForCache = remember(isSelected) { !isSelected && composedOnce[0] && !collapseOffScreen }
    val cacheSettledState = remember(isSelected) { mutableStateOf(!settlingForCache) }
    LaunchedEffect(settlingForCache) {
        if (settlingForCache) {
            delay(280)
            cacheSettledState.value = true
        }
    }
    // Shared between the keyed effect below and netflixRowRenderCache.
    val renderCacheRequired = remember { mutableStateOf(false) }
    // Restarts whenever row focus, the settled flag or the focus-state object changes.
    LaunchedEffect(
        hasRowFocus,
        cacheSettledState.value,
        rowFocusedState,
        NetflixHomeNetflixContentRowClosure4x1(hasRowFocus, renderCacheRequired, cacheSettledState, rowFocusedState),
    )

    val targetIndex = if (isSelected) firstIndex else secondIndex
    // Null when collapsed, out of range or a placeholder; null hides the title line below.
    val expandedItem = rowItems.getOrNull(targetIndex)?.takeIf { isExpanded && !it.isPlaceholder }
    // During the hold path, card widths snap instead of tweening.
    val rowAnimationSpec: DurationBasedAnimationSpec<Dp> = if (collapseOffScreen) {
        snap()
    } else {
        tween(280, easing = NetflixMotionEasing)
    }
    val lastIndex = rowItems.size - 1 + trailingSlotCount
    // Example: 5 items plus a trailing slot give lastIndex 5, so a target of 9 scrolls to 5. With
    // no items and no slot, lastIndex is -1 and the range falls back to 0.
    val scrollTargetIndex = targetIndex.coerceIn(0, if (lastIndex < 0) 0 else lastIndex)
    // Lets the running scroll effect read the current isRowCached without being restarted by it.
    val latestIsRowCached = rememberUpdatedState(isRowCached)
    val lastScrolledIndex = remember { mutableIntStateOf(-1) }
    // Kept across saved-state restoration by rememberSaveable, unlike lastScrolledIndex, which
    // starts again at -1.
    val savedScrollIndex = rememberSaveable { mutableIntStateOf(0) }
    val scrollAnimatable = remember { Animatable(0f) }
    // Restarts on any change of scroll target, selection or focusedIndex, which cancels an
    // unfinished scroll.
    LaunchedEffect(
        scrollTargetIndex,
        isSelected,
        focusedIndex,
        NetflixHomeNetflixContentRowClosure5x1(
            focusedIndex,
            rowState,
            scrollTargetIndex,
            isSelected,
            scrollAnimatable,
            lastScrolledIndex,
            savedScrollIndex,
            latestIsRowCached,
        ),
    )
    // Card click lambdas read this, so a new onMediaClick takes effect without rebuilding the
    // cards.
    val latestOnMediaClick = rememberUpdatedState(onMediaClick)
    prefetchNetflixBackdrops(rowItems, firstIndex, isSelected, isContinueWatching, landscapeCardWidth, cardWidth)

    // Expanded rows get 20 dp spacing instead of 10 dp. Like the heading alpha below, it snaps on
    // the hold path.
    val rowSpacing = animateDpAsState(
        targetValue = if (isExpanded) 20.dp else 10.dp,
        animationSpec = if (collapseOffScreen) snap() else tween(280, easing = NetflixMotionEasing),
        label = "netflixRowSpacing",
    )
    val headingAlpha = animateFloatAsState(
        targetValue = if (isExpanded) 1f else 0.85f,
        animationSpec = if (collapseOffScreen) snap() else tween(280, easing = NetflixMotionEasing),
        label = "netflixRowHeading",
    )

    // The render-cache flag is true only while the row has focus and has settled.
    Column(
        modifier = netflixRowRenderCache(
            netflixRowSpacing(Modifier, rowSpacing),
            hasRowFocus && cacheSettledState.value,
            renderCacheRequired,
        ).testTag("netflix_row_${category.id}"),
    ) {
        Text(
            text = category.localizedCategoryTitle(),
            style = ZenvariaTypography.sectionTitle.copy(
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                shadow = NetflixTextShadow,
            ),
            color = Color.White,
            modifier = Modifier
                .padding(start = cardHeight, bottom = 8.dp)
                .graphicsLayer { alpha = headingAlpha.value },
        )
        // User scrolling is off, so the row moves only through rowState. The end padding adds one
        // landscape card width of space after the last item.
        LazyRow(
            modifier = Modifier.testTag("home_rail_${category.id}"),
            state = rowState,
            contentPadding = PaddingValues(
                start = cardHeight,
                end = landscapeCardWidth,
            ),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
            userScrollEnabled = false,
        ) {
            itemsIndexed(
                items = rowItems,
                key = { index, _ -> rowItemKeys[index] },
            ) { index, item ->
                val isTargetCard = isExpanded && index == targetIndex
                // Only the target card of an expanded, non-portrait row grows; every other card
                // keeps rowCardWidth.
                val itemWidth by animateDpAsState(
                    targetValue = if (isTargetCard && !isPortraitRow) landscapeCardWidth else rowCardWidth,
                    animationSpec = rowAnimationSpec,
                )
                // Focus also requires selection, so a held row shows the widened card unfocused.
                // Ranked rows get 1-based numbers.
                ContentCard(
                    item = item,
                    isFocused = isSelected && index == firstIndex,
                    width = itemWidth,
                    height = cardWidth,
                    rankNumber = (index + 1).takeIf { rankedHomeRow },
                    isRowCached = isRowCached,
                    onClick = { latestOnMediaClick.value(item) },
                )
            }
            if (trailingSlotCount > 0) {
                item {
                    // Runs when the slot is composed, and again when the item count or canLoadMore
                    // changes. Each loaded page that leaves the slot composed therefore requests
                    // another.
                    LaunchedEffect(rowItems.size, canLoadMore) {
                        if (canLoadMore) onLoadMore()
                    }
                    // Reserves the space of one resting card.
                    Box(modifier = Modifier.size(width = rowCardWidth, height = cardWidth))
                }
            }
        }
        // Keeps the last shown item while the preview panel collapses.
        val visiblePreviewItem = expandedItem
            ?: rowItems.getOrNull(secondIndex)?.takeIf { !it.isPlaceholder }
        // On the hold path the title vanishes at once when the hold ends; otherwise it shrinks and
        // fades.
        AnimatedVisibility(
            visible = expandedItem != null,
            enter = expandVertically(tween(280, easing = NetflixMotionEasing)) + fadeIn(tween(140)),
            exit = if (collapseOffScreen) {
                ExitTransition.None
            } else {
                shrinkVertically(tween(280, easing = NetflixMotionEasing)) + fadeOut(tween(140))
            },
        ) {
            // visiblePreviewItem keeps the text filled while the exit animation runs, since
            // expandedItem is already null.
            Text(
                text = visiblePreviewItem?.title.orEmpty(),
                color = Color.White,
                modifier = Modifier.padding(start = cardHeight, top = 12.dp),
            )
        }
    }
}
