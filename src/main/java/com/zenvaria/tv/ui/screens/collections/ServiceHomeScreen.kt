/*
 * Shows a streaming service's hub and drives it from remote key events. ServiceHomeScreen loads
 * the service once per id. ServiceHomeContent collects the view model's page, kids filter and
 * cached logo URLs, keeps the rows the filter allows and turns them into rails. One
 * HomeFocusState, remembered per service, records whether the filter bar, the hero or a row has
 * focus and at which index, and the key handler on the root Box updates it. The title it points at
 * is sent to the view model to be featured, and rendering reads the same state to outline buttons
 * and cards and to scroll.
 */
package com.zenvaria.tv.ui.screens.collections

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.ui.components.movieGenreNameRes
import com.zenvaria.tv.ui.components.tvGenreNameRes
import com.zenvaria.tv.ui.screens.home.HomeFocusState
import com.zenvaria.tv.ui.screens.home.homeRowSupportsViewAll
import com.zenvaria.tv.ui.screens.home.navigableHomeItems
import com.zenvaria.tv.ui.theme.appBackgroundDark

/**
 * A streaming service's hub on a TV (also a folder of catalogs): the filter buttons and the grid
 * button, the billboard (the focused title while a row has focus) and the service's rows from
 * [ServiceHomeViewModel], moved over with the remote. A title opens through [onItemClick]; a row's
 * View all and the grid button open the collection's grid through [onViewAll].
 */
@Composable
fun ServiceHomeScreen(
    service: CatalogConfig,
    onItemClick: (MediaItem) -> Unit,
    onViewAll: (ServiceHome.ViewAll) -> Unit,
    onBack: () -> Unit,
    viewModel: ServiceHomeViewModel = hiltViewModel(),
) {
    // Keyed on the id, so load runs again only when the id changes, not on recomposition or on a
    // new CatalogConfig with the same id.
    LaunchedEffect(service.id) { viewModel.load(service) }
    // The Boolean from onOpen is dropped (Play passes true, Details and the cards pass false), so
    // every open reaches onItemClick the same way.
    ServiceHomeContent(service, viewModel, { item, _ -> onItemClick(item) }, onViewAll, onBack)
}

