/*
 * Builds the library screen: a TV top bar, a row with the source button and an optional calendar
 * toggle, and a body that shows the calendar, a status message or a lazy poster grid, with a toast
 * and the sources drawer layered on top. All shown data comes from the view model's uiState, while
 * paging and source choice go back through effects and closures that receive the view model. Focus
 * and scrolling live in remembered holders (top bar requester, focused row, pending reveal job)
 * that the grid cells and revealCard share. The file also holds the scroll-delta helper and the
 * source titles used by those parts.
 */
package com.zenvaria.tv.ui.screens.watchlist

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.watchlist.calendar.LibraryCalendarPane
import com.zenvaria.tv.ui.screens.watchlist.calendar.ReleaseCalendarViewModel
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.components.AppTopBar
import com.zenvaria.tv.ui.components.AppTopBarContentTopInset
import com.zenvaria.tv.ui.components.ReconcileTopBarFocus
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarSelectedIndex
import com.zenvaria.tv.util.LocalDeviceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The library: a sources menu (tracker lists, home server libraries) and a grid of the selected
 * source's titles, paged as the grid nears its end. A card opens the title's details.
 */
@Composable
fun WatchlistScreen(
    viewModel: WatchlistViewModel = hiltViewModel(),
    currentProfile: Profile? = null,
    onNavigateToDetails: (MediaType, Int) -> Unit = { _, _ -> },
    onNavigateToHome: () -> Unit = {},
    onNavigateToSearch: () -> Unit = {},
    onNavigateToTv: () -> Unit = {},
    onNavigateToSettings: (String?) -> Unit = {},
    onSwitchProfile: () -> Unit = {},
    onBack: () -> Unit = {},
    calendarViewModel: ReleaseCalendarViewModel? = null,
) {
    // Collected with lifecycle awareness, so collection pauses while the screen is below the
    // started state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Passed as the State object itself to the cell builder. This body never reads its value, so
    // new logos do not recompose the screen from here.
    val logos = viewModel.logos.collectAsStateWithLifecycle()
    val touch = LocalDeviceType.current.isTouchDevice
    val haptic = LocalHapticFeedback.current
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val hasProfile = currentProfile != null
    // Remembered once, so a later change of hasProfile does not reset it. A negative index from
    // topBarSelectedIndex is clamped to 0.
    val topIndexState = remember {
        mutableIntStateOf(topBarSelectedIndex(SidebarItem.WATCHLIST, hasProfile).coerceAtLeast(0))
    }
    // Gets the current index, hasProfile and a setter, so it can move the index when the bar's
    // items change.
    ReconcileTopBarFocus(topIndexState.intValue, hasProfile, { topIndexState.intValue = it })
    // True while the top bar holder has focus; the BackHandler uses it to choose between focusing
    // the bar and leaving.
    var topBarFocused by remember { mutableStateOf(false) }
    val topBarFocus = remember { FocusRequester() }
    val firstTab = remember { FocusRequester() }
    // While true, the screen's BackHandler is disabled and the drawer's own handler closes the
    // drawer.
    val sourcesOpen = remember { mutableStateOf(false) }
    val calendarOpen = remember { mutableStateOf(false) }
    // The calendar shows only when toggled on and a calendar view model exists, which is what
    // makes the !! in the body hold.
    val calendarMode = calendarOpen.value && calendarViewModel != null
    // Starts at the index saved for section 0, or at 0 when none was saved.
    val grid = rememberLazyGridState(initialFirstVisibleItemIndex = viewModel.savedFocusIndex(0))
    val scrollScope = rememberCoroutineScope()
    // Focus bookkeeping shared with the grid cells: the focused card's preview key (empty when
    // none), the grid row last revealed, and the scroll job that revealCard cancels.
    val focusedPreviewKey = remember { mutableStateOf("") }
    val focusedGridRow = remember { mutableStateOf<Int?>(null) }
    val revealJob = remember { mutableStateOf<Job?>(null) }
    // Alpha of the body, which starts hidden on touch and fully shown on TV; the effect keyed on
    // the selected source receives it along with the touch flag.
    val sectionEnter = remember { Animatable(if (touch) 0f else 1f) }
    // Movies come first, then shows, because the state holds them split; grid indices follow this
    // order, not the source's mixed order.
    val items = state.movies + state.tvShows
    // True only when the selected source is a home server library; a missing selection counts as
    // false.
    val serverMode = state.availableSources.firstOrNull { it.id == state.selectedSourceId } is WatchlistSourceItem.HomeServer
    // Three columns on touch and six on TV; the same value divides the width for cards and the
    // indices for grid rows.
    val columns = if (touch) 3 else 6

    // A reveal still scrolling when the screen leaves is cancelled.
    DisposableEffect(Unit) { WatchlistScreenWatchlistScreenLambdaInlinedOnDisposeClosure68x0x1(revealJob) }
    // On TV the first back moves focus to the top bar, and a second back, with the bar focused,
    // leaves the screen. On touch, back leaves at once.
    BackHandler(enabled = !sourcesOpen.value) {
        if (!touch && !topBarFocused) topBarFocus.requestFocus() else onBack()
    }
    // Restarts each time the selected source changes.
    LaunchedEffect(state.selectedSourceId, block = WatchlistScreenWatchlistScreenClosure24x1x1(touch, sectionEnter))
    // Restarts whenever the grid, the items or any paging or error flag changes. calendarMode and
    // serverMode are passed by value but are not keys, so the running effect keeps the values it
    // started with until a key changes.
    LaunchedEffect(
        grid, items, state.error, state.isLoading, state.isLoadingMore, state.hasMoreActiveSourceItems,
        block = WatchlistScreenWatchlistScreenClosure22x1(
            grid, calendarMode, false, state.error, state.isLoading, state.isLoadingMore,
            state.hasMoreActiveSourceItems, items, serverMode, viewModel
        )
    )
    // A second effect over the grid and the items, restarted only when either of them changes.
    LaunchedEffect(grid, items, block = WatchlistScreenWatchlistScreenClosure23x1(calendarMode, false, false, grid, viewModel, items))

    BoxWithConstraints(modifier = Modifier.fillMaxSize().background(Color.Black).testTag("library-screen")) {
        // The 26dp padding on each side leaves maxWidth minus 52dp, and each column then loses its
        // 12dp gap. Example: 960dp wide with 6 columns gives (960 − 52) / 6 − 12 ≈ 139.3dp.
        val cardWidth = (maxWidth - 52.dp) / columns - 12.dp
        // The focusable top bar exists only on TV; on touch the content is padded below the status
        // bar instead.
        if (!touch) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(AppTopBarContentTopInset)
                    .focusRequester(topBarFocus)
                    .onFocusChanged { topBarFocused = it.isFocused }
                    .onKeyEvent(
                        WatchlistScreenWatchlistScreenClosure24x3x1(
                            isRtl, currentProfile, firstTab, onNavigateToHome, onNavigateToSearch,
                            onNavigateToTv, onNavigateToSettings, onSwitchProfile, topIndexState
                        )
                    )
                    .focusable()
            ) {
                // The index drawn here is the same topIndexState that the key closure above
                // receives.
                AppTopBar(SidebarItem.WATCHLIST, topBarFocused, topIndexState.intValue, currentProfile)
            }
        }
        // On TV the top inset clears the top bar; on touch only the status bar is cleared.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .then(if (touch) Modifier.statusBarsPadding() else Modifier.padding(top = LibraryTabsTopInset))
                .padding(horizontal = 26.dp)
        ) {
            // Null when no source is selected or its id is missing from the list; the button then
            // shows the "choose library" text.
            val selected = state.availableSources.firstOrNull { it.id == state.selectedSourceId }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Opens the drawer, and carries firstTab, the focus target passed to the top bar's
                // key handler.
                OledControl(
                    label = selected?.let { sourceTitle(it) } ?: stringResource(R.string.lib_choose_library),
                    modifier = Modifier.focusRequester(firstTab).testTag("library-source-button"),
                    onClick = { sourcesOpen.value = true }
                )
                // The toggle exists only when a calendar view model was given, and it shows as
                // selected while calendarMode is on.
                if (calendarViewModel != null) {
                    OledControl(
                        label = stringResource(R.string.library_calendar),
                        modifier = Modifier.testTag("library-calendar-button"),
                        selected = calendarMode,
                        onClick = { calendarOpen.value = !calendarOpen.value }
                    )
                }
            }
            // Fades with sectionEnter; the 12dp top padding is the gap below the button row.
            Box(modifier = Modifier.fillMaxSize().padding(top = 12.dp).alpha(sectionEnter.value)) {
                // The order decides what wins. The calendar hides everything, and the loading and
                // error messages appear only when there are no items, so a reload over cached
                // titles keeps the grid visible.
                when {
                    calendarMode -> LibraryCalendarPane(calendarViewModel!!, compact = touch, onOpenDetails = onNavigateToDetails)
                    state.isLoading && items.isEmpty() -> LibraryMessage(stringResource(R.string.calendar_loading))
                    state.error != null && items.isEmpty() -> LibraryMessage(state.error.orEmpty())
                    // MyWatchlist, or having no sources at all, shows the empty-watchlist text;
                    // any other empty source shows the no-titles text.
                    items.isEmpty() -> LibraryMessage(
                        stringResource(if (state.availableSources.isEmpty() || selected == WatchlistSourceItem.MyWatchlist) R.string.empty_watchlist else R.string.lib_no_titles)
                    )
                    else -> {
                        // Receives the same grid state, items, card width and column count as the
                        // grid below, with posters enabled.
                        LibraryArtworkPrefetch(grid, items, cardWidth, columns, poster = true)
                        // The cell builder is made once per composition; the width passed is the
                        // card width plus the 12dp gap, one column's share.
                        val cell = WatchlistScreenWatchlistScreenLambdaInlinedItemsIndexedDefaultClosure89x6x9x1x6x2x3x6x0x4(
                            items, true, viewModel, (cardWidth + 12.dp).value, state, serverMode, touch, haptic,
                            focusedPreviewKey, focusedGridRow, revealJob, scrollScope, grid, columns, onNavigateToDetails, logos
                        )
                        LazyVerticalGrid(
                            columns = GridCells.Fixed(columns),
                            state = grid,
                            contentPadding = PaddingValues(bottom = 40.dp),
                            modifier = Modifier.fillMaxSize().testTag("library-grid")
                        ) {
                            // Each key puts the index before the logo key, as in "3:MOVIE:550", so
                            // a title listed twice still gets distinct keys; a title's key changes
                            // whenever its position does.
                            items(
                                count = items.size,
                                key = WatchlistScreenWatchlistScreenLambdaInlinedItemsIndexedDefaultClosure89x6x9x1x6x2x3x6x0x1(
                                    { index, item -> "$index:" + libraryPreviewKey(item as MediaItem) }, items
                                ),
                                contentType = WatchlistScreenWatchlistScreenLambdaInlinedItemsIndexedDefaultClosure89x6x9x1x6x2x3x6x0x3(items),
                                // Each cell: the title's poster card (long press removes it from the profile's own watchlist).
                                itemContent = { index -> cell(this, index) }
                            )
                        }
                    }
                }
            }
        }
        // Shown while the state holds a message; tapping it runs the closure that receives the
        // view model.
        state.toastMessage?.let { message ->
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 32.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color(0xFF2A2A2A))
                    .clickable(onClick = WatchlistScreenWatchlistScreenClosure24x6x1x1(viewModel))
                    .padding(horizontal = 18.dp, vertical = 10.dp)
                    .testTag("library-toast")
            ) {
                Text(message, color = Color.White, fontSize = 14.sp)
            }
        }
        // Composed last in the box, so the drawer and its scrim draw above the grid and the toast.
        if (sourcesOpen.value) {
            OledDrawer(
                sources = state.availableSources,
                selectedId = state.selectedSourceId,
                touch = touch,
                onSelect = WatchlistScreenWatchlistScreenClosure26x1x1(viewModel, sourcesOpen),
                onClose = { sourcesOpen.value = false }
            )
        }
    }
}

