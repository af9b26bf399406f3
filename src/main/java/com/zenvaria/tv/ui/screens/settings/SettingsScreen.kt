/*
 * Composes the whole settings screen and the dialogs it opens. SettingsScreen reads
 * SettingsUiState from the view model and keeps every open-dialog flag as local state. On a TV,
 * one preview key handler receives the D-pad before any row. It moves a zone (sidebar, section
 * list or content) and indices held in the remembered TV state, and opens dialogs by raising the
 * same flags the touch rows raise. On a touch screen the content pane is an ordinary scrolling
 * column, and the predictive back gesture animates the page out. Dialogs are composed after the
 * page in a fixed order, so later ones draw over earlier ones. Several panels use their own key
 * handler over a focused index instead of real focus.
 */
package com.zenvaria.tv.ui.screens.settings

import android.widget.Toast
import android.widget.EditText
import android.text.InputType
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.foundation.layout.heightIn
import android.content.Context
import android.content.ClipboardManager
import android.content.ClipData
import androidx.activity.BackEventCompat
import androidx.activity.compose.BackHandler
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.onSizeChanged
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlinx.coroutines.launch
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.focusable
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material3.Icon
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.onPreviewKeyEvent
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.model.StalkerCatalogKind
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.ui.components.DragHandleReorderColumn
import com.zenvaria.tv.data.model.CommunityAddon
import com.zenvaria.tv.data.model.getSettingsPageUrl
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.repository.KidsTrustedTitles
import com.zenvaria.tv.data.repository.KidsTrustedCatalogs
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState
import com.zenvaria.tv.ui.screens.profile.PinEntryDialog
import com.zenvaria.tv.data.repository.YouTubeCollection
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import com.zenvaria.tv.data.api.StalkerApi
import androidx.compose.runtime.toMutableStateList
import com.zenvaria.tv.ui.components.rememberDragReorderState
import com.zenvaria.tv.data.model.QualityFilterConfig
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAiModel
import android.text.format.Formatter
import androidx.hilt.navigation.compose.hiltViewModel
import com.zenvaria.tv.ui.screens.music.MusicSourcesDialog
import com.zenvaria.tv.ui.screens.music.MusicSourcesViewModel
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialogHost
import com.zenvaria.tv.ui.screens.news.NewsSettingsViewModel
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.ui.components.AboutCreditsDialogComposables
import com.zenvaria.tv.ui.components.AppUpdateModal
import com.zenvaria.tv.ui.components.CloudEmailPasswordModal
import com.zenvaria.tv.ui.components.SettingsToggleRow
import com.zenvaria.tv.ui.screens.plugin.PluginScreen
import com.zenvaria.tv.ui.screens.settings.telegram.TelegramSettingsScreen
import com.zenvaria.tv.ui.screens.details.discord.DiscordRpcManager
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.updater.installableApk
import com.zenvaria.tv.util.LocalDeviceType
import com.zenvaria.tv.ui.components.topBarMaxIndex
import com.zenvaria.tv.ui.components.topBarSelectedIndex
import com.zenvaria.tv.ui.components.AppTopBar
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate
import androidx.compose.foundation.focusGroup

/**
 * A catalog row's edit action: on a Kids profile an approvable catalog opens its options (rename,
 * or approve or unapprove it with the parent PIN); any other catalog opens the rename.
 */
internal fun openCatalogEditor(
    viewModel: SettingsViewModel,
    @Suppress("UNUSED_PARAMETER") uiState: State<SettingsUiState>,
    kidsCatalogOptions: MutableState<CatalogConfig?>,
    renameCatalogId: MutableState<String?>,
    renameCatalogTitle: MutableState<String>,
    showCatalogRename: MutableState<Boolean>,
    catalog: CatalogConfig,
) {
    // Both conditions must hold. On a Kids profile, a catalog that is not approvable still gets
    // the plain rename.
    if (viewModel.kidsContentFilter.state.value.isActive && KidsTrustedCatalogs.isApprovable(catalog)) {
        // The options dialog reads the approval the view model opens on the next line, so the two
        // are set together.
        kidsCatalogOptions.value = catalog
        viewModel.openKidsCatalogApproval(catalog)
    } else {
        // The rename dialog shows only while both the id is set and the flag is true; the title
        // seeds its text field.
        renameCatalogId.value = catalog.id
        renameCatalogTitle.value = catalog.title
        showCatalogRename.value = true
    }
}

/** Where D-pad focus is on the settings screen: the app's sidebar, the section list or a row. */
internal enum class Zone { SIDEBAR, SECTION, CONTENT }

/** The settings sections in the order the section list shows them. */
internal val SETTINGS_SECTIONS = listOf("general", "appearance", "catalogs", "stremio", "playback", "iptv", "home_server", "plugins", "accounts", "about")

/** Which source the IPTV input panel adds. */
private enum class IptvInput { PLAYLIST, XTREAM, STALKER, HOME_SERVER, PLEX }