@Composable
private fun ServiceHomeContent(
    service: CatalogConfig,
    viewModel: ServiceHomeViewModel,
    onOpen: (MediaItem, Boolean) -> Unit,
    onViewAll: (ServiceHome.ViewAll) -> Unit,
    onBack: () -> Unit,
) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val kidsState by viewModel.kidsFilterState.collectAsStateWithLifecycle()
    val cardLogoUrls by viewModel.cardLogoUrls.collectAsStateWithLifecycle()
    val page = state.page
    // Recomputed only when the page or the kids filter changes; the rails and the empty state
    // follow this list.
    val visibleRows = remember(page, kidsState) { viewModel.visibleRows(page, kidsState) }
    // Every shown row has a grid when it names one, so its View all card follows its titles.
    val rails = ServiceHomeRails(
        categories = visibleRows.map { Category(it.row.id, serviceHomeRowTitle(it, genreTitle(it.row) ?: service.title), it.items) },
        hasMore = visibleRows.associate { it.row.id to (it.row.viewAll != null) },
        viewAllByRow = visibleRows.mapNotNull { rowState -> rowState.row.viewAll?.let { rowState.row.id to it } }.toMap(),
    )
    // A billboard that the kids filter rejects becomes null, which hides Play and Details.
    val billboard = page.billboard?.takeIf { viewModel.allows(it, kidsState) }
    // Keyed on the service id, so a new service starts on the hero instead of keeping the old row
    // and item indexes.
    val focusState = remember(service.id) { HomeFocusState().apply { isHeroFocused = true } }
    // Empty only after loading ends, so a page that is still loading shows no empty message and no
    // Retry.
    val showEmpty = visibleRows.isEmpty() && !page.isLoading
    // The key handler reads onBack through this state, so the newest onBack from the caller is the
    // one that runs.
    val latestOnBack = rememberUpdatedState(onBack)
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Requested once on first composition, so the root Box and its onKeyEvent get the remote's
    // keys.
    val focusRequester = remember { FocusRequester() }
    // Resolves the title under the remote: none in the filter bar, the billboard on the hero,
    // otherwise the current item among the current row's navigable items. An index out of range
    // gives null; in a row of three, currentItemIndex 3 is the View all card and features nothing.
    val focusedItem = when {
        focusState.isSidebarFocused -> null
        focusState.isHeroFocused -> billboard
        else -> rails.categories.getOrNull(focusState.currentRowIndex)
            ?.let { navigableHomeItems(it.items).getOrNull(focusState.currentItemIndex) }
    }
    // The focused title is featured (full details, trailer); the focused row's logos are fetched.
    LaunchedEffect(focusedItem) { viewModel.focus(focusedItem) }
    // Re-runs when focus moves to another row or the rails are rebuilt, so the logos of the row
    // just entered are requested.
    LaunchedEffect(focusState.currentRowIndex, rails.categories) {
        rails.categories.getOrNull(focusState.currentRowIndex)?.let { viewModel.preloadLogos(it.items) }
    }
    // A stopped screen looks nothing up for the title it had featured.
    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner, viewModel) {
        // Only ON_STOP clears the featured title, and the effect above does not send it again
        // until focusedItem changes.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_STOP) viewModel.focus(null)
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        // The last expression is the DisposableEffectResult, which Compose runs when the keys
        // change or this content leaves composition.
        ServiceHomeScreenServiceHomeContentLambdaInlinedOnDisposeClosure12x0x1(lifecycleOwner, observer)
    }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // The view model's featured copy is used only when both its id and its mediaType match the
    // focused title, so detail loaded for an earlier focus never shows. For example, a featured
    // movie 10 with focus on series 10 shows the focused item itself, and with focus in the filter
    // bar the billboard is shown.
    val shown = state.featured?.takeIf { featured ->
        focusedItem != null && featured.id == focusedItem.id && featured.mediaType == focusedItem.mediaType
    } ?: focusedItem ?: billboard
    val list = rememberLazyListState()
    // Hero focus scrolls to the top and a focused row scrolls to its own index. scrollResetRequest
    // re-runs the scroll even when the other two keys are unchanged.
    LaunchedEffect(focusState.currentRowIndex, focusState.isHeroFocused, focusState.scrollResetRequest) {
        list.animateScrollToItem(if (focusState.isHeroFocused) 0 else focusState.currentRowIndex)
    }

    // focusable after focusRequester makes this Box the node that requestFocus focuses, so its
    // onKeyEvent receives the remote's keys.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(appBackgroundDark())
            .focusRequester(focusRequester)
            .onKeyEvent(
                ServiceHomeScreenServiceHomeContentClosure7x1(
                    focusState, rails.categories, rails.hasMore, billboard, isRtl, state, showEmpty,
                    viewModel::selectFilter, viewModel::retry, onOpen, rails.viewAllByRow, onViewAll, latestOnBack,
                )
            )
            .focusable()
            .testTag("service_home"),
    ) {
        CollectionBackdrop(service, shown, focused = focusState.isHeroFocused, height = 260.dp)
        Column(modifier = Modifier.fillMaxSize().padding(top = 16.dp)) {
            Row(modifier = Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Buttons follow the entries order and match sidebarFocusIndex by ordinal, so
                // reordering the enum changes which index each filter button answers to.
                ServiceHome.Filter.entries.forEach { filter ->
                    val label = stringResource(
                        when (filter) {
                            ServiceHome.Filter.ALL -> R.string.service_home_filter_all
                            ServiceHome.Filter.SERIES -> R.string.series
                            ServiceHome.Filter.MOVIES -> R.string.movies
                        }
                    )
                    ServiceHomeButton(label, selected = filter == state.filter, focused = focusState.isSidebarFocused && focusState.sidebarFocusIndex == filter.ordinal) {
                        // Choosing the filter that is already active does nothing; otherwise
                        // focusState is prepared before the view model switches the filter.
                        if (filter != state.filter) {
                            focusState.startFilteredPage()
                            viewModel.selectFilter(filter)
                        }
                    }
                }
                ServiceHomeButton(
                    stringResource(R.string.service_home_filter_grid),
                    selected = false,
                    focused = focusState.isSidebarFocused && focusState.sidebarFocusIndex == SERVICE_HOME_GRID_BUTTON_INDEX,
                ) { onViewAll(ServiceHome.grid(state.filter)) }
            }
            // The logo lookup key is mediaType and id joined by an underscore. A miss gives null
            // and the title text is shown instead. onView is onBack here.
            CollectionSpotlight(service, shown, focused = focusState.isHeroFocused, compact = false, onView = onBack, cachedLogoUrl = shown?.let { cardLogoUrls["${it.mediaType}_${it.id}"] })
            Row(modifier = Modifier.padding(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                val heroFocused = focusState.isHeroFocused && !focusState.isSidebarFocused
                // The empty text names the service and tells a failed source apart from an empty
                // one. The lone Retry button is outlined on any hero focus, whatever
                // heroButtonIndex is.
                if (showEmpty) {
                    Text(stringResource(if (page.sourceLoadFailed) R.string.collection_failed_load else R.string.collection_empty, service.title), color = Color.White)
                    ServiceHomeButton(stringResource(R.string.retry), selected = false, focused = heroFocused, onClick = viewModel::retry)
                } else if (billboard != null) {
                    // Play is hero button 0 and opens with true; Details is hero button 1 and
                    // opens with false.
                    ServiceHomeButton(stringResource(R.string.play), selected = false, focused = heroFocused && focusState.heroButtonIndex == 0) { onOpen(billboard, true) }
                    ServiceHomeButton(stringResource(R.string.details), selected = false, focused = heroFocused && focusState.heroButtonIndex == 1) { onOpen(billboard, false) }
                }
            }
            LazyColumn(
                state = list,
                modifier = Modifier.fillMaxWidth().weight(1f).padding(top = 12.dp),
                contentPadding = PaddingValues(bottom = 48.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // Keyed by category id, so each row keeps its state, such as its scroll, when the
                // rows change. Ids must be unique, because LazyColumn rejects duplicate keys.
                items(count = rails.categories.size, key = { rails.categories[it].id }) { rowIndex ->
                    val category = rails.categories[rowIndex]
                    // At most one row is focused, and none while the hero or the filter bar has
                    // focus; the other rows get -1.
                    val rowFocused = !focusState.isHeroFocused && !focusState.isSidebarFocused && focusState.currentRowIndex == rowIndex
                    // For a row missing from viewAllByRow, a click on View all does nothing.
                    ServiceHomeRow(
                        category = category,
                        viewAll = homeRowSupportsViewAll(category, rails.hasMore[category.id] == true),
                        focusedIndex = if (rowFocused) focusState.currentItemIndex else -1,
                        onOpen = { onOpen(it, false) },
                        onViewAll = { rails.viewAllByRow[category.id]?.let(onViewAll) },
                    )
                }
            }
        }
    }
}

/** A genre row's name: the series genre's for series-style labels, else the movie genre's. */
@Composable
private fun genreTitle(row: ServiceHome.Row): String? {
    // A row with no genre gives null, and the caller falls back to the service's title.
    val genre = row.genre ?: return null
    // Only the side that labelIsSeries picks is read, so a series label with no seriesGenreId
    // gives null even when a movie id exists.
    val res = if (genre.labelIsSeries) genre.seriesGenreId?.let(::tvGenreNameRes) else genre.movieGenreId?.let(::movieGenreNameRes)
    return res?.let { stringResource(it) }
}

/** One rail: its title, its posters and, when it has a grid, a View all card after them. */
@Composable
private fun ServiceHomeRow(
    category: Category,
    viewAll: Boolean,
    focusedIndex: Int,
    onOpen: (MediaItem) -> Unit,
    onViewAll: () -> Unit,
) {
    // This is the same list the content resolves focusedItem from, so focusedIndex points at the
    // same title here.
    val items = navigableHomeItems(category.items)
    val row = rememberLazyListState()
    // -1 marks an unfocused row, which keeps its scroll position.
    LaunchedEffect(focusedIndex) { if (focusedIndex >= 0) row.animateScrollToItem(focusedIndex) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(category.title, color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(horizontal = 20.dp))
        LazyRow(state = row, contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
            // Adds one extra slot for View all. Seven titles give a count of eight; index 7 has no
            // item and becomes the card, and focusedIndex 7 outlines it.
            items(count = items.size + if (viewAll) 1 else 0) { index ->
                val item = items.getOrNull(index)
                Column(
                    modifier = Modifier
                        .width(120.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .border(2.dp, if (index == focusedIndex) Color.White else Color.Transparent, RoundedCornerShape(8.dp))
                        .clickable { if (item != null) onOpen(item) else onViewAll() },
                ) {
                    Box(modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f).background(Color.White.copy(alpha = 0.08f)), contentAlignment = Alignment.Center) {
                        // A false isNullOrBlank means both the item and its image exist. A title
                        // without art keeps only the placeholder fill, and only the extra slot
                        // shows the View all text.
                        if (!item?.image.isNullOrBlank()) {
                            AsyncImage(model = item.image, contentDescription = null, contentScale = ContentScale.Crop, modifier = Modifier.fillMaxSize())
                        } else if (item == null) {
                            Text(stringResource(R.string.home_view_all), color = Color.White, fontSize = 13.sp)
                        }
                    }
                    if (item != null) {
                        Text(item.title, color = Color.White, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(4.dp))
                    }
                }
            }
        }
    }
}

/** A filter, grid or hero button: filled while selected, outlined while it has the remote's focus. */
@Composable
private fun ServiceHomeButton(label: String, selected: Boolean, focused: Boolean, onClick: () -> Unit) {
    // clip comes before background and border so both follow the pill shape, and padding after
    // clickable keeps the whole pill clickable.
    Text(
        text = label,
        color = Color.White,
        fontSize = 14.sp,
        modifier = Modifier
            .clip(RoundedCornerShape(18.dp))
            .background(if (selected) Color.White.copy(alpha = 0.2f) else Color.Transparent)
            .border(2.dp, if (focused) Color.White else Color.Transparent, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp),
    )
}
