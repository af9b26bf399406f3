/*
 * Lays out the phone home as a vertical lazy list, with 18dp between rows and 24dp of space at the
 * bottom. Each row is drawn by a row closure, called with the row's index. The closure holds every
 * input, so the list only passes it an index.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

/**
 * Home's rows on a phone held upright: one row per category (its title, "View all" while the row
 * can show more, its cards or skeleton cards while it loads), stacked in a vertical list. Each
 * row reports the first card it shows ([onCategoryVisiblePosition]) as it scrolls.
 */
@Composable
fun MobileHomeRowsLayer(
    categories: List<Category>,
    onCategoryVisiblePosition: (String, Int) -> Unit,
    categoryHasMoreMap: Map<String, Boolean>,
    contentStartPadding: Dp,
    mobileItemSpacing: Dp,
    onItemClick: (MediaItem) -> Unit,
    onItemLongClick: (MediaItem, Boolean) -> Unit,
    cardLogoUrls: Map<String, String>,
    onViewAllCategory: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Every parameter is a remember key, so the same closure is reused across recompositions until
    // any input changes. A change builds a new closure that uses the new values.
    val rowContent = remember(
        categories, onCategoryVisiblePosition, categoryHasMoreMap, contentStartPadding, mobileItemSpacing,
        onItemClick, onItemLongClick, cardLogoUrls, onViewAllCategory,
    ) {
        HomeScreenMobileHomeRowsLayer7BVZckkLambdaInlinedItemsIndexedClosure11x1x0x3(
            categories, onCategoryVisiblePosition, categoryHasMoreMap, contentStartPadding, mobileItemSpacing,
            onItemClick, onItemLongClick, cardLogoUrls, onViewAllCategory,
        )
    }
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("home-mobile-rows"),
        contentPadding = PaddingValues(bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // Row keys come from each category's id rather than its position, so a row keeps its key
        // when rows are reordered. All rows share one content type.
        items(
            count = categories.size,
            key = { index -> stableHomeRowKey("mobile", categories[index].id) },
            contentType = { "HomeScreen.mobile_row" },
            // The row closure is called as its class, whose invoke the Compose compiler made composable.
            itemContent = { index -> rowContent.invoke(this, index) },
        )
    }
}
