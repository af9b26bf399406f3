/*
 * Lays out the home screen's category rows as a stack of OptimizedCarousel composables, one per
 * Category, sized to the space the parent gives. The focus position in HomeFocusState decides for
 * each row whether it is above, at or below the current row, which item counts as focused, and
 * whether its header slides up. Header tops come from shared home spacing constants, with the
 * Continue Watching row placed nearest the edge. Clicks and trailer requests pass straight up;
 * hero focus is only reported from the focused row.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import coil.Coil

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.CardClearLogo
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * Dark, slightly offset, blurred shadow for text over artwork: 85% opaque black, 2px down, 6px
 * blur.
 */
private val NetflixTextShadow = Shadow(color = Color.Black.copy(alpha = 0.85f), offset = Offset(0f, 2f), blurRadius = 6f)

@Composable
fun NetflixTvHomeRowsLayer(
    rows: List<Category>,
    logoUrls: Map<String, String>,
    focusState: HomeFocusState,
    headerHeightDp: Dp,
    rowOffsets: Map<String, Boolean>,
    isScrolling: Boolean,
    onHeroFocused: (String) -> Unit,
    onHeroUnfocused: (String) -> Unit,
    selectedContent: NetflixHomeContent,
    onPlayTrailer: (MediaItem) -> Boolean,
    onItemClick: (MediaItem) -> Unit,
) {
    // BoxWithConstraints exposes maxWidth and maxHeight, so each carousel gets the layout's real
    // size, converted to pixels with the current density.
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        val density = LocalDensity.current
        val screenWidthPx = with(density) { maxWidth.toPx() }
        val screenHeightPx = with(density) { maxHeight.toPx() }
        // Continue Watching (matched ignoring case) sits at HOME_EDGE_TO_CW_GAP. Every other row
        // sits below one Continue Watching card's height, plus HOME_POST_CW_BASE_GAP less
        // HOME_ROW_TITLE_PREPLATE_GAP, so all other rows share one header top.
        fun rowHeaderTop(rowTitle: String): androidx.compose.ui.unit.Dp {
            val isContinueWatching = rowTitle.equals(HomeScreenViewModel.CONTINUE_WATCHING_ROW_TITLE, ignoreCase = true)
            val top = if (isContinueWatching) {
                HOME_EDGE_TO_CW_GAP
            } else {
                HOME_EDGE_TO_CW_GAP + HOME_CW_CARD_HEIGHT + HOME_POST_CW_BASE_GAP.minus(HOME_ROW_TITLE_PREPLATE_GAP)
            }
            return top
        }
        // Any title other than Continue Watching passes this test, so this picks the first
        // non-Continue Watching row. It returns true only when rowOffsets maps that title to true;
        // a missing entry, or no such row, gives false.
        fun firstPosterRowUsesSlidingHeader(): Boolean {
            return rows.firstOrNull { category ->
                category.title.equals(HomeScreenViewModel.MY_LIST_ROW_TITLE, ignoreCase = true) ||
                    category.title.equals(HomeScreenViewModel.RECENTLY_WATCHED_ROW_TITLE, ignoreCase = true) ||
                    !category.title.equals(HomeScreenViewModel.CONTINUE_WATCHING_ROW_TITLE, ignoreCase = true)
            }?.title?.let { title ->
                rowOffsets[title] == true
            } == true
        }

        rows.forEachIndexed { index, row ->
            val baseHeaderTop = rowHeaderTop(row.title)
            val isEvenRow = index % 2 == 0
            // Only row 0 can have its header slide disabled; later rows always allow it.
            val disableSlide = if (index == 0) {
                firstPosterRowUsesSlidingHeader()
            } else {
                false
            }
            // Odd-indexed rows always use poster style; even rows use it only when
            // OptimizedCarousel.shouldUsePosterStyle accepts the title.
            val usePosterStyle = OptimizedCarousel.shouldUsePosterStyle(row.title) || !isEvenRow
            val selectedRowIndex = focusState.rowIndex
            val selectedItemIndex = focusState.itemIndex
            // The focused row seeds images from its focused item and other rows from their own
            // index, both one-based. For example, focused item 2 gives seed 3, and unfocused row 4
            // gives seed 5.
            val imageSeed = if (index == selectedRowIndex) {
                selectedItemIndex + 1
            } else {
                index + 1
            }
            // The header slides up only on the focused row, once focus is past its first item, and
            // only when not disabled above. Other rows report item 0 as focused. The hero-focus
            // wrapper forwards only while this row was the focused row at composition; unfocus
            // events are forwarded from any row, and per-item focus events are dropped.
            OptimizedCarousel(
                title = row.title,
                items = row.items,
                rowIndex = index,
                baseHeaderTop = baseHeaderTop,
                headerXOffset = HOME_EDGE_TO_CW_GAP,
                shouldSlideUpForHeader = !disableSlide && selectedRowIndex == index && selectedItemIndex > 0,
                isFirstRow = index == 0,
                focusedItemIndex = if (selectedRowIndex == index) selectedItemIndex else 0,
                imageSeed = imageSeed,
                topOffset = headerHeightDp,
                modifier = Modifier.fillMaxWidth(),
                isAboveCurrentRow = index < selectedRowIndex,
                isCurrentRow = selectedRowIndex == index,
                isBelowCurrentRow = index > selectedRowIndex,
                screenWidthPx = screenWidthPx,
                screenHeightPx = screenHeightPx,
                headerHeight = headerHeightDp,
                onHeroFocused = { itemId ->
                    if (selectedRowIndex == index) onHeroFocused(itemId)
                },
                onHeroUnfocused = onHeroUnfocused,
                onHeroPlay = onPlayTrailer,
                onItemClick = onItemClick,
                onFocused = { _, _, _ -> },
                useWideCards = false,
                usePosterStyle = usePosterStyle,
                selectedContent = selectedContent,
                logoUrls = logoUrls,
                enableCardFocus = true,
            )
        }
    }
}
