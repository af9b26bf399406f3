/*
 * Builds a landscape home screen as a black full-size box holding one lazy column with a hero
 * deck, one row per category and, when asked, a slow-loading notice with a retry button. The hero
 * list is built from the first two eligible categories, interleaved and deduplicated, and is
 * rebuilt only when the categories list changes. Each new hero list is sent to
 * onPreloadHeroImdbRatings. The selected hero position lives in saveable state and is clamped
 * before it reaches the deck. Deck sizing comes from landscapeDeckLayout, using the width less 32
 * dp and the height less the bottom bar inset.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.TextButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.SportsAddonCapabilities
import com.zenvaria.tv.ui.components.LocalBottomBarInset
import com.zenvaria.tv.ui.components.StackedMovieDeck
import com.zenvaria.tv.ui.components.landscapeDeckLayout

@Composable
fun LandscapeHomeRowsLayer(
    categories: List<Category>,
    heroRatings: Map<String, String>,
    heroLogos: Map<String, String> = emptyMap(),
    rowRatings: Map<String, String> = emptyMap(),
    onPreloadHeroImdbRatings: (List<MediaItem>) -> Unit = {},
    itemWidth: Float,
    onItemClick: (MediaType, Int, Int?, Int?) -> Unit = { _, _, _, _ -> },
    onItemFocus: (MediaItem) -> Unit,
    onItemLongPress: ((MediaItem, Boolean) -> Unit)? = null,
    onRowFocus: (String) -> Unit = {},
    onRowIndexFocus: (String, Int) -> Unit = { _, _ -> },
    statusFlags: Map<String, Boolean> = emptyMap(),
    showSlowLoading: Boolean = false,
    onRetry: () -> Unit = {},
    categoryHasMoreMap: Map<String, Boolean> = emptyMap(),
    cardLogoUrls: Map<String, String?> = emptyMap(),
    onCategoryVisiblePosition: (String, Int) -> Unit = { _, _ -> },
    onViewAllCategory: (String) -> Unit = {},
    modifier: Modifier = Modifier
) {
    // Derive hero items from the FIRST two content categories, interleaved 1:1.
    val heroItems = remember(categories) {
        // The order left after these filters decides which two categories feed the hero, so a new
        // excluded row id must be added here or it could take a hero slot.
        val rawSources = categories
            .filter { it.id != "continue_watching" }
            .filterNot { it.id.startsWith("collection_row_") }
            // The sports rail and the Popular Live TV rail are kept out of the hero.
            .filterNot { it.id == "sports" || it.id == "popular_live_tv" }
        // Only real items are kept here: not placeholders, with a positive id, and without a
        // sports home or sports locked status. Each source is capped at 6, so the hero holds at
        // most 12 items before deduplication.
        val sourceA = rawSources.getOrNull(0)?.items
            ?.filter { !it.isPlaceholder && it.id > 0 }
            ?.filterNot { SportsAddonCapabilities.isSportsHomeStatus(it.status) || SportsAddonCapabilities.isSportsLockedStatus(it.status) }
            ?.take(6) ?: emptyList()
        val sourceB = rawSources.getOrNull(1)?.items
            ?.filter { !it.isPlaceholder && it.id > 0 }
            ?.filterNot { SportsAddonCapabilities.isSportsHomeStatus(it.status) || SportsAddonCapabilities.isSportsLockedStatus(it.status) }
            ?.take(6) ?: emptyList()

        // Interleave 1:1
        val raw = mutableListOf<MediaItem>()
        // Looping to the longer size lets the rest of the longer source follow once the shorter
        // one runs out; for example, A = a1,a2,a3 and B = b1 gives a1,b1,a2,a3.
        val maxZip = maxOf(sourceA.size, sourceB.size)
        for (k in 0 until maxZip) {
            if (k < sourceA.size) raw.add(sourceA[k])
            if (k < sourceB.size) raw.add(sourceB[k])
        }

        // Dedupe
        val seen = mutableSetOf<String>()
        // The set's add returns false for a key it already holds, so only the first copy of each
        // mediaType and id pair survives. The same id under two media types counts as two items.
        raw.filter { seen.add("${it.mediaType}_${it.id}") }
    }

    // This value survives recreation, but it can point past the end of a shorter hero list, which
    // is why it is clamped before use.
    var heroIndex by rememberSaveable { mutableIntStateOf(0) }

    // Keyed on the list itself, so the preload runs once for each newly derived hero list and is
    // skipped while the list is empty.
    LaunchedEffect(heroItems) {
        if (heroItems.isNotEmpty()) {
            onPreloadHeroImdbRatings(heroItems)
        }
    }

    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        val bottomBarInset = LocalBottomBarInset.current
        // The floor of 1 dp keeps the layout from ever getting a zero or negative width on very
        // narrow constraints.
        val availableWidth = (maxWidth - 32.dp).coerceAtLeast(1.dp)
        // The bottom bar inset is taken off the height here and also added to the column's bottom
        // padding, so the deck is sized to the area above the bar.
        val deckLayout = landscapeDeckLayout(availableWidth.value, (maxHeight - bottomBarInset).value)
        // The compact flag from the deck layout also tightens the spacing between rows, from 20 dp
        // to 8 dp.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(bottom = bottomBarInset + 24.dp),
            verticalArrangement = Arrangement.spacedBy(if (deckLayout.compact) 8.dp else 20.dp)
        ) {
            // Hero section
            item(key = "landscape_hero", contentType = "landscape_hero") {
                // For example, a saved index of 7 with 4 hero items becomes 3, and with no items
                // the upper bound is floored at 0, so the result is 0.
                val clampedHeroIndex = heroIndex.coerceIn(0, (heroItems.size - 1).coerceAtLeast(0))
                StackedMovieDeck(
                    items = heroItems,
                    layout = deckLayout,
                    logoUrls = heroRatings,
                    artworkUrls = heroLogos,
                    onItemClick = { media -> onItemClick(media.mediaType, media.id, null, null) },
                    currentIndex = clampedHeroIndex,
                    onCurrentIndexChanged = { pos ->
                        heroIndex = pos
                    }
                )
            }

            // Category rows
            itemsIndexed(categories, key = { index, category ->
                stableHomeRowKey("landscape", category.id)
            }) { index, category ->
                LandscapeHomeRowsLayerLandscapeHomeRowsLayer_8jOkeILambdaInlinedItemsIndexedClosure10x0x0x3(
                    categories,
                    deckLayout,
                    onCategoryVisiblePosition,
                    categoryHasMoreMap,
                    16.dp,
                    16.dp, // Horizontal gap between posters
                    { media -> onItemClick(media.mediaType, media.id, null, null) },
                    onItemLongPress ?: { _, _ -> },
                    cardLogoUrls,
                    onViewAllCategory,
                )(this, index)
            }

            // The notice is appended after every category row, so it appears only once the user
            // scrolls past the loaded rows.
            if (showSlowLoading) {
                item(key = "ls_slow_loading_indicator", contentType = "ls_slow_loading") {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 24.dp, vertical = 24.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        Text(
                            stringResource(R.string.home_still_loading_catalogue),
                            color = Color.White.copy(alpha = 0.7f),
                            fontSize = 14.sp
                        )
                        // The button only calls onRetry; what the retry does is left to the
                        // caller.
                        TextButton(
                            onClick = onRetry
                        ) {
                            Text("Retry without ratings")
                        }
                    }
                }
            }
        }
    }
}
