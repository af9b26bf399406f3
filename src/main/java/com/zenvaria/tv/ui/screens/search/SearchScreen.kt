/*
 * Draws the search screen from the view model's state. With a query, it shows the title grid
 * followed by the YouTube and people rows. Without one, it shows recent searches, discover chips
 * with an optional panel, and either a filtered discover grid or the discover rows. All D-pad
 * focus lives in remembered state here and is handed to a key handler on the outer Column. That
 * handler sees each key before the focused child and moves focus through the SearchFocus helpers.
 * Cards and chips are drawn focused only from the zone and indices, while effects reset those
 * indices, enter results once they arrive and scroll to follow focus.
 */
package com.zenvaria.tv.ui.screens.search

import android.Manifest
import android.os.SystemClock
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.LayoutDirection
import com.zenvaria.tv.ui.components.AppTopBar
import com.zenvaria.tv.ui.components.ReconcileTopBarFocus
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarMaxIndex
import com.zenvaria.tv.ui.components.topBarSelectedIndex
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.scale
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.util.LocalDeviceType
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.Pink
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * The search screen, on [com.zenvaria.tv.navigation.Screen.Search]: the query field, the results
 * of a query (titles first, then people and the YouTube row), and with no query the discover rows
 * for the chosen type. A title opens its details through [onNavigateToDetails].
 */
