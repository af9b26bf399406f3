/*
 * Shows one home row as a poster grid under a header holding the row title and a preview of the
 * focused title. The public composable finds the row in the home view model's state after the kids
 * filter and passes its actionable items to the content composable. Focusing a card records its
 * position, loads the preview and lets the view model decide whether to fetch more of the row.
 * When items first arrive, focus goes back to the last card: restoreFocus scrolls to it and sets a
 * pending index that the matching card consumes. The header is grid item 0, so card i sits at grid
 * index i+1.
 */
package com.zenvaria.tv.ui.screens.home

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Text
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.ui.components.MediaCard
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.ui.theme.appBackgroundDark
import kotlinx.coroutines.launch

/**
 * A home row's "View all" page: the titles of the row [categoryId] of home's [viewModel] as a grid,
 * loading the row's next page as focus nears its end, with the focused title previewed above it.
 * A card opens its title through [onNavigateToDetails]; Back runs [onBack].
 */
@Composable
fun CategoryViewAllScreen(
    categoryId: String,
    viewModel: HomeViewModel,
    onNavigateToDetails: (MediaType, Int) -> Unit,
    onBack: () -> Unit,
) {
    // Both flows are collected only while the lifecycle is at least STARTED; a change in either
    // one recomputes the row below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val kidsFilterState by viewModel.kidsFilterState.collectAsStateWithLifecycle()
    // The row as home shows it: a Kids profile sees only the titles its filter allows.
    val category = remember(uiState.categories, kidsFilterState, categoryId) {
        // firstOrNull gives null when no visible row has this id; the page then shows an empty
        // title and no cards.
        viewModel.visibleCategories(uiState.categories, kidsFilterState).firstOrNull { it.id == categoryId }
    }
    // Only items that isActionableHomeItem accepts become cards, and a missing row gives an empty
    // list. The list is recomputed only when the row object changes.
    val items = remember(category) { category?.items?.filter(::isActionableHomeItem).orEmpty() }
    // While this screen is composed, back presses are consumed here and go to onBack.
    BackHandler(onBack = onBack)
    CategoryViewAllContent(
        categoryId = categoryId,
        title = category?.title.orEmpty(),
        items = items,
        viewModel = viewModel,
        onItemClick = { item -> onNavigateToDetails(item.mediaType, item.id) },
    )
}