/** The sources menu over the library: tapping outside or back closes it. */
@Composable
private fun OledDrawer(
    sources: List<WatchlistSourceItem>,
    selectedId: String?,
    touch: Boolean,
    onSelect: (WatchlistSourceItem) -> Unit,
    onClose: () -> Unit,
) {
    // Attached to the source list and handed to the launched effect at the end.
    val initial = remember { FocusRequester() }
    // Registered only while the drawer is composed; the screen's own handler is disabled at that
    // time, so back goes here.
    BackHandler(onBack = onClose)
    // A full-screen scrim whose pointer handler is built from onClose.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.6f))
            .pointerInput(Unit, WatchlistScreenOledDrawerClosure2x1x2x1(onClose))
            .testTag("library-sources")
    ) {
        // A panel of fixed 380dp width with its own pointer handler, separate from the scrim's.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .width(380.dp)
                .background(Color(0xFF101010))
                .pointerInput(Unit, WatchlistScreenOledDrawerClosure2x1x4x1)
                .padding(24.dp)
        ) {
            Text(stringResource(R.string.lib_watchlists), color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            // With no sources the notice shows, and the list below is still composed but empty.
            if (sources.isEmpty()) {
                Text(stringResource(R.string.lib_no_lists), color = Color.White.copy(alpha = 0.7f), modifier = Modifier.padding(top = 12.dp))
            }
            LazyColumn(
                modifier = Modifier.padding(top = 12.dp).focusRequester(initial),
                verticalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Rows are keyed by source id, so they keep their identity when the list changes;
                // all rows share one content type.
                items(
                    count = sources.size,
                    key = WatchlistScreenOledSourcesLambdaInlinedItemsClosure6x0x0x1({ it.id }, sources),
                    contentType = WatchlistScreenOledSourcesLambdaInlinedItemsClosure6x0x0x2({ "source" }, sources)
                ) { index ->
                    sourceListItem(selectedId, touch, onSelect, sources[index])
                }
            }
        }
    }
    // Keyed on touch alone. The flag (true on touch or when there are no sources) is read when the
    // effect starts and does not update if the source list changes later.
    LaunchedEffect(touch, block = WatchlistScreenOledDrawerClosure2x2x1(touch || sources.isEmpty(), initial))
}