@Composable
fun SearchScreen(
    viewModel: SearchViewModel = hiltViewModel(),
    currentProfile: Profile? = null,
    onNavigateToDetails: (MediaType, Int) -> Unit = { _, _ -> },
    onNavigateToHome: () -> Unit = {},
    onNavigateToWatchlist: () -> Unit = {},
    onNavigateToTv: () -> Unit = {},
    onNavigateToSettings: () -> Unit = {},
    onSwitchProfile: () -> Unit = {},
    onBack: () -> Unit = {}
) {
    // Every state change recomposes the screen, and all the lists below are derived again from it.
    val uiState by viewModel.uiState.collectAsState()
    // No profile counts as not a kids profile.
    val isKids = currentProfile?.isKids == true
    // Touch devices get no top bar, no painted D-pad focus and no press scaling on chips.
    val isTouchDevice = LocalDeviceType.current.isTouchDevice
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val hasProfile = currentProfile != null
    val context = LocalContext.current
    val keyboardController = LocalSoftwareKeyboardController.current

    // The discover rows load once; a type change reloads them through the view model.
    LaunchedEffect(Unit) {
        // This runs on each entry into composition, so watched marks are refreshed every time the
        // screen is shown.
        viewModel.refreshWatchedMarks()
        // uiState is the value at launch; discover rows the view model already holds are kept.
        if (uiState.discoverCategories.isEmpty()) viewModel.loadDiscoverRows()
    }

    // A query shows its titles as a grid, then the YouTube and people rows; no query shows the discover rows.
    val filteredGrid = uiState.query.isBlank() && uiState.hasGridFilters
    // With filters set and no query, the grid shows the discover results; with neither a query nor
    // filters, there is no grid.
    val gridItems: List<MediaItem> = when {
        filteredGrid -> uiState.discoverGridItems
        uiState.query.isBlank() -> emptyList()
        else -> uiState.results
    }
    // The filtered grid replaces the discover rows rather than sitting above them.
    val rows: List<Category> = if (uiState.query.isBlank()) {
        if (filteredGrid) emptyList() else uiState.discoverCategories
    } else {
        // The YouTube row comes first, and only when youTubeSearchCategory returns one; the people
        // rows follow it.
        listOfNotNull(youTubeSearchCategory(uiState, enabled = true, isKids = isKids, showWhileLoading = false)) +
            uiState.personResults
    }
    // Logo URLs are keyed by mediaType_id, the same key the cards look up.
    val logos = if (uiState.query.isBlank()) uiState.discoverLogoUrls else uiState.cardLogoUrls
    val openItem: (MediaItem) -> Unit = { item ->
        when {
            // The YouTube action tile starts a YouTube search instead of opening details; YouTube
            // videos open nothing here.
            item.isYouTubeSearchAction() -> viewModel.searchYouTube()
            item.isYouTubeVideo() -> Unit
            else -> onNavigateToDetails(item.mediaType, item.id)
        }
    }

    // D-pad focus: which zone holds it and the index inside each zone; the cards and chips draw it.
    val searchFocusRequester = remember { FocusRequester() }
    val recentFocusRequester = remember { FocusRequester() }
    val filtersFocusRequester = remember { FocusRequester() }
    // Focus starts on the search field; the key handler and every effect read and write this zone.
    val focusZone = remember { mutableStateOf(FocusZone.SEARCH_INPUT) }
    val consumedDpadKey = remember { mutableStateOf<Key?>(null) }
    val isSearchEditing = remember { mutableStateOf(false) }
    // Section and entry of the open panel, reset to its first cell each time a panel opens.
    val panelFocus = remember { mutableStateOf(PanelFocus(0, 0)) }
    // Key of the dropdown whose list is open, or null; opening or toggling any panel closes it.
    val openDropdown = remember { mutableStateOf<String?>(null) }
    val dropdownFocusIndex = remember { mutableIntStateOf(0) }
    // At most one panel is open at a time; null means none is open.
    val openPanel = remember { mutableStateOf<DiscoverFilterId?>(null) }
    val focusedFilterIndex = remember { mutableIntStateOf(0) }
    val gridFocusIndex = remember { mutableIntStateOf(0) }
    val currentRowIndex = remember { mutableIntStateOf(0) }
    val currentItemIndex = remember { mutableIntStateOf(0) }
    // Last item index per row id, so re-entering a row returns to the same card; cleared on a new
    // query or type.
    val rowPositions = remember { mutableStateMapOf<String, Int>() }
    // elapsedRealtime of the last row move, written by moveResultRow.
    val resultsLastNavEventTime = remember { mutableLongStateOf(0L) }
    // Set when results are asked for while still loading; the canEnterResults effect consumes it.
    val enterResultsOnLoad = remember { mutableStateOf(false) }
    // Starts on the top bar's Search item; a negative index from topBarSelectedIndex becomes 0.
    val sidebarFocusIndex = remember { mutableIntStateOf(topBarSelectedIndex(SidebarItem.SEARCH, hasProfile).coerceAtLeast(0)) }
    // ReconcileTopBarFocus gets the current index and a setter for writing a corrected one.
    ReconcileTopBarFocus(sidebarFocusIndex.intValue, hasProfile) { sidebarFocusIndex.intValue = it }
    val focusedRecentIndex = remember { mutableIntStateOf(0) }
    val isMicFocused = remember { mutableStateOf(false) }
    val isClearQueryFocused = remember { mutableStateOf(false) }
    // Wraps the view model's recent list in a State that is updated on each recomposition, so
    // long-lived lambdas read the latest list through value.
    val recentSearches = rememberUpdatedState(viewModel.recentSearches)
    // Uptime deadline set by the IME search action; startSearchEditing ignores OK until it passes.
    val suppressSelectUntilMs = remember { mutableLongStateOf(0L) }
    // Bumped by startSearchEditing; 0 means no request yet, and the effect below skips it.
    val searchEditRequestNonce = remember { mutableIntStateOf(0) }

    // The permission result is not handled here.
    val micPermission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { _ -> }
    // Created once; recognized speech goes to updateQuery and becomes the query.
    val voiceSearch = remember {
        VoiceSearch(context, onResult = viewModel::updateQuery, onNeedPermission = { micPermission.launch(Manifest.permission.RECORD_AUDIO) })
    }
    // The recognizer is released when the screen leaves composition.
    DisposableEffect(voiceSearch) { onDispose { voiceSearch.release() } }

    // The discover filter chips sit under the search bar while there is no query; a chip with a panel opens it below.
    val label: (Int) -> String = { context.getString(it) }
    // Read once and passed to filterPanelSpec.
    val currentYear = remember { java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) }
    // Each chip and panel option calls straight into the view model through these actions.
    val actions = DiscoverFilterActions(
        onSelectType = viewModel::selectType,
        onToggleGenre = viewModel::toggleGenre,
        onMatchAllGenres = viewModel::setMatchAllGenres,
        onSelectSort = viewModel::selectSort,
        onSetRating = viewModel::setRating,
        onSelectDecade = viewModel::selectDecade,
        onSelectYear = viewModel::selectYear,
        onSelectCertification = viewModel::selectCertification,
        onSelectLanguage = viewModel::selectLanguage,
        onToggleHideWatched = viewModel::toggleHideWatched,
        onClearFilters = viewModel::clearFilters,
        onOpenPanel = { id ->
            openDropdown.value = null
            if (openPanel.value == id) {
                // Pressing the chip of the panel that is already open closes it.
                openPanel.value = null
            } else {
                openPanel.value = id
                // A newly opened panel starts at its first cell, and on D-pad devices it takes the
                // focus zone.
                panelFocus.value = PanelFocus(0, 0)
                if (!isTouchDevice) focusZone.value = FocusZone.PANEL
            }
        },
    )
    // Chips and the panel exist only without a query. openPanel keeps its id while hidden, so
    // clearing the query shows the same panel again.
    val showFilters = uiState.query.isBlank()
    val quickFilters = if (showFilters) discoverChips(uiState, actions, label) else emptyList()
    val openPanelSpec = openPanel.value?.takeIf { showFilters }?.let { filterPanelSpec(it, uiState, actions, currentYear, label) }
    val showRecent = uiState.query.isBlank() && recentSearches.value.isNotEmpty()
    // AI results count for entering results only when the search is an AI search.
    val hasAiResults = uiState.isAiSearch && uiState.aiResults.isNotEmpty()
    val hasGridResults = gridItems.isNotEmpty() || filteredGrid
    // A failed or paused grid scan adds a retry tile after the items, and it takes one grid slot.
    val retryTile = filteredGrid && (uiState.gridLoadFailed || uiState.gridScanPaused)
    // For example, 12 items plus the retry tile give 13 slots, with the retry tile at index 12.
    val gridSlotCount = gridItems.size + if (retryTile) 1 else 0
    val filledRows = rows.filter { it.items.isNotEmpty() }
    // Down into the results is allowed only when something there can hold focus.
    val canEnterResults = hasAiResults || gridSlotCount > 0 || filledRows.isNotEmpty()

    // A new query starts its results at the first card; a Down pressed while loading enters them once they come.
    LaunchedEffect(uiState.query, uiState.selectedType) {
        // Keyed on query and type only, so a filter change keeps the current position.
        gridFocusIndex.intValue = 0
        currentRowIndex.intValue = 0
        currentItemIndex.intValue = 0
        rowPositions.clear()
    }
    // Runs when canEnterResults flips; entering the results needs both the pending request and
    // some content.
    LaunchedEffect(canEnterResults) {
        if (canEnterResults && enterResultsOnLoad.value) {
            // Cleared first, so later loads do not pull focus into the results again.
            enterResultsOnLoad.value = false
            focusZone.value = FocusZone.RESULTS
        }
    }
    // Stores the current row's item index each time either index changes.
    LaunchedEffect(currentRowIndex.intValue, currentItemIndex.intValue) {
        filledRows.getOrNull(currentRowIndex.intValue)?.let { rowPositions[it.id] = currentItemIndex.intValue }
    }
    LaunchedEffect(searchEditRequestNonce.intValue) {
        // The initial 0 is skipped, so composing the screen alone does not open the keyboard.
        if (searchEditRequestNonce.intValue > 0) {
            // runCatching swallows the exception thrown while the field's requester is not
            // attached.
            runCatching { searchFocusRequester.requestFocus() }
            keyboardController?.show()
        }
    }
    // Gives the search field real focus on entry, so key events reach the Column's preview
    // handler.
    LaunchedEffect(Unit) { runCatching { searchFocusRequester.requestFocus() } }

    // Builds the key handler from the screen's values and state holders. It is built again on each
    // recomposition, so the plain values passed here are current.
    val dpad = SearchScreenSearchScreenDpadModifierClosure1x1(
        voiceSearch, keyboardController, searchFocusRequester, openPanelSpec, isRtl, openPanelSpec?.shapes, showFilters, quickFilters,
        filtersFocusRequester, onBack, showRecent, hasAiResults, hasGridResults, GRID_COLUMNS, canEnterResults,
        uiState, rows, topBarMaxIndex(hasProfile), hasProfile, onSwitchProfile, onNavigateToHome,
        onNavigateToWatchlist, onNavigateToTv, onNavigateToSettings, viewModel, gridItems, openItem,
        consumedDpadKey, isSearchEditing, focusZone, panelFocus, openDropdown, dropdownFocusIndex, openPanel,
        focusedFilterIndex, recentFocusRequester, gridFocusIndex, gridSlotCount, currentRowIndex, rowPositions,
        currentItemIndex, resultsLastNavEventTime, enterResultsOnLoad, sidebarFocusIndex, focusedRecentIndex,
        isMicFocused, isClearQueryFocused, recentSearches, suppressSelectUntilMs, searchEditRequestNonce,
        isTouchDevice, onNavigateToDetails,
    )
    val zone = focusZone.value
    val gridState = rememberLazyGridState()
    // The loading line shows for a query search or, with no query, for whichever discover view is
    // shown.
    val loadingShown = uiState.isLoading || (uiState.query.isBlank() && (if (filteredGrid) uiState.isGridLoading else uiState.isDiscoverLoading))
    // Keyed on the zone and the indices, so each move in the results scrolls the grid; outside the
    // results nothing scrolls.
    LaunchedEffect(zone, gridFocusIndex.intValue, currentRowIndex.intValue) {
        if (zone != FocusZone.RESULTS) return@LaunchedEffect
        // In the grid, the slot index is also the lazy item index. For rows, the grid is empty, so
        // the rows come after the loading line: with loading shown and the focused row third in
        // rows, the target is 0 + 1 + 2 = 3.
        val target = if (hasGridResults) gridFocusIndex.intValue
        else gridItems.size + (if (loadingShown) 1 else 0) + rows.indexOf(filledRows.getOrNull(currentRowIndex.intValue)).coerceAtLeast(0)
        // Scroll failures are ignored, including cancellation when focus moves again.
        runCatching { gridState.animateScrollToItem(target) }
    }

    // The preview handler sees every key before the focused text field, so D-pad handling takes
    // precedence over it.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .onPreviewKeyEvent { dpad(it) }
            .padding(top = if (isTouchDevice) 32.dp else 0.dp)
    ) {
        if (!isTouchDevice) {
            AppTopBar(
                selectedItem = SidebarItem.SEARCH,
                isFocused = zone == FocusZone.SIDEBAR,
                focusedIndex = sidebarFocusIndex.intValue,
                currentProfile = currentProfile,
            )
        }
        Box(modifier = Modifier.padding(horizontal = 48.dp)) {
            ComposableSingletonsSearchScreenKt.lambdaSearchTitle()
        }
        Spacer(Modifier.height(8.dp))
        // The bar is painted focused only with D-pad focus in the search input zone.
        val barFocused = zone == FocusZone.SEARCH_INPUT && !isTouchDevice
        Row(
            modifier = Modifier.padding(horizontal = 48.dp).fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Typing writes straight to the view model, and the shown text comes back through
            // uiState.query.
            BasicTextField(
                value = uiState.query,
                onValueChange = viewModel::updateQuery,
                singleLine = true,
                textStyle = ZenvariaTypography.heroDescription.copy(color = TextPrimary),
                cursorBrush = SolidColor(Pink),
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = {
                    // The IME's own Enter must not start editing again as it comes back to the screen.
                    isSearchEditing.value = false
                    suppressSelectUntilMs.longValue = SystemClock.uptimeMillis() + SEARCH_SELECT_SUPPRESS_MS
                    keyboardController?.hide()
                }),
                modifier = Modifier
                    .weight(1f)
                    .focusRequester(searchFocusRequester)
                    .background(BackgroundElevated, RoundedCornerShape(8.dp))
                    .border(2.dp, if (barFocused && !isMicFocused.value && !isClearQueryFocused.value) Pink else Color.Transparent, RoundedCornerShape(8.dp))
                    .padding(horizontal = 16.dp, vertical = 12.dp)
                    .testTag("search-input")
            )
            // The clear and mic chips appear under the same conditions moveSearchBarStop uses, so
            // its stops match what is drawn.
            if (uiState.query.isNotEmpty()) {
                ChipBox(barFocused && isClearQueryFocused.value, isTouchDevice, { viewModel.updateQuery("") }, Modifier.testTag("search-clear")) {
                    ChipText(stringResource(R.string.search_clear_query))
                }
            }
            if (voiceSearch.isAvailable) {
                ChipBox(barFocused && isMicFocused.value, isTouchDevice, voiceSearch::toggle, Modifier.testTag("search-voice")) {
                    ChipText(stringResource(if (voiceSearch.isListening) R.string.search_voice_listening else R.string.search_voice))
                }
            }
        }
        // A recognizer message, given as a string resource id.
        voiceSearch.message?.let { message ->
            Text(text = stringResource(message), color = TextSecondary, style = ZenvariaTypography.caption, modifier = Modifier.padding(horizontal = 48.dp))
        }
        Spacer(Modifier.height(16.dp))
        // The recent row, chips and panel show only without a query, matching showRecent and
        // showFilters.
        if (uiState.query.isBlank()) {
            val recent = recentSearches.value
            if (recent.isNotEmpty()) {
                // Focusable with its own requester so focusRecent can give it real focus; the
                // focused slot is painted from focusedRecentIndex.
                LazyRow(
                    modifier = Modifier.focusRequester(recentFocusRequester).focusable(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(horizontal = 48.dp)
                ) {
                    // Each query slot sits at its own index, in the same order as
                    // RecentSearchSlot.
                    items(recent.size, key = { recent[it] }) { index ->
                        RecentSearchRowRecentSearchRowLambdaInlinedItemsIndexedClosure2x0x3(
                            recent, isTouchDevice, viewModel::updateQuery, zone == FocusZone.RECENT, focusedRecentIndex.intValue
                        )(this, index)
                    }
                    item(key = "recent-clear") {
                        // The clear chip is the slot right after the last query, at index
                        // recent.size, as recentSearchSlots orders them.
                        ChipBox(
                            painted(isTouchDevice, zone == FocusZone.RECENT, focusedRecentIndex.intValue, recent.size),
                            isTouchDevice, viewModel::clearRecentSearches, Modifier.testTag("search-recent-clear")
                        ) { ChipText(stringResource(R.string.search_recent_clear)) }
                    }
                }
                Spacer(Modifier.height(12.dp))
            }
            // Only the chip at focusedFilterIndex is painted, and only while the zone is FILTERS.
            DiscoverFilterBar(
                chips = quickFilters,
                isTouchDevice = isTouchDevice,
                isRowFocused = zone == FocusZone.FILTERS,
                focusedIndex = focusedFilterIndex.intValue,
                modifier = Modifier.focusRequester(filtersFocusRequester).focusable()
            )
            if (openPanelSpec != null) {
                Spacer(Modifier.height(8.dp))
                // Focus is shown in the panel only in the PANEL zone; picking from a dropdown
                // applies the option and closes the list.
                DiscoverFilterPanel(
                    spec = openPanelSpec,
                    focus = panelFocus.value.takeIf { zone == FocusZone.PANEL },
                    openDropdownKey = openDropdown.value,
                    dropdownFocusIndex = dropdownFocusIndex.intValue,
                    isTouchDevice = isTouchDevice,
                    onOpenDropdown = { openDropdown.value = it },
                    onPickFromDropdown = { option -> option.onToggle(); openDropdown.value = null },
                    modifier = Modifier.padding(horizontal = 48.dp)
                )
            }
            Spacer(Modifier.height(16.dp))
        }
        // Cards are painted focused only on D-pad devices in the results zone.
        val resultsFocused = zone == FocusZone.RESULTS && !isTouchDevice
        // Grid items, retry tile, loading line and rows share one lazy grid, in that order. The
        // scroll effect above depends on this order for its item indices.
        LazyVerticalGrid(
            columns = GridCells.Fixed(GRID_COLUMNS),
            state = gridState,
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp),
            contentPadding = PaddingValues(start = 48.dp, end = 48.dp, bottom = 48.dp)
        ) {
            // Keys combine media type and id, as the logo map does, so a movie and a series with
            // the same id stay apart.
            itemsIndexed(gridItems, key = { _, it -> "${it.mediaType}_${it.id}" }) { index, item ->
                SearchCard(item, logos["${item.mediaType}_${item.id}"], resultsFocused && hasGridResults && gridFocusIndex.intValue == index, Modifier.fillMaxWidth(), openItem)
            }
            if (retryTile) {
                item(key = "grid-retry") {
                    // The retry tile is grid slot gridItems.size, the one moveGridFocus can reach
                    // past the items.
                    ChipBox(resultsFocused && gridFocusIndex.intValue == gridItems.size, isTouchDevice, viewModel::retryDiscoverGrid, Modifier) {
                        ChipText(stringResource(R.string.search_discover_load_failed))
                    }
                }
            }
            if (loadingShown) {
                // Spans the full line, so the rows below always start on a line of their own.
                item(span = { GridItemSpan(maxLineSpan) }, content = ComposableSingletonsSearchScreenKt.lambdaLoadingItem)
            }
            // Only the row at currentRowIndex among filledRows gets a focused index, and only when
            // no grid holds results; every other row gets -1.
            rows.forEach { row ->
                val rowFocus = if (resultsFocused && !hasGridResults && filledRows.getOrNull(currentRowIndex.intValue) == row) currentItemIndex.intValue else -1
                item(key = row.id, span = { GridItemSpan(maxLineSpan) }) { SearchRow(row, logos, rowFocus, openItem) }
            }
        }
    }
}

