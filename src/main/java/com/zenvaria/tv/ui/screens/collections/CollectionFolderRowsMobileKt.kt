/*
 * Shows one collection as a mobile screen. Keyed on the collection id, it asks the view model to
 * load the collection, then collects the page, kids-filter and logo-URL flows and filters the
 * page's rows through the kids filter. A backdrop is drawn behind a column that holds a back bar
 * and a lazy list. The list starts with a spotlight, then shows a loader, an empty-or-failed
 * message with a retry button, or one item per visible row keyed by that row's id.
 * FolderCatalogRow draws a titled horizontal row of media cards, with an optional view-all action.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.LocalBottomBarInset
import com.zenvaria.tv.ui.theme.appBackgroundDark

/**
 * Fixed card width in density-independent pixels, visible across the module.
 */
internal val FOLDER_CARD_WIDTH = 116.dp

@Composable
fun CollectionFolderRowsMobile(
    collection: CatalogConfig,
    onItemClick: (MediaItem) -> Unit,
    onViewAll: (ServiceHome.ViewAll) -> Unit,
    onBack: () -> Unit,
    serviceHomeViewModel: ServiceHomeViewModel = hiltViewModel(),
) {
    // Keyed on collection.id, so load runs again only when a collection with a different id is
    // shown, not on every recomposition.
    LaunchedEffect(collection.id) {
        serviceHomeViewModel.load(collection)
    }
    // These flows are collected only while the lifecycle is at least STARTED, so nothing updates
    // while the screen is in the background.
    val state by serviceHomeViewModel.uiState.collectAsStateWithLifecycle()
    val kidsState by serviceHomeViewModel.kidsFilterState.collectAsStateWithLifecycle()
    val cardLogoUrls by serviceHomeViewModel.cardLogoUrls.collectAsStateWithLifecycle()
    val page = state.page
    val rows = page.rows
    // The filter runs again only when the rows list or the kids filter changes, not on every
    // recomposition.
    val visibleRows = remember(rows, kidsState) { serviceHomeViewModel.visibleRows(page, kidsState) }
    // Falls back to the first visible item with a backdrop when the billboard is missing or filtered out.
    val displayedItem = remember(page.billboard, visibleRows, kidsState) {
        // An example of the fallback: if the billboard is blocked and no item in the first visible
        // row has a backdrop, the first item with a backdrop in the second row is used. If no
        // visible item has one, the result is null.
        page.billboard?.takeIf { serviceHomeViewModel.allows(it, kidsState) }
            ?: visibleRows.flatMap { itemState -> itemState.items }
                .firstOrNull { candidate -> !candidate.backdrop.isNullOrBlank() }
    }
    // Screens under 480dp tall count as compact; a phone in landscape at 400dp gives true. This is
    // passed to both the backdrop height and the spotlight.
    val compact = LocalConfiguration.current.screenHeightDp < 480
    // One value is shared by the spotlight entrance and every row item, so all entrance effects
    // measure from the same reference.
    val openedAt = rememberCollectionOpenedAt()
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(appBackgroundDark())
            .testTag("collection_folder_rows"),
    ) {
        // This comes first inside the Box, so it sits under the Column. Its height grows with the
        // spotlight height, which depends on compact.
        CollectionBackdrop(
            collection,
            item = displayedItem,
            focused = true,
            height = 150.dp + collectionSpotlightHeight(true, compact),
        )
        Column(modifier = Modifier.fillMaxSize().padding(top = 12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth().height(52.dp).padding(horizontal = 8.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                IconButton(onClick = onBack) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowLeft, contentDescription = "Back", tint = Color.White)
                }
                Text(
                    text = collection.title,
                    modifier = Modifier.weight(1f),
                    color = Color.White,
                    fontSize = 18.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // The bottom padding adds the bottom-bar inset to 48dp so the last row can scroll
            // clear of the bar. Items are 22dp apart.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                contentPadding = PaddingValues(bottom = 48.dp + LocalBottomBarInset.current),
                verticalArrangement = Arrangement.spacedBy(22.dp),
            ) {
                // This item is always present, even while loading or empty, so the header keeps
                // its place. With no displayed item, the spotlight gets a null item and no logo,
                // and it skips the entrance wrapper.
                item(key = "spotlight", contentType = "spotlight") {
                    displayedItem?.let { row ->
                        CollectionSpotlightEntrance(openedAt = openedAt) {
                            // The logo lookup key is mediaType and id joined by an underscore.
                            // This is the same shape as the card keys in FolderCatalogRow, for
                            // example "movie_42".
                            CollectionSpotlight(
                                collection,
                                row,
                                focused = true,
                                compact = compact,
                                onView = onBack,
                                cachedLogoUrl = cardLogoUrls["${row.mediaType}_${row.id}"],
                            )
                        }
                    } ?: CollectionSpotlight(
                        collection,
                        null,
                        focused = true,
                        compact = compact,
                        onView = onBack,
                        cachedLogoUrl = null,
                    )
                }
                when {
                    // The loading check must come before the empty check, or the empty message
                    // would show while the first load is still running. Once any row is visible,
                    // rows are shown even if loading goes on.
                    visibleRows.isEmpty() && page.isLoading -> item(key = "loading") {
                        CircularProgressIndicator(
                            modifier = Modifier.padding(24.dp).size(32.dp),
                            color = Color.White,
                            strokeWidth = 2.dp,
                        )
                    }
                    // The failure text is chosen only when the source failed to load; otherwise
                    // the empty text is shown.
                    visibleRows.isEmpty() -> item(key = "empty") {
                        Column(
                            modifier = Modifier.fillMaxWidth().padding(24.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            Text(
                                stringResource(
                                    if (page.sourceLoadFailed) R.string.collection_failed_load
                                    else R.string.collection_empty,
                                ),
                                color = Color.White,
                            )
                            TextButton(onClick = CollectionFolderRowsMobileCollectionFolderRowsMobileClosure2x1x2x1x2x1x1x1(serviceHomeViewModel)) { Text("Retry") }
                        }
                    }
                    else -> items(
                        count = visibleRows.size,
                        key = CollectionFolderRowsMobileCollectionFolderRowsMobileLambdaInlinedItemsIndexedClosure6x0x1x0x1(
                            { _, rowState -> (rowState as ServiceHomeRowState).row.id }, visibleRows,
                        ),
                        contentType = CollectionFolderRowsMobileCollectionFolderRowsMobileLambdaInlinedItemsIndexedClosure6x0x1x0x2(visibleRows),
                    ) { index ->
                        CollectionFolderRowsMobileCollectionFolderRowsMobileLambdaInlinedItemsIndexedClosure6x0x1x0x3(
                            visibleRows, collection, onItemClick, openedAt, onViewAll,
                        )(this, index)
                    }
                }
            }
        }
    }
}

