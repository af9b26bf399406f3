package com.zenvaria.tv.ui.screens.home

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.AppTopBarHeight

import kotlin.math.roundToInt

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun NetflixTvHomeRowsLayer(
    focusState: HomeFocusState,
    categories: List<Category>,
    content: NetflixHomeContent,
    startPadding: Dp,
    rowContentType: (Category) -> Any?,
    rowFocusMemory: Map<String, Int>,
    onItemClick: (MediaItem) -> Unit,
    onItemLongClick: (MediaItem) -> Unit,
    channelProgress: Map<String, IptvProgressEntry>,
    animateRows: Boolean,
    onCurrentItemVisited: (MediaItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        val previewBottomGap = maxHeight

        val topAreaInset = AppTopBarHeight + 6.dp

        // Rows take the height left below the top bar, minus 70dp, but never less than 200dp, so
        // short screens still get a usable row.
        val rowHeight = (maxHeight - topAreaInset - 70.dp).coerceAtLeast(200.dp)

        // 36% of the height, kept within 150dp..290dp; a 540dp-tall container gives about 194dp.
        val previewHeight = (maxHeight * 0.36f).coerceIn(150.dp, 290.dp)

        // Remembered once, so the list state keeps the same prefetch strategy across
        // recompositions.
        val nextRowTransitionStrategy = remember {
            NetflixNextRowPrefetchStrategy()
        }

        val rowListState = rememberLazyListState(
            prefetchStrategy = nextRowTransitionStrategy,
        )

        // Row 0 is the billboard, so category rows start at index 1.
        val rowTransitionTargetIndex = if (focusState.isHeroFocused) 0 else focusState.currentRowIndex + 1

        // Null while the billboard is focused, so the transition effect below restarts when focus
        // moves between rows or when the row at the same index changes identity.
        val currentRowId = if (!focusState.isHeroFocused) {
            categories.getOrNull(focusState.currentRowIndex)?.id
        } else {
            null
        }

        // -1 means no transition has run yet, so the first target index always differs from it.
        val lastTransitionIndex = remember { mutableIntStateOf(-1) }

        // Kept through saved state so the row position survives recreation.
        val savedRowIndex = rememberSaveable { mutableIntStateOf(0) }

        val transitionAnimatable = remember { Animatable(0f) }

        val isRowTransitioning = remember { mutableStateOf(false) }

        // Restarts on a new target row, a new row id, or a scroll reset request from focus state.
        LaunchedEffect(
            rowTransitionTargetIndex,
            currentRowId,
            focusState.scrollResetRequest,
            NetflixHomeNetflixTvHomeRowsLayerClosure1x1x1(
                focusState,
                rowTransitionTargetIndex,
                rowListState,
                transitionAnimatable,
                lastTransitionIndex,
                savedRowIndex,
                isRowTransitioning,
            ),
        )

        // Remembered per category list, so the effect below only restarts when the list of ids
        // changes, not on every recomposition.
        val categoryIds = remember(categories) { categories.map { category -> category.id } }

        // Runs again when categories are added, removed or reordered, which shifts list indices.
        LaunchedEffect(
            categoryIds,
            NetflixHomeNetflixTvHomeRowsLayerClosure1x2x1(
                rowListState,
                rowTransitionTargetIndex,
                lastTransitionIndex,
                isRowTransitioning,
            ),
        )

        // Holds the rows container coordinates; row items measure themselves against it.
        val currentRowCoordinates = remember { mutableStateOf<LayoutCoordinates?>(null) }

        val previewBoundsPx = remember { mutableStateOf<Rect?>(null) }

        // Stores the bounds of a positioned row item relative to the rows container.
        val recordCurrentRowBounds = remember {
            { layoutCoordinates: LayoutCoordinates ->
                val containerCoordinates = currentRowCoordinates.value
                if (containerCoordinates != null) {
                    // Both coordinates must still be attached; asking a detached node for its
                    // bounds throws, and a row can leave composition while scrolling.
                    val attachedContainer = containerCoordinates.takeIf {
                        it.isAttached && layoutCoordinates.isAttached
                    }
                    if (attachedContainer != null) {
                        // Bounds are taken in the container's local space with clipping off, so
                        // the preview overlay below lands on the same pixels as the card even when
                        // the card is partly scrolled out.
                        previewBoundsPx.value = attachedContainer.localBoundingBoxOf(layoutCoordinates, false)
                    }
                }
            }
        }

        // Only an IPTV channel under focus in a category row gets a preview; the sidebar or
        // billboard having focus turns it off.
        val previewScrollTarget =
            if (!focusState.isSidebarFocused && !focusState.isHeroFocused) {
                categories.getOrNull(focusState.currentRowIndex)?.let { category ->
                    category.items
                        .navigableHomeItems()
                        .getOrNull(focusState.currentItemIndex)
                        ?.takeIf { item -> item.isIptvChannel() }
                }
            } else {
                null
            }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = topAreaInset)
                .clipToBounds()
                .onGloballyPositioned { layoutCoordinates ->
                    currentRowCoordinates.value = layoutCoordinates
                },
        ) {
            // Bottom padding equals the full container height so the last category row can still
            // scroll up to the top position instead of stopping at the list end.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("netflix_vertical_rails"),
                state = rowListState,
                contentPadding = PaddingValues(bottom = previewBottomGap),
            ) {
                // The billboard always takes index 0, even when hidden, so category rows stay at
                // index + 1.
                item(
                    key = "netflix_billboard",
                    contentType = "netflix_billboard",
                ) {
                    if (!content.billboardHidden) {
                        NetflixBillboard(
                            content.billboardItem,
                            content.billboardLogoUrl,
                            content.billboardTrailerKey,
                            content.trailerVolume,
                            focusState.isHeroFocused,
                            focusState.isHeroFocused && !focusState.isSidebarFocused,
                            focusState.heroButtonIndex,
                            startPadding,
                            Modifier
                                .fillMaxWidth()
                                .height(rowHeight),
                        )
                        // Gap between the billboard and the first category row, present only when
                        // the billboard is drawn.
                        Spacer(modifier = Modifier.height(14.dp))
                    }
                }

                // Keys come from category ids, so rows keep their state when the list reorders.
                val rowKey: (Int, Category) -> Any = { _, category ->
                    stableHomeRowKey("netflix", category.id)
                }
                items(
                    count = categories.size,
                    key = NetflixHomeNetflixTvHomeRowsLayerE3xlaJELambdaInlinedItemsIndexedClosure0x24x0x0x1(
                        rowKey,
                        categories,
                    ),
                    contentType = NetflixHomeNetflixTvHomeRowsLayerE3xlaJELambdaInlinedItemsIndexedClosure0x24x0x0x2(
                        categories,
                        rowContentType,
                    ),
                    itemContent = NetflixHomeNetflixTvHomeRowsLayerE3xlaJELambdaInlinedItemsIndexedClosure0x24x0x0x3(
                        categories,
                        focusState,
                        rowFocusMemory,
                        rowContentType,
                        rowListState,
                        content,
                        channelProgress,
                        isRowTransitioning,
                        previewHeight,
                        startPadding,
                        recordCurrentRowBounds,
                        onCurrentItemVisited,
                        onItemClick,
                        onItemLongClick,
                        animateRows,
                    ),
                )
            }
            val channelPreviewPlayer = content.channelPreviewPlayer
            val previewBounds = previewBoundsPx.value
            // The preview is drawn over the focused channel card once its bounds are known.
            if (previewScrollTarget != null && channelPreviewPlayer != null && previewBounds != null) {
                // Needed to turn the pixel bounds into Dp for the size modifier.
                val density = LocalDensity.current
                NetflixChannelPreview(
                    channelPreviewPlayer,
                    previewScrollTarget,
                    content.channelPreviewItem,
                    Modifier
                        .align(AbsoluteAlignment.TopLeft)
                        .absoluteOffset {
                            // Offset is given in pixels, rounded from the float bounds.
                            IntOffset(previewBounds.left.roundToInt(), previewBounds.top.roundToInt())
                        }
                        .size(
                            with(density) { (previewBounds.right - previewBounds.left).toDp() },
                            with(density) { (previewBounds.bottom - previewBounds.top).toDp() },
                        ),
                )
            }
        }
    }
}