/**
 * The settings screen: the section list on the left and the rows of the chosen section beside it.
 * [initialSection] opens a section directly; [onBack] leaves the screen.
 */
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    initialSection: String? = null,
    onBack: () -> Unit = {},
    onNavigateToHome: () -> Unit = onBack,
    onNavigateToSearch: () -> Unit = {},
    onNavigateToTv: () -> Unit = {},
    onNavigateToWatchlist: () -> Unit = {},
    onSwitchProfile: () -> Unit = {}
) {
    val context = LocalContext.current
    val isTouchDevice = LocalDeviceType.current.isTouchDevice
    val uiState by viewModel.uiState.collectAsState()
    // On a TV the about rows stand in the accounts section, as the key handler numbers them.
    val sections = if (isTouchDevice) SETTINGS_SECTIONS else SETTINGS_SECTIONS - "about"
    // On a TV, a request for "about" lands on "accounts". A null or unknown section makes indexOf
    // return -1, which coerceAtLeast turns into the first section.
    val startIndex = sections.indexOf(if (!isTouchDevice && initialSection == "about") "accounts" else initialSection).coerceAtLeast(0)
    // sectionIndex is where the section list's highlight sits; contentSectionIndex is which
    // section's rows are shown. On a TV they differ while the user moves through the list before
    // choosing a section.
    val sectionIndex = remember { mutableIntStateOf(startIndex) }
    val contentSectionIndex = remember { mutableIntStateOf(startIndex) }
    // The D-pad starts in the section list.
    val activeZone = remember { mutableStateOf(Zone.SECTION) }
    // Which add-source input is open, or null when none. Both the touch rows and the TV flags
    // below set it.
    val iptvInput = remember { mutableStateOf<IptvInput?>(null) }
    val showCustomUserAgentDialog = remember { mutableStateOf(false) }
    val showAiModelDialog = remember { mutableStateOf(false) }
    val showAiApiKeyDialog = remember { mutableStateOf(false) }
    val showAddonInput = remember { mutableStateOf(false) }
    val showCommunityAddons = remember { mutableStateOf(false) }
    val showCloudLogin = remember { mutableStateOf(false) }
    val showTelegramSettings = remember { mutableStateOf(false) }
    val musicSourcesViewModel: MusicSourcesViewModel = hiltViewModel()
    val showMusicSources = remember { mutableStateOf(false) }
    // The playlist whose group panel is open; setting it back to null closes the panel.
    val iptvCategoriesPlaylist = remember { mutableStateOf<String?>(null) }
    // The portal and catalog whose category list is open.
    val stalkerCatalog = remember { mutableStateOf<Pair<String, StalkerCatalogKind>?>(null) }
    // The YouTube catalog whose videos are open, and its link or title input.
    val youTubeCatalogId = remember { mutableStateOf<String?>(null) }
    val youTubeInput = remember { mutableStateOf<YouTubeInput?>(null) }
    // The add-catalog modal (list discovery).
    val showCatalogInput = remember { mutableStateOf(false) }
    // On a Kids profile the list rows offer the parent approval of their titles.
    val kidsFilterState by viewModel.kidsContentFilter.state.collectAsState()
    // A catalog row's edit: the Kids catalog options, or the rename of the catalog.
    val kidsCatalogOptions = remember { mutableStateOf<CatalogConfig?>(null) }
    val renameCatalogId = remember { mutableStateOf<String?>(null) }
    val renameCatalogTitle = remember { mutableStateOf("") }
    // Closing the rename dialog, by save or dismiss, clears both this flag and the catalog id.
    val showCatalogRename = remember { mutableStateOf(false) }
    // Lambdas that outlive a composition, such as the key handler and catalog editing, read the
    // latest state through this rather than the value captured when they were made.
    val currentUiState = rememberUpdatedState(uiState)
    val showQualityFiltersModal = remember { mutableStateOf(false) }
    val showPlaybackCompatibility = remember { mutableStateOf(false) }
    // The filter the editor shows: a new one (blank id) or one to change.
    val editingQualityFilter = remember { mutableStateOf<QualityFilterConfig?>(null) }
    // Each disconnect asks for confirmation first. The flag shows the confirmation dialog composed
    // near the end of the screen.
    val showTraktDisconnect = remember { mutableStateOf(false) }
    val showMdbListDisconnect = remember { mutableStateOf(false) }

    // On a TV the D-pad goes through the settings key handler: the zone and index it moves, the
    // content rows in its numbering, and the dialogs its rows open.
    val tv = rememberTvSettingsState()
    // On a TV the whole page is one focusable that receives the keys. The screen returns focus
    // here when the last overlay closes.
    val rootFocus = remember { FocusRequester() }
    // Focus target for the plugins pane, which works with real focus instead of the key handler's
    // index.
    val pluginsFocus = remember { FocusRequester() }
    val musicCacheBytes by musicSourcesViewModel.cacheBytes.collectAsState()
    // Null until the cache size is known, then the formatted size for the TV row list.
    val musicCacheValue = musicCacheBytes?.let { stringResource(R.string.music_cache_desc, Formatter.formatShortFileSize(context, it)) }
    // A failed package lookup leaves the version null instead of crashing.
    val appVersion = remember(context) { runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() }
    // The section whose rows are shown. It follows the chosen index, not the highlighted one.
    val tvSection = sections[contentSectionIndex.intValue]
    // A touch screen builds no TV row list; its rows are composed directly in the touch pane.
    val tvRows = if (isTouchDevice) emptyList() else tvSectionRows(tvSection, uiState, musicCacheValue, appVersion)
    // While any of these is open, the key handler is told a modal blocks it. It is passed as State
    // so the handler reads the value at the moment a key arrives.
    val hasBlockingModal = rememberUpdatedState(
        showTelegramSettings.value || iptvCategoriesPlaylist.value != null || stalkerCatalog.value != null ||
            youTubeCatalogId.value != null || (tvSection == "plugins" && activeZone.value == Zone.CONTENT)
    )
    val scope = rememberCoroutineScope()
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    val dpadRepeatGate = remember { ArvioDpadRepeatGate() }
    // The handler is rebuilt on each composition. Most of its inputs are the same MutableStates
    // the dialogs below read, so a key that raises a flag opens the matching dialog on the next
    // frame. sectionMaxIndex bounds Down: catalogs allow 2 plus one per catalog (5 catalogs reach
    // 7), plugins 0, and the other sections the last TV row. openIptvCategories treats an id found
    // among the playlists as a playlist, and any other id as a Stalker portal's movie catalog.
    val keyHandler = SettingsScreenSettingsScreenClosure35x1(
        isTouchDevice = isTouchDevice, dpadRepeatGate = dpadRepeatGate, sections = sections, stremioAddons = uiState.addons,
        isRtlLayoutDirection = isRtl, goBack = onBack, iptvTabBarVisible = false, viewModel = viewModel,
        maxSidebarIndex = topBarMaxIndex(false), iptvCatalogKind = null, orderedLiveGroups = emptyList(),
        sectionMaxIndex = { section -> if (section == "catalogs") 2 + uiState.catalogs.size else if (section == "plugins") 0 else tvRows.lastIndex },
        hasProfile = false, onSwitchProfile = onSwitchProfile, onNavigateToSearch = onNavigateToSearch,
        onNavigateToHome = onNavigateToHome, onNavigateToTv = onNavigateToTv, onNavigateToWatchlist = onNavigateToWatchlist,
        openContentLanguagePicker = {}, openSubtitlePicker = {}, openSecondarySubtitlePicker = {}, openAudioLanguagePicker = {},
        openSecondaryAudioPicker = {},
        openUiModeWarningDialog = { viewModel.setDeviceModeOverride(DEVICE_MODES[(DEVICE_MODES.indexOf(uiState.deviceModeOverride) + 1) % DEVICE_MODES.size]) },
        openDnsProviderPicker = {}, context = context, musicSourcesViewModel = musicSourcesViewModel,
        iptvCatalogCategories = emptyList(), openIptvCategories = { id ->
            if (uiState.iptvPlaylists.any { it.id == id }) iptvCategoriesPlaylist.value = id else stalkerCatalog.value = id to StalkerCatalogKind.MOVIES
        },
        scope = scope, onNavigateToTelegramSettings = { showTelegramSettings.value = true }, hasBlockingModal = hasBlockingModal,
        sectionIndex = sectionIndex, contentFocusIndex = tv.contentFocusIndex, iptvHeldGroup = tv.iptvHeldGroup,
        showIptvCategoriesSettings = tv.showIptvCategoriesSettings, uiState = currentUiState, iptvActionIndex = tv.iptvActionIndex,
        activeZone = activeZone, integrationActionIndex = tv.integrationActionIndex, addonActionIndex = tv.addonActionIndex,
        catalogActionIndex = tv.catalogActionIndex, sidebarFocusIndex = tv.sidebarFocusIndex, isSidebarFocused = tv.isSidebarFocused,
        showBilingualSettingsDialog = tv.showBilingualSettingsDialog, showQualityFiltersModal = showQualityFiltersModal,
        showCustomUserAgentDialog = showCustomUserAgentDialog, showAiModelDialog = showAiModelDialog, showAiApiKeyDialog = showAiApiKeyDialog,
        showPlaybackCompatibility = showPlaybackCompatibility, newsDialog = tv.newsDialog, showMusicSources = showMusicSources,
        editingIptvIndex = tv.editingIptvIndex, showIptvInput = tv.showIptvInput, stalkerEditId = tv.stalkerEditId,
        stalkerEditPortal = tv.stalkerEditPortal, stalkerEditMac = tv.stalkerEditMac, stalkerEditName = tv.stalkerEditName,
        showStalkerInput = tv.showStalkerInput, homeServerUrl = tv.homeServerUrl, homeServerDisplayName = tv.homeServerDisplayName,
        homeServerUsername = tv.homeServerUsername, homeServerPassword = tv.homeServerPassword, showHomeServerInput = tv.showHomeServerInput,
        plexHomeServerDisplayName = tv.plexHomeServerDisplayName, plexHomeServerUrl = tv.plexHomeServerUrl,
        showPlexHomeServerInput = tv.showPlexHomeServerInput, showCatalogInput = showCatalogInput, showCatalogPackInput = tv.showCatalogPackInput,
        youTubeManagerCatalogId = youTubeCatalogId, kidsCatalogOptions = kidsCatalogOptions, renameCatalogId = renameCatalogId,
        renameCatalogTitle = renameCatalogTitle, showCatalogRename = showCatalogRename, deletePackId = tv.deletePackId,
        deletePackName = tv.deletePackName, showDeletePackConfirm = tv.showDeletePackConfirm, addonConfigureTarget = tv.addonConfigureTarget,
        showCommunityAddons = showCommunityAddons, showCustomAddonInput = showAddonInput, showCloudDisconnectConfirm = showCloudLogin,
        showTraktDisconnectConfirm = showTraktDisconnect, showMdbListDisconnectConfirm = showMdbListDisconnect,
        showCredits = tv.showCredits, pluginsEnterTrigger = tv.pluginsEnterTrigger,
    )
    // The D-pad plumbing below exists only on a TV; a touch screen keeps normal Compose focus.
    if (!isTouchDevice) {
        // The screen takes the D-pad back when the last panel or dialog over it closes.
        val overlayOpen = showQualityFiltersModal.value || editingQualityFilter.value != null || showCommunityAddons.value ||
            showCatalogInput.value || iptvCategoriesPlaylist.value != null || stalkerCatalog.value != null ||
            youTubeCatalogId.value != null || showTelegramSettings.value || iptvInput.value != null || showAddonInput.value ||
            showCustomUserAgentDialog.value || showAiModelDialog.value || showAiApiKeyDialog.value || showPlaybackCompatibility.value ||
            showMusicSources.value || showCloudLogin.value || tv.newsDialog.value != null || kidsCatalogOptions.value != null || showCatalogRename.value ||
            showTraktDisconnect.value || showMdbListDisconnect.value || uiState.pendingAddonInstall != null ||
            uiState.kidsListApproval != null || uiState.kidsCatalogApproval != null || uiState.showAppUpdateDialog
        // Runs each time overlayOpen flips. When it turns false the page requests focus back so
        // the handler receives keys again, except in the plugins pane, which keeps its own focus.
        // A new overlay must add its flag to overlayOpen, or the page will not take focus back
        // when that overlay closes.
        LaunchedEffect(overlayOpen) { if (!overlayOpen && !(tvSection == "plugins" && activeZone.value == Zone.CONTENT)) runCatching { rootFocus.requestFocus() } }
        // Entering the plugins content moves real focus into its group, so the plugin screen
        // handles the keys.
        LaunchedEffect(tvSection, activeZone.value) {
            if (tvSection == "plugins" && activeZone.value == Zone.CONTENT) runCatching { pluginsFocus.requestFocus() }
        }
        // The rows the handler opens by a flag open the matching input of this screen.
        LaunchedEffect(tv.showIptvInput.value, tv.showStalkerInput.value, tv.showHomeServerInput.value, tv.showPlexHomeServerInput.value) {
            // The first raised flag picks the input in this order: playlist, Stalker, home server,
            // Plex. With none raised, the current input stays as it is.
            iptvInput.value = when {
                tv.showIptvInput.value -> IptvInput.PLAYLIST
                tv.showStalkerInput.value -> IptvInput.STALKER
                tv.showHomeServerInput.value -> IptvInput.HOME_SERVER
                tv.showPlexHomeServerInput.value -> IptvInput.PLEX
                else -> iptvInput.value
            }
            // All four flags are lowered together so the next raise is a fresh change. Lowering
            // them relaunches this effect, which then finds none raised and keeps iptvInput
            // unchanged.
            tv.showIptvInput.value = false; tv.showStalkerInput.value = false
            tv.showHomeServerInput.value = false; tv.showPlexHomeServerInput.value = false
        }
        // The view model's request is turned into the local flag and acknowledged at once, so the
        // modal opens once rather than on every recomposition.
        LaunchedEffect(uiState.showCloudLogin) { if (uiState.showCloudLogin) { showCloudLogin.value = true; viewModel.dismissCloudLogin() } }
        // A target set by the key handler opens the add-on's settings page if it has one. The
        // target is then cleared, so choosing the same add-on again changes the key and fires the
        // effect.
        LaunchedEffect(tv.addonConfigureTarget.value) {
            tv.addonConfigureTarget.value?.let { addon -> addon.getSettingsPageUrl()?.let { openExternalUrl(context, it) } }
            tv.addonConfigureTarget.value = null
        }
    }

    // On a touch screen the back gesture slides the settings page towards the gesture's far side as
    // it goes; a finished gesture slides it out and leaves, a cancelled one springs it back.
    val backProgress = remember { Animatable(0f) }
    // exitOffset and exitAlpha drive the slide-out after a finished gesture; backProgress drives
    // the small shift while the gesture is still under way.
    val exitOffset = remember { Animatable(0f) }
    val exitAlpha = remember { Animatable(1f) }
    // The edge the gesture began from, which sets the slide direction.
    val swipeEdge = remember { mutableIntStateOf(BackEventCompat.EDGE_LEFT) }
    val predictiveBackActive = remember { mutableStateOf(false) }
    val predictiveBackCommitted = remember { mutableStateOf(false) }
    // Set from the page's measured width. Before the first layout it is 0, and the exit slide
    // would move nowhere.
    val pageWidth = remember { mutableIntStateOf(0) }
    if (isTouchDevice) {
        // Predictive back is used only on touch devices; the TV branch keeps the plain handler.
        PredictiveBackHandler { progress ->
            predictiveBackActive.value = true
            try {
                // The collector is given backProgress and swipeEdge, which the graphics layer
                // below reads. The collection returns normally only when the gesture completes; a
                // cancelled gesture throws CancellationException into the catch.
                progress.collect(SettingsScreenMobileSettingsLayoutClosure9x1x1<Unit>(backProgress, swipeEdge))
                // From here on, the page's offset follows exitOffset instead of the progress.
                predictiveBackCommitted.value = true
                // A gesture from the right edge slides the page left. On a 1080 px page the target
                // is -1080; from the left edge it is +1080.
                val targetX = pageWidth.intValue.toFloat() * if (swipeEdge.intValue == BackEventCompat.EDGE_RIGHT) -1f else 1f
                // Waits until the exit animation has finished, so the page is off screen when
                // onBack runs.
                coroutineScope { SettingsScreenMobileSettingsLayoutClosure9x1x2(exitOffset, targetX, exitAlpha, backProgress).invoke(this).join() }
                onBack()
            } catch (e: CancellationException) {
                // The reset runs under NonCancellable because the surrounding coroutine is already
                // cancelled; without it, the spring-back could not suspend.
                withContext(NonCancellable) {
                    SettingsScreenMobileSettingsLayoutClosure9x1x3(backProgress, exitOffset, exitAlpha, predictiveBackActive, predictiveBackCommitted).invoke(this)
                }
                // Rethrowing ends the back handler's coroutine as cancelled, which is how a
                // cancelled gesture must finish.
                throw e
            }
        }
    } else {
        // A TV has no exit animation: Back calls onBack at once.
        BackHandler(onBack = onBack)
    }
    LaunchedEffect(isTouchDevice) {
        SettingsScreenSettingsScreenClosure16x1(sectionIndex, isTouchDevice, contentSectionIndex, activeZone).invoke(this)
    }
    val toast = uiState.toastMessage
    // Each toast shows once and is then cleared in the view model. Clearing makes the key null,
    // which relaunches the effect and does nothing. The same message twice in a row shows again
    // only because it was cleared in between.
    LaunchedEffect(toast) {
        if (toast != null) {
            Toast.makeText(context, toast.text(context), Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
    }

    // Shared with the catalog drag list as the scroll it sits in.
    val phoneScroll = rememberScrollState()
    Row(
        Modifier.fillMaxSize().onSizeChanged { pageWidth.intValue = it.width }
            .graphicsLayer {
                val direction = if (swipeEdge.intValue == BackEventCompat.EDGE_RIGHT) -1f else 1f
                // Before commit, the page shifts at most a tenth of its width: progress 0.5 on a
                // 1000 px page moves it 50 px, rightward for a left-edge gesture. After commit,
                // exitOffset is used as it is.
                translationX = if (predictiveBackCommitted.value) exitOffset.value else backProgress.value * size.width * 0.1f * direction
                alpha = exitAlpha.value
            }
            .background(BackgroundDark).padding(24.dp)
            .then(if (isTouchDevice) Modifier else Modifier.onPreviewKeyEvent(keyHandler).focusRequester(rootFocus).focusable())
    ) {
        // The section list scrolls on its own, independently of the content pane.
        Column(Modifier.width(240.dp).fillMaxHeight().verticalScroll(rememberScrollState())) {
            // The header gets the update's title, or its tag when the title is blank, only while
            // an update is available.
            SettingsSidebarHeader(updateVersion = (uiState.updateStatus as? UpdateStatus.UpdateAvailable)?.update?.let { it.title.ifBlank { it.tag } })
            // An item shows as selected when its rows are the ones shown, or on a TV when the list
            // zone's highlight is on it. Focusing an item only moves the highlight. Choosing it
            // also shows its rows and resets the content focus to the first row.
            sections.forEachIndexed { index, section ->
                SettingsItem(
                    text = stringResource(sectionTitle(section)),
                    selected = contentSectionIndex.intValue == index || (!isTouchDevice && activeZone.value == Zone.SECTION && sectionIndex.intValue == index),
                    onFocus = { activeZone.value = Zone.SECTION; sectionIndex.intValue = index },
                    onClick = { sectionIndex.intValue = index; contentSectionIndex.intValue = index; tv.contentFocusIndex.intValue = 0 }
                )
            }
        }
        // The content pane follows. The plugins section gets the plugin screen, a TV gets the
        // key-driven rows, and a touch screen gets the scrolling column.
        Spacer(Modifier.width(24.dp))
        // The plugins section is the plugin screen itself, in the content pane; its Back leaves settings.
        if (sections[contentSectionIndex.intValue] == "plugins") Box(
            Modifier.weight(1f).fillMaxHeight().onFocusChanged { if (it.hasFocus) activeZone.value = Zone.CONTENT }
                .focusRequester(pluginsFocus).focusGroup()
        ) { PluginScreen(onBack = onBack) } else if (!isTouchDevice) Column(Modifier.weight(1f).fillMaxHeight()) {
            // The TV pane shows a title, then the rows of tvSection drawn by TvSettingsContent,
            // which follows the key handler's index instead of real focus.
            Text(stringResource(sectionTitle(tvSection)), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Spacer(Modifier.height(8.dp))
            // Remembered on the catalogs, the focus and action indices and the zone, so the row
            // builder is remade whenever the highlight moves. focusedIndex is -1 outside the
            // content zone, so then no catalog row draws as focused.
            val catalogRow = remember(uiState.catalogs, tv.contentFocusIndex.intValue, tv.catalogActionIndex.intValue, activeZone.value) {
                SettingsScreenCatalogsSettingsLambdaInlinedItemsIndexedClosure10x0x3(
                    items = uiState.catalogs, focusedIndex = if (activeZone.value == Zone.CONTENT) tv.contentFocusIndex.intValue else -1,
                    catalogs = uiState.catalogs, focusedActionIndex = tv.catalogActionIndex.intValue, layoutModes = emptyMap(),
                    onRenameCatalog = { openCatalogEditor(viewModel, currentUiState, kidsCatalogOptions, renameCatalogId, renameCatalogTitle, showCatalogRename, it) },
                    onMoveCatalogUp = { viewModel.moveCatalogUp(it.id) }, onMoveCatalogDown = { viewModel.moveCatalogDown(it.id) },
                    onUnpackCatalog = { viewModel.unpackCatalog(it.id) }, onDeleteCatalog = { viewModel.removeCatalog(it.id) },
                    selectedIds = tv.selectedCatalogIds
                )
            }
            // Only the stremio and iptv rows have a per-row action index; other sections pass 0. A
            // row click moves the zone and focus to that row, then feeds a synthetic Enter
            // key-down to the key handler, so a click does exactly what OK on that row does.
            TvSettingsContent(
                section = tvSection, rows = tvRows, focusIndex = tv.contentFocusIndex.intValue,
                actionIndex = when (tvSection) { "stremio" -> tv.addonActionIndex.intValue; "iptv" -> tv.iptvActionIndex.intValue; else -> 0 },
                focused = activeZone.value == Zone.CONTENT, catalogCount = uiState.catalogs.size, catalogRow = catalogRow,
                onRowClick = { index ->
                    activeZone.value = Zone.CONTENT
                    tv.contentFocusIndex.intValue = index
                    keyHandler(KeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER)))
                },
                modifier = Modifier.fillMaxSize()
            )
        } else Column(
            Modifier.weight(1f).fillMaxHeight().verticalScroll(phoneScroll)
                .onFocusChanged { if (it.hasFocus) activeZone.value = Zone.CONTENT },
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // The touch pane: one scrolling column whose rows each section's branch below composes
            // directly.
            Text(stringResource(sectionTitle(sections[contentSectionIndex.intValue])), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Spacer(Modifier.height(8.dp))
            // "about", and any section not named in the branches, falls to the last branch.
            when (sections[contentSectionIndex.intValue]) {
                "general" -> {
                    // The method reference passes the new checked value straight to the view
                    // model.
                    Toggle(stringResource(R.string.auto_play_next_title), stringResource(R.string.auto_play_desc), uiState.autoPlayNext, viewModel::setAutoPlayNext)
                    // Each tap moves the mode one step: auto, tv, tablet, phone, then back to
                    // auto. An unknown stored value gives index -1, which wraps to 0 and selects
                    // auto.
                    SettingsItem(stringResource(R.string.ui_mode), uiState.deviceModeOverride, onClick = {
                        viewModel.setDeviceModeOverride(DEVICE_MODES[(DEVICE_MODES.indexOf(uiState.deviceModeOverride) + 1) % DEVICE_MODES.size])
                    })
                    // A blank user agent shows as "-".
                    SettingsItem(stringResource(R.string.custom_user_agent), uiState.customUserAgent.ifBlank { "-" }, onClick = { showCustomUserAgentDialog.value = true })
                    // Music: its sources dialog, and the audio it keeps cached with the space used.
                    SettingsItem(stringResource(R.string.music_sources_title), null, onClick = { showMusicSources.value = true })
                    // Remembered per music view model, so the same handler is kept across
                    // recompositions.
                    val clearMusicCache = remember(musicSourcesViewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x4x1(musicSourcesViewModel) }
                    val musicCacheBytes by musicSourcesViewModel.cacheBytes.collectAsState()
                    SettingsItem(
                        stringResource(R.string.music_cache_clear),
                        musicCacheBytes?.let { stringResource(R.string.music_cache_desc, Formatter.formatShortFileSize(context, it)) },
                        onClick = { clearMusicCache() }
                    )
                    // One switch per optional top-bar section. A section counts as shown while it
                    // is not in the hidden set, and a toggle passes the section and its new value.
                    val setSectionVisible = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x3x1(viewModel) }
                    NAVIGATION_SECTION_TITLES.forEach { (section, title) ->
                        Toggle(stringResource(title), null, section !in uiState.hiddenNavigationSections) { setSectionVisible(section, it) }
                    }
                }
                "appearance" -> {
                    // Each tap moves to the next accent colour in the view model; the row shows
                    // the stored value.
                    SettingsItem(stringResource(R.string.accent_color), uiState.accentColor, onClick = viewModel::cycleAccentColor)
                    // The three home switches use setters remembered per view model.
                    val setWatchlistOnHome = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x1x1(viewModel) }
                    val setComingUpOnHome = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x2x1(viewModel) }
                    val setIptvFavoritesOnHome = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x86x1(viewModel) }
                    Toggle(stringResource(R.string.watchlist_on_home), stringResource(R.string.watchlist_on_home_desc), uiState.watchlistOnHome) { setWatchlistOnHome(it) }
                    Toggle(stringResource(R.string.coming_up_on_home), stringResource(R.string.coming_up_on_home_desc), uiState.comingUpOnHome) { setComingUpOnHome(it) }
                    Toggle(stringResource(R.string.settings_iptv_favorites_home), null, uiState.iptvFavoritesOnHome) { setIptvFavoritesOnHome(it) }
                }
                "playback" -> {
                    // The cycling happens in the view model; the row only shows the current value.
                    SettingsItem(stringResource(R.string.auto_play_max_quality), uiState.autoPlayMaxQuality, onClick = viewModel::cycleAutoPlayMaxQuality)
                    // A stored 0 shows as "-"; any other value shows with its unit, for example
                    // "20 GB".
                    SettingsItem(stringResource(R.string.auto_play_max_size), if (uiState.autoPlayMaxSizeGb == 0) "-" else "${uiState.autoPlayMaxSizeGb} GB", onClick = viewModel::cycleAutoPlayMaxSize)
                    Toggle(stringResource(R.string.dv_compat_title), null, uiState.dolbyVisionCompatEnabled, viewModel::setDolbyVisionCompatEnabled)
                    Toggle(stringResource(R.string.ai_subtitles_section), null, uiState.subtitleAiEnabled, viewModel::setSubtitleAiEnabled)
                    // With no model chosen, the row shows "-".
                    SettingsItem(stringResource(R.string.ai_model_title), uiState.subtitleAiModel?.displayName ?: "-", onClick = { showAiModelDialog.value = true })
                    // The key itself is never shown; the row only says whether one is saved, and a
                    // blank key counts as not set.
                    SettingsItem(
                        stringResource(R.string.ai_api_key_title),
                        stringResource(if (uiState.subtitleAiApiKey.isBlank()) R.string.ai_key_not_set else R.string.ai_key_saved_title),
                        onClick = { showAiApiKeyDialog.value = true }
                    )
                    // Live TV's AI subtitles: the phone rows, or on TV each row with its own focus.
                    if (isTouchDevice) {
                        LiveAiSubsMobileRows()
                    } else {
                        // Each TV row keeps its own focus flag, remembered by its position in the
                        // loop.
                        LIVE_AI_SUBS_ROWS.forEach { row ->
                            val focused = remember { mutableStateOf(false) }
                            LiveAiSubsTvRow(row, focused.value, Modifier.onFocusChanged { focused.value = it.isFocused })
                        }
                    }
                    SettingsItem(stringResource(R.string.playback_cache_size), "${uiState.playbackCacheSizeGb} GB", onClick = viewModel::cyclePlaybackCacheSize)
                    SettingsItem(stringResource(R.string.clear_playback_cache), null, onClick = viewModel::clearPlaybackCache)
                    // The value is the number of enabled filters, for example 2 when one of three
                    // is switched off.
                    SettingsItem(stringResource(R.string.quality_filters), uiState.qualityFilters.count { it.enabled }.toString(), onClick = { showQualityFiltersModal.value = true })
                    SettingsItem(stringResource(R.string.playback_compatibility), stringResource(R.string.playback_compatibility_desc), onClick = { showPlaybackCompatibility.value = true })
                }
                "catalogs" -> {
                    // Opens the list discovery modal, which is composed near the end of the
                    // screen.
                    SettingsItem(stringResource(R.string.add_catalog), stringResource(R.string.add_catalog_desc), onClick = { showCatalogInput.value = true })
                    // Each catalog's rows move together, by the handle of its row or by its buttons.
                    DragHandleReorderColumn(uiState.catalogs, { it.id }, phoneScroll, { catalog, from, to -> viewModel.moveCatalog(catalog.id, to - from) }) { catalog, handle ->
                    Column(Modifier.padding(bottom = 4.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // The drag list reports a drop as a move of to minus from places: a catalog
                    // dragged from 4 to 1 moves by -3. The arrow buttons move it one place at a
                    // time.
                    CatalogRow(
                        catalog.title, handle,
                        onMoveUp = { viewModel.moveCatalogUp(catalog.id) },
                        onMoveDown = { viewModel.moveCatalogDown(catalog.id) },
                        onRemove = { viewModel.removeCatalog(catalog.id) }
                    )
                    // YouTube catalogs get a video count row that opens their video manager, and
                    // no rename row; every other catalog gets the rename row instead.
                    if (catalog.sourceType == CatalogSourceType.YOUTUBE) {
                        // The count decodes the catalog's stored source reference on each
                        // composition.
                        SettingsItem(
                            stringResource(R.string.youtube_video_count), YouTubeCollection.decode(catalog.sourceRef).size.toString(),
                            onClick = { youTubeCatalogId.value = catalog.id }
                        )
                    }
                    if (catalog.sourceType != CatalogSourceType.YOUTUBE) {
                        SettingsItem(
                            stringResource(R.string.rename_catalog), catalog.title,
                            onClick = {
                                openCatalogEditor(viewModel, currentUiState, kidsCatalogOptions, renameCatalogId, renameCatalogTitle, showCatalogRename, catalog)
                            }
                        )
                    }
                    // Offered only on an active Kids profile, and only for catalogs whose titles
                    // can be approved one by one.
                    if (kidsFilterState.isActive && KidsTrustedTitles.isTrustedSource(catalog)) {
                        SettingsItem(stringResource(R.string.kids_list_approve_title), catalog.title, onClick = { viewModel.openKidsListApproval(catalog) })
                    }
                    }
                }
                }
                "stremio" -> {
                    // Opens the address input. Installing goes through prepareAddonInstall and the
                    // confirmation dialog composed below.
                    SettingsItem(stringResource(R.string.settings_section_add_addon), null, onClick = { showAddonInput.value = true })
                    SettingsItem(stringResource(R.string.settings_community_addons), stringResource(R.string.settings_community_addons_desc), onClick = { showCommunityAddons.value = true })
                    // Each add-on gets a switch and a delete row, labelled with its id when the
                    // name is blank.
                    uiState.addons.forEach { addon ->
                        Toggle(addon.name.ifBlank { addon.id }, addon.url, addon.isEnabled) { viewModel.toggleAddon(addon.id) }
                        SettingsItem(stringResource(R.string.delete), addon.name.ifBlank { addon.id }, onClick = { viewModel.removeAddon(addon.id) })
                    }
                }
                "iptv" -> IptvSection(viewModel, uiState, iptvInput, iptvCategoriesPlaylist, stalkerCatalog)
                "home_server" -> {
                    // Both rows open the same input panel, in its home server or its Plex form.
                    SettingsItem(stringResource(R.string.settings_add_server), null, onClick = { iptvInput.value = IptvInput.HOME_SERVER })
                    SettingsItem("Plex", stringResource(R.string.settings_add_server), onClick = { iptvInput.value = IptvInput.PLEX })
                    // Collected during composition, with an empty list until the repository emits.
                    // The server rows do nothing on click.
                    viewModel.homeServerRepository.connections.collectAsState(emptyList()).value.forEach { SettingsItem(it.serverName.ifBlank { it.baseUrl }, it.userName, onClick = {}) }
                    SettingsItem(stringResource(R.string.settings_test_connection), stringResource(R.string.settings_test_reach_servers), onClick = viewModel::testHomeServerConnection)
                    SettingsItem(stringResource(R.string.settings_disconnect_all), null, onClick = viewModel::disconnectHomeServer)
                }
                "accounts" -> {
                    // The account rows come first, then Discord, Telegram and the cloud account.
                    AccountRows(viewModel, uiState, showTraktDisconnect, showMdbListDisconnect)
                    DiscordRow()
                    SettingsItem(stringResource(R.string.stream_integration_telegram), null, onClick = { showTelegramSettings.value = true })
                    SettingsItem(stringResource(R.string.cloud_account), stringResource(R.string.settings_cloud_account_desc), onClick = { showCloudLogin.value = true })
                }
                else -> {
                    // A failed package lookup shows the row without a value.
                    SettingsItem(stringResource(R.string.settings_app_version_label), remember(context) { runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() }, onClick = {})
                    // Read once here, so the click acts on the status this composition showed.
                    val updateStatus = uiState.updateStatus
                    SettingsItem(
                        stringResource(R.string.settings_check_updates),
                        if (updateStatus is UpdateStatus.Checking) stringResource(R.string.settings_update_checking) else null,
                        onClick = {
                            // A downloaded update installs; otherwise a fresh check runs, unless an install is running.
                            if (updateStatus.installableApk() != null) {
                                viewModel.installAppUpdateOrRequestPermission()
                            } else if (updateStatus !is UpdateStatus.Installing) {
                                viewModel.checkForAppUpdates(fromUserAction = true, force = true)
                            }
                        }
                    )
                    val setQuietUpdateNotifications = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x157x1(viewModel) }
                    Toggle(
                        stringResource(R.string.settings_quiet_update_notifications), stringResource(R.string.settings_quiet_update_notifications_desc),
                        uiState.quietUpdateNotifications
                    ) { setQuietUpdateNotifications(it) }
                    val setDiagnosticsSharing = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x158x1(viewModel) }
                    Toggle(stringResource(R.string.settings_diagnostics_sharing), stringResource(R.string.settings_diagnostics_sharing_desc), uiState.diagnosticsSharingEnabled) { setDiagnosticsSharing(it) }
                    val setUsageStatistics = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x159x1(viewModel) }
                    Toggle(stringResource(R.string.settings_usage_statistics), stringResource(R.string.settings_usage_statistics_desc), uiState.usageStatisticsEnabled) { setUsageStatistics(it) }
                }
            }
        }
    }

    // Cloud login is composed first among the overlays, so the dialogs after it draw over it.
    if (showCloudLogin.value) CloudEmailPasswordModal(onDismiss = { showCloudLogin.value = false })
    // Up from the first section reaches the top bar, drawn over the page while the handler's focus is in it.
    if (!isTouchDevice && tv.isSidebarFocused.value) {
        // The bar's focus index comes from tv.sidebarFocusIndex, which the key handler moves.
        Box(Modifier.fillMaxWidth().background(BackgroundDark)) {
            AppTopBar(SidebarItem.SETTINGS, true, tv.sidebarFocusIndex.intValue, null)
        }
        // On entering the bar, the highlight starts on the settings item. A -1 from the lookup
        // becomes 0.
        LaunchedEffect(Unit) { tv.sidebarFocusIndex.intValue = topBarSelectedIndex(SidebarItem.SETTINGS, false).coerceAtLeast(0) }
    }
    // The news topics and sources dialogs the general section's news rows open on a TV.
    tv.newsDialog.value?.let { dialog ->
        NewsSettingsDialogHost(dialog, hiltViewModel<NewsSettingsViewModel>(), onClose = { tv.newsDialog.value = null })
    }
    // The credits the accounts section's row opens on a TV.
    if (tv.showCredits.value) {
        // Both dismissing and the button only lower the flag.
        AlertDialog(
            onDismissRequest = { tv.showCredits.value = false },
            confirmButton = { TextButton(onClick = { tv.showCredits.value = false }, content = AboutCreditsDialogComposables.closeLabel) },
            title = { Text(stringResource(R.string.credits_and_copyright)) },
            text = { Text(stringResource(R.string.about_credits_description)) }
        )
    }
    if (showTraktDisconnect.value) {
        // Only the confirm button disconnects. Dismissing and Cancel only lower the flag.
        AlertDialog(
            onDismissRequest = { showTraktDisconnect.value = false },
            title = { Text(stringResource(R.string.settings_trakt_disconnect_confirm_title)) },
            text = { Text(stringResource(R.string.settings_trakt_disconnect_confirm_desc)) },
            confirmButton = { TextButton(onClick = { viewModel.disconnectTrakt(); showTraktDisconnect.value = false }) { Text(stringResource(R.string.settings_disconnect)) } },
            dismissButton = { TextButton(onClick = { showTraktDisconnect.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
    if (showMdbListDisconnect.value) {
        // As for Trakt, only confirm calls the view model.
        AlertDialog(
            onDismissRequest = { showMdbListDisconnect.value = false },
            title = { Text(stringResource(R.string.mdblist_disconnect_confirm_title)) },
            text = { Text(stringResource(R.string.mdblist_disconnect_confirm_desc)) },
            confirmButton = { TextButton(onClick = { viewModel.disconnectMdbList(); showMdbListDisconnect.value = false }) { Text(stringResource(R.string.settings_disconnect)) } },
            dismissButton = { TextButton(onClick = { showMdbListDisconnect.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
    // The dialog stays while plexPin holds a value, and shows its code under the instruction. Both
    // dismissing and Cancel call cancelPlexHomeServerAuth.
    viewModel.plexPin.collectAsState().value?.let { pin ->
        AlertDialog(
            onDismissRequest = viewModel::cancelPlexHomeServerAuth,
            confirmButton = { TextButton(onClick = viewModel::cancelPlexHomeServerAuth) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(R.string.settings_homeserver_enter_code)) },
            text = { Text(stringResource(R.string.settings_plex_auth_tv_instruction) + "\n\n" + pin.code) }
        )
    }
    // An add-on from a link, or one an installed add-on of the same name matches, waits for the user.
    uiState.pendingAddonInstall?.let { pending ->
        AlertDialog(
            onDismissRequest = viewModel::dismissAddonInstall,
            confirmButton = {
                TextButton(onClick = { viewModel.confirmAddonInstall(replaceExisting = pending.existing.isNotEmpty()) }) {
                    // replaceExisting is true exactly when something already matches. In that case
                    // the main button replaces the matches; otherwise it installs.
                    Text(stringResource(if (pending.existing.isNotEmpty()) R.string.settings_addon_replace_existing else R.string.settings_addon_install))
                }
            },
            dismissButton = {
                Row {
                    // Keep both appears only when something matches, and installs without
                    // replacing.
                    if (pending.existing.isNotEmpty()) {
                        TextButton(onClick = { viewModel.confirmAddonInstall(replaceExisting = false) }) { Text(stringResource(R.string.settings_addon_keep_both)) }
                    }
                    TextButton(onClick = viewModel::dismissAddonInstall) { Text(stringResource(R.string.cancel)) }
                }
            },
            title = {
                Text(stringResource(if (pending.existing.isNotEmpty()) R.string.settings_addon_already_installed_title else R.string.settings_addon_install_title))
            },
            text = {
                Text(
                    pending.addon.name + "\n\n" +
                        stringResource(if (pending.existing.isNotEmpty()) R.string.settings_addon_already_installed_message else R.string.settings_addon_install_trust)
                )
            }
        )
    }
    if (showCommunityAddons.value) {
        // The list is fetched each time the browser opens or Retry is chosen; an add-on being
        // installed stays busy until the add-ons change, a toast reports or a confirmation waits.
        val communityAddons = remember { mutableStateOf<Result<List<CommunityAddon>>?>(null) }
        // Incrementing this counter is the retry: the effect keyed on it runs again.
        val communityLoad = remember { mutableIntStateOf(0) }
        // Transport addresses whose install was started from the browser.
        val communityBusy = remember { mutableStateOf(emptySet<String>()) }
        // Setting null first shows loading for the whole fetch. A cancellation is rethrown, so
        // leaving the browser mid-fetch ends the coroutine instead of storing a failure.
        LaunchedEffect(communityLoad.intValue) {
            communityAddons.value = null
            communityAddons.value = runCatching { viewModel.streamRepository.getCommunityAddons() }
                .onFailure { if (it is CancellationException) throw it }
        }
        // Any change to these keys clears every mark, not only the one that finished. The effect
        // also runs once when the browser opens.
        LaunchedEffect(uiState.addons, uiState.toastMessage, uiState.pendingAddonInstall) { communityBusy.value = emptySet() }
        CommunityAddonsBrowser(
            addons = communityAddons.value?.getOrNull().orEmpty(),
            installedAddons = uiState.addons,
            isLoading = communityAddons.value == null,
            loadFailed = communityAddons.value?.isFailure == true,
            busyUrls = communityBusy.value,
            onRetry = { communityLoad.intValue++ },
            onInstall = { addon ->
                communityBusy.value = communityBusy.value + addon.transportUrl
                viewModel.prepareAddonInstall(addon.transportUrl)
            },
            onDismiss = { showCommunityAddons.value = false }
        )
    }
    if (showPlaybackCompatibility.value) PlaybackCompatibilityDialog(onDismiss = { showPlaybackCompatibility.value = false })
    if (showMusicSources.value) MusicSourcesDialog(musicSourcesViewModel, onDismiss = { showMusicSources.value = false })
    // Telegram settings cover the whole screen on an opaque background; its own back closes it.
    if (showTelegramSettings.value) Box(Modifier.fillMaxSize().background(BackgroundDark)) {
        TelegramSettingsScreen(onBack = { showTelegramSettings.value = false })
    }
    // The input for the chosen source. Saving or dismissing clears iptvInput, which closes it.
    iptvInput.value?.let { input -> IptvInputDialog(input, viewModel, onDismiss = { iptvInput.value = null }) }
    // The filter list hides while the editor is open, so only one of the two takes keys. Closing
    // the editor brings the list back.
    if (showQualityFiltersModal.value && editingQualityFilter.value == null) {
        // Add opens the editor with a blank filter. The blank id is how the editor's save knows to
        // add rather than update.
        QualityFiltersModal(
            filters = uiState.qualityFilters,
            onDismiss = { showQualityFiltersModal.value = false },
            onAdd = { editingQualityFilter.value = QualityFilterConfig(id = "", deviceName = "", regexPattern = "") },
            onToggle = viewModel::toggleQualityFilter,
            onEdit = { editingQualityFilter.value = it },
            onDelete = viewModel::deleteQualityFilter
        )
    }
    // Save adds when the id is empty, and otherwise updates a copy carrying the new name and
    // pattern. Either way the editor closes.
    editingQualityFilter.value?.let { filter ->
        QualityFilterEditorModal(
            filter = filter,
            onDismiss = { editingQualityFilter.value = null },
            onSave = { name, pattern ->
                if (filter.id.isEmpty()) viewModel.addQualityFilter(name, pattern)
                else viewModel.updateQualityFilter(filter.copy(deviceName = name, regexPattern = pattern))
                editingQualityFilter.value = null
            }
        )
    }
    iptvCategoriesPlaylist.value?.let { playlistId ->
        IptvCategoriesSettings(viewModel, uiState, playlistId, onDismiss = { iptvCategoriesPlaylist.value = null })
    }
    // Looked up by id in the current catalogs, so the modal always shows the catalog's latest
    // videos and title.
    uiState.catalogs.firstOrNull { it.id == youTubeCatalogId.value }?.let { catalog ->
        YouTubeCollectionModal(
            catalog = catalog,
            onDismiss = { youTubeCatalogId.value = null },
            onAddVideo = { youTubeInput.value = YouTubeInput.LINK },
            onRename = { youTubeInput.value = YouTubeInput.TITLE },
            onMoveVideo = { video, delta -> viewModel.moveYouTubeVideo(catalog.id, video, delta) },
            onRemoveVideo = { video -> viewModel.removeYouTubeVideo(catalog.id, video) }
        )
        // The text input is composed inside the manager's branch and draws over it. LINK starts
        // empty; TITLE starts with the current title.
        youTubeInput.value?.let { input ->
            YouTubeTextDialog(
                label = stringResource(if (input == YouTubeInput.LINK) R.string.youtube_link_label else R.string.youtube_rename_row),
                initial = if (input == YouTubeInput.LINK) "" else catalog.title,
                onSave = { text ->
                    if (input == YouTubeInput.LINK) viewModel.addYouTubeVideoLink(text) else viewModel.renameYouTubeCollection(catalog.id, text)
                    youTubeInput.value = null
                },
                onDismiss = { youTubeInput.value = null }
            )
        }
    }
    if (showCatalogInput.value) {
        // Only catalogs that have a source address take part in the modal's already-added check.
        CatalogDiscoveryModal(viewModel, uiState.catalogs.mapNotNull { it.sourceUrl }, onDismiss = { showCatalogInput.value = false })
    }
    stalkerCatalog.value?.let { (portalId, kind) ->
        StalkerCatalogSettings(viewModel, uiState, portalId, kind, onDismiss = { stalkerCatalog.value = null })
    }
    // While needsPin is set, the parent PIN is asked for first; after that, the titles to approve
    // are shown.
    uiState.kidsListApproval?.let { approval ->
        if (approval.needsPin) {
            PinEntryDialog(
                title = stringResource(R.string.kids_list_approve_title),
                onPinEntered = viewModel::submitKidsListPin,
                onDismiss = viewModel::dismissKidsListApproval,
                errorMessage = approval.error?.text(context)
            )
        } else {
            KidsListTitleDialog(
                ui = approval,
                actionError = approval.error?.text(context),
                onToggle = viewModel::approveKidsListTitle,
                onLoadMore = viewModel::loadMoreKidsListTitles,
                onDismiss = viewModel::dismissKidsListApproval
            )
        }
    }
    // Every action lowers kidsCatalogOptions. Rename and dismiss also end the approval in the view
    // model, while the toggle leaves it open so its PIN dialog can follow. The approved mark
    // counts only when the view model's approval is for this same catalog.
    kidsCatalogOptions.value?.let { catalog ->
        KidsCatalogOptionsDialog(
            catalogName = catalog.title,
            isApproved = uiState.kidsCatalogApproval?.takeIf { it.catalog.id == catalog.id }?.approved == true,
            onRenameCatalog = {
                kidsCatalogOptions.value = null
                viewModel.dismissKidsCatalogApproval()
                renameCatalogId.value = catalog.id
                renameCatalogTitle.value = catalog.title
                showCatalogRename.value = true
            },
            onToggleApproval = {
                kidsCatalogOptions.value = null
                viewModel.requestKidsCatalogApprovalToggle()
            },
            onDismiss = {
                kidsCatalogOptions.value = null
                viewModel.dismissKidsCatalogApproval()
            }
        )
    }
    // The title names what the PIN will do: unapprove when the catalog is approved now, approve
    // otherwise.
    uiState.kidsCatalogApproval?.takeIf { it.needsPin }?.let { approval ->
        PinEntryDialog(
            title = stringResource(if (approval.approved) R.string.kids_catalog_unapprove else R.string.kids_catalog_approve),
            onPinEntered = viewModel::submitKidsCatalogPin,
            onDismiss = viewModel::dismissKidsCatalogApproval,
            subtitle = approval.catalog.title,
            errorMessage = approval.error?.text(context)
        )
    }
    renameCatalogId.value?.takeIf { showCatalogRename.value }?.let { catalogId ->
        YouTubeTextDialog(
            label = stringResource(R.string.rename_catalog),
            initial = renameCatalogTitle.value,
            onSave = { title ->
                viewModel.renameYouTubeCollection(catalogId, title)
                showCatalogRename.value = false
                renameCatalogId.value = null
            },
            onDismiss = {
                showCatalogRename.value = false
                renameCatalogId.value = null
            }
        )
    }
    // An Idle status never shows the dialog, even when the flag is set.
    if (uiState.showAppUpdateDialog && uiState.updateStatus !is UpdateStatus.Idle) {
        AppUpdateModal(
            status = uiState.updateStatus,
            onDismiss = { viewModel.dismissAppUpdateDialog() },
            onDownload = viewModel::downloadAppUpdate,
            onInstall = viewModel::installAppUpdateOrRequestPermission,
            onIgnore = { viewModel.dismissAppUpdateDialog(ignoreRelease = true) },
            onHide = { viewModel.dismissAppUpdateDialog(ignoreRelease = true) }
        )
    }
    // Install closes the input and hands the address to prepareAddonInstall. Its confirmation is
    // then drawn from pendingAddonInstall.
    if (showAddonInput.value) {
        AddonInputDialog(
            onInstall = { viewModel.prepareAddonInstall(it); showAddonInput.value = false },
            onDismiss = { showAddonInput.value = false }
        )
    }
    // Saving sets the value and closes the dialog in the same click. The AI model and key dialogs
    // below work the same way.
    if (showCustomUserAgentDialog.value) {
        CustomUserAgentDialog(
            current = uiState.customUserAgent,
            onSave = { viewModel.setCustomUserAgent(it); showCustomUserAgentDialog.value = false },
            onDismiss = { showCustomUserAgentDialog.value = false }
        )
    }
    if (showAiModelDialog.value) {
        AiModelDialog(
            current = uiState.subtitleAiModel,
            onModelSelected = { viewModel.setSubtitleAiModel(it); showAiModelDialog.value = false },
            onDismiss = { showAiModelDialog.value = false }
        )
    }
    if (showAiApiKeyDialog.value) {
        AiApiKeyDialog(
            onSave = { viewModel.setSubtitleAiApiKey(it); showAiApiKeyDialog.value = false },
            onDismiss = { showAiApiKeyDialog.value = false }
        )
    }
}

/** The subtitle AI model list: a tap or OK on a row chooses that model. */
@Composable
private fun AiModelDialog(current: SubtitleAiModel?, onModelSelected: (SubtitleAiModel) -> Unit, onDismiss: () -> Unit) {
    // A tap on the scrim dismisses. The panel's own pointer handler keeps its taps from reaching
    // the scrim.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f))
            .pointerInput(Unit, SettingsScreenCustomUserAgentDialogClosure3x1x1x2x1x1(onDismiss)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.width(560.dp).background(BackgroundElevated, RoundedCornerShape(16.dp))
                .pointerInput(Unit, SettingsScreenDiscordActivationModalClosure3x1x2x1x1).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(stringResource(R.string.ai_model_title), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Text(stringResource(R.string.ai_model_dialog_subtitle), color = TextSecondary, style = ZenvariaTypography.caption)
            // One row per model, in enum order; the current model is marked with a check.
            SubtitleAiModel.entries.forEach { model ->
                // OK chooses through clickable; a tap reaches the row's own tap handler first.
                Text(
                    if (model == current) "${model.displayName}  ✓" else model.displayName,
                    color = TextPrimary, style = ZenvariaTypography.body,
                    modifier = Modifier.fillMaxWidth().clickable { onModelSelected(model) }
                        .pointerInput(model, SettingsScreenAiModelDialogClosure2x1x1x1x1x1(onModelSelected, model)).padding(12.dp)
                )
            }
            // Cancel only dismisses, so the current model stays.
            Text(
                stringResource(R.string.cancel), color = TextSecondary, style = ZenvariaTypography.button,
                modifier = Modifier.clickable(onClick = onDismiss).padding(12.dp)
            )
        }
    }
}

/** Entry of the subtitle AI API key; the saved key is not shown back. */
@Composable
private fun AiApiKeyDialog(onSave: (String) -> Unit, onDismiss: () -> Unit) {
    // Starts empty every time, so a saved key is never read back into the field.
    val valueState = remember { mutableStateOf("") }
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f))
            .pointerInput(Unit, SettingsScreenAiApiKeyDialogClosure3x1x1x3x1x1(onDismiss)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.width(560.dp).background(BackgroundElevated, RoundedCornerShape(16.dp))
                .pointerInput(Unit, SettingsScreenDiscordActivationModalClosure3x1x2x1x1).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(stringResource(R.string.ai_api_key_title), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Text(stringResource(R.string.ai_api_key_dialog_subtitle_gemini), color = TextSecondary, style = ZenvariaTypography.caption)
            // The typed key is masked on screen.
            OutlinedTextField(
                value = valueState.value,
                onValueChange = { valueState.value = it },
                label = { Text(stringResource(R.string.ai_api_key_desc)) },
                singleLine = true,
                visualTransformation = androidx.compose.ui.text.input.PasswordVisualTransformation(),
                modifier = Modifier.fillMaxWidth()
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Saving passes the text as typed, a blank one included.
                Text(
                    stringResource(R.string.save), color = TextPrimary, style = ZenvariaTypography.button,
                    modifier = Modifier.clickable { onSave(valueState.value) }
                        .pointerInput(Unit, SettingsScreenAiApiKeyDialogClosure3x1x1x3x2x1(onSave, valueState)).padding(12.dp)
                )
                Text(
                    stringResource(R.string.cancel), color = TextSecondary, style = ZenvariaTypography.button,
                    modifier = Modifier.clickable(onClick = onDismiss).padding(12.dp)
                )
            }
        }
    }
}

/**
 * Entry of the custom user agent: a scrim that closes on tap, a panel that keeps its taps, the field,
 * and save and cancel.
 */
@Composable
private fun CustomUserAgentDialog(current: String, onSave: (String) -> Unit, onDismiss: () -> Unit) {
    // Seeded with the current agent, so saving unchanged keeps it.
    val valueState = remember { mutableStateOf(current) }
    val inputFocusRequester = remember { FocusRequester() }
    // Focus goes to the field when the dialog opens.
    LaunchedEffect(Unit) { SettingsScreenCustomUserAgentDialogClosure3x1x1x2x4x1(inputFocusRequester).invoke(this) }
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f))
            .pointerInput(Unit, SettingsScreenCustomUserAgentDialogClosure3x1x1x2x1x1(onDismiss)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.width(560.dp).background(BackgroundElevated, RoundedCornerShape(16.dp))
                .pointerInput(Unit, SettingsScreenDiscordActivationModalClosure3x1x2x1x1).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(stringResource(R.string.custom_user_agent), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Text(stringResource(R.string.custom_user_agent_desc), color = TextSecondary, style = ZenvariaTypography.caption)
            OutlinedTextField(
                value = valueState.value,
                onValueChange = { valueState.value = it },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().focusRequester(inputFocusRequester)
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                Text(
                    stringResource(R.string.save), color = TextPrimary, style = ZenvariaTypography.button,
                    modifier = Modifier.clickable { onSave(valueState.value) }.padding(12.dp)
                )
                Text(
                    stringResource(R.string.cancel), color = TextSecondary, style = ZenvariaTypography.button,
                    modifier = Modifier.clickable(onClick = onDismiss).padding(12.dp)
                )
            }
        }
    }
}

/**
 * The touch rows of the IPTV section: the add inputs, the load status and progress, the playlists
 * and portals with their rows, then the IPTV switches.
 */
@Composable
private fun IptvSection(
    viewModel: SettingsViewModel,
    uiState: SettingsUiState,
    iptvInput: MutableState<IptvInput?>,
    iptvCategoriesPlaylist: MutableState<String?>,
    stalkerCatalog: MutableState<Pair<String, StalkerCatalogKind>?>
) {
    val context = LocalContext.current
    SettingsItem(stringResource(R.string.settings_add_tv_playlist), null, onClick = { iptvInput.value = IptvInput.PLAYLIST })
    SettingsItem(stringResource(R.string.settings_source_xtream), null, onClick = { iptvInput.value = IptvInput.XTREAM })
    SettingsItem(stringResource(R.string.settings_add_stalker_portal), null, onClick = { iptvInput.value = IptvInput.STALKER })
    // The status line shows only while the view model holds a message.
    uiState.iptvStatusMessage?.let { Text(it.text(context), color = TextSecondary, style = ZenvariaTypography.caption) }
    if (uiState.iptvLoadInProgress) {
        // Shows the progress text followed by the percent. A null text leaves only a leading space
        // before the number.
        Text("${uiState.iptvProgressText.orEmpty()} ${uiState.iptvProgressPercent}%", color = TextSecondary, style = ZenvariaTypography.caption)
    }
    Text(stringResource(R.string.settings_section_playlists), color = TextSecondary, style = ZenvariaTypography.label)
    // A playlist's own row removes it when tapped; its second row opens the group settings.
    uiState.iptvPlaylists.forEach { playlist ->
        SettingsItem(playlist.name, playlist.m3uUrl, onClick = { viewModel.removeIptvPlaylists(setOf(playlist.id)) })
        SettingsItem(stringResource(R.string.settings_iptv_categories), playlist.name, onClick = { iptvCategoriesPlaylist.value = playlist.id })
    }
    Text(stringResource(R.string.settings_section_stalker_portals), color = TextSecondary, style = ZenvariaTypography.label)
    // Likewise, a portal's own row removes it, and its two other rows open the movie or the series
    // category panel.
    uiState.stalkerPortals.forEach { portal ->
        SettingsItem(portal.name, portal.macAddress, onClick = { viewModel.removeStalkerPortals(setOf(portal.id)) })
        SettingsItem(stringResource(R.string.settings_iptv_tab_movies), stringResource(R.string.settings_iptv_catalog_movies_desc), onClick = { stalkerCatalog.value = portal.id to StalkerCatalogKind.MOVIES })
        SettingsItem(stringResource(R.string.settings_iptv_tab_series), stringResource(R.string.settings_iptv_catalog_series_desc), onClick = { stalkerCatalog.value = portal.id to StalkerCatalogKind.SERIES })
    }
    Toggle(stringResource(R.string.settings_iptv_merge_sources), stringResource(R.string.settings_iptv_merge_sources_desc), uiState.iptvMergeSourceChannels, viewModel::setIptvMergeSourceChannels)
    Toggle(stringResource(R.string.settings_iptv_start_last_channel), stringResource(R.string.settings_iptv_start_last_channel_desc), uiState.iptvStartLastChannel, viewModel::setIptvStartLastChannel)
    Toggle(stringResource(R.string.settings_iptv_vod_search), stringResource(R.string.settings_iptv_vod_search_desc), uiState.vodSearchEnabled, viewModel::setVodSearchEnabled)
    // These two switches use setters remembered per view model.
    val setEpgVodActions = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x82x1(viewModel) }
    Toggle(stringResource(R.string.settings_epg_vod_actions), stringResource(R.string.settings_epg_vod_actions_desc), uiState.epgVodActionsEnabled) { setEpgVodActions(it) }
    val setFallbackChannelLogos = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x83x1(viewModel) }
    Toggle(stringResource(R.string.settings_iptv_fallback_logos), stringResource(R.string.settings_iptv_fallback_logos_desc), uiState.fallbackChannelLogosEnabled) { setFallbackChannelLogos(it) }
}

/**
 * The live groups of one playlist: reset the saved order, hide or show them all, then a row per
 * group whose first chip hides or shows it and whose second holds it, to move with Up and Down
 * until released. D-pad focus is a row index with an action index, as the settings rows keep it;
 * Back closes the panel. Live TV follows the stored hidden groups and order.
 */
@Composable
private fun IptvCategoriesSettings(viewModel: SettingsViewModel, uiState: SettingsUiState, playlistId: String, onDismiss: () -> Unit) {
    // A touch screen gets plain rows and a drag list; a TV gets the key-driven list.
    val isTouchDevice = LocalDeviceType.current.isTouchDevice
    // Reloads the groups whenever the playlist changes. The groups come back through uiState.
    LaunchedEffect(playlistId) { viewModel.loadIptvGroupsForPlaylist(playlistId) }
    // Until the view model's selected playlist is this one, no groups show, so another playlist's
    // groups never appear here.
    val groups = if (uiState.iptvSelectedPlaylistId == playlistId) uiState.iptvGroups else emptyList()
    // An index over all rows: 0 is reset, 1 is show or hide all, and 2 onward is one row per
    // group.
    val focusedIndex = remember { mutableIntStateOf(0) }
    // 0 is a group row's hide chip, 1 its hold chip.
    val actionIndex = remember { mutableIntStateOf(0) }
    // The group picked up to move, or null when none is.
    val heldGroup = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    val focusRequester = remember { FocusRequester() }
    val accent = MaterialTheme.colorScheme.primary
    // True only when every group's key (playlist plus group) is hidden. An empty list never counts
    // as all hidden.
    val allHidden = groups.isNotEmpty() && groups.all { PlaylistGroupKey.build(playlistId, it) in uiState.iptvHiddenGroups }
    // The argument is the visibility to set. With all hidden it shows them all; with even one of
    // ten visible it hides all ten.
    val toggleAll = { if (groups.isNotEmpty()) viewModel.setAllIptvGroupsVisible(playlistId, allHidden) }
    val toggleHidden: (String) -> Unit = { viewModel.toggleIptvHiddenGroup(playlistId, it) }
    // Select on the hold chip picks the group up when nothing is held, and drops whatever is held
    // otherwise.
    val toggleHold: (String) -> Unit = { heldGroup.value = if (heldGroup.value == null) it else null }
    // Back releases a held group, else closes the panel.
    BackHandler { if (heldGroup.value != null) heldGroup.value = null else onDismiss() }
    // The panel box takes focus so its preview handler receives the D-pad.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Keeps the focused row in view. The list's item indices match the row indices, with the two
    // header rows as its first items.
    LaunchedEffect(focusedIndex.intValue) { listState.animateScrollToItem(focusedIndex.intValue) }
    // Provides the focused index to the rows marked with settingsFocusSlot.
    CompositionLocalProvider(LocalSettingsFocusedSlot provides focusedIndex.intValue) {
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)).padding(48.dp)
                .focusRequester(focusRequester)
                .onPreviewKeyEvent { event ->
                    iptvCategoriesKey(event, groups, focusedIndex, actionIndex, heldGroup, toggleAll, toggleHidden,
                        onReset = { viewModel.resetIptvGroupOrder(playlistId) },
                        onMove = { group, up -> if (up) viewModel.moveIptvGroupUp(playlistId, group) else viewModel.moveIptvGroupDown(playlistId, group) })
                }
                .focusable(),
            contentAlignment = Alignment.Center
        ) {
            Column(Modifier.width(640.dp).fillMaxHeight().background(BackgroundElevated, RoundedCornerShape(16.dp)).padding(24.dp)) {
                Text(stringResource(R.string.settings_iptv_categories), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
                Spacer(Modifier.height(12.dp))
                // The touch branch shows reset and show or hide all as plain rows, then the drag
                // list.
                if (isTouchDevice) {
                    SettingsItem(stringResource(R.string.settings_reset_order), null, onClick = { viewModel.resetIptvGroupOrder(playlistId) })
                    SettingsItem(stringResource(if (allHidden) R.string.settings_iptv_show_all else R.string.settings_iptv_hide_all), null, onClick = toggleAll)
                    MobileIptvCategoryReorderList(groups, playlistId, uiState.iptvHiddenGroups, toggleHidden) { group, up ->
                        if (up) viewModel.moveIptvGroupUp(playlistId, group) else viewModel.moveIptvGroupDown(playlistId, group)
                    }
                } else LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Slots 0 and 1 match the key handler's indices for reset and show or hide
                    // all.
                    item { SettingsItem(stringResource(R.string.settings_reset_order), null, selected = focusedIndex.intValue == 0, modifier = Modifier.settingsFocusSlot(0).fillMaxWidth(), onClick = { viewModel.resetIptvGroupOrder(playlistId) }) }
                    item {
                        SettingsItem(
                            stringResource(if (allHidden) R.string.settings_iptv_show_all else R.string.settings_iptv_hide_all), null,
                            selected = focusedIndex.intValue == 1, modifier = Modifier.settingsFocusSlot(1).fillMaxWidth(), onClick = toggleAll
                        )
                    }
                    // The builder is given the same first-group index the key handler uses, plus
                    // the held group and the chip index.
                    val row = SettingsScreenIptvCategoriesSettingsLambdaInlinedItemsIndexedClosure10x2x0x3(
                        groups, IPTV_FIRST_GROUP_INDEX, focusedIndex.intValue, heldGroup.value, playlistId,
                        uiState.iptvHiddenGroups.toList(), accent, toggleHidden, actionIndex.intValue, toggleHold
                    )
                    // Groups are keyed by name, so names within one playlist must be distinct.
                    items(
                        groups.size,
                        key = SettingsScreenIptvCategoriesSettingsLambdaInlinedItemsIndexedClosure10x2x0x1({ _, group -> group }, groups),
                        contentType = SettingsScreenIptvCategoriesSettingsLambdaInlinedItemsIndexedClosure10x2x0x2(groups)
                    ) { index -> row.invoke(this, index) }
                }
            }
        }
    }
}