/** One row of the sources menu; the selected source is filled. */
@Composable
fun sourceListItem(selectedId: String?, touch: Boolean, onSelect: (WatchlistSourceItem) -> Unit, item: WatchlistSourceItem) {
    // Compact on touch. Selection compares ids, so a null selectedId marks no row.
    OledControl(
        label = sourceTitle(item),
        modifier = Modifier.fillMaxWidth().testTag("library-source-${item.id}"),
        selected = item.id == selectedId,
        compact = touch,
        onClick = { onSelect(item) }
    )
}

/**
 * MyWatchlist's own title is blank, so its name comes from resources. A home server library adds
 * its server name when that is not blank, as in "Movies · Den"; otherwise only the library title
 * shows.
 */
@Composable
private fun sourceTitle(item: WatchlistSourceItem): String = when (item) {
    WatchlistSourceItem.MyWatchlist -> stringResource(R.string.watchlist_my_watchlist)
    is WatchlistSourceItem.HomeServer -> item.candidate.serverName.takeIf { it.isNotBlank() }
        ?.let { "${item.title} · $it" } ?: item.title
    else -> item.title
}

/**
 * Status text under the button row, used for the loading, error and empty states.
 */
@Composable
private fun LibraryMessage(text: String) {
    Text(text, color = Color.White.copy(alpha = 0.75f), fontSize = 16.sp, modifier = Modifier.padding(top = 24.dp).testTag("library-message"))
}