/**
 * Wraps the spotlight in the collectionEntrance modifier, passing the shared reference value and a
 * second argument of 0.
 */
@Composable
private fun CollectionSpotlightEntrance(
    openedAt: Long,
    content: @Composable () -> Unit,
) {
    Box(modifier = Modifier.collectionEntrance(openedAt, 0)) { content() }
}

/**
 * The header becomes clickable, and gets an arrow button, only when onViewAll is not null. Both
 * the header and the button call the same callback. With null, the header is plain text.
 */
@Composable
internal fun FolderCatalogRow(
    title: String,
    items: List<MediaItem>,
    onItemClick: (MediaItem) -> Unit,
    onViewAll: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The clickable modifier comes before the padding, so taps on the padded area also trigger
        // view-all.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(onViewAll?.let { Modifier.clickable(onClick = it) } ?: Modifier)
                .padding(start = 20.dp, end = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = title,
                modifier = Modifier.weight(1f),
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The arrow button is shown only when view-all is available, so the title uses the
            // full width otherwise.
            onViewAll?.let {
                IconButton(onClick = it) {
                    Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = "View all", tint = Color.White)
                }
            }
        }

        // The 20dp horizontal content padding matches the header's start padding, so the first
        // card lines up with the title text.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Keys combine mediaType and id, so a movie and a show that share an id do not
            // collide. Two items with the same mediaType and id in one row would give the LazyRow
            // a duplicate key, which Compose rejects.
            items(
                count = items.size,
                key = CollectionFolderRowsMobileFolderCatalogRowLambdaInlinedItemsDefaultClosure0x1x0x2(
                    { item -> "${(item as MediaItem).mediaType}_${item.id}" }, items,
                ),
                contentType = CollectionFolderRowsMobileFolderCatalogRowLambdaInlinedItemsDefaultClosure0x1x0x3(
                    CollectionFolderRowsMobileFolderCatalogRowLambdaInlinedItemsDefaultClosure0x1x0x1, items,
                ),
            ) { index -> CollectionFolderRowsMobileFolderCatalogRowLambdaInlinedItemsDefaultClosure0x1x0x4(items, onItemClick)(this, index) }
        }
    }
}