/**
 * The quality filters: a row per filter with its switch, edit and delete chips, and a footer with
 * close and add. D-pad focus is a row and a chip, or the footer and one of its two buttons.
 */
@Composable
private fun QualityFiltersModal(
    filters: List<QualityFilterConfig>,
    onDismiss: () -> Unit,
    onAdd: () -> Unit,
    onToggle: (String) -> Unit,
    onEdit: (QualityFilterConfig) -> Unit,
    onDelete: (String) -> Unit
) {
    // With no filters the footer has focus from the start, since there is no row to be on.
    val isFooterFocused = remember { mutableStateOf(filters.isEmpty()) }
    // The row and chip indices for the filter rows; the footer's action is 0 for close and 1 for
    // add.
    val selectedFilterIndex = remember { mutableIntStateOf(0) }
    val selectedFooterAction = remember { mutableIntStateOf(0) }
    val selectedFilterAction = remember { mutableIntStateOf(0) }
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Built on each composition with the callbacks and the focus states that the row content below
    // also reads.
    val keys = SettingsScreenQualityFiltersModalClosure5x1x1x1(
        onDismiss, filters.isNotEmpty(), filters, onAdd, onToggle, onEdit, onDelete,
        isFooterFocused, selectedFilterIndex, selectedFooterAction, selectedFilterAction
    )
    // Back reaches this handler because the preview handler below never consumes Back: the
    // expression returns false before the key handler is called.
    BackHandler(onBack = onDismiss)
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)).padding(48.dp)
            .focusRequester(focusRequester).onPreviewKeyEvent { event -> event.key != Key.Back && keys(event) }.focusable(),
        contentAlignment = Alignment.Center
    ) {
        Column(Modifier.width(640.dp).background(BackgroundElevated, RoundedCornerShape(16.dp)).padding(24.dp)) {
            Text(stringResource(R.string.quality_filters), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Text(stringResource(R.string.settings_quality_filters_subtitle), color = TextSecondary, style = ZenvariaTypography.caption)
            Spacer(Modifier.height(12.dp))
            val row = SettingsScreenQualityFiltersModalLambdaInlinedItemsIndexedDefaultClosure17x0x1x0x0x3(
                filters, onToggle, onEdit, onDelete, isFooterFocused, selectedFilterIndex, selectedFilterAction
            )
            // fill = false lets the list shrink to its rows, so the footer sits right under a
            // short list.
            LazyColumn(Modifier.weight(1f, fill = false)) {
                // Where the builder gives no key, the row's index is used instead.
                items(
                    filters.size,
                    key = SettingsScreenQualityFiltersModalLambdaInlinedItemsIndexedDefaultClosure17x0x1x0x0x1({ _, filter -> (filter as QualityFilterConfig).id }, filters)
                        .let { keyOf -> { index: Int -> keyOf(index) ?: index } },
                    contentType = SettingsScreenQualityFiltersModalLambdaInlinedItemsIndexedDefaultClosure17x0x1x0x0x2(filters)
                ) { index -> row.content(this, index) }
            }
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // A footer button shows as selected only while focus is in the footer on that
                // button.
                SettingsItem(stringResource(R.string.close), selected = isFooterFocused.value && selectedFooterAction.intValue == 0, modifier = Modifier.width(160.dp), onClick = onDismiss)
                SettingsItem(stringResource(R.string.settings_add_quality_filter), selected = isFooterFocused.value && selectedFooterAction.intValue == 1, modifier = Modifier.width(260.dp), onClick = onAdd)
            }
        }
    }
}

