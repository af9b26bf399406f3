/*
 * Shows a collection catalog as a two-tab grid, or first hands off to a service hub on a TV or to
 * a folder's rows on a phone until View all opens the grid. The screen itself keeps only saveable
 * UI flags: whether the initial tab was applied, whether the grid was opened, and the last focused
 * card. All data comes from the view model's uiState. CollectionItemsGrid turns focus and
 * scrolling into view-model calls for previews, details, logos and paging.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.theme.appBackgroundDark
import com.zenvaria.tv.util.LocalDeviceType
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * A saved collection ([catalogId], a catalog of [com.zenvaria.tv.data.repository.CatalogRepository])
 * as a grid of its movies or its series, one tab at a time, paged as focus or scrolling nears the
 * end. [initialTab] picks the tab it opens on; a card opens through [onItemClick].
 */
@Composable
fun CollectionDetailsScreen(
    catalogId: String,
    onBack: () -> Unit,
    onItemClick: (MediaItem) -> Unit,
    initialTab: CollectionTab? = null,
    viewModel: CollectionDetailsViewModel = hiltViewModel(),
    folderViewModel: @Composable () -> ServiceHomeViewModel = { hiltViewModel() },
) {
    val initialTabApplied = rememberSaveable(catalogId) { mutableStateOf(false) }
    // Keyed on catalogId, so load runs again each time the screen enters composition. The saved
    // flag applies initialTab only on the first run; later runs keep the user's tab, because load
    // preserves selectedTab.
    LaunchedEffect(catalogId) {
        viewModel.load(catalogId)
        if (!initialTabApplied.value) {
            initialTabApplied.value = true
            initialTab?.let(viewModel::selectTab)
        }
    }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val isMobile = LocalDeviceType.current.isTouchDevice
    // The previewed title's services are only wanted while the screen is in the foreground.
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner and the view model, so a new owner gets the observer registered again. On
    // ON_STOP, loadPreviewProvider(null) cancels any services request in flight and clears the
    // services.
    DisposableEffect(lifecycleOwner, viewModel) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) viewModel.loadPreviewProvider(null)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        CollectionDetailsScreenCollectionDetailsScreenLambdaInlinedOnDisposeClosure39x0x1(lifecycleOwner, observer)
    }
    // The card focused last takes focus again when the screen comes back (from a title's page).
    val lastFocusedIndex = rememberSaveable(catalogId) { mutableIntStateOf(if (isMobile) -1 else 0) }
    // Uses plain remember, not saveable: each fresh composition copies the saved index, so the
    // card focused last becomes the pending focus again, and the grid sets it to -1 through
    // onClearPendingFocus. On a phone the starting -1 asks for no focus at all.
    val pendingFocusIndex = remember(catalogId) { mutableIntStateOf(lastFocusedIndex.intValue) }
    // On a phone a folder of catalogs opens as their rows; a row's View all opens the grid on its tab.
    val catalog = state.catalog
    // Saved, so once View all has opened the grid, returning to the screen shows the grid again
    // rather than the hub or rows. Only the BackHandler below sets it back to false.
    val folderGridOpen = rememberSaveable(catalogId) { mutableStateOf(false) }
    // Both hub branches return before any grid code runs, and folderViewModel is invoked only
    // inside them, so a plain collection never creates a ServiceHomeViewModel.
    if (isMobile && catalog != null && ServiceHome.isCatalogFolder(catalog) && !folderGridOpen.value) {
        // View all first switches the view model to the row's tab and then opens the grid, so the
        // grid already shows that tab when it appears.
        CollectionFolderRowsMobile(
            collection = catalog,
            onItemClick = onItemClick,
            onViewAll = { viewAll ->
                viewModel.selectTab(viewAll.tab)
                folderGridOpen.value = true
            },
            onBack = onBack,
            serviceHomeViewModel = folderViewModel(),
        )
        return
    }
    // On a TV a streaming service (or a folder of catalogs) opens as its hub; View all and the grid button open the grid.
    if (!isMobile && catalog != null && ServiceHome.supports(catalog) && !folderGridOpen.value) {
        ServiceHomeScreen(
            service = catalog,
            onItemClick = onItemClick,
            onViewAll = { viewAll ->
                viewModel.selectTab(viewAll.tab)
                folderGridOpen.value = true
            },
            onBack = onBack,
            viewModel = folderViewModel(),
        )
        return
    }
    // Enabled only after View all has opened the grid from a hub or folder rows; Back then returns
    // to them instead of reaching other back handlers.
    BackHandler(enabled = folderGridOpen.value) { folderGridOpen.value = false }
    val tab = state.selectedTab
    // Only the selected tab's list and loading flag reach the grid. The other tab keeps loading in
    // the view model, and its count still shows in the header.
    val items = if (tab == CollectionTab.MOVIES) state.movieItems else state.seriesItems
    val isLoading = if (tab == CollectionTab.MOVIES) state.isLoadingMovies else state.isLoadingSeries

    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(appBackgroundDark())
            .testTag("collection_details"),
    ) {
        // maxWidth is the measured width in dp; collectionGridLayout turns it, the device kind and
        // poster cards into the column count and card width used below.
        val layout = collectionGridLayout(maxWidth.value.toInt(), isMobile, posters = true)
        // A missing catalog shows only the not-found message, with no header, and no retry button
        // since onRetry is null.
        if (state.isNotFound) {
            CollectionMessage(stringResource(R.string.collection_not_found), onRetry = null)
            return@BoxWithConstraints
        }
        // Each focused card's index is saved through onItemFocused; the next fresh composition
        // turns that index into pendingFocusIndex.
        CollectionItemsGrid(
            items = items,
            cardLogoUrls = state.logoUrls,
            pendingFocusIndex = pendingFocusIndex.intValue,
            onClearPendingFocus = { pendingFocusIndex.intValue = -1 },
            cardWidth = layout.cardWidthDp.dp,
            usePosterCards = true,
            gridColumns = layout.columns,
            isMobile = isMobile,
            isLoading = isLoading,
            onItemFocused = { _, index -> lastFocusedIndex.intValue = index },
            onNearEnd = { viewModel.loadMoreIfNeeded(tab) },
            onItemClick = onItemClick,
            onPreviewChanged = viewModel::loadPreviewProvider,
            onVisibleDetailsChanged = viewModel::enrichVisibleDetails,
            onVisibleItemsChanged = viewModel::preloadLogos,
            header = { scrollToTop ->
                CollectionHeader(
                    title = state.catalog?.title.orEmpty(),
                    selectedTab = tab,
                    movieCount = state.movieItems.size,
                    seriesCount = state.seriesItems.size,
                    onBack = onBack,
                    onSelectTab = { selected ->
                        if (selected != tab) {
                            // Reselecting the open tab does nothing. A real switch drops the
                            // pending focus and resets the saved index to 0, so an index from the
                            // other tab's list is never restored here.
                            pendingFocusIndex.intValue = -1
                            lastFocusedIndex.intValue = 0
                            viewModel.selectTab(selected)
                        }
                    },
                    onFocused = scrollToTop,
                )
            },
            empty = {
                CollectionMessage(
                    stringResource(if (state.loadFailed) R.string.collection_failed_load else R.string.collection_empty, state.catalog?.title.orEmpty()),
                    onRetry = { viewModel.load(catalogId) },
                )
            },
        )
    }
}