/**
 * A titled horizontal row of cards; a focusedIndex of -1 means no card is focused.
 */
@Composable
private fun SearchRow(row: Category, logos: Map<String, String>, focusedIndex: Int, onClick: (MediaItem) -> Unit) {
    // Each row keeps its own scroll state and scrolls to its focused card; -1 leaves it where it
    // is.
    val listState = rememberLazyListState()
    LaunchedEffect(focusedIndex) { if (focusedIndex >= 0) runCatching { listState.animateScrollToItem(focusedIndex) } }
    Column {
        Text(
            text = row.title,
            color = TextPrimary,
            style = ZenvariaTypography.sectionTitle,
            modifier = Modifier.padding(bottom = 8.dp)
        )
        LazyRow(state = listState, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            itemsIndexed(row.items, key = { _, it -> "${it.mediaType}_${it.id}" }) { index, item ->
                SearchCard(item, logos["${item.mediaType}_${item.id}"], index == focusedIndex, Modifier.width(140.dp), onClick)
            }
        }
    }
}

/**
 * A poster card with an optional logo, a title and a subtitle; focus is drawn as a pink border.
 */
@Composable
private fun SearchCard(item: MediaItem, logoUrl: String?, focused: Boolean, modifier: Modifier, onClick: (MediaItem) -> Unit) {
    // A click opens the item through the same openItem the key handler gets.
    Column(modifier = modifier.clickable { onClick(item) }) {
        // A blank image URL is passed as null, leaving the elevated background showing.
        AsyncImage(
            model = item.image.ifBlank { null },
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).background(BackgroundElevated, RoundedCornerShape(6.dp))
                .border(2.dp, if (focused) Pink else Color.Transparent, RoundedCornerShape(6.dp))
        )
        // A logo is drawn under the poster only when the map has one for this card.
        if (logoUrl != null) {
            AsyncImage(model = logoUrl, contentDescription = null, modifier = Modifier.height(24.dp).padding(top = 4.dp))
        }
        Text(text = item.title, color = TextPrimary, style = ZenvariaTypography.cardTitle, maxLines = 2)
        // The second line prefers the subtitle and falls back to the year.
        if (item.subtitle.isNotBlank() || item.year.isNotBlank()) {
            Text(text = item.subtitle.ifBlank { item.year }, color = TextSecondary, style = ZenvariaTypography.caption, maxLines = 1)
        }
    }
}