/**
 * A new quality filter, or [filter] to change: its name and pattern, then cancel and save; save
 * does nothing while the pattern is blank. Up and Down move between the four, Select enters a field.
 */
@Composable
private fun QualityFilterEditorModal(filter: QualityFilterConfig, onDismiss: () -> Unit, onSave: (String, String) -> Unit) {
    // The fields start with the filter's values, which are empty for a new filter.
    val deviceName = remember { mutableStateOf(filter.deviceName) }
    val regexPattern = remember { mutableStateOf(filter.regexPattern) }
    // 0 is the name field, 1 the pattern field, 2 cancel and 3 save; the handler moves over these
    // four.
    val focusedIndex = remember { mutableIntStateOf(0) }
    val deviceNameRequester = remember { FocusRequester() }
    val regexPatternRequester = remember { FocusRequester() }
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // A blank pattern makes save do nothing, so the editor stays open. The name may be blank.
    val save = { if (regexPattern.value.isNotBlank()) onSave(deviceName.value, regexPattern.value) }
    // 4 is the number of focus positions listed above.
    val keys = SettingsScreenQualityFilterEditorModalClosure3x1x1x1(
        onDismiss, 4, deviceNameRequester, regexPatternRequester, regexPattern.value, { save() }, focusedIndex
    )
    BackHandler(onBack = onDismiss)
    // onKeyEvent rather than preview: a focused text field handles its keys first, and only the
    // keys it leaves reach this handler. Back is never consumed here, so the back handler receives
    // it.
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f))
            .focusRequester(focusRequester).onKeyEvent { event -> event.key != Key.Back && keys(event) }.focusable(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.width(560.dp).background(BackgroundElevated, RoundedCornerShape(16.dp)).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Text(
                stringResource(if (filter.id.isEmpty()) R.string.settings_add_quality_filter else R.string.settings_edit_quality_filter),
                color = TextPrimary, style = ZenvariaTypography.sectionTitle
            )
            OutlinedTextField(
                value = deviceName.value, onValueChange = { deviceName.value = it }, singleLine = true,
                label = { Text(stringResource(R.string.settings_label_device_preset_name)) },
                modifier = Modifier.fillMaxWidth().focusRequester(deviceNameRequester)
                    .border(2.dp, if (focusedIndex.intValue == 0) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(4.dp))
            )
            OutlinedTextField(
                value = regexPattern.value, onValueChange = { regexPattern.value = it }, singleLine = true,
                label = { Text(stringResource(R.string.settings_label_regex_pattern)) },
                modifier = Modifier.fillMaxWidth().focusRequester(regexPatternRequester)
                    .border(2.dp, if (focusedIndex.intValue == 1) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(4.dp))
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                SettingsItem(stringResource(R.string.cancel), selected = focusedIndex.intValue == 2, modifier = Modifier.width(160.dp), onClick = onDismiss)
                SettingsItem(stringResource(R.string.save), selected = focusedIndex.intValue == 3, modifier = Modifier.width(160.dp), onClick = save)
            }
        }
    }
}