/** The title, the back button and the Movies and Series tabs above the grid. */
@Composable
private fun CollectionHeader(
    title: String,
    selectedTab: CollectionTab,
    movieCount: Int,
    seriesCount: Int,
    onBack: () -> Unit,
    onSelectTab: (CollectionTab) -> Unit,
    onFocused: () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The back button and every tab report focus through onFocused, which the grid
            // supplies as its scrollToTop; that launches a scroll on the grid state whenever focus
            // moves up onto the header.
            IconButton(onClick = onBack, modifier = Modifier.onFocusChanged { if (it.isFocused) onFocused() }) {
                ComposableSingletons.CollectionSpotlightKt.backIcon()
            }
            Text(
                text = title,
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Tabs follow CollectionTab's declaration order. The test tag uses the lowercased
            // name, for example collection_tab_movies, and the selected tab is marked only by a
            // 16% white background.
            CollectionTab.entries.forEach { tab ->
                val label = stringResource(if (tab == CollectionTab.MOVIES) R.string.movies else R.string.series)
                val count = if (tab == CollectionTab.MOVIES) movieCount else seriesCount
                TextButton(
                    onClick = { onSelectTab(tab) },
                    modifier = Modifier
                        .testTag("collection_tab_${tab.name.lowercase()}")
                        .onFocusChanged { if (it.isFocused) onFocused() }
                        .background(if (tab == selectedTab) Color.White.copy(alpha = 0.16f) else Color.Transparent),
                ) {
                    // A count of 0 shows the bare label, so a tab still loading or empty carries
                    // no number; 24 titles show as the label followed by (24).
                    Text(if (count > 0) "$label ($count)" else label, color = Color.White)
                }
            }
        }
    }
}

