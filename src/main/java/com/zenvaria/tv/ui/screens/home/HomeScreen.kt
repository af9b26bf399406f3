package com.zenvaria.tv.ui.screens.home

import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.ui.components.AppTopBar
import com.zenvaria.tv.ui.components.CompactLoadingIndicator
import com.zenvaria.tv.ui.components.MediaCard
import com.zenvaria.tv.ui.components.MusicNavigation
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.ui.components.ReconcileTopBarFocus
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.TrailerPlayer
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.components.topBarMaxIndex
import com.zenvaria.tv.ui.components.topBarSelectedIndex
import com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate
import com.zenvaria.tv.ui.focus.isArvioDpadNavigationKey
import com.zenvaria.tv.ui.focus.mirrorHorizontalForRtl
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/**
 * The home screen on a TV: the top bar, the hero (the focused title's backdrop, title and
 * overview) and the catalog rows. The first card takes focus once rows are shown; OK on a card
 * opens [onNavigateToDetails]. Up from the first row focuses the top bar: Left/Right move along it,
 * OK opens the item, Down or Back return to the rows.
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel = hiltViewModel(),
    currentProfile: Profile? = null,
    onNavigateToDetails: (MediaItem) -> Unit = {},
    onNavigateToSearch: () -> Unit = {},
    onNavigateToWatchlist: () -> Unit = {},
    onNavigateToTv: (String?, String?) -> Unit = { _, _ -> },
    onNavigateToSettings: () -> Unit = {},
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val firstCard = remember { FocusRequester() }
    val hasRows = uiState.categories.isNotEmpty()
    // The first card, or Retry once the load has failed, takes focus so the remote starts there.
    val showsRetry = !hasRows && !(uiState.isLoading && !uiState.isLoadError)
    LaunchedEffect(hasRows, showsRetry) {
        if (hasRows || showsRetry) runCatching { firstCard.requestFocus() }
    }
    val focusState = remember { HomeFocusState() }
    val hasProfile = currentProfile != null
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val topBarFocus = remember { FocusRequester() }
    val topIndex = remember { mutableIntStateOf(topBarSelectedIndex(SidebarItem.HOME, hasProfile).coerceAtLeast(0)) }
    ReconcileTopBarFocus(topIndex.intValue, hasProfile) { topIndex.intValue = it }
    val backToRows = { runCatching { firstCard.requestFocus() }; Unit }
    val dpadRepeatGate = remember { ArvioDpadRepeatGate() }
    BackHandler(enabled = focusState.isSidebarFocused, onBack = backToRows)
    val latestDisplayCategories = rememberUpdatedState(uiState.categories)
    // A row's next page loads as focus nears its end.
    LaunchedEffect(viewModel, focusState) {
        HomeScreenHomeScreenClosure24x1(true, focusState, viewModel, latestDisplayCategories).invoke(this)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .testTag("home-screen")
    ) {
        HomeHero(
            item = uiState.heroItem,
            trailerKey = uiState.heroTrailerUrl.takeIf { uiState.trailerAutoPlay },
            trailerDelayMs = uiState.heroTrailerDelayMs,
            trailerVolume = if (uiState.trailerSoundEnabled) 1f else 0f,
        )
        Column(
            modifier = Modifier.fillMaxSize().onPreviewKeyEvent { event ->
                // A held arrow moves focus one step per repeat interval; its release lets the next press through.
                if (isArvioDpadNavigationKey(event.key)) {
                    if (event.type == KeyEventType.KeyUp) {
                        dpadRepeatGate.reset()
                    } else if (event.type == KeyEventType.KeyDown && dpadRepeatGate.shouldSkip(
                            event.nativeKeyEvent.keyCode, event.nativeKeyEvent.repeatCount, SystemClock.elapsedRealtime()
                        )
                    ) {
                        return@onPreviewKeyEvent true
                    }
                }
                // At the first row (or the Retry button), Up leaves the content for the top bar.
                val leave = event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp &&
                    !focusState.isSidebarFocused && focusState.currentRowIndex == 0
                if (leave) runCatching { topBarFocus.requestFocus() }
                leave
            }
        ) {
            Box(
                modifier = Modifier
                    .focusRequester(topBarFocus)
                    .onFocusChanged { focusState.isSidebarFocused = it.isFocused }
                    .onKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                        when (mirrorHorizontalForRtl(event.key, isRtl)) {
                            Key.DirectionLeft -> topIndex.intValue = (topIndex.intValue - 1).coerceAtLeast(0)
                            Key.DirectionRight -> topIndex.intValue = (topIndex.intValue + 1).coerceAtMost(topBarMaxIndex(hasProfile))
                            Key.DirectionDown -> backToRows()
                            Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> when (topBarFocusedItem(topIndex.intValue, hasProfile)) {
                                SidebarItem.HOME -> backToRows() // Already on Home
                                SidebarItem.SEARCH -> onNavigateToSearch()
                                SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                                SidebarItem.TV -> onNavigateToTv(null, null)
                                SidebarItem.NEWS -> NewsNavigation.open()
                                SidebarItem.MUSIC -> MusicNavigation.open()
                                SidebarItem.SETTINGS -> onNavigateToSettings()
                                null -> {}
                            }
                            else -> return@onKeyEvent false
                        }
                        true
                    }
                    .focusable()
            ) {
                AppTopBar(
                    selectedItem = SidebarItem.HOME,
                    isFocused = focusState.isSidebarFocused,
                    focusedIndex = topIndex.intValue,
                    currentProfile = currentProfile,
                )
            }
            when {
                hasRows -> {
                    Spacer(modifier = Modifier.height(220.dp))
                    HomeRows(
                        categories = uiState.categories,
                        firstCard = firstCard,
                        onItemFocused = { rowIndex, itemIndex, item ->
                            focusState.currentRowIndex = rowIndex
                            focusState.currentItemIndex = itemIndex
                            focusState.lastNavEventTime = SystemClock.uptimeMillis()
                            viewModel.updateHeroItem(item)
                        },
                        // A live channel opens live TV on it; any other title its details.
                        onItemClick = { item ->
                            val channelId = item.status?.takeIf { it.startsWith("iptv:") }?.removePrefix("iptv:")?.takeIf { it.isNotBlank() }
                            if (channelId != null) onNavigateToTv(channelId, null) else onNavigateToDetails(item)
                        },
                    )
                }
                uiState.isLoading && !uiState.isLoadError -> CompactLoadingIndicator(modifier = Modifier.fillMaxSize())
                else -> Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(text = uiState.error ?: stringResource(R.string.home_failed_load_content), style = ZenvariaTypography.body, color = TextSecondary)
                    Spacer(modifier = Modifier.height(16.dp))
                    Button(
                        onClick = viewModel::loadHomeData,
                        modifier = Modifier.focusRequester(firstCard),
                        content = ComposableSingletonsHomeScreenKt.retryLabel
                    )
                }
            }
        }
    }
}

/**
 * The hero's backdrop, darkened towards the rows, with its title and overview; its trailer
 * ([trailerKey], a YouTube key) plays over the backdrop after [trailerDelayMs].
 */