/**
 * The groups on a touch screen: a tap hides or shows a group, a long press picks it up to drag to
 * another place; each step of the drag moves it one place in the stored order.
 */
@Composable
private fun MobileIptvCategoryReorderList(
    groups: List<String>,
    playlistId: String,
    hiddenGroups: Set<String>,
    onToggleHidden: (String) -> Unit,
    onMove: (String, Boolean) -> Unit
) {
    // The list follows a drag at once; the stored order catches up and replaces it.
    val order = remember(groups) { groups.toMutableStateList() }
    val listState = rememberLazyListState()
    // Each drag step moves the row in the local copy and reports one move, up when the target is
    // above. For example, from 3 to 2 reports that group as moved up. Indices outside the list are
    // ignored.
    val reorderState = rememberDragReorderState(listState) { _, from, to ->
        if (from in order.indices && to in order.indices) {
            val group = order[from]
            order.add(to, order.removeAt(from))
            onMove(group, to < from)
        }
    }
    val row = SettingsScreenMobileIptvCategoryReorderListLambdaInlinedItemsIndexedClosure2x0x0x3(
        order, playlistId, hiddenGroups.toList(), reorderState, order, onToggleHidden
    )
    LazyColumn(state = listState) {
        // Keys combine the playlist and the group, the same form the hidden set uses.
        items(
            order.size,
            key = SettingsScreenMobileIptvCategoryReorderListLambdaInlinedItemsIndexedClosure2x0x0x1({ _, group -> PlaylistGroupKey.build(playlistId, group) }, order),
            contentType = SettingsScreenMobileIptvCategoryReorderListLambdaInlinedItemsIndexedClosure2x0x0x2(order)
        ) { index -> row.invoke(this, index) }
    }
}