@Composable
private fun CategoryViewAllContent(
    categoryId: String,
    title: String,
    items: List<MediaItem>,
    viewModel: HomeViewModel,
    onItemClick: (MediaItem) -> Unit,
) {
    val gridState = rememberLazyGridState()
    // Wrapped in updated state so the observer and restoreFocus read the current card count, not
    // the one captured when they were created; after a page grows the row from 20 to 40 cards,
    // they see 40.
    val latestItemCount = rememberUpdatedState(items.size)
    // The card focused last takes focus again when the screen comes back (from a title's page).
    val lastFocusedIndex = rememberSaveable(categoryId) { mutableIntStateOf(0) }
    // -1 means no focus request is pending; any other value is the index of the card that should
    // request focus. It is not saved, so after recreation it starts at -1.
    val pendingFocusIndex = remember(categoryId) { mutableIntStateOf(-1) }
    val scope = rememberCoroutineScope()
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner: a new owner removes the old registration and registers a fresh observer.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                // Each ON_RESUME launches a coroutine built from the grid state and both focus
                // indices, in a scope that is cancelled when this composable leaves.
                scope.launch(block = CategoryViewAllScreenCategoryViewAllContentObserverClosure2x1x1x1(gridState, latestItemCount, lastFocusedIndex, pendingFocusIndex))
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The last expression is the effect's disposal result, built from the owner and the
        // observer registered above.
        CategoryViewAllScreenCategoryViewAllContentLambdaInlinedOnDisposeClosure9x0x1(lifecycleOwner, observer)
    }
    // The first card takes focus once the titles are there.
    LaunchedEffect(items.isNotEmpty()) {
        // The key changes only when the list turns from empty to non-empty or back, so later page
        // loads don't move focus; a request that is already pending is left to finish.
        if (items.isNotEmpty() && pendingFocusIndex.intValue < 0) restoreFocus(gridState, latestItemCount, lastFocusedIndex, pendingFocusIndex)
    }
    // The focused title is previewed with its details.
    val focusedItem = remember(categoryId) { mutableStateOf<MediaItem?>(null) }
    val preview = remember(categoryId) { mutableStateOf<MediaItem?>(null) }
    // Keyed on the focused item: moving focus cancels the previous load, so a slow result for an
    // earlier card never overwrites the current preview.
    LaunchedEffect(focusedItem.value) {
        val item = focusedItem.value ?: return@LaunchedEffect
        // The bare item is shown at once, so the header follows focus without waiting; the loaded
        // version then replaces it, and a null result hides the preview lines.
        preview.value = item
        preview.value = viewModel.loadViewAllPreview(item)
    }
    val context = LocalContext.current
    // Adaptive columns fit as many columns as the width allows, each at least the poster card
    // width, so the column count follows the screen width.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(HOME_TV_POSTER_CARD_WIDTH_DP.dp),
        state = gridState,
        contentPadding = PaddingValues(horizontal = 48.dp, vertical = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier.fillMaxSize().background(appBackgroundDark()).testTag("category-view-all"),
    ) {
        // The header spans the whole line, which makes it grid item 0 and shifts card i to grid
        // index i+1; restoreFocus relies on this.
        item(key = "header", span = { GridItemSpan(maxLineSpan) }) {
            Column(modifier = Modifier.fillMaxWidth().padding(bottom = 8.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(text = title, style = ZenvariaTypography.sectionTitle, color = TextPrimary)
                // The title and overview lines appear only once a preview exists; until a card is
                // focused, the header shows just the row title.
                preview.value?.let { item ->
                    Text(text = item.title, style = ZenvariaTypography.body, color = TextPrimary, maxLines = 1)
                    Text(
                        text = cleanOverviewText(context, item.overview),
                        style = ZenvariaTypography.body,
                        color = TextSecondary,
                        maxLines = 3,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
        // The position prefix keeps keys unique even when two items give the same homeRowItemKey,
        // as with keys 3:x and 7:x.
        itemsIndexed(items, key = { index, item -> "$index:" + homeRowItemKey(item) }) { index, item ->
            val focusRequester = remember { FocusRequester() }
            // Only the card whose index matches the pending request composes this effect, and it
            // runs once while the match holds.
            if (pendingFocusIndex.intValue == index) {
                LaunchedEffect(Unit) {
                    // requestFocus throws if the requester is not yet attached to a focusable
                    // node. That failure is swallowed, and the request is cleared either way, so
                    // it is not retried.
                    runCatching { focusRequester.requestFocus() }
                    pendingFocusIndex.intValue = -1
                }
            }
            // On focus, the card records its index for later restoration and drives the preview.
            // It also passes its index so the view model can decide whether to fetch the row's
            // next page.
            MediaCard(
                item = item,
                width = HOME_TV_POSTER_CARD_WIDTH_DP.dp,
                modifier = Modifier.focusRequester(focusRequester),
                onFocused = {
                    lastFocusedIndex.intValue = index
                    focusedItem.value = item
                    viewModel.maybeLoadNextPageForCategory(categoryId, index)
                },
                onClick = { onItemClick(item) },
            )
        }
    }
}

/**
 * Gives focus back to the card focused last ([lastFocusedIndex], kept within the [latestItemCount]
 * cards): the grid scrolls to it and [pendingFocusIndex] asks that card to take focus.
 */
internal suspend fun restoreFocus(
    gridState: LazyGridState,
    latestItemCount: State<Int>,
    lastFocusedIndex: MutableIntState,
    pendingFocusIndex: MutableIntState,
) {
    // The current count is read through the updated state; with no cards there is nothing to
    // restore.
    val count = latestItemCount.value
    if (count <= 0) return
    // Clamped so a stale index stays valid: a last focus of 30 with 20 cards now gives 19, and a
    // negative value gives 0.
    val index = lastFocusedIndex.intValue.coerceIn(0, count - 1)
    // The header takes the grid's first line.
    if (gridState.layoutInfo.visibleItemsInfo.none { it.index == index + 1 }) gridState.scrollToItem(index + 1)
    // The matching card reads this value, recomposes, requests focus and resets the value to -1.
    pendingFocusIndex.intValue = index
}