/** Closes the sources menu and shows [option]. */
fun selectSource(viewModel: WatchlistViewModel, sourcesOpen: MutableState<Boolean>, option: WatchlistSourceItem) {
    // The drawer closes before the view model switches. The view model ignores the id already
    // selected, so picking it again only closes the menu.
    sourcesOpen.value = false
    viewModel.selectSource(option.id)
}

/** Key of the focused card's preview. */
fun libraryPreviewKey(item: MediaItem): String = watchlistLogoKey(item)

/**
 * On TV, scrolls the focused card's row into view once the focus moves to another row; touch
 * scrolls by itself. A pending reveal is cancelled by the next.
 */
fun revealCard(
    touch: Boolean,
    scrollScope: CoroutineScope,
    focusedGridRow: MutableState<Int?>,
    revealJob: MutableState<Job?>,
    grid: LazyGridState,
    index: Int,
    columns: Int,
) {
    // Touch returns at once and leaves scrolling to the user.
    if (touch) return
    // The row of the card; for example, index 13 with 6 columns is row 2.
    val row = index / columns
    // Moving focus within the same row starts no scroll.
    if (focusedGridRow.value == row) return
    focusedGridRow.value = row
    // Cancels the previous reveal so quick focus moves do not stack scrolls; the new job gets the
    // grid, the index and the column count.
    revealJob.value?.cancel()
    revealJob.value = scrollScope.launch(block = WatchlistScreenWatchlistScreenRevealCardClosure(grid, index, columns))
}

/**
 * Pixels to scroll so an item at [itemTop] of [itemHeight] lies within [viewportStart] and
 * [viewportEnd]: negative to scroll back, positive to scroll on, 0 when it is already inside.
 */
fun libraryRowAnchorScrollDelta(itemTop: Int, itemHeight: Int, viewportStart: Int, viewportEnd: Int): Int = when {
    // The item starts above the viewport, so a negative delta brings its top to viewportStart; for
    // example, top 40 with start 100 gives −60.
    itemTop < viewportStart -> itemTop - viewportStart
    // The item runs past the end, so the delta is the overflow, but never more than it takes to
    // bring the top to viewportStart; this way an item taller than the viewport shows its top.
    // Examples with a viewport of 0–1000: top 900 and height 300 give min(200, 900) = 200, and top
    // 100 and height 1200 give min(300, 100) = 100.
    itemTop + itemHeight > viewportEnd -> minOf(itemTop + itemHeight - viewportEnd, itemTop - viewportStart)
    else -> 0
}