/** One group on a touch screen: its name and whether it shows; a divider follows unless it is the last. */
@Composable
internal fun MobileIptvCategoryRow(
    group: String,
    isHidden: Boolean,
    isDragging: Boolean,
    hasNext: Boolean,
    onClick: () -> Unit,
    modifier: Modifier
) {
    // The dragged row gets a raised background so it stands out while it moves.
    Column(modifier.fillMaxWidth().background(if (isDragging) BackgroundElevated else Color.Transparent)) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A hidden group's name is dimmed.
            Text(group, color = if (isHidden) TextSecondary else TextPrimary, style = ZenvariaTypography.body, modifier = Modifier.weight(1f))
            Text(stringResource(if (isHidden) R.string.settings_hidden else R.string.settings_visible), color = TextSecondary, style = ZenvariaTypography.caption)
        }
        if (hasNext) Box(Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.08f)))
    }
}

/**
 * The categories of one Stalker portal's movie or series catalog: a row that skips them all (or
 * searches them all again once all are skipped), then a row per category that skips it or
 * searches it again. Up and Down move the D-pad focus, Select acts; Back closes the panel.
 */
@Composable
private fun StalkerCatalogSettings(
    viewModel: SettingsViewModel,
    uiState: SettingsUiState,
    portalId: String,
    kind: StalkerCatalogKind,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val isTouchDevice = LocalDeviceType.current.isTouchDevice
    // Reloads when the portal or the kind changes; the categories come back through uiState.
    LaunchedEffect(portalId, kind) { viewModel.loadStalkerCatalogCategories(portalId, kind) }
    val categories = uiState.iptvCatalogCategories
    // Movies and series keep separate hidden sets.
    val hiddenKeys = if (kind == StalkerCatalogKind.MOVIES) uiState.iptvHiddenVodCategories else uiState.iptvHiddenSeriesCategories
    // The hidden keys cover every portal. Only those whose playlistId is this portal remain, as a
    // set of category ids.
    val hiddenForPortal = hiddenKeys.map(SettingsScreenStalkerCatalogCategoryListHiddenForPortalClosure1x1)
        .filter { it.playlistId == portalId }
        .mapTo(HashSet(), SettingsScreenStalkerCatalogCategoryListHiddenForPortalClosure1x3)
    // Never true for an empty list.
    val allHidden = categories.isNotEmpty() && categories.all { it.id in hiddenForPortal }
    // Passing allHidden makes the toggle search them all when all are skipped, and skip them all
    // otherwise.
    val toggleAll = { if (categories.isNotEmpty()) viewModel.setAllIptvStalkerCategoriesVisible(kind, portalId, allHidden) }
    val toggleCategory: (String) -> Unit = { viewModel.toggleIptvHiddenStalkerCategory(kind, portalId, it) }
    val focusedIndex = remember { mutableIntStateOf(0) }
    val focusRequester = remember { FocusRequester() }
    BackHandler(onBack = onDismiss)
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    CompositionLocalProvider(LocalSettingsFocusedSlot provides focusedIndex.intValue) {
        Box(
            Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)).padding(48.dp)
                .focusRequester(focusRequester)
                .onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    when (event.key) {
                        // Up stops at 0. Down stops at categories.size, the last category row,
                        // because row 0 is skip or search all; 5 categories give rows 0 to 5.
                        Key.DirectionUp -> focusedIndex.intValue = (focusedIndex.intValue - 1).coerceAtLeast(0)
                        Key.DirectionDown -> focusedIndex.intValue = (focusedIndex.intValue + 1).coerceAtMost(categories.size)
                        // A held Select sends repeated key-downs. Only the first acts, so holding
                        // OK does not flip a category back and forth.
                        Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> if (!isRepeatedSettingsSelect(event)) {
                            // Row n after 0 is category n minus 1. getOrNull ignores a row whose
                            // category has gone.
                            if (focusedIndex.intValue == 0) toggleAll()
                            else categories.getOrNull(focusedIndex.intValue - STALKER_FIRST_CATEGORY_INDEX)?.let { toggleCategory(it.id) }
                        }
                        else -> return@onPreviewKeyEvent false
                    }
                    // The keys handled above are consumed; everything else, Back included, passes
                    // on.
                    true
                }
                .focusable(),
            contentAlignment = Alignment.Center
        ) {
            Column(Modifier.width(640.dp).fillMaxHeight().background(BackgroundElevated, RoundedCornerShape(16.dp)).padding(24.dp)) {
                Text(stringResource(R.string.settings_stalker_categories), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
                Text(
                    stringResource(if (kind == StalkerCatalogKind.MOVIES) R.string.settings_iptv_catalog_movies_desc else R.string.settings_iptv_catalog_series_desc),
                    color = TextSecondary, style = ZenvariaTypography.caption
                )
                Spacer(Modifier.height(12.dp))
                // Loading outranks a message, and either one replaces the rows.
                when {
                    uiState.iptvCatalogLoading -> Text(stringResource(R.string.settings_iptv_catalog_loading), color = TextSecondary, style = ZenvariaTypography.body)
                    uiState.iptvCatalogMessage != null -> Text(uiState.iptvCatalogMessage.text(context), color = TextSecondary, style = ZenvariaTypography.body)
                    else -> {
                        // Shown when nothing is skipped for this portal.
                        if (hiddenForPortal.isEmpty()) Text(stringResource(R.string.settings_iptv_catalog_all_searched), color = TextSecondary, style = ZenvariaTypography.caption)
                        SettingsItem(
                            stringResource(if (allHidden) R.string.settings_iptv_show_all else R.string.settings_iptv_hide_all), null,
                            selected = focusedIndex.intValue == 0, modifier = Modifier.settingsFocusSlot(0).fillMaxWidth(), onClick = toggleAll
                        )
                        StalkerCatalogCategoryList(categories, hiddenForPortal, focusedIndex.intValue, isTouchDevice, toggleCategory)
                    }
                }
            }
        }
    }
}

/**
 * The rows of a Stalker catalog's categories: on touch screens plain rows with a divider, on a TV
 * rows with the D-pad focus outline and a chip; a row's tap or Select skips the category or
 * searches it again.
 */
@Composable
private fun StalkerCatalogCategoryList(
    categories: List<StalkerApi.StalkerCategory>,
    hiddenForPortal: HashSet<String>,
    focusedIndex: Int,
    isTouchDevice: Boolean,
    onToggleCategory: (String) -> Unit
) {
    if (isTouchDevice) {
        val row = SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x2x0x3(categories, hiddenForPortal, categories, onToggleCategory)
        LazyColumn {
            items(
                categories.size,
                key = SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x2x0x1({ _, category -> (category as StalkerApi.StalkerCategory).id }, categories),
                contentType = SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x2x0x2(categories)
            ) { index -> row.invoke(this, index) }
        }
    } else {
        val row = SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x3x0x3(
            categories, STALKER_FIRST_CATEGORY_INDEX, focusedIndex, hiddenForPortal, onToggleCategory
        )
        val listState = rememberLazyListState()
        // The list holds only category rows, so focus on row n scrolls to item n minus 1. Row 0,
        // skip or search all, scrolls nothing.
        LaunchedEffect(focusedIndex) { if (focusedIndex >= STALKER_FIRST_CATEGORY_INDEX) listState.animateScrollToItem(focusedIndex - STALKER_FIRST_CATEGORY_INDEX) }
        LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items(
                categories.size,
                key = SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x3x0x1({ _, category -> category.id }, categories),
                contentType = SettingsScreenStalkerCatalogCategoryListLambdaInlinedItemsIndexedClosure3x3x0x2(categories)
            ) { index -> row.invoke(this, index) }
        }
    }
}

/** A touch row of a Stalker catalog category: its title, whether search skips it, and a divider below. */
@Composable
internal fun MobileStalkerCatalogRow(title: String, isHidden: Boolean, hasNext: Boolean, onClick: () -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(title, color = if (isHidden) TextSecondary else TextPrimary, style = ZenvariaTypography.body, modifier = Modifier.weight(1f))
            Text(
                stringResource(if (isHidden) R.string.settings_iptv_catalog_skipped else R.string.settings_iptv_catalog_searched),
                color = TextSecondary, style = ZenvariaTypography.caption
            )
        }
        if (hasNext) Box(Modifier.fillMaxWidth().height(1.dp).background(Color.White.copy(alpha = 0.08f)))
    }
}

/** The first category row of the Stalker catalog panel, after skip or search all. */
private const val STALKER_FIRST_CATEGORY_INDEX = 1

/**
 * The device's playback compatibility report (decoders, display modes, HDR, the last playback's
 * frame rates), read when the dialog opens; Copy puts it on the clipboard, Close (focused first)
 * leaves.
 */
@Composable
fun PlaybackCompatibilityDialog(onDismiss: () -> Unit) {
    val context = LocalContext.current
    val report = remember { mutableStateOf<String?>(null) }
    val closeFocus = remember { FocusRequester() }
    // The test's results, shown below the report once a test has run; empty until then.
    val testResults = remember { mutableStateOf("") }
    // Disables the test button while a test runs.
    val testing = remember { mutableStateOf(false) }
    // Resolved during composition, because the test coroutine cannot call stringResource.
    val testFailed = stringResource(R.string.playback_compatibility_test_failed)
    val scope = rememberCoroutineScope()
    // Until the report returns, the body shows the checking text and Copy stays disabled.
    LaunchedEffect(Unit) { report.value = PlaybackCompatibilityDialogPlaybackCompatibilityDialogReportClosure2x1x1(context).invoke(this) }
    // The body joins the report, or the checking text, and the test results with a blank line,
    // dropping empty parts, and scrolls within 320 dp. Copy puts only the report on the clipboard,
    // not the test results.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.playback_compatibility)) },
        text = {
            Text(
                listOf(report.value ?: stringResource(R.string.playback_compatibility_checking), testResults.value)
                    .filter { it.isNotEmpty() }.joinToString("\n\n"),
                color = TextSecondary, style = ZenvariaTypography.caption,
                modifier = Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())
            )
        },
        dismissButton = {
            TextButton(
                onClick = {
                    testing.value = true
                    scope.launch { PlaybackCompatibilityDialogPlaybackCompatibilityDialogClosure1x1x1x1x1x1(context, testFailed, testResults, testing).invoke(this) }
                },
                enabled = !testing.value
            ) { Text(stringResource(R.string.playback_compatibility_test)) }
            TextButton(
                onClick = {
                    val text = report.value ?: return@TextButton
                    (context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager)
                        ?.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.playback_compatibility), text))
                },
                enabled = report.value != null,
                content = `ComposableSingletons$PlaybackCompatibilityDialogKt`.`lambda$-684013435`
            )
        },
        confirmButton = {
            TextButton(
                onClick = onDismiss,
                modifier = Modifier.focusRequester(closeFocus),
                content = `ComposableSingletons$PlaybackCompatibilityDialogKt`.`lambda$-1842195076`
            )
            LaunchedEffect(Unit) { PlaybackCompatibilityDialogPlaybackCompatibilityDialogClosure1x2x1(closeFocus).invoke(this) }
        }
    )
}

/** What the YouTube collection's input asks for: a video link to add or the row's new title. */
private enum class YouTubeInput { LINK, TITLE }

/** The first video row of the YouTube collection modal, after add link and rename. */
internal const val YOUTUBE_FIRST_VIDEO_ROW = 2

/**
 * The videos of a YouTube catalog in their home-row order: add a video by its link, rename the
 * row, and per video move up, move down or remove. On a TV, Up and Down move between the rows,
 * Left and Right between a video's actions, and OK acts; a removal asks for a second OK. Back
 * closes the modal.
 */
@Composable
private fun YouTubeCollectionModal(
    catalog: CatalogConfig,
    onDismiss: () -> Unit,
    onAddVideo: () -> Unit,
    onRename: () -> Unit,
    onMoveVideo: (YouTubeCollection.Video, Int) -> Unit,
    onRemoveVideo: (YouTubeCollection.Video) -> Unit
) {
    val isTouchDevice = LocalDeviceType.current.isTouchDevice
    val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
    // Decoded from the catalog on every composition, so a move or removal shows as soon as the
    // catalog updates.
    val videos = YouTubeCollection.decode(catalog.sourceRef)
    val focusedIndex = remember { mutableIntStateOf(0) }
    val focusedAction = remember { mutableIntStateOf(0) }
    // The video whose removal waits for a second OK, or null when none does.
    val armedVideoId = remember { mutableStateOf<String?>(null) }
    val focusRequester = remember { FocusRequester() }
    // The row count is YOUTUBE_FIRST_VIDEO_ROW plus the videos, so 5 videos give rows 0 to 6.
    val onKey = SettingsScreenYouTubeCollectionModalClosure4x1x1x1(
        onDismiss, YOUTUBE_FIRST_VIDEO_ROW + videos.size, isRtl, focusedIndex, armedVideoId, focusedAction,
        onAddVideo, onRename, videos, onMoveVideo, isTouchDevice, onRemoveVideo
    )
    BackHandler(onBack = onDismiss)
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)).padding(48.dp)
            .focusRequester(focusRequester).onPreviewKeyEvent(onKey).focusable(),
        contentAlignment = Alignment.Center
    ) {
        Column(Modifier.width(640.dp).fillMaxHeight().background(BackgroundElevated, RoundedCornerShape(16.dp)).padding(24.dp)) {
            Text(catalog.title, color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Text(
                stringResource(if (isTouchDevice) R.string.youtube_videos_home_order else R.string.youtube_videos_home_order_tv),
                color = TextSecondary, style = ZenvariaTypography.caption
            )
            Spacer(Modifier.height(12.dp))
            // Rows 0 and 1 are the header actions in the key handler's numbering.
            SettingsItem(stringResource(R.string.youtube_add_link), stringResource(R.string.youtube_add_link_desc), selected = focusedIndex.intValue == 0, onClick = onAddVideo)
            SettingsItem(stringResource(R.string.youtube_rename_row), catalog.title, selected = focusedIndex.intValue == 1, onClick = onRename)
            if (videos.isEmpty()) Text(stringResource(R.string.youtube_no_videos), color = TextSecondary, style = ZenvariaTypography.body)
            LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                items(
                    videos.size,
                    key = SettingsScreenYouTubeCollectionModalLambdaInlinedItemsIndexedClosure14x0x1x0x0x1({ _, video -> (video as YouTubeCollection.Video).id }, videos),
                    contentType = SettingsScreenYouTubeCollectionModalLambdaInlinedItemsIndexedClosure14x0x1x0x0x2(videos)
                ) { index ->
                    val video = videos[index]
                    // Video rows come after the two header rows, so video 0 is row 2.
                    val rowIndex = YOUTUBE_FIRST_VIDEO_ROW + index
                    // A touch screen never draws a focused row.
                    val rowFocused = !isTouchDevice && focusedIndex.intValue == rowIndex
                    val armed = armedVideoId.value == video.id
                    Row(
                        Modifier.fillMaxWidth().settingsFocusSlot(rowIndex)
                            .background(if (rowFocused) BackgroundDark else Color.Transparent, RoundedCornerShape(12.dp))
                            .padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(Modifier.weight(1f)) {
                            Text(video.title.ifBlank { video.id }, color = TextPrimary, style = ZenvariaTypography.body, maxLines = 1)
                            if (rowFocused) {
                                // The hint names what OK will do: an armed removal first, then the
                                // chosen action.
                                val hint = when {
                                    armed -> R.string.youtube_press_ok_again_remove
                                    focusedAction.intValue == 0 -> R.string.youtube_ok_move_up
                                    focusedAction.intValue == 1 -> R.string.youtube_ok_move_down
                                    else -> R.string.youtube_ok_remove
                                }
                                Text(stringResource(hint), color = TextSecondary, style = ZenvariaTypography.caption)
                            }
                        }
                        SettingsScreenYouTubeCollectionModalClosure4x1x2x1x1x5x1(
                            rowFocused, index, rowIndex, videos, onMoveVideo, isTouchDevice, onRemoveVideo, armed, focusedAction, focusedIndex, armedVideoId
                        ).invoke(this)
                    }
                }
            }
        }
    }
}