/** A chip is drawn selected only with D-pad focus on its row, at its own index; touch has no focus to draw. */
internal fun painted(isTouchDevice: Boolean, isRowFocused: Boolean, focusedIndex: Int, index: Int): Boolean =
    !isTouchDevice && isRowFocused && focusedIndex == index

/** A rounded chip; it grows a little while pressed unless [disablePressScale]. */
@Composable
internal fun ChipBox(
    selected: Boolean,
    disablePressScale: Boolean,
    onClick: () -> Unit,
    modifier: Modifier,
    content: @Composable () -> Unit
) {
    val interaction = remember { MutableInteractionSource() }
    val pressed by interaction.collectIsPressedAsState()
    // On D-pad devices a press scales the chip to 105%; the screen passes isTouchDevice, which
    // turns this off on touch.
    val scale = if (pressed && !disablePressScale) 1.05f else 1f
    // No indication is drawn on press; selection shows only as the pink fill.
    Box(
        modifier = modifier
            .scale(scale)
            .background(if (selected) Pink else BackgroundElevated, RoundedCornerShape(16.dp))
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) { content() }
}

/**
 * Chip label text in the label style, cut to a single line.
 */
@Composable
internal fun ChipText(text: String) {
    Text(text = text, color = TextPrimary, style = ZenvariaTypography.label, maxLines = 1)
}

/** Title cards per line of the results grid. */
private const val GRID_COLUMNS = 6