@Composable
private fun HomeHero(item: MediaItem?, trailerKey: String?, trailerDelayMs: Long, trailerVolume: Float) {
    if (item == null) return
    Box(modifier = Modifier.fillMaxWidth().height(420.dp)) {
        val art = item.backdrop ?: item.image
        if (art.isNotBlank()) {
            AsyncImage(model = art, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        if (trailerKey != null) {
            TrailerPlayer(youtubeKey = trailerKey, modifier = Modifier.fillMaxSize(), delayMs = trailerDelayMs, volume = trailerVolume)
        }
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Brush.verticalGradient(listOf(Color.Transparent, BackgroundDark)))
        )
        Column(modifier = Modifier.padding(start = 48.dp, top = 90.dp).width(640.dp)) {
            Text(text = item.title, style = ZenvariaTypography.heroTitle, color = TextPrimary, maxLines = 1, overflow = TextOverflow.Ellipsis)
            val meta = listOf(item.year, item.tmdbRating.takeIf { it.isNotBlank() }?.let { "TMDB $it" }.orEmpty())
                .filter { it.isNotBlank() }
                .joinToString("  ·  ")
            if (meta.isNotBlank()) {
                Text(text = meta, style = ZenvariaTypography.label, color = TextSecondary, modifier = Modifier.padding(top = 6.dp))
            }
            Text(
                text = item.overview,
                style = ZenvariaTypography.heroDescription,
                color = TextSecondary,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 10.dp)
            )
        }
    }
}

/** One row per catalog: its title and its cards, side by side. */
@Composable
private fun HomeRows(
    categories: List<Category>,
    firstCard: FocusRequester,
    onItemFocused: (rowIndex: Int, itemIndex: Int, item: MediaItem) -> Unit,
    onItemClick: (MediaItem) -> Unit,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag("home-rows"),
        contentPadding = PaddingValues(bottom = 48.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        itemsIndexed(categories, key = { _, category -> category.id }) { rowIndex, category ->
            Column {
                Text(
                    text = category.title,
                    style = ZenvariaTypography.sectionTitle,
                    color = TextPrimary,
                    modifier = Modifier.padding(start = 48.dp, bottom = 10.dp)
                )
                LazyRow(
                    contentPadding = PaddingValues(horizontal = 48.dp),
                    horizontalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    itemsIndexed(category.items, key = { _, item -> "${item.mediaType}:${item.id}" }) { itemIndex, item ->
                        MediaCard(
                            item = item,
                            width = HOME_TV_POSTER_CARD_WIDTH_DP.dp,
                            modifier = if (rowIndex == 0 && itemIndex == 0) Modifier.focusRequester(firstCard) else Modifier,
                            onFocused = { onItemFocused(rowIndex, itemIndex, item) },
                            onClick = { onItemClick(item) },
                        )
                    }
                }
            }
        }
    }
}