/** A round action of a YouTube video row; [isConfirm] marks a removal that waits for its second OK. */
@Composable
internal fun YouTubeActionChip(icon: ImageVector, isFocused: Boolean, onClick: () -> Unit, enabled: Boolean = true, isConfirm: Boolean = false) {
    // The confirm colour wins over focus, so an armed removal stays marked while focused. A
    // disabled chip keeps its place but ignores clicks and dims its icon.
    Box(
        Modifier.size(36.dp)
            .background(if (isConfirm) Color(0xFFE57373) else if (isFocused) Color.White.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.06f), RoundedCornerShape(18.dp))
            .border(2.dp, if (isFocused) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(18.dp))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription = null, tint = if (enabled) TextPrimary else TextSecondary.copy(alpha = 0.4f), modifier = Modifier.size(18.dp))
    }
}

/** Steps a video row's focused action (move up, move down, remove) on or back; header rows have none. A step disarms a removal. */
internal fun stepAction(focusedIndex: MutableIntState, armedVideoId: MutableState<String?>, focusedAction: MutableIntState, forward: Boolean) {
    if (focusedIndex.intValue < YOUTUBE_FIRST_VIDEO_ROW) return
    // Clamped, so stepping forward from remove (2) stays at 2, and stepping back from move up (0)
    // stays at 0.
    focusedAction.intValue = (focusedAction.intValue + if (forward) 1 else -1).coerceIn(0, 2)
    armedVideoId.value = null
}

/** OK on row [row] of the YouTube collection: add a link, rename, or the focused action of a video. */
internal fun activate(
    onAddVideo: () -> Unit,
    onRename: () -> Unit,
    focusedAction: MutableIntState,
    videos: List<YouTubeCollection.Video>,
    onMoveVideo: (YouTubeCollection.Video, Int) -> Unit,
    isTouchDevice: Boolean,
    onRemoveVideo: (YouTubeCollection.Video) -> Unit,
    armedVideoId: MutableState<String?>,
    focusedIndex: MutableIntState,
    row: Int
) {
    // Rows 0 and 1 are the header actions. Any other row is video row minus 2, acted on with the
    // currently focused action.
    when (row) {
        0 -> onAddVideo()
        1 -> onRename()
        else -> press(row, row - YOUTUBE_FIRST_VIDEO_ROW, focusedIndex, focusedAction, videos, onMoveVideo, isTouchDevice, onRemoveVideo, armedVideoId, focusedAction.intValue)
    }
}

/**
 * Action [action] of the video at [index] (on row [rowIndex]): 0 moves it up and 1 down, the focus
 * going with it; 2 removes it, with the D-pad only on a second press (the first arms it).
 */
internal fun press(
    rowIndex: Int,
    index: Int,
    focusedIndex: MutableIntState,
    focusedAction: MutableIntState,
    videos: List<YouTubeCollection.Video>,
    onMoveVideo: (YouTubeCollection.Video, Int) -> Unit,
    isTouchDevice: Boolean,
    onRemoveVideo: (YouTubeCollection.Video) -> Unit,
    armedVideoId: MutableState<String?>,
    action: Int
) {
    // An index outside the list does nothing and leaves the focus unchanged.
    val video = videos.getOrNull(index) ?: return
    // Focus moves to the pressed row and action first, so a touch press also moves the D-pad focus
    // there.
    focusedIndex.intValue = rowIndex
    focusedAction.intValue = action
    when (action) {
        // A move also disarms any pending removal.
        0, 1 -> {
            armedVideoId.value = null
            val delta = if (action == 0) -1 else 1
            // A move past either end is ignored: the first video cannot move up, nor the last one
            // down. Focus follows the video, so Up on row 3 lands on row 2.
            if (index + delta in videos.indices) {
                onMoveVideo(video, delta)
                focusedIndex.intValue = rowIndex + delta
            }
        }
        else -> if (isTouchDevice || armedVideoId.value == video.id) {
            armedVideoId.value = null
            // For example, with 3 videos on rows 2 to 4, removing the one on row 4 leaves focus on
            // min(4, 2 + 3 - 2) = 3.
            onRemoveVideo(video)
            // The focus stays on the row, or moves up when the last video went.
            focusedIndex.intValue = minOf(rowIndex, YOUTUBE_FIRST_VIDEO_ROW + videos.size - 2).coerceAtLeast(0)
        } else {
            // Arming replaces any other armed video, so only one removal waits at a time.
            armedVideoId.value = video.id
        }
    }
}

/** The YouTube collection's one-line input: a video link or the row's title. */
@Composable
private fun YouTubeTextDialog(label: String, initial: String, onSave: (String) -> Unit, onDismiss: () -> Unit) {
    // Seeded once from initial; a new initial while the dialog is open does not reset the field.
    val text = remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSave(text.value) }) { Text(stringResource(R.string.save)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        text = {
            OutlinedTextField(value = text.value, onValueChange = { text.value = it }, label = { Text(label) }, singleLine = true)
        }
    )
}

/** The first group row of the IPTV categories panel, after reset order and show/hide all. */
private const val IPTV_FIRST_GROUP_INDEX = 2

/**
 * D-pad keys of the IPTV categories panel: Up and Down move the row (or the held group), Left and
 * Right the chip of a group row, Select acts. Back goes to the panel's back handler.
 */
private fun iptvCategoriesKey(
    event: KeyEvent,
    groups: List<String>,
    focusedIndex: androidx.compose.runtime.MutableIntState,
    actionIndex: androidx.compose.runtime.MutableIntState,
    heldGroup: MutableState<String?>,
    onToggleAll: () -> Unit,
    onToggleHidden: (String) -> Unit,
    onReset: () -> Unit,
    onMove: (String, Boolean) -> Unit
): Boolean {
    // Only key-downs act; key-ups pass through unconsumed.
    if (event.type != KeyEventType.KeyDown) return false
    // The last row index: 4 groups give rows 2 to 5, so 5. With no groups it is 1.
    val lastIndex = IPTV_FIRST_GROUP_INDEX + groups.size - 1
    // The group on the focused row, or null on the two header rows.
    val group = groups.getOrNull(focusedIndex.intValue - IPTV_FIRST_GROUP_INDEX)
    val held = heldGroup.value
    when (event.key) {
        Key.DirectionUp, Key.DirectionDown -> {
            val up = event.key == Key.DirectionUp
            val target = (focusedIndex.intValue + if (up) -1 else 1)
            // A move happens only when the held group is the focused one. If focus is elsewhere,
            // the hold is dropped and the focus moves normally.
            if (held != null && held == group) {
                // A held group moves with the focus; at either end of the groups it stays.
                if (target in IPTV_FIRST_GROUP_INDEX..lastIndex) {
                    // For example, a group held on row 3 with Up calls onMove(group, true) and
                    // focus goes to row 2.
                    onMove(held, up)
                    focusedIndex.intValue = target
                }
            } else {
                heldGroup.value = null
                // Clamped to 0..max(lastIndex, 1), so the two header rows stay reachable with no
                // groups. On a header row the chip resets to hide, since header rows have no
                // chips.
                focusedIndex.intValue = target.coerceIn(0, maxOf(lastIndex, 1))
                if (focusedIndex.intValue < IPTV_FIRST_GROUP_INDEX) actionIndex.intValue = 0
            }
        }
        Key.DirectionLeft -> actionIndex.intValue = 0
        // The hold chip exists only on group rows.
        Key.DirectionRight -> if (group != null) actionIndex.intValue = 1
        Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> {
            // A repeated Select is consumed but does nothing.
            if (isRepeatedSettingsSelect(event)) return true
            when {
                focusedIndex.intValue == 0 -> onReset()
                focusedIndex.intValue == 1 -> onToggleAll()
                // A row with no group, or with a blank name, does nothing.
                group == null || group.isBlank() -> Unit
                actionIndex.intValue == 0 -> onToggleHidden(group)
                else -> heldGroup.value = if (held == null) group else null
            }
        }
        else -> return false
    }
    // Every branch that reaches here has consumed the key.
    return true
}

/** The settings row slot that D-pad focus is on, for the rows that draw their own focus. */
internal val LocalSettingsFocusedSlot = compositionLocalOf { -1 }

/** Marks a row as settings slot [slot]: when D-pad focus reaches it, it scrolls into view. */
internal fun Modifier.settingsFocusSlot(slot: Int): Modifier = composed {
    // Each marked row compares its slot with the provided focused slot, and scrolls itself into
    // view when it becomes the focused one. Outside a provider the slot is -1, so no row matches.
    val requester = remember { BringIntoViewRequester() }
    val focused = LocalSettingsFocusedSlot.current == slot
    LaunchedEffect(focused) { if (focused) requester.bringIntoView() }
    bringIntoViewRequester(requester)
}

/** A round icon button of a settings row; [focused] draws the accent ring. */
@Composable
internal fun CatalogActionChip(icon: ImageVector, focused: Boolean, onClick: () -> Unit, destructive: Boolean = false) {
    // destructive tints only the icon; the chip's background and ring stay the same.
    val tint = if (destructive) Color(0xFFE57373) else TextPrimary
    Box(
        Modifier.size(36.dp)
            .background(if (focused) Color.White.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.06f), RoundedCornerShape(18.dp))
            .border(2.dp, if (focused) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(18.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icon, contentDescription = null, tint = tint, modifier = Modifier.size(18.dp))
    }
}

/** The address of an add-on to install (its manifest, or a stremio:// link). */
@Composable
private fun AddonInputDialog(onInstall: (String) -> Unit, onDismiss: () -> Unit) {
    // Install passes the text as typed. Closing the dialog is left to the caller's onInstall.
    val url = remember { mutableStateOf("") }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onInstall(url.value) }) { Text(stringResource(R.string.settings_addon_install)) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        text = {
            OutlinedTextField(value = url.value, onValueChange = { url.value = it }, label = { Text(stringResource(R.string.settings_add_url)) }, singleLine = true)
        }
    )
}

/**
 * The TV input modal: its text fields (each an EditText, so the TV's keyboard types long values),
 * its switches, a paste row, then Cancel and Confirm side by side. The D-pad moves [focusedIndex]
 * over these rows (SettingsScreenInputModalClosure5x3x1x1); OK on a field opens the keyboard.
 */
@Composable
private fun InputModal(
    fields: List<InputField>,
    confirmLabel: String,
    onConfirm: () -> Unit,
    onDismiss: () -> Unit,
    toggleFields: List<ToggleField> = emptyList()
) {
    val context = LocalContext.current
    val view = LocalView.current
    val clipboardManager = LocalClipboardManager.current
    // An index over the rows: fields first, then switches, then paste, Cancel and Confirm. 3
    // fields and no switches give 0 to 2 for the fields, 3 paste, 4 Cancel and 5 Confirm, which is
    // the count of fields.size + toggles + 3 the handler gets.
    val focusedIndex = remember { mutableIntStateOf(0) }
    val phoneSlotFocused = remember { mutableStateOf(false) }
    val phoneRevealed = remember { mutableStateOf(false) }
    // The field the keyboard was last opened on; none yet is -1.
    val lastFocusedFieldIndex = remember { mutableStateOf(-1) }
    val modalFocusRequester = remember { FocusRequester() }
    // Each field's EditText keeps its own text and reports focus to lastFocusedFieldIndex. Keyed
    // on the field count only, so typing, which rebuilds the field list with new values, does not
    // recreate the views.
    val editTextRefs = remember(fields.size) {
        fields.mapIndexed { index, field ->
            EditText(context).apply {
                setOnFocusChangeListener { _, hasFocus -> if (hasFocus) lastFocusedFieldIndex.value = index }
                setText(field.value)
                isSingleLine = field.singleLine
                // A secret field gets the password input type, so its text is masked.
                if (field.isSecret) inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                addTextChangedListener(SettingsScreenInputModalLambdaInlinedDoAfterTextChangedClosure26x2x1x2x0x0x1x0x0x0x1(field))
            }
        }
    }
    val onKey = SettingsScreenInputModalClosure5x3x1x1(
        onDismiss, fields, fields.size + toggleFields.size + 3, false, toggleFields, onConfirm, editTextRefs, context, view,
        phoneSlotFocused, focusedIndex, phoneRevealed, clipboardManager, modalFocusRequester, lastFocusedFieldIndex
    )
    // The modal box takes focus so its preview handler gets the D-pad before any EditText does.
    LaunchedEffect(Unit) { modalFocusRequester.requestFocus() }
    val accent = MaterialTheme.colorScheme.primary
    // Draws the accent border on the row whose index has the D-pad focus.
    fun Modifier.row(index: Int) = border(2.dp, if (focusedIndex.intValue == index) accent else Color.Transparent, RoundedCornerShape(8.dp))
    // A window of its own, as the other dialogs: on closing, the focus goes back to the row that opened it.
    Dialog(onDismissRequest = onDismiss, properties = DialogProperties(usePlatformDefaultWidth = false)) { Box(
        Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f))
            .focusRequester(modalFocusRequester).onPreviewKeyEvent(onKey).focusable(),
        contentAlignment = Alignment.Center
    ) {
        Column(
            Modifier.width(560.dp).background(BackgroundElevated, RoundedCornerShape(16.dp)).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            fields.forEachIndexed { index, field ->
                Text(field.label, color = TextSecondary, style = ZenvariaTypography.caption)
                // The factory returns the remembered EditText, so the same view is kept across
                // recompositions.
                AndroidView(factory = { editTextRefs[index] }, modifier = Modifier.fillMaxWidth().row(index).padding(4.dp))
            }
            // Switch rows follow the fields in the numbering. Their focus is drawn from
            // focusedIndex, not from real focus.
            toggleFields.forEachIndexed { index, toggle ->
                SettingsToggleRow(
                    title = toggle.label, subtitle = null, isChecked = toggle.value, isFocused = focusedIndex.intValue == fields.size + index,
                    onCheckedChange = toggle.onValueChange
                )
            }
            // Paste comes right after the switches, followed by Cancel and Confirm.
            val pasteIndex = fields.size + toggleFields.size
            Text(
                stringResource(R.string.settings_paste_from_clipboard), color = TextPrimary, style = ZenvariaTypography.button,
                modifier = Modifier.row(pasteIndex).clickable {
                    pasteClipboardIntoTarget(clipboardManager, fields, editTextRefs, modalFocusRequester, focusedIndex, lastFocusedFieldIndex)
                }.padding(12.dp)
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Both buttons hide the keyboard first, so it does not stay on screen after the
                // window closes.
                Text(
                    stringResource(R.string.cancel), color = TextPrimary, style = ZenvariaTypography.button,
                    modifier = Modifier.row(pasteIndex + 1).clickable { hideKeyboardAll(context, editTextRefs, view); onDismiss() }.padding(12.dp)
                )
                Text(
                    confirmLabel, color = TextPrimary, style = ZenvariaTypography.button,
                    modifier = Modifier.row(pasteIndex + 2).clickable { hideKeyboardAll(context, editTextRefs, view); onConfirm() }.padding(12.dp)
                )
            }
        }
    } }
}

/** Hides the keyboard and takes the focus from every field of the input modal. */
internal fun hideKeyboardAll(context: Context, editTextRefs: List<EditText>, view: View) {
    // The keyboard is hidden through each field's window and then the Compose view's window, since
    // it may belong to either. A null manager skips the hiding, but focus is still cleared from
    // every field.
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    editTextRefs.forEach { editText ->
        imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        editText.clearFocus()
    }
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}

/**
 * Puts the clipboard's text into the field the keyboard was last opened on (the second field when
 * none was, as the modal without switches does), moves the focus to that field and gives the keys
 * back to the modal.
 */