/**
 * Shows a line of text with an optional retry button below it; a null onRetry leaves the button
 * out.
 */
@Composable
private fun CollectionMessage(text: String, onRetry: (() -> Unit)?) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(text, color = Color.White)
        if (onRetry != null) {
            TextButton(onClick = onRetry) { ComposableSingletons.CollectionFolderRowsMobileKt.retryLabel(this) }
        }
    }
}

/**
 * The collection's grid: [header] spans the first line (it gets a call that scrolls back to the
 * top), then skeleton cards while the first page loads, [empty] when nothing came, else the cards.
 * Focus that rests on a card previews it ([onPreviewChanged]); the cards on screen are handed to
 * [onVisibleDetailsChanged] and, with a row more, to [onVisibleItemsChanged].
 */
@Composable
internal fun CollectionItemsGrid(
    items: List<MediaItem>,
    cardLogoUrls: Map<String, String>,
    pendingFocusIndex: Int,
    onClearPendingFocus: () -> Unit,
    cardWidth: Dp,
    usePosterCards: Boolean,
    gridColumns: Int,
    isMobile: Boolean,
    isLoading: Boolean,
    onItemFocused: (MediaItem, Int) -> Unit,
    onNearEnd: () -> Unit,
    onItemClick: (MediaItem) -> Unit,
    onPreviewChanged: (MediaItem?) -> Unit,
    onVisibleDetailsChanged: (List<MediaItem>) -> Unit,
    onVisibleItemsChanged: (List<MediaItem>) -> Unit,
    header: @Composable (scrollToTop: () -> Unit) -> Unit,
    empty: @Composable () -> Unit,
) {
    // One grid state is shared by the visibility effects, scrollToTop and the reveal jobs started
    // from cells, so they all read and move the same scroll position.
    val gridState: LazyGridState = rememberLazyGridState()
    val scrollScope = rememberCoroutineScope()
    // The header is the grid's first item, so card i sits at grid index i + 1. This count goes to
    // every closure that reads grid positions.
    val headerItems = 1
    val focusBleedPx = with(LocalDensity.current) { 24.dp.toPx() }
    // Focus state lives here, one value per grid, rather than in each cell. It holds the focused
    // card's key, the key promoted to preview, the focused row and the reveal scroll job in
    // progress.
    val focusedKey: MutableState<String?> = remember { mutableStateOf(null) }
    val previewKey: MutableState<String?> = remember { mutableStateOf(null) }
    val focusedRow: MutableState<Int> = remember { mutableStateOf(-1) }
    val revealJob: MutableState<Job?> = remember { mutableStateOf(null) }
    // Keys have the form <mediaType>_<id>, the same form the view model uses for logo URLs and
    // enriched details. They are rebuilt only when items changes.
    val itemKeys = remember(items) { items.map { "${it.mediaType}_${it.id}" } }
    // The effects below are keyed on gridState alone, so they read items, the column count and the
    // callbacks through these holders, getting current values without restarting.
    val latestItems = rememberUpdatedState(items)
    val latestGridColumns = rememberUpdatedState(gridColumns)
    val latestOnNearEnd = rememberUpdatedState(onNearEnd)
    val latestPreviewChanged = rememberUpdatedState(onPreviewChanged)
    val latestOnVisibleDetailsChanged = rememberUpdatedState(onVisibleDetailsChanged)
    val latestOnVisibleItemsChanged = rememberUpdatedState(onVisibleItemsChanged)
    val latestOnVisiblePositionChanged = rememberUpdatedState<(Int, Int) -> Unit> { _, _ -> }

    // Focus that rests 100 ms becomes the preview.
    LaunchedEffect(focusedKey.value, block = CollectionDetailsScreenCollectionItemsGridClosure4x1x1(focusedKey, previewKey))
    // The preview is found by key, not index, so it stays on the same title when pages are
    // appended or items are replaced by details. A key no longer present gives indexOf -1,
    // getOrNull returns null, and no title is previewed.
    val focusedItem = previewKey.value?.let { key -> items.getOrNull(itemKeys.indexOf(key)) }
    LaunchedEffect(focusedItem, block = CollectionDetailsScreenCollectionItemsGridClosure4x2x1(focusedItem, latestPreviewChanged))
    // Both visibility effects start once per grid state and keep running across new items and
    // column counts.
    LaunchedEffect(gridState, block = CollectionDetailsScreenCollectionItemsGridClosure4x3x1(gridState, headerItems, latestItems, latestOnVisibleDetailsChanged))
    LaunchedEffect(
        gridState,
        block = CollectionDetailsScreenCollectionItemsGridClosure4x4x1(
            gridState, headerItems, latestOnVisiblePositionChanged, latestGridColumns, latestOnNearEnd, latestItems, latestOnVisibleItemsChanged,
        ),
    )
    // Launched in the composition's scope, so the scroll outlives the focus callback that starts
    // it. The trailing Unit gives the lambda the () -> Unit type that header expects, instead of
    // returning the Job.
    val scrollToTop = { scrollScope.launch(block = CollectionDetailsScreenCollectionItemsGridClosure4x5x1x2x1x1x4x1x1x1(gridState)); Unit }

    LazyVerticalGrid(
        columns = GridCells.Fixed(gridColumns),
        state = gridState,
        contentPadding = PaddingValues(horizontal = if (isMobile) 20.dp else 42.dp, vertical = 24.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        modifier = Modifier.fillMaxSize().testTag("collection_grid"),
    ) {
        // The header is the first line in every state, so the back button and tabs stay reachable
        // while loading and when empty. Its fixed key keeps its item identity across tab switches.
        item(key = "header", span = { GridItemSpan(maxLineSpan) }, contentType = "header") { header(scrollToTop) }
        when {
            // Skeletons show only while the selected tab has no items and is still loading its
            // first page; once a tab has cards, later pages never bring skeletons back.
            items.isEmpty() && isLoading -> {
                // Fills two lines of placeholders, so 5 columns give 10 skeletons. Each is 1.5
                // times the card width high for posters, or 9/16 of it otherwise; a 160 dp poster
                // card gets 240 dp.
                val skeletons = List(gridColumns * 2) { it }
                val skeleton = CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x4(
                    skeletons, isMobile, cardWidth, if (usePosterCards) cardWidth * 1.5f else cardWidth * 0.5625f,
                )
                items(
                    count = skeletons.size,
                    key = CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x1({ index, _ -> "skeleton_$index" }, skeletons),
                    span = CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x2({ _, _ -> GridItemSpan(1) }, skeletons),
                    contentType = CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x3(skeletons),
                ) { index -> skeleton(this, index) }
            }
            // When loading has ended with no items, one full-width slot shows the caller's empty
            // content, which carries the retry.
            items.isEmpty() -> item(key = "empty", span = { GridItemSpan(maxLineSpan) }) { empty() }
            else -> {
                val cell = CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x8(
                    items, cardLogoUrls, pendingFocusIndex, onClearPendingFocus, cardWidth, usePosterCards, gridColumns, isMobile,
                    focusedRow, revealJob, scrollScope, gridState, headerItems, focusBleedPx, focusedKey, itemKeys,
                    onItemFocused, items, onNearEnd, onItemClick,
                )
                // The key closure returns itemKeys entries, so Compose tracks cards by title
                // rather than by position; the cast gives it the (Int) -> Any type that items
                // takes.
                @Suppress("UNCHECKED_CAST")
                items(
                    count = items.size,
                    key = CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x5({ index, _ -> itemKeys[index] }, items)
                        as (Int) -> Any,
                    span = CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x6({ _, _, _ -> GridItemSpan(1) }, items),
                    contentType = CollectionDetailsScreenCollectionItemsGridKNb6VtALambdaInlinedItemsIndexedDefaultClosure3x27x0x1x0x0x7(items, "card"),
                ) { index -> cell(this, index) }
            }
        }
    }
}
