package com.zenvaria.tv.ui.screens.home

import android.content.Context
import android.content.res.Configuration
import android.os.SystemClock
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.zenvaria.tv.network.OkHttpProvider
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusRestorer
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
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.Profile
import com.zenvaria.tv.data.model.isPortrait
import com.zenvaria.tv.ui.components.AppTopBar
import com.zenvaria.tv.ui.components.CompactLoadingIndicator
import com.zenvaria.tv.ui.components.ContextAction
import com.zenvaria.tv.ui.components.ContextMenu
import com.zenvaria.tv.ui.components.CardLayoutMode
import com.zenvaria.tv.ui.components.MediaCard
import com.zenvaria.tv.ui.components.rememberCatalogueRowLayoutMode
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
import com.zenvaria.tv.ui.theme.ErrorRed
import com.zenvaria.tv.ui.theme.SuccessGreen
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.LocalDeviceType
import com.zenvaria.tv.util.detectDeviceType
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * The home screen on a TV: the top bar, the hero (the focused title's backdrop, title and
 * overview) and the catalog rows. The first card takes focus once rows are shown; OK on a card
 * opens [onNavigateToDetails]; a long OK, a long touch or Menu opens the card's context menu. Up from the first row focuses the top bar: Left/Right move along it,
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
    onSwitchProfile: () -> Unit = {},
    // view all: a row's View all opens the row's grid (its category id).
    onNavigateToCategory: (String) -> Unit = {},
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // A Kids profile sees only the titles its filter allows.
    val kidsFilterState = viewModel.kidsFilterState.collectAsStateWithLifecycle()
    val displayCategories = remember(uiState.categories, kidsFilterState.value) {
        viewModel.visibleCategories(uiState.categories, kidsFilterState.value)
    }
    val firstCard = remember { FocusRequester() }
    val hasRows = displayCategories.isNotEmpty()
    // The first card, or Retry once the load has failed, takes focus so the remote starts there.
    val showsRetry = !hasRows && !(uiState.isLoading && !uiState.isLoadError)
    // Rows are laid out after they come in (and Retry, which had focus, is gone by then): the
    // first card takes focus once it is there.
    val firstCardFocusPending = remember { mutableStateOf(false) }
    LaunchedEffect(hasRows, showsRetry) {
        if (hasRows || showsRetry) {
            val focused = runCatching { firstCard.requestFocus(FocusDirection.Enter) }.getOrDefault(false)
            firstCardFocusPending.value = hasRows && !focused
        }
    }
    val focusState = remember { HomeFocusState() }
    val hasProfile = currentProfile != null
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val topBarFocus = remember { FocusRequester() }
    val topIndex = remember { mutableIntStateOf(topBarSelectedIndex(SidebarItem.HOME, hasProfile).coerceAtLeast(0)) }
    ReconcileTopBarFocus(topIndex.intValue, hasProfile) { topIndex.intValue = it }
    val focusManager = LocalFocusManager.current
    // A rows layer without the first card's requester takes focus by moving down from the top bar.
    val backToRows = {
        if (!runCatching { firstCard.requestFocus(FocusDirection.Enter) }.getOrDefault(false)) focusManager.moveFocus(FocusDirection.Down)
        Unit
    }
    val dpadRepeatGate = remember { ArvioDpadRepeatGate() }
    BackHandler(enabled = focusState.isSidebarFocused, onBack = backToRows)
    val latestDisplayCategories = rememberUpdatedState(displayCategories)
    // The title whose context menu is open, and whether it is in the continue watching row; the
    // card focused last takes focus back when the menu closes (the TV rows, while it is open, and
    // the focused row restore the child they had).
    var contextMenu by remember { mutableStateOf<Pair<MediaItem, Boolean>?>(null) }
    val openContextMenu: (MediaItem, Boolean) -> Unit = { item, isContinueWatching ->
        if (!item.isPlaceholder && item.status?.startsWith("iptv:") != true) contextMenu = item to isContinueWatching
    }
    // A row's next page loads as focus nears its end.
    LaunchedEffect(viewModel, focusState) {
        HomeScreenHomeScreenClosure24x1(true, focusState, viewModel, latestDisplayCategories).invoke(this)
    }
    // Focus that rests on a card is reported, and the logos of its row and the next two load.
    LaunchedEffect(viewModel, focusState) {
        HomeScreenHomeScreenClosure22x1(true, focusState, viewModel, latestDisplayCategories).invoke(this)
    }
    // While home is shown, the cloud account is checked for changes every minute.
    LaunchedEffect(viewModel) {
        HomeScreenHomeScreenClosure14x1x1(viewModel).invoke(this)
    }
    // The hero follows focus once it rests on a card; quick moves wait until it settles.
    val latestHeroItem = rememberUpdatedState(uiState.heroItem)
    LaunchedEffect(viewModel, focusState) {
        snapshotFlow {
            val rowIndex = focusState.currentRowIndex
            val itemIndex = focusState.currentItemIndex
            // No card has focus while the top bar has it.
            val focused = latestDisplayCategories.value.getOrNull(rowIndex)?.items?.getOrNull(itemIndex)
                ?.takeUnless { focusState.isSidebarFocused }
            HomeFocusedHeroSnapshot(
                rowIndex,
                itemIndex,
                focused?.let(::homeRowItemKey).orEmpty(),
                latestHeroItem.value?.let(::homeRowItemKey).orEmpty(),
                focusState.isHeroFocused,
            )
        }
            .distinctUntilChanged()
            .collectLatest(HomeScreenHomeScreenClosure23x1x2(focusState, HOME_FAST_SCROLL_THRESHOLD_MS, viewModel, latestDisplayCategories))
    }
    // The Netflix-style home (a profile setting) shows a billboard title in place of the hero.
    val billboardItemState = remember { mutableStateOf<MediaItem?>(null) }
    val billboardKeyState = remember { mutableStateOf<String?>(null) }
    val context = LocalContext.current
    LaunchedEffect(uiState.netflixHomeStyle, displayCategories, kidsFilterState.value) {
        HomeScreenHomeScreenClosure16x1(
            uiState.netflixHomeStyle, displayCategories, viewModel, billboardItemState, kidsFilterState,
            billboardKeyState, context, currentProfile
        ).invoke(this)
    }
    // The hero's trailer waits while the user moves through the rows or is in the top bar.
    val suppressHeroVideoPlayback = remember { mutableStateOf(false) }
    val isTv = remember(context) { detectDeviceType(context) == DeviceType.TV }
    val isLandscape = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // On a TV with trailers in cards, the focused card plays the trailer in place of the hero.
    val cardTrailers = isTv && uiState.trailerInCards
    LaunchedEffect(focusState) {
        HomeScreenHomeScreenClosure20x1(false, suppressHeroVideoPlayback, focusState, HERO_VIDEO_IDLE_THRESHOLD_MS).invoke(this)
    }
    // A favourite channel in the hero plays muted on the hero's own player once home admits its
    // stream (within its provider's connection limit); another hero lets it go, leaving home ends it.
    val heroIptvItem = uiState.heroItem?.takeIf { viewModel.isIptvItem(it) && !uiState.netflixHomeStyle }
    val homeIptvPreview = remember { HomeIptvPreviewSessions(checkAccount = viewModel::iptvAccountUsage) }
    val heroPlaybackHandles = remember { mutableStateOf<HomeHeroPlaybackHandles?>(null) }
    val preparedHeroVideoUrl = remember { mutableStateOf<String?>(null) }
    DisposableEffect(homeIptvPreview) {
        HomeScreenHomeScreenLambdaInlinedOnDisposeClosure109x0x1(homeIptvPreview, heroPlaybackHandles, preparedHeroVideoUrl)
    }
    LaunchedEffect(heroIptvItem?.id) {
        preparedHeroVideoUrl.value = null
        if (heroIptvItem == null) {
            homeIptvPreview.leave(heroPlaybackHandles.value?.player, stopOnLeave = true)
            return@LaunchedEffect
        }
        val handles = heroPlaybackHandles.value
            ?: HomeHeroPlaybackHandles(ExoPlayer.Builder(context).build().apply { volume = 0f }).also { heroPlaybackHandles.value = it }
        val admission = homeIptvPreview.admit(handles.player, HomeScreenHomeScreenAdmissionClosure33x1x1(viewModel, heroIptvItem)) ?: return@LaunchedEffect
        val channel = viewModel.iptvPreviewChannel(heroIptvItem.id) ?: return@LaunchedEffect
        val headers = homeIptvPreviewHeaders(OkHttpProvider.userAgentOr("VLC/3.0.20 LibVLC/3.0.20"), channel.requestHeaders)
        val useHls = channel.streamUrl.substringBefore('?').lowercase().let { it.endsWith(".m3u8") || it.endsWith(".m3u") }
        handles.player.setMediaSource(homeIptvPreviewSource(
            context, homeHeroIptvClient(OkHttpProvider.playbackClient), headers, admission.session,
            androidx.media3.common.MediaItem.fromUri(channel.streamUrl), useHls
        ))
        handles.player.prepare()
        handles.player.play()
        preparedHeroVideoUrl.value = channel.streamUrl
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(BackgroundDark)
            .testTag("home-screen")
    ) {
        if (uiState.netflixHomeStyle) {
            NetflixBillboard(
                billboardItemState.value, null, null, if (uiState.trailerSoundEnabled) 1f else 0f, false, false, 0, 1f,
                Modifier.fillMaxWidth().height(420.dp).testTag("home-billboard")
            )
        } else HomeHero(
            item = uiState.heroItem,
            trailerKey = uiState.heroTrailerUrl.takeIf { uiState.trailerAutoPlay && !cardTrailers && !suppressHeroVideoPlayback.value },
            trailerDelayMs = uiState.heroTrailerDelayMs,
            trailerVolume = if (uiState.trailerSoundEnabled) 1f else 0f,
            previewPlayer = heroPlaybackHandles.value?.player?.takeIf { heroIptvItem != null && preparedHeroVideoUrl.value != null },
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
                // Menu or Info on a card opens its context menu.
                if (event.type == KeyEventType.KeyDown && (event.key == Key.Menu || event.key == Key.Info) && !focusState.isSidebarFocused) {
                    val row = displayCategories.getOrNull(focusState.currentRowIndex)
                    row?.items?.getOrNull(focusState.currentItemIndex)?.let { openContextMenu(it, row.id == "continue_watching") }
                    return@onPreviewKeyEvent true
                }
                // At the first row (or the Retry button), Up leaves the content for the top bar.
                val leave = event.type == KeyEventType.KeyDown && event.key == Key.DirectionUp &&
                    !focusState.isSidebarFocused && focusState.currentRowIndex == 0
                if (leave) runCatching { topBarFocus.requestFocus() }
                leave
            }
        ) {
            // Touch devices have the app bottom bar in its place.
            if (!LocalDeviceType.current.isTouchDevice) Box(
                modifier = Modifier
                    .focusRequester(topBarFocus)
                    .onFocusChanged { focusState.isSidebarFocused = it.isFocused }
                    .onKeyEvent { event ->
                        if (event.type != KeyEventType.KeyDown) return@onKeyEvent false
                        when (mirrorHorizontalForRtl(event.key, isRtl)) {
                            Key.DirectionLeft -> topIndex.intValue = (topIndex.intValue - 1).coerceAtLeast(0)
                            Key.DirectionRight -> topIndex.intValue = (topIndex.intValue + 1).coerceAtMost(topBarMaxIndex(hasProfile))
                            Key.DirectionDown -> backToRows()
                            // The profile slot (first, when a profile is active) switches profile.
                            Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> if (hasProfile && topIndex.intValue == 0) onSwitchProfile() else when (topBarFocusedItem(topIndex.intValue, hasProfile)) {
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
                    // The landscape layer draws its own hero deck in the hero's place.
                    if (isTv || !isLandscape) Spacer(modifier = Modifier.height(220.dp))
                    // A live channel opens live TV on it; any other title its details.
                    val onItemClick: (MediaItem) -> Unit = { item ->
                        val channelId = item.status?.takeIf { it.startsWith("iptv:") }?.removePrefix("iptv:")?.takeIf { it.isNotBlank() }
                        if (channelId != null) onNavigateToTv(channelId, null) else onNavigateToDetails(item)
                    }
                    // The TV layer's rows; the first card takes focus once it is laid out.
                    val tvRows: @Composable () -> Unit = {
                        if (firstCardFocusPending.value) {
                            LaunchedEffect(displayCategories) {
                                repeat(60) {
                                    withFrameNanos { }
                                    if (runCatching { firstCard.requestFocus(FocusDirection.Enter) }.getOrDefault(false)) {
                                        firstCardFocusPending.value = false
                                        return@LaunchedEffect
                                    }
                                }
                            }
                        }
                        TvHomeRowsLayer(
                            categories = displayCategories,
                            focusState = focusState,
                            categoryHasMoreMap = uiState.categoryHasMoreMap,
                            cardLogoUrls = viewModel.cardLogoUrls,
                            contentStartPadding = 48.dp,
                            smoothScrolling = uiState.smoothScrolling,
                            featuredTrailerKey = uiState.heroTrailerUrl.takeIf { cardTrailers && uiState.trailerAutoPlay && !suppressHeroVideoPlayback.value },
                            featuredTrailerDelayMs = uiState.heroTrailerDelayMs,
                            featuredTrailerVolume = if (uiState.trailerSoundEnabled) 1f else 0f,
                            onLoadMoreCategory = { id ->
                                latestDisplayCategories.value.firstOrNull { it.id == id }?.let { viewModel.maybeLoadNextPageForCategory(id, it.items.lastIndex) }
                            },
                            onViewAllCategory = onNavigateToCategory,
                            onItemClick = onItemClick,
                            modifier = Modifier.focusRequester(firstCard).then(if (contextMenu != null) Modifier.focusRestorer() else Modifier),
                            onItemLongClick = openContextMenu,
                        )
                    }
                    // One branch per row layer, chosen by the device and the profile's home style.
                    HomeOrientationState(landscape = isLandscape) {
                        when {
                            // Netflix rows layer: the billboard stands above the rows (home-billboard), so
                            // the layer draws none of its own; the focused card is featured.
                            isTv && uiState.netflixHomeStyle -> {
                                val featured = getFocusedItem(displayCategories, focusState.currentRowIndex, focusState.currentItemIndex)
                                    ?.takeUnless { focusState.isSidebarFocused || it.isPlaceholder }
                                NetflixTvHomeRowsLayer(
                                    focusState = focusState,
                                    categories = displayCategories,
                                    content = NetflixHomeContent(
                                        billboardItem = billboardItemState.value,
                                        billboardLogoUrl = null,
                                        billboardTrailerKey = null,
                                        featuredItem = featured,
                                        cardTrailerKey = uiState.heroTrailerUrl.takeIf { cardTrailers && uiState.trailerAutoPlay && !suppressHeroVideoPlayback.value },
                                        cardTrailerDelayMs = uiState.heroTrailerDelayMs,
                                        trailerVolume = if (uiState.trailerSoundEnabled) 1f else 0f,
                                        featuredOverview = featured?.let { cleanOverviewText(context, it.overview) },
                                        billboardHidden = true,
                                    ),
                                    startPadding = 48.dp,
                                    rowContentType = viewModel::isSpecialHomeItem,
                                    categoryHasMoreMap = uiState.categoryHasMoreMap,
                                    onItemClick = onItemClick,
                                    onLoadMoreCategory = { viewModel.maybeLoadNextPageForCategory(it.id, it.items.lastIndex) },
                                    cardLogoUrls = viewModel.cardLogoUrls,
                                    animateRows = uiState.smoothScrolling,
                                    onViewAllCategory = { onNavigateToCategory(it.id) },
                                )
                            }
                            // The standard TV rows.
                            isTv -> tvRows()
                            // A phone or tablet held sideways: the landscape layer.
                            isLandscape -> LandscapeHomeRowsLayer(
                                categories = displayCategories,
                                heroRatings = emptyMap(),
                                heroLogos = viewModel.cardLogoUrls,
                                itemWidth = HOME_TV_LANDSCAPE_CARD_WIDTH_DP.toFloat(),
                                // The card's title is found again by its type and id.
                                onItemClick = { type, id, _, _ ->
                                    displayCategories.firstNotNullOfOrNull { row -> row.items.firstOrNull { it.mediaType == type && it.id == id } }?.let(onItemClick)
                                },
                                onItemFocus = {},
                                onItemLongPress = openContextMenu,
                                onRetry = viewModel::loadHomeData,
                                categoryHasMoreMap = uiState.categoryHasMoreMap,
                                cardLogoUrls = viewModel.cardLogoUrls,
                                onCategoryVisiblePosition = { id, position ->
                                    latestDisplayCategories.value.firstOrNull { it.id == id }?.let { viewModel.prefetchLogosAroundCategoryPosition(it, position) }
                                },
                                onViewAllCategory = onNavigateToCategory,
                            )
                            // mobile rows layer: a phone or tablet held upright.
                            else -> MobileHomeRowsLayer(
                                categories = displayCategories,
                                onCategoryVisiblePosition = { id, position ->
                                    latestDisplayCategories.value.firstOrNull { it.id == id }?.let { viewModel.prefetchLogosAroundCategoryPosition(it, position) }
                                },
                                categoryHasMoreMap = uiState.categoryHasMoreMap,
                                contentStartPadding = 16.dp,
                                mobileItemSpacing = 10.dp,
                                onItemClick = onItemClick,
                                onItemLongClick = openContextMenu,
                                cardLogoUrls = viewModel.cardLogoUrls,
                                onViewAllCategory = onNavigateToCategory,
                            )
                        }
                    }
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
        uiState.toastMessage?.let { message ->
            LaunchedEffect(message) {
                delay(2_500)
                viewModel.dismissToast()
            }
            Text(
                text = message,
                color = Color.Black,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = 40.dp)
                    .background(
                        when (uiState.toastType) {
                            ToastType.ERROR -> ErrorRed
                            ToastType.SUCCESS -> SuccessGreen
                            ToastType.INFO -> TextPrimary
                        },
                        RoundedCornerShape(8.dp)
                    )
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .testTag("home-toast")
            )
        }
        contextMenu?.let { (item, isContinueWatching) ->
            val close = {
                contextMenu = null
                runCatching { firstCard.requestFocus() }
                Unit
            }
            ContextMenu(
                title = item.title,
                actions = homeContextActions(item, isContinueWatching),
                onAction = { action ->
                    close()
                    when (action.id) {
                        "details" -> onNavigateToDetails(item)
                        "mark_watched" -> viewModel.markWatched(item)
                        "toggle_watched" -> viewModel.toggleWatched(item)
                        "remove_continue_watching" -> viewModel.removeFromContinueWatching(item)
                    }
                },
                onDismiss = close,
            )
        }
    }
}

/** Focus that moves within this time of the last move counts as quick scrolling (ms). */
private const val HOME_FAST_SCROLL_THRESHOLD_MS = 200L

/** How long focus must rest before the hero's trailer may play. */
private const val HERO_VIDEO_IDLE_THRESHOLD_MS = 1_500L

/**
 * A card's context menu: its details; in the continue watching row mark watched and removal from
 * the row, elsewhere mark watched or unwatched as the card shows it.
 */
internal fun homeContextActions(item: MediaItem, isContinueWatching: Boolean): List<ContextAction> = listOfNotNull(
    ContextAction("details", R.string.component_ctx_view_details, Icons.Default.Info),
    if (isContinueWatching) {
        ContextAction("mark_watched", R.string.component_mark_watched, Icons.Default.CheckCircle)
    } else {
        ContextAction(
            "toggle_watched",
            if (item.isWatched) R.string.component_ctx_mark_unwatched else R.string.component_ctx_mark_watched,
            if (item.isWatched) Icons.Default.VisibilityOff else Icons.Default.CheckCircle
        )
    },
    if (isContinueWatching) ContextAction("remove_continue_watching", R.string.component_remove_continue_watching, Icons.Default.Delete, ErrorRed) else null,
)

/**
 * The hero's backdrop, darkened towards the rows, with its title and overview; its trailer
 * ([trailerKey], a YouTube key) plays over the backdrop after [trailerDelayMs], a live channel's
 * preview on [previewPlayer].
 */
@Composable
private fun HomeHero(item: MediaItem?, trailerKey: String?, trailerDelayMs: Long, trailerVolume: Float, previewPlayer: Player? = null) {
    if (item == null) return
    Box(modifier = Modifier.fillMaxWidth().height(420.dp)) {
        val art = item.backdrop ?: item.image
        if (art.isNotBlank()) {
            AsyncImage(model = art, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
        if (trailerKey != null) {
            TrailerPlayer(youtubeKey = trailerKey, modifier = Modifier.fillMaxSize(), delayMs = trailerDelayMs, volume = trailerVolume)
        }
        if (previewPlayer != null) {
            AndroidView(factory = { PlayerView(it).apply { useController = false } }, update = { it.player = previewPlayer }, modifier = Modifier.fillMaxSize())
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

/**
 * Home's standard rows on a TV: one [ContentRow] per catalog, the focused row ([focusState])
 * scrolled to the top as focus moves (at once after a long jump or a scroll reset), and moves
 * that come within [HOME_FAST_SCROLL_THRESHOLD_MS] of each other counted as fast scrolling (the
 * focused row then holds off its featured card and logos). The focused row grows to leave room
 * for the featured trailer while there is one ([featuredTrailerKey]). A long OK on a card opens its menu
 * ([onItemLongClick], told whether the card is in the continue watching row).
 */
@Composable
internal fun TvHomeRowsLayer(
    categories: List<Category>,
    focusState: HomeFocusState,
    categoryHasMoreMap: Map<String, Boolean>,
    cardLogoUrls: Map<String, String>,
    contentStartPadding: Dp,
    smoothScrolling: Boolean,
    featuredTrailerKey: String?,
    featuredTrailerDelayMs: Long,
    featuredTrailerVolume: Float,
    onLoadMoreCategory: (String) -> Unit,
    onViewAllCategory: (String) -> Unit,
    onItemClick: (MediaItem) -> Unit,
    modifier: Modifier = Modifier,
    onItemLongClick: (MediaItem, Boolean) -> Unit,
) {
    val listState = rememberLazyListState()
    val isFastScrolling = remember { mutableStateOf(false) }
    LaunchedEffect(focusState) {
        HomeScreenTvHomeRowsLayerClosure4x1(focusState, HOME_FAST_SCROLL_THRESHOLD_MS, isFastScrolling).invoke(this)
    }
    val lastAppliedTargetIndex = remember { mutableIntStateOf(-1) }
    val appliedScrollReset = remember { mutableIntStateOf(focusState.scrollResetRequest) }
    val targetIndex = focusState.currentRowIndex.coerceIn(0, (categories.size - 1).coerceAtLeast(0))
    LaunchedEffect(targetIndex, focusState.scrollResetRequest) {
        HomeScreenTvHomeRowsLayerClosure5x1x1(
            listState, targetIndex, focusState, HOME_FAST_SCROLL_THRESHOLD_MS, smoothScrolling, lastAppliedTargetIndex, appliedScrollReset
        ).invoke(this)
    }
    LazyColumn(
        modifier = modifier.fillMaxSize().testTag("home-rows"),
        state = listState,
        contentPadding = PaddingValues(bottom = 48.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // The window of rows drawn is the whole list (it starts at row 0).
        items(
            count = categories.size,
            key = HomeScreenTvHomeRowsLayerXU9onR4LambdaInlinedItemsIndexedClosure9x7x0x0x1({ _, category -> stableHomeRowKey("tv", category.id) }, categories),
            contentType = HomeScreenTvHomeRowsLayerXU9onR4LambdaInlinedItemsIndexedClosure9x7x0x0x2(categories)
        ) { index ->
            HomeScreenTvHomeRowsLayerXU9onR4LambdaInlinedItemsIndexedClosure9x7x0x0x3(
                categories, 0, focusState, featuredTrailerKey != null, categoryHasMoreMap, categories, onLoadMoreCategory,
                onViewAllCategory, cardLogoUrls, contentStartPadding, smoothScrolling, featuredTrailerKey, featuredTrailerDelayMs,
                featuredTrailerVolume, onItemClick, isFastScrolling, onItemLongClick
            )(this, index)
        }
    }
}

/**
 * One catalog row of the TV layer: its title, then its cards (posters when the row is
 * [isPosterRow] or a poster collection, else wide cards), the first ten of a Top 10 row ranked,
 * and the "View all" card after them while [showViewAllCard]. The card at
 * [focusedViewAllIndex] of the [isCurrentRow] draws as focused; the next page loads
 * ([onLoadMore]) as the cards near the row's end while [enableLoadMore]. With a
 * [featuredTrailerKey], the focused card grows into a featured card once focus rests on it and
 * plays the trailer after [featuredTrailerDelayMs]. A new [scrollResetRequest] scrolls it back
 * to its start. A long OK or touch on a card runs [onItemLongClick] when given. Focus that comes
 * back into the [isCurrentRow] returns to the card it left.
 */
@Composable
internal fun ContentRow(
    category: Category,
    scrollResetRequest: Int,
    cardLogoUrls: Map<String, String>,
    isCurrentRow: Boolean,
    isTop10Row: Boolean,
    isPosterRow: Boolean,
    contentStartPadding: Dp,
    enableLoadMore: Boolean,
    smoothScrolling: Boolean,
    onLoadMore: () -> Unit,
    showViewAllCard: Boolean,
    onViewAll: () -> Unit,
    focusedViewAllIndex: Int,
    fastScrollActive: Boolean,
    featuredTrailerKey: String?,
    featuredTrailerDelayMs: Long,
    featuredTrailerVolume: Float,
    onItemClick: (MediaItem) -> Unit,
    onItemFocused: (MediaItem, Int) -> Unit,
    onItemLongClick: ((MediaItem) -> Unit)? = null,
) {
    val items = category.items
    val isCollectionRow = category.id.startsWith("collection_row_")
    val isContinueWatching = category.id == "continue_watching"
    val posterMode = category.isPortrait(isPosterRow)
    val itemWidth = (if (posterMode) HOME_TV_POSTER_CARD_WIDTH_DP else HOME_TV_LANDSCAPE_CARD_WIDTH_DP).dp
    val rowState = rememberLazyListState()
    val latestOnItemFocused = rememberUpdatedState(onItemFocused)
    val latestOnItemClick = rememberUpdatedState(onItemClick)
    val latestOnItemLongClick = if (onItemLongClick != null) rememberUpdatedState(onItemLongClick) else null
    // While the rail scrolls, the cards draw no row focus (it would trail the moving cards).
    val railFocusOverlayActive = remember(rowState) { derivedStateOf { rowState.isScrollInProgress } }
    // The focused card is featured once focus has rested on it for the trailer's delay.
    var featuredExpanded by remember { mutableStateOf(false) }
    var autoplayNotBeforeMs by remember { mutableLongStateOf(0L) }
    LaunchedEffect(featuredTrailerKey, focusedViewAllIndex, fastScrollActive) {
        featuredExpanded = false
        if (featuredTrailerKey != null && focusedViewAllIndex in items.indices && !fastScrollActive) {
            autoplayNotBeforeMs = SystemClock.elapsedRealtime() + featuredTrailerDelayMs
            delay(featuredTrailerDelayMs)
            featuredExpanded = true
        }
    }
    LaunchedEffect(scrollResetRequest) {
        if (scrollResetRequest > 0) rowState.scrollToItem(0)
    }
    val itemKeys = remember(category.id, items) { stableHomeRowItemKeys(category.id, items) }
    Column {
        Text(
            text = category.title,
            style = ZenvariaTypography.sectionTitle,
            color = TextPrimary,
            modifier = Modifier.padding(start = contentStartPadding, bottom = 10.dp)
        )
        LazyRow(
            modifier = if (isCurrentRow) Modifier.focusRestorer() else Modifier,
            state = rowState,
            contentPadding = PaddingValues(horizontal = contentStartPadding),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            items(count = items.size, key = { itemKeys[it] }, contentType = { "home_card" }) { index ->
                HomeScreenContentRowHfF6X8LambdaInlinedItemsIndexedClosure27x1x0x0x3(
                    items, enableLoadMore, items, onLoadMore, isCurrentRow, focusedViewAllIndex, isTop10Row, isCollectionRow,
                    cardLogoUrls, featuredTrailerKey != null, featuredExpanded, itemWidth, posterMode, featuredTrailerKey,
                    featuredTrailerVolume, autoplayNotBeforeMs, fastScrollActive, isContinueWatching, latestOnItemFocused,
                    latestOnItemClick, railFocusOverlayActive, latestOnItemLongClick
                )(this, index)
            }
            if (showViewAllCard) {
                item(key = "${category.id}|view_all", contentType = "home_view_all") {
                    HomeViewAllCard(itemWidth, !posterMode, false, fastScrollActive, onViewAll)
                }
            }
        }
    }
}

/** Scrolls [listState] by [targetDelta] px over [durationMillis], eased (HomeScreenAnimateHomeScrollDeltaClosure2). */
internal suspend fun animateHomeScrollDelta(listState: LazyListState, targetDelta: Float, durationMillis: Int) {
    listState.scroll(block = HomeScreenAnimateHomeScrollDeltaClosure2(targetDelta, durationMillis))
}

/**
 * An overview as the home screens show it: HTML tags and non-breaking spaces become spaces,
 * whitespace is collapsed; with nothing left, the "no description" text.
 */
internal fun cleanOverviewText(context: Context, overview: String): String {
    val clean = overview
        .replace(Regex("<[^>]*>"), " ")
        .replace("&nbsp;", " ")
        .replace(Regex("\\s+"), " ")
        .trim()
    return clean.ifEmpty { context.getString(R.string.home_no_description) }
}

/**
 * The "View all" card at the end of a row that has more titles: a card of the row's [width] in
 * the row's shape ([isLandscape] 16:9, else a poster), taking focus when [requestFocus], faded when
 * [dimmed]; OK or a touch runs [onClick].
 */
@Composable
internal fun HomeViewAllCard(width: Dp, isLandscape: Boolean, requestFocus: Boolean, dimmed: Boolean, onClick: () -> Unit) {
    val focus = remember { FocusRequester() }
    var focused by remember { mutableStateOf(false) }
    if (requestFocus) {
        LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    }
    Box(
        modifier = Modifier
            .width(width)
            .aspectRatio(if (isLandscape) 16f / 9f else 2f / 3f)
            .alpha(if (dimmed) 0.5f else 1f)
            .clip(RoundedCornerShape(8.dp))
            .background(if (focused) TextPrimary.copy(alpha = 0.2f) else BackgroundDark)
            .border(if (focused) 2.dp else 1.dp, if (focused) Color.White else TextSecondary, RoundedCornerShape(8.dp))
            .focusRequester(focus)
            .onFocusChanged { focused = it.isFocused }
            .clickable(onClick = onClick)
            .testTag("home-view-all"),
        contentAlignment = Alignment.Center
    ) {
        Text(text = stringResource(R.string.home_view_all), style = ZenvariaTypography.label, color = TextPrimary)
    }
}