internal fun pasteClipboardIntoTarget(
    clipboardManager: androidx.compose.ui.platform.ClipboardManager,
    fields: List<InputField>,
    editTextRefs: List<EditText>,
    modalFocusRequester: FocusRequester,
    focusedIndex: MutableIntState,
    lastFocusedFieldIndex: MutableState<Int>
) {
    // A clipboard that is empty or holds no text does nothing.
    val text = clipboardManager.getText()?.text ?: return
    // With no field opened yet (-1), three fields send the text to field 1, and a single field
    // sends it to field 0.
    val target = lastFocusedFieldIndex.value.takeIf { it in fields.indices } ?: if (fields.size > 1) 1 else 0
    // With no fields at all there is nothing to paste into.
    if (target !in fields.indices) return
    // With an EditText, its text is replaced and the cursor put at the end; without one, the
    // field's callback receives the text.
    editTextRefs.getOrNull(target)?.let { it.setText(text); it.setSelection(text.length) } ?: fields[target].onValueChange(text)
    focusedIndex.intValue = target
    // Focus goes back to the modal, so the D-pad reaches its handler rather than the EditText.
    modalFocusRequester.requestFocus()
}

/** The input panel of a new IPTV source; saving hands the values to the view model. */
@Composable
private fun IptvInputDialog(input: IptvInput, viewModel: SettingsViewModel, onDismiss: () -> Unit) {
    // Four generic slots are reused for every kind. second holds the EPG, the Xtream user, the MAC
    // or the username; third holds a password.
    val name = remember { mutableStateOf("") }
    val url = remember { mutableStateOf("") }
    val second = remember { mutableStateOf("") }
    val third = remember { mutableStateOf("") }
    // Field order differs by kind: the home server asks for the URL first, the others for the
    // name.
    val fields = when (input) {
        IptvInput.PLAYLIST -> listOf(
            InputField(stringResource(R.string.settings_stalker_portal_name_label), name.value, onValueChange = { name.value = it }),
            InputField(stringResource(R.string.settings_add_url), url.value, onValueChange = { url.value = it }),
            InputField("EPG", second.value, onValueChange = { second.value = it })
        )
        IptvInput.XTREAM -> listOf(
            InputField(stringResource(R.string.settings_stalker_portal_name_label), name.value, onValueChange = { name.value = it }),
            InputField(stringResource(R.string.settings_add_url), url.value, onValueChange = { url.value = it }),
            InputField(stringResource(R.string.settings_label_xtream_user), second.value, onValueChange = { second.value = it }),
            InputField(stringResource(R.string.settings_label_xtream_pass), third.value, isSecret = true, onValueChange = { third.value = it })
        )
        IptvInput.STALKER -> listOf(
            InputField(stringResource(R.string.settings_stalker_portal_name_label), name.value, onValueChange = { name.value = it }),
            InputField(stringResource(R.string.settings_stalker_label_portal_url), url.value, onValueChange = { url.value = it }),
            InputField(stringResource(R.string.settings_stalker_label_mac), second.value, onValueChange = { second.value = it })
        )
        IptvInput.PLEX -> listOf(
            InputField(stringResource(R.string.settings_stalker_portal_name_label), name.value, onValueChange = { name.value = it }),
            InputField(stringResource(R.string.music_server_url), url.value, onValueChange = { url.value = it })
        )
        IptvInput.HOME_SERVER -> listOf(
            InputField(stringResource(R.string.music_server_url), url.value, onValueChange = { url.value = it }),
            InputField(stringResource(R.string.settings_stalker_portal_name_label), name.value, onValueChange = { name.value = it }),
            InputField(stringResource(R.string.music_username), second.value, onValueChange = { second.value = it }),
            InputField(stringResource(R.string.settings_label_password), third.value, isSecret = true, onValueChange = { third.value = it })
        )
    }
    // One save serves both layouts: it calls the view model for the kind, then closes the panel.
    val save = DialogOption(stringResource(R.string.settings_save_portal), primary = true) {
        when (input) {
            IptvInput.PLAYLIST -> viewModel.addIptvPlaylist(name.value, url.value, epgUrl = second.value)
            IptvInput.XTREAM -> viewModel.addIptvPlaylist(name.value, url.value, xtreamUser = second.value, xtreamPass = third.value)
            IptvInput.STALKER -> viewModel.addStalkerPortal(name.value, url.value, second.value)
            IptvInput.HOME_SERVER -> viewModel.connectHomeServer(url.value, name.value, second.value, third.value)
            IptvInput.PLEX -> viewModel.startPlexHomeServerAuth(name.value, url.value)
        }
        onDismiss()
    }
    // On a TV the values are typed in the input modal, driven by the D-pad.
    if (!LocalDeviceType.current.isTouchDevice) {
        // A TV gets the same fields and save in the input modal, and the return skips the touch
        // dialog.
        InputModal(fields, confirmLabel = save.label, onConfirm = save.onClick, onDismiss = onDismiss)
        return
    }
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = save.onClick) { Text(save.label) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Secret fields are masked; every other field shows its text.
                fields.forEach { field ->
                    OutlinedTextField(
                        value = field.value,
                        onValueChange = field.onValueChange,
                        label = { Text(field.label) },
                        singleLine = field.singleLine,
                        visualTransformation = if (field.isSecret) androidx.compose.ui.text.input.PasswordVisualTransformation()
                        else androidx.compose.ui.text.input.VisualTransformation.None
                    )
                }
            }
        }
    )
}

/**
 * The tracking accounts: Trakt and MDBList with the account name read back, Simkl's PIN sign-in,
 * WeTrakr's device code, and the write targets, which switch only while their service is connected.
 */
@Composable
private fun AccountRows(
    viewModel: SettingsViewModel,
    uiState: SettingsUiState,
    showTraktDisconnect: MutableState<Boolean>,
    showMdbListDisconnect: MutableState<Boolean>
) {
    val connected = stringResource(R.string.connected)
    val disconnected = stringResource(R.string.settings_disconnected)
    // A connected account shows its name, or the generic connected text without one.
    fun status(isConnected: Boolean, name: String?) = if (isConnected) name ?: connected else disconnected
    // Trakt: OK connects with a device code (shown with its address while it waits), stops a
    // sign-in under way, or asks before disconnecting.
    val traktCode = uiState.traktCode
    // While a code waits, the row shows the user code and the verification address separated by
    // two spaces.
    SettingsItem(
        stringResource(R.string.trakt_account),
        when {
            traktCode != null -> "${traktCode.userCode}  ${traktCode.verificationUrl}"
            uiState.isTraktConnecting -> "..."
            else -> status(uiState.isTraktAuthenticated, uiState.traktUsername)
        },
        onClick = {
            when {
                // When connected, OK opens the confirmation; while connecting, it cancels;
                // otherwise it starts sign-in.
                uiState.isTraktAuthenticated -> showTraktDisconnect.value = true
                uiState.isTraktConnecting -> viewModel.cancelTraktAuth()
                else -> viewModel.startTraktAuth()
            }
        }
    )
    val showMdbListKey = remember { mutableStateOf(false) }
    // MDBList: a TV connects with a device code (shown with its address while it waits), a touch
    // screen with the personal key; OK stops a sign-in under way, or asks before disconnecting.
    val isTv = !LocalDeviceType.current.isTouchDevice
    val mdbListCode = uiState.mdbListPendingCode
    SettingsItem(
        stringResource(R.string.mdblist_account),
        when {
            mdbListCode != null -> "$mdbListCode  ${uiState.mdbListVerificationUri.orEmpty()}"
            uiState.mdbListLoading -> "..."
            else -> status(uiState.isMdbListConnected, uiState.mdbListUsername)
        },
        onClick = {
            when {
                uiState.isMdbListConnected -> showMdbListDisconnect.value = true
                uiState.mdbListLoading -> viewModel.cancelMdbListAuth()
                // A TV starts the device-code sign-in; a touch screen opens the key input.
                isTv -> viewModel.startMdbListAuth()
                else -> showMdbListKey.value = true
            }
        }
    )
    if (showMdbListKey.value) {
        // The key input starts empty each time it opens.
        val key = remember { mutableStateOf("") }
        AlertDialog(
            onDismissRequest = { showMdbListKey.value = false },
            title = { Text(stringResource(R.string.mdblist_connect_title)) },
            text = {
                OutlinedTextField(value = key.value, onValueChange = { key.value = it }, singleLine = true, label = { Text(stringResource(R.string.mdblist_key_hint)) })
            },
            confirmButton = { TextButton(onClick = { viewModel.connectMdbListWithKey(key.value); showMdbListKey.value = false }) { Text(stringResource(R.string.mdblist_connect_with_key)) } },
            dismissButton = { TextButton(onClick = { showMdbListKey.value = false }) { Text(stringResource(R.string.cancel)) } }
        )
    }
    // Simkl's code shows only while its dialog state is up and a code exists. A tap disconnects
    // while connected or while sign-in is open, and starts sign-in otherwise.
    val simklCode = uiState.simklUserCode
    SettingsItem(
        stringResource(R.string.settings_simkl_connect_title),
        if (uiState.showSimklDialog && simklCode != null) "$simklCode  ${uiState.simklVerificationUrl.orEmpty()}" else status(uiState.isSimklConnected, null),
        onClick = { if (uiState.isSimklConnected || uiState.showSimklDialog) viewModel.disconnectSimkl() else viewModel.startSimklAuth() }
    )
    // WeTrakr has a single action that starts or stops it in the view model, whatever its current
    // state.
    val weTrakrCode = uiState.weTrakrDeviceCode
    SettingsItem(
        stringResource(R.string.settings_connect_wetrakr),
        when {
            weTrakrCode != null -> "${weTrakrCode.userCode}  ${weTrakrCode.verificationUrl}"
            uiState.weTrakrConnecting -> "..."
            else -> status(uiState.weTrakrConnected, null)
        },
        onClick = { viewModel.toggleWeTrakr() }
    )
    // A write switch acts only while its service is connected. Otherwise a tap changes nothing,
    // and the switch keeps showing the stored value.
    val setWriteTarget = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x156x1(viewModel) }
    Toggle(stringResource(R.string.settings_routing_update_trakt), null, uiState.writeToTrakt) {
        if (uiState.isTraktAuthenticated) setWriteTarget(SyncProvider.TRAKT, it)
    }
    Toggle(stringResource(R.string.settings_routing_update_simkl), null, uiState.writeToSimkl) {
        if (uiState.isSimklConnected) setWriteTarget(SyncProvider.SIMKL, it)
    }
    Toggle(stringResource(R.string.settings_wetrakr_update), null, uiState.writeToWeTrakr) {
        if (uiState.weTrakrConnected) setWriteTarget(SyncProvider.WETRAKR, it)
    }
}

/** Discord Rich Presence: sign in or out; where the SDK is not in the build the row says so. */
@Composable
private fun DiscordRow() {
    val context = LocalContext.current
    // Checked once for as long as the row stays composed.
    val supported = remember { DiscordRpcManager.isSupported() }
    val loggedIn by DiscordRpcManager.isLoggedInFlow().collectAsState()
    val value = when {
        !supported -> stringResource(R.string.discord_not_included_in_build)
        loggedIn -> stringResource(R.string.connected)
        else -> stringResource(R.string.settings_disconnected)
    }
    SettingsItem(stringResource(R.string.discord_connect_title), value, onClick = {
        // When Discord presence is unsupported, the row does nothing.
        if (supported) {
            if (loggedIn) DiscordRpcManager.logout() else DiscordRpcManager.login(context)
        }
    })
}

/** A home row of the profile: its drag handle, its title, and move up, move down and remove. */
@Composable
private fun CatalogRow(title: String, handle: Modifier, onMoveUp: () -> Unit, onMoveDown: () -> Unit, onRemove: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(BackgroundElevated, RoundedCornerShape(12.dp)).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The drag handle modifier goes only on the grip, so the buttons beside it keep their own
        // clicks.
        Text("\u2261", color = TextSecondary, style = ZenvariaTypography.sectionTitle, modifier = handle.padding(horizontal = 8.dp))
        Text(title, color = TextPrimary, style = ZenvariaTypography.body, modifier = Modifier.weight(1f))
        // Remove is told apart by identity and gets the wider button.
        listOf("\u25B2" to onMoveUp, "\u25BC" to onMoveDown, stringResource(R.string.delete) to onRemove).forEach { (label, action) ->
            SettingsItem(label, onClick = action, modifier = Modifier.width(if (action === onRemove) 120.dp else 56.dp))
        }
    }
}

/**
 * A switch row whose focus is tracked here and passed in, because SettingsToggleRow is given its
 * focus rather than reading it.
 */
@Composable
private fun Toggle(title: String, subtitle: String?, checked: Boolean, onChange: (Boolean) -> Unit) {
    val focused = remember { mutableStateOf(false) }
    SettingsToggleRow(
        title = title,
        subtitle = subtitle,
        isChecked = checked,
        isFocused = focused.value,
        onCheckedChange = onChange,
        modifier = Modifier.onFocusChanged { focused.value = it.isFocused }
    )
}

/** A row with a title and its current value; focus draws the accent outline. */
@Composable
private fun SettingsItem(
    text: String,
    value: String? = null,
    selected: Boolean = false,
    onFocus: () -> Unit = {},
    modifier: Modifier = Modifier.fillMaxWidth(),
    onClick: () -> Unit
) {
    // selected draws the raised background without the border. The key handler's highlight
    // (selected) and real focus (the border) therefore look different. onFocus runs each time the
    // row gains focus.
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Row(
        modifier
            .background(if (focused.value || selected) BackgroundElevated else Color.Transparent, shape)
            .border(2.dp, if (focused.value) MaterialTheme.colorScheme.primary else Color.Transparent, shape)
            .onFocusChanged { focused.value = it.isFocused; if (it.isFocused) onFocus() }
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        Text(text, color = TextPrimary, style = ZenvariaTypography.body, modifier = Modifier.weight(1f))
        if (value != null) Text(value, color = TextSecondary, style = ZenvariaTypography.body)
    }
}

/**
 * The title resource of each section key. "about" and any unknown key fall to the app version
 * title.
 */
private fun sectionTitle(section: String): Int = when (section) {
    "general" -> R.string.settings_section_options
    "appearance" -> R.string.settings_section_appearance
    "catalogs" -> R.string.settings_section_my_catalogs
    "stremio" -> R.string.settings_section_stremio_addons
    "playback" -> R.string.settings_section_playback
    "iptv" -> R.string.settings_section_playlists
    "home_server" -> R.string.settings_home_server
    "plugins" -> R.string.settings_cat_plugins_extensions
    "accounts" -> R.string.settings_section_user_account
    else -> R.string.app_version
}

/** The optional top-bar sections (OPTIONAL_NAVIGATION_SECTIONS) with the title of their switch. */
private val NAVIGATION_SECTION_TITLES = listOf(
    "search" to R.string.navigation_show_search,
    "watchlist" to R.string.navigation_show_library,
    "tv" to R.string.navigation_show_tv,
    "news" to R.string.navigation_show_news,
    "music" to R.string.navigation_show_music,
    "music_phone" to R.string.navigation_show_music_phone
)

/** The title of the switch of the optional top-bar [section]. */
internal fun navigationSectionTitle(section: String): Int = NAVIGATION_SECTION_TITLES.first { it.first == section }.second

/** The layouts the device mode setting offers; "auto" follows the device. */
private val DEVICE_MODES = listOf("auto", "tv", "tablet", "phone")

/** A held Select key (Enter, D-pad center or keypad Enter): its repeated key-downs, which fire no row action. */
internal fun isRepeatedSettingsSelect(event: KeyEvent): Boolean =
    event.type == KeyEventType.KeyDown && event.nativeKeyEvent.repeatCount > 0 &&
        (event.key == Key.Enter || event.key == Key.DirectionCenter || event.key == Key.NumPadEnter)

/** The text of a message, with its arguments formatted in (a nested message as its own text). */
internal fun SettingsMessage.text(context: android.content.Context): String = when (this) {
    is SettingsMessage.Raw -> text
    is SettingsMessage.Res -> context.getString(
        resourceId,
        *formatArgs.map { if (it is SettingsMessage) it.text(context) else it }.toTypedArray()
    )
}
