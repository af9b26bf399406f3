/*
 * Turns remote and keyboard events into focus movement and actions for the settings screen, as a
 * (KeyEvent) -> Boolean handler that returns true when it has consumed the event. The screen's
 * Compose state holders come in through the constructor: section and row focus, per-row action
 * indices, the active Zone, the held IPTV group and many dialog flags. invoke reads and writes
 * those holders directly, so the composable that owns them picks up each change on its next
 * recomposition. Each event first passes filters for touch mode, blocking modals, repeated Select,
 * Select key-ups and D-pad auto-repeat. A key-down is then routed by the active Zone (SIDEBAR,
 * SECTION, CONTENT) and, inside content, by the current section id. Up and Down move between rows,
 * Left and Right move between a row's action buttons or between zones, and Select runs the focused
 * row's action through the view model, a callback or a dialog flag.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import android.os.SystemClock
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type
import com.zenvaria.tv.data.api.StalkerApi
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.model.StalkerCatalogKind
import com.zenvaria.tv.data.model.getEffectivePackId
import com.zenvaria.tv.data.model.isBulkDeletablePack
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.ui.components.MusicNavigation
import com.zenvaria.tv.ui.components.NewsNavigation
import com.zenvaria.tv.ui.components.SidebarItem
import com.zenvaria.tv.ui.components.topBarFocusedItem
import com.zenvaria.tv.ui.focus.ArvioDpadRepeatGate
import com.zenvaria.tv.ui.focus.isArvioDpadNavigationKey
import com.zenvaria.tv.ui.screens.details.discord.DiscordRpcManager
import com.zenvaria.tv.ui.screens.music.MusicSourcesViewModel
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialog
import com.zenvaria.tv.ui.screens.player.PlaybackBufferPrefs
import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.updater.installableApk
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The class keeps no mutable state of its own. Plain constructor values such as sections,
 * stremioAddons, orderedLiveGroups, iptvCatalogKind and maxSidebarIndex are fixed when the
 * instance is created. Only the State and MutableState holders reflect later changes, so values
 * that can change while the screen is shown must be read through those holders.
 */
internal class SettingsScreenSettingsScreenClosure35x1(
    private val isTouchDevice: Boolean,
    private val dpadRepeatGate: ArvioDpadRepeatGate,
    private val sections: List<String>,
    private val stremioAddons: List<Addon>,
    private val isRtlLayoutDirection: Boolean,
    private val goBack: () -> Unit,
    private val iptvTabBarVisible: Boolean,
    private val viewModel: SettingsViewModel,
    private val maxSidebarIndex: Int,
    private val iptvCatalogKind: StalkerCatalogKind?,
    private val orderedLiveGroups: List<String>,
    private val sectionMaxIndex: (String) -> Int,
    private val hasProfile: Boolean,
    private val onSwitchProfile: () -> Unit,
    private val onNavigateToSearch: () -> Unit,
    private val onNavigateToHome: () -> Unit,
    private val onNavigateToTv: () -> Unit,
    private val onNavigateToWatchlist: () -> Unit,
    private val openContentLanguagePicker: () -> Unit,
    private val openSubtitlePicker: () -> Unit,
    private val openSecondarySubtitlePicker: () -> Unit,
    private val openAudioLanguagePicker: () -> Unit,
    private val openSecondaryAudioPicker: () -> Unit,
    private val openUiModeWarningDialog: () -> Unit,
    private val openDnsProviderPicker: () -> Unit,
    private val context: Context,
    private val musicSourcesViewModel: MusicSourcesViewModel,
    private val iptvCatalogCategories: List<StalkerApi.StalkerCategory>,
    private val openIptvCategories: (String) -> Unit,
    private val scope: CoroutineScope,
    private val onNavigateToTelegramSettings: () -> Unit,
    private val hasBlockingModal: State<Boolean>,
    private val sectionIndex: MutableIntState,
    private val contentFocusIndex: MutableIntState,
    private val iptvHeldGroup: MutableState<String?>,
    private val showIptvCategoriesSettings: MutableState<Boolean>,
    private val uiState: State<SettingsUiState>,
    private val iptvActionIndex: MutableIntState,
    private val activeZone: MutableState<Zone>,
    private val integrationActionIndex: MutableIntState,
    private val addonActionIndex: MutableIntState,
    private val catalogActionIndex: MutableIntState,
    private val sidebarFocusIndex: MutableIntState,
    private val isSidebarFocused: MutableState<Boolean>,
    private val showBilingualSettingsDialog: MutableState<Boolean>,
    private val showQualityFiltersModal: MutableState<Boolean>,
    private val showCustomUserAgentDialog: MutableState<Boolean>,
    private val showAiModelDialog: MutableState<Boolean>,
    private val showAiApiKeyDialog: MutableState<Boolean>,
    private val showPlaybackCompatibility: MutableState<Boolean>,
    private val newsDialog: MutableState<NewsSettingsDialog?>,
    private val showMusicSources: MutableState<Boolean>,
    private val editingIptvIndex: MutableIntState,
    private val showIptvInput: MutableState<Boolean>,
    private val stalkerEditId: MutableState<String?>,
    private val stalkerEditPortal: MutableState<String>,
    private val stalkerEditMac: MutableState<String>,
    private val stalkerEditName: MutableState<String>,
    private val showStalkerInput: MutableState<Boolean>,
    private val homeServerUrl: MutableState<String>,
    private val homeServerDisplayName: MutableState<String>,
    private val homeServerUsername: MutableState<String>,
    private val homeServerPassword: MutableState<String>,
    private val showHomeServerInput: MutableState<Boolean>,
    private val plexHomeServerDisplayName: MutableState<String>,
    private val plexHomeServerUrl: MutableState<String>,
    private val showPlexHomeServerInput: MutableState<Boolean>,
    private val showCatalogInput: MutableState<Boolean>,
    private val showCatalogPackInput: MutableState<Boolean>,
    private val youTubeManagerCatalogId: MutableState<String?>,
    private val kidsCatalogOptions: MutableState<CatalogConfig?>,
    private val renameCatalogId: MutableState<String?>,
    private val renameCatalogTitle: MutableState<String>,
    private val showCatalogRename: MutableState<Boolean>,
    private val deletePackId: MutableState<String?>,
    private val deletePackName: MutableState<String?>,
    private val showDeletePackConfirm: MutableState<Boolean>,
    private val addonConfigureTarget: MutableState<Addon?>,
    private val showCommunityAddons: MutableState<Boolean>,
    private val showCustomAddonInput: MutableState<Boolean>,
    private val showCloudDisconnectConfirm: MutableState<Boolean>,
    private val showTraktDisconnectConfirm: MutableState<Boolean>,
    private val showMdbListDisconnectConfirm: MutableState<Boolean>,
    private val showCredits: MutableState<Boolean>,
    private val pluginsEnterTrigger: MutableIntState,
) : (KeyEvent) -> Boolean {
    // Returns true for every key-down of a direction, Select or Escape, in every zone. It also
    // returns true for the Select key-ups and the throttled repeats filtered out above the
    // dispatch. Other keys, and key-ups of navigation keys, reach the final return false and
    // propagate to other handlers.
    override fun invoke(event: KeyEvent): Boolean {
        // On touch devices no key event is handled here at all, so none of the gating or
        // navigation below runs.
        if (isTouchDevice) return false
        // Don't handle keys while a modal is open
        if (hasBlockingModal.value) return false

        // Any event that isRepeatedSettingsSelect flags is consumed here, before the Select
        // dispatch below can run a row action for it.
        if (isRepeatedSettingsSelect(event)) {
            return true
        }

        // Swallow Select key-ups; the key-down is what triggers the action.
        if (event.type == KeyEventType.KeyUp && (event.key == Key.Enter || event.key == Key.DirectionCenter || event.key == Key.NumPadEnter)) {
            return true
        }

        // Reset the auto-repeat gate on key release so a fresh press is never throttled.
        if (event.type == KeyEventType.KeyUp && isArvioDpadNavigationKey(event.key)) {
            // Resetting the gate does not consume the key-up: the event still reaches the type
            // switch below, which ignores it and returns false.
            dpadRepeatGate.reset()
        }

        // Drop fast auto-repeat key-downs between navigation steps so focus does not fly
        // past items when a remote's D-pad is held.
        if (event.type == KeyEventType.KeyDown && isArvioDpadNavigationKey(event.key) &&
            dpadRepeatGate.shouldSkip(
                keyCode = event.nativeKeyEvent.keyCode,
                repeatCount = event.nativeKeyEvent.repeatCount,
                nowMs = SystemClock.elapsedRealtime(),
            )
        ) {
            // A skipped repeat is consumed rather than passed on, so no other key handler can move
            // focus on it either.
            return true
        }

        when (event.type) {
            KeyEventType.KeyDown -> {
                // An out-of-range sectionIndex gives an empty section id instead of throwing, and
                // every later comparison is made against this id.
                val section = sections.getOrNull(sectionIndex.intValue) ?: ""
                // Last action index of the add-on row that has content focus
                val maxAddonActionIndex = stremioAddons.getOrNull(contentFocusIndex.intValue)
                    ?.let { addonRowActions(it).size - 1 } ?: 0
                // In right-to-left layouts Left and Right are swapped. The branches below can then
                // treat DirectionLeft as "back toward the section list" and DirectionRight as
                // "deeper into the row" in both layout directions. Up, Down and all other keys
                // pass through unchanged.
                val displayKey = if (isRtlLayoutDirection) {
                    when (event.key) {
                        Key.DirectionLeft -> Key.DirectionRight
                        Key.DirectionRight -> Key.DirectionLeft
                        else -> event.key
                    }
                } else event.key

                // Moves a held IPTV group one row up or down; returns true when the key was used.
                val moveHeldGroupInList: (Boolean) -> Boolean = moveHeld@{ up ->
                    val heldGroup = iptvHeldGroup.value
                    // The hold only acts while the IPTV live-group list is shown: the iptv
                    // section, the categories view open and no Stalker catalog kind selected. If a
                    // group is held outside these conditions, nothing is cleared and the lambda
                    // returns false, so the normal Up/Down logic runs.
                    if (heldGroup != null && section == "iptv" && showIptvCategoriesSettings.value && iptvCatalogKind == null) {
                        val activePlaylistId = uiState.value.iptvSelectedPlaylistId.orEmpty()
                        // Group i of orderedLiveGroups sits at row firstGroupIndex + i. The Select
                        // and Right handlers below rely on the same layout, and the tab-bar flag
                        // shifts where the first group row falls.
                        val firstGroupIndex = firstIptvGroupIndex(orderedLiveGroups, iptvTabBarVisible)
                        // Both checks must pass: the held group must still be in the ordered list,
                        // and focus must be on a group row. For example, if firstGroupIndex were 3
                        // and there were 5 groups, only focus rows 3..7 would qualify.
                        if (heldGroup in orderedLiveGroups &&
                            (contentFocusIndex.intValue - firstGroupIndex) in orderedLiveGroups.indices
                        ) {
                            // heldGroupMoveTarget works out the row the focus should move to. When
                            // it returns null, the group order and the focus stay as they are, but
                            // the key is still consumed below.
                            val target = heldGroupMoveTarget(
                                contentFocusIndex.intValue,
                                firstGroupIndex,
                                orderedLiveGroups.size,
                                up,
                            )
                            if (target != null) {
                                // Reordering is keyed by the playlist id and the group name, not
                                // by row index, so the view model locates the group itself.
                                if (up) {
                                    viewModel.moveIptvGroupUp(activePlaylistId, heldGroup)
                                } else {
                                    viewModel.moveIptvGroupDown(activePlaylistId, heldGroup)
                                }
                                // Focus follows the group to its new row, so the same group stays
                                // focused and held after each move.
                                contentFocusIndex.intValue = target
                            }
                            // Consumed even when target was null. At the edge of the list, Up or
                            // Down therefore leaves the held group focused instead of moving onto
                            // a header row.
                            return@moveHeld true
                        }
                        // The held group is no longer focusable; release it.
                        iptvHeldGroup.value = null
                    }
                    // false tells the Up/Down handlers to fall back to ordinary row movement.
                    false
                }

                // IPTV action index to keep when content focus moves to the given row.
                val actionIndexForFocusInList: (Int) -> Int = { focusIndex ->
                    if (section == "iptv" && showIptvCategoriesSettings.value) {
                        // On the tab-bar row the action index equals the selected category tab's
                        // ordinal, so the highlighted button matches the tab that is shown and
                        // Left/Right step relative to it.
                        if (iptvTabBarVisible && focusIndex == 0) {
                            uiState.value.iptvCategoryTab.ordinal
                        } else if (iptvCatalogKind != null) {
                            // In the Stalker category browser the rows below the tab bar get no
                            // action column, so the index is zeroed.
                            0
                        } else {
                            // In the live-group view, keptIptvActionIndex decides which action
                            // index the target row gets. It receives the current index, the target
                            // row and the bounds of the group rows.
                            keptIptvActionIndex(
                                iptvActionIndex.intValue,
                                focusIndex,
                                firstIptvGroupIndex(orderedLiveGroups, iptvTabBarVisible),
                                orderedLiveGroups.size,
                            )
                        }
                    } else {
                        // Every other section starts each newly focused row on action 0.
                        0
                    }
                }

                // Matching on displayKey rather than event.key applies the right-to-left mirroring
                // to every branch below.
                when (displayKey) {
                    Key.DirectionUp -> {
                        when (activeZone.value) {
                            Zone.SIDEBAR -> {
                                // Do nothing
                            }
                            Zone.SECTION -> {
                                // Moving to the previous section resets every per-row index, drops
                                // any held group and closes the IPTV categories view. The new
                                // section therefore opens on row 0 with no action focus left over
                                // from the old one.
                                if (sectionIndex.intValue > 0) {
                                    sectionIndex.intValue--
                                    contentFocusIndex.intValue = 0
                                    integrationActionIndex.intValue = 0
                                    addonActionIndex.intValue = 0
                                    iptvActionIndex.intValue = 0
                                    iptvHeldGroup.value = null
                                    catalogActionIndex.intValue = 0
                                    showIptvCategoriesSettings.value = false
                                } else {
                                    // Up from the first section leaves the settings body for the
                                    // top bar. isSidebarFocused is kept in step with activeZone.
                                    activeZone.value = Zone.SIDEBAR
                                    isSidebarFocused.value = true
                                }
                            }
                            Zone.CONTENT -> {
                                // A held IPTV group takes Up first, so the group moves instead of
                                // the focus.
                                if (moveHeldGroupInList(true)) {
                                    // held group handled the key
                                } else if (contentFocusIndex.intValue > 0) {
                                    // Moving up onto the search-mode row of stream integrations in
                                    // sequential mode selects action 1. The focus then sits on the
                                    // button for the mode already chosen (the Select handler
                                    // treats 0 as parallel and anything else as sequential).
                                    // Everywhere else the integration action restarts at 0.
                                    contentFocusIndex.intValue--
                                    integrationActionIndex.intValue = if (section == "stream_integrations" &&
                                        contentFocusIndex.intValue == 0 &&
                                        uiState.value.streamSearchMode == com.zenvaria.tv.data.model.StreamSearchMode.SEQUENTIAL
                                    ) 1 else 0
                                    addonActionIndex.intValue = 0
                                    // The IPTV index is recomputed for the new row rather than
                                    // zeroed. This lets the tab bar keep its selected tab and lets
                                    // keptIptvActionIndex carry the column across group rows.
                                    iptvActionIndex.intValue = actionIndexForFocusInList(contentFocusIndex.intValue)
                                    iptvHeldGroup.value = null
                                    catalogActionIndex.intValue = 0
                                } else if (section == "iptv" && showIptvCategoriesSettings.value) {
                                    // Do nothing, stay in content
                                } else {
                                    // From row 0, Up returns focus to the section list. In the
                                    // IPTV categories view it deliberately stays in content
                                    // (previous branch), so the tab or header row keeps focus.
                                    activeZone.value = Zone.SECTION
                                }
                            }
                        }
                        return true
                    }
                    Key.DirectionDown -> {
                        when (activeZone.value) {
                            Zone.SIDEBAR -> {
                                // Down from the top bar enters the section list, not the content.
                                // isSidebarFocused is cleared to match.
                                activeZone.value = Zone.SECTION
                                isSidebarFocused.value = false
                            }
                            Zone.SECTION -> {
                                // Down stops at the last section without wrapping; on the last
                                // section the key is consumed with no change.
                                if (sectionIndex.intValue < sections.size - 1) {
                                    sectionIndex.intValue++
                                    contentFocusIndex.intValue = 0
                                    integrationActionIndex.intValue = 0
                                    addonActionIndex.intValue = 0
                                    iptvActionIndex.intValue = 0
                                    iptvHeldGroup.value = null
                                    catalogActionIndex.intValue = 0
                                    showIptvCategoriesSettings.value = false
                                }
                            }
                            Zone.CONTENT -> {
                                // As with Up, a held group takes the key first and moves down one
                                // row.
                                if (moveHeldGroupInList(false)) {
                                    // held group handled the key
                                } else {
                                // sectionMaxIndex gives the last focusable row of the section, so
                                // Down stops there and consumes the key without wrapping.
                                val currentMaxIndex = sectionMaxIndex(section)
                                if (contentFocusIndex.intValue < currentMaxIndex) {
                                        // Down can never land on row 0, so the search-mode
                                        // preselection that Up applies never arises here and the
                                        // integration action is simply zeroed.
                                        contentFocusIndex.intValue++
                                        integrationActionIndex.intValue = 0
                                        addonActionIndex.intValue = 0
                                        iptvActionIndex.intValue = actionIndexForFocusInList(contentFocusIndex.intValue)
                                        iptvHeldGroup.value = null
                                        catalogActionIndex.intValue = 0
                                    }
                                }
                            }
                        }
                        return true
                    }
                    Key.DirectionLeft -> {
                        when (activeZone.value) {
                            Zone.CONTENT -> {
                                // Any horizontal move in content releases a held IPTV group before
                                // the row-specific handling.
                                iptvHeldGroup.value = null
                                val playlistCount = uiState.value.iptvPlaylists.size
                                val portalCount = uiState.value.stalkerPortals.size
                                // The IPTV source list puts Add M3U on row 0, playlists on rows
                                // 1..playlistCount, then portals. For example, 2 playlists and 3
                                // portals give playlist rows 1..2 and portal rows 3..5.
                                val firstPortalIdx = 1 + playlistCount
                                val lastPortalIdx = playlistCount + portalCount
                                // In the categories view every row past 0 counts as a group row
                                // for Left. This includes header rows such as reset order and
                                // show/hide all, so any nonzero action index there also steps
                                // back.
                                val onIptvGroupRow = showIptvCategoriesSettings.value &&
                                    contentFocusIndex.intValue > 0
                                val onIptvPlaylistRow = !showIptvCategoriesSettings.value &&
                                    contentFocusIndex.intValue in 1..playlistCount
                                val onIptvPortalRow = !showIptvCategoriesSettings.value &&
                                    portalCount > 0 &&
                                    contentFocusIndex.intValue in firstPortalIdx..lastPortalIdx
                                // Navigate action buttons left
                                if (section == "stream_integrations") {
                                    // On any integration row, Left steps back one action until it
                                    // reaches action 0. Only then does it leave content for the
                                    // section list.
                                    if (contentFocusIndex.intValue == 0 && integrationActionIndex.intValue > 0) {
                                        integrationActionIndex.intValue--
                                    } else if (contentFocusIndex.intValue > 0 && integrationActionIndex.intValue > 0) {
                                        integrationActionIndex.intValue--
                                    } else {
                                        // Leaving content keeps contentFocusIndex, so Right from
                                        // the section list returns to the same row. All action
                                        // indices are zeroed.
                                        activeZone.value = Zone.SECTION
                                        integrationActionIndex.intValue = 0
                                        addonActionIndex.intValue = 0
                                        iptvActionIndex.intValue = 0
                                        iptvHeldGroup.value = null
                                        catalogActionIndex.intValue = 0
                                    }
                                } else if (section == "stremio" && contentFocusIndex.intValue < stremioAddons.size &&
                                    addonActionIndex.intValue > 0
                                ) {
                                    // On an addon row, navigate action buttons
                                    addonActionIndex.intValue--
                                } else if (section == "iptv" && showIptvCategoriesSettings.value && iptvTabBarVisible &&
                                    contentFocusIndex.intValue == 0 && iptvActionIndex.intValue > 0
                                ) {
                                    // Stepping back one action on the tab bar selects the previous
                                    // StalkerCategoryTab straight away. getOrNull leaves the index
                                    // unchanged if it has no matching entry.
                                    val tab = StalkerCategoryTab.entries.getOrNull(iptvActionIndex.intValue - 1)
                                    if (tab != null) {
                                        // The action index and the view model's tab are changed
                                        // together, so the highlighted button and the shown tab
                                        // stay in step.
                                        iptvActionIndex.intValue--
                                        viewModel.setIptvCategoryTab(tab)
                                    }
                                } else if (section == "iptv" && iptvActionIndex.intValue > 0 &&
                                    (onIptvGroupRow || onIptvPlaylistRow || onIptvPortalRow)
                                ) {
                                    // Playlist, portal and group rows step back one action. At
                                    // action 0 the final else branch takes focus out to the
                                    // section list.
                                    iptvActionIndex.intValue--
                                } else if (section == "catalogs" && contentFocusIndex.intValue > 2 && catalogActionIndex.intValue > 0) {
                                    // Navigate action buttons left on catalog rows; the first
                                    // three rows have no actions.
                                    catalogActionIndex.intValue--
                                } else {
                                    // Beyond actionable rows — move left to the section list
                                    // and reset every per-section focus state.
                                    activeZone.value = Zone.SECTION
                                    // This reset covers every section, including sections with no
                                    // action columns, where Left always leaves content.
                                    integrationActionIndex.intValue = 0
                                    addonActionIndex.intValue = 0
                                    iptvActionIndex.intValue = 0
                                    iptvHeldGroup.value = null
                                    catalogActionIndex.intValue = 0
                                }
                            }
                            Zone.SIDEBAR -> {
                                if (sidebarFocusIndex.intValue > 0) {
                                    // Left in the top bar stops at item 0. coerceIn additionally
                                    // keeps the result inside 0..maxSidebarIndex.
                                    sidebarFocusIndex.intValue = (sidebarFocusIndex.intValue - 1).coerceIn(0, maxSidebarIndex)
                                }
                            }
                            Zone.SECTION -> {
                                // Do nothing
                            }
                        }
                        // Left is consumed in every zone, including the section list, where it has
                        // no effect.
                        return true
                    }
                    Key.DirectionRight -> {
                        when (activeZone.value) {
                            Zone.SIDEBAR -> {
                                // Right in the top bar stops at maxSidebarIndex without wrapping.
                                if (sidebarFocusIndex.intValue < maxSidebarIndex) {
                                    sidebarFocusIndex.intValue = (sidebarFocusIndex.intValue + 1).coerceIn(0, maxSidebarIndex)
                                }
                            }
                            Zone.SECTION -> {
                                // Entering content keeps contentFocusIndex, so the row last
                                // focused in this section is restored. The search-mode row gets
                                // the same sequential-mode preselection of action 1 as when Up
                                // lands on it.
                                activeZone.value = Zone.CONTENT
                                // Reset action indices when entering content
                                integrationActionIndex.intValue = if (section == "stream_integrations" && contentFocusIndex.intValue == 0 && uiState.value.streamSearchMode == com.zenvaria.tv.data.model.StreamSearchMode.SEQUENTIAL) 1 else 0
                                addonActionIndex.intValue = 0
                                iptvActionIndex.intValue = 0
                                iptvHeldGroup.value = null
                                catalogActionIndex.intValue = 0
                            }
                            Zone.CONTENT -> {
                                // Right also releases any held group, so reordering ends on any
                                // horizontal move.
                                iptvHeldGroup.value = null
                                // Navigate action buttons right
                                if (section == "stream_integrations") {
                                    // actionCount is the last index Right may reach. The
                                    // search-mode row has actions 0..1. Provider rows have 0..2
                                    // (toggle, up, down) only when there is more than one
                                    // provider; with a single provider actionCount is 0 and focus
                                    // stays on the toggle.
                                    val actionCount = when (contentFocusIndex.intValue) {
                                        0 -> 1
                                        else -> if (uiState.value.streamProviderItems.size > 1) 2 else 0
                                    }
                                    if (integrationActionIndex.intValue < actionCount) {
                                        integrationActionIndex.intValue++
                                    }
                                } else if (section == "stremio" && contentFocusIndex.intValue in stremioAddons.indices &&
                                    addonActionIndex.intValue < maxAddonActionIndex
                                ) {
                                    // On an addon row, navigate action buttons
                                    addonActionIndex.intValue++
                                } else if (section == "iptv" && showIptvCategoriesSettings.value && iptvTabBarVisible &&
                                    contentFocusIndex.intValue == 0
                                ) {
                                    // Steps to the next category tab and selects it. Past the last
                                    // entry getOrNull returns null, and focus and tab stay
                                    // unchanged.
                                    val tab = StalkerCategoryTab.entries.getOrNull(iptvActionIndex.intValue + 1)
                                    if (tab != null) {
                                        iptvActionIndex.intValue++
                                        viewModel.setIptvCategoryTab(tab)
                                    }
                                } else if (section == "iptv" && showIptvCategoriesSettings.value && iptvCatalogKind == null &&
                                    contentFocusIndex.intValue >= firstIptvGroupIndex(orderedLiveGroups, iptvTabBarVisible) &&
                                    iptvActionIndex.intValue < 1
                                ) {
                                    // Live group rows have two actions: 0 toggles the group's
                                    // visibility and 1 holds it for reordering. Right therefore
                                    // stops at 1.
                                    iptvActionIndex.intValue++
                                } else if (section == "iptv" && !showIptvCategoriesSettings.value &&
                                    contentFocusIndex.intValue in 1..uiState.value.iptvPlaylists.size &&
                                    iptvActionIndex.intValue < iptvRowMaxAction()
                                ) {
                                    // Playlist rows advance up to iptvRowMaxAction(). The Select
                                    // handler maps 0 browse, 1 enabled, 2 edit, 3 up, 4 down, and
                                    // any higher index removes.
                                    iptvActionIndex.intValue++
                                } else if (section == "iptv" && !showIptvCategoriesSettings.value &&
                                    uiState.value.stalkerPortals.isNotEmpty() &&
                                    contentFocusIndex.intValue in (1 + uiState.value.iptvPlaylists.size)..
                                    (uiState.value.iptvPlaylists.size + uiState.value.stalkerPortals.size) &&
                                    iptvActionIndex.intValue < iptvRowMaxAction()
                                ) {
                                    // Portal rows use the same limit and the same action order as
                                    // playlist rows; their range starts one row after the last
                                    // playlist.
                                    iptvActionIndex.intValue++
                                } else if (section == "catalogs" && contentFocusIndex.intValue > 2 && catalogActionIndex.intValue < 5) {
                                    // Navigate action buttons right on catalog rows, up to action 5.
                                    catalogActionIndex.intValue++
                                }
                            }
                        }
                        // Right is consumed in every zone, even when no index changed because a
                        // limit was reached.
                        return true
                    }
                    Key.Enter, Key.DirectionCenter, Key.NumPadEnter -> {
                        when (activeZone.value) {
                            Zone.SIDEBAR -> {
                                // With a profile present, top-bar index 0 is the profile switcher.
                                // Other indices are resolved by topBarFocusedItem, which receives
                                // hasProfile because the profile entry shifts the positions.
                                if (hasProfile && sidebarFocusIndex.intValue == 0) {
                                    onSwitchProfile()
                                } else {
                                    val sidebarItem = topBarFocusedItem(
                                        sidebarFocusIndex.intValue,
                                        hasProfile = hasProfile,
                                    )
                                    // SETTINGS and a null result, an index with no mapped item,
                                    // both leave Select consumed with no navigation.
                                    when (sidebarItem) {
                                        SidebarItem.HOME -> onNavigateToHome()
                                        SidebarItem.SEARCH -> onNavigateToSearch()
                                        SidebarItem.TV -> onNavigateToTv()
                                        SidebarItem.WATCHLIST -> onNavigateToWatchlist()
                                        // News and Music open through their navigation objects
                                        // rather than through constructor callbacks.
                                        SidebarItem.NEWS -> NewsNavigation.open()
                                        SidebarItem.MUSIC -> MusicNavigation.open()
                                        SidebarItem.SETTINGS -> { /* Already in Settings */ }
                                        null -> {}
                                    }
                                }
                            }
                            // Select on the section list enters content like Right does. Unlike
                            // Right, it leaves the action indices and any held group as they were.
                            Zone.SECTION -> activeZone.value = Zone.CONTENT
                            Zone.CONTENT -> {
                                // General sections use a row table:
                                // tvGeneralRowsForSection(section) lists row ids in display order,
                                // and the focused position is turned into an id. Each id keeps its
                                // action wherever a section places it. A focus index past the
                                // table gives null, which matches no branch.
                                if (section in tvGeneralSectionIds) {
                                    when (tvGeneralRowsForSection(section).getOrNull(contentFocusIndex.intValue)) {
                                        0 -> openContentLanguagePicker()
                                        1 -> openSubtitlePicker()
                                        2 -> openSecondarySubtitlePicker()
                                        3 -> openAudioLanguagePicker()
                                        65 -> openSecondaryAudioPicker()
                                        // Boolean rows read the current value from uiState and
                                        // write its negation. A press therefore always flips
                                        // whatever the state shows at that moment.
                                        67 -> viewModel.setExternalPlayer(!uiState.value.externalPlayer)
                                        66 -> viewModel.setAutoSourceFailover(!uiState.value.autoSourceFailover)
                                        // cycle* calls pass no value; the view model chooses the
                                        // next option.
                                        4 -> viewModel.cycleSubtitleSize()
                                        5 -> viewModel.cycleSubtitleColor()
                                        6 -> viewModel.cycleSubtitleOffset()
                                        7 -> viewModel.cycleSubtitleStyle()
                                        42 -> viewModel.cycleSubtitleFont()
                                        8 -> viewModel.toggleSubtitleStylized()
                                        9 -> viewModel.setFilterSubtitlesByLanguage(!uiState.value.filterSubtitlesByLanguage)
                                        45 -> viewModel.setUseForcedSubtitles(!uiState.value.useForcedSubtitles)
                                        // Dialog rows only set a MutableState flag here. Showing
                                        // the dialog is left to the composable that observes the
                                        // flag, which usually raises hasBlockingModal and so stops
                                        // this handler.
                                        74 -> showBilingualSettingsDialog.value = true
                                        10 -> viewModel.setAutoPlayNext(!uiState.value.autoPlayNext)
                                        11 -> viewModel.setAutoPlaySingleSource(!uiState.value.autoPlaySingleSource)
                                        12 -> viewModel.cycleAutoPlayMinQuality()
                                        43 -> viewModel.cycleAutoPlayMaxQuality()
                                        44 -> viewModel.cycleAutoPlayMaxSize()
                                        13 -> viewModel.setTrailerAutoPlay(!uiState.value.trailerAutoPlay)
                                        14 -> viewModel.setTrailerSoundEnabled(!uiState.value.trailerSoundEnabled)
                                        15 -> viewModel.cycleFrameRateMatchingMode()
                                        16 -> showQualityFiltersModal.value = true
                                        17 -> viewModel.toggleCardLayoutMode()
                                        18 -> openUiModeWarningDialog()
                                        19 -> viewModel.setSkipProfileSelection(!uiState.value.skipProfileSelection)
                                        20 -> viewModel.setOledBlackBackground(!uiState.value.oledBlackBackground)
                                        21 -> viewModel.cycleClockFormat()
                                        22 -> viewModel.setShowBudget(!uiState.value.showBudget)
                                        41 -> viewModel.setShowEpisodeRatings(!uiState.value.showEpisodeRatings)
                                        46 -> viewModel.cycleAnimeStructuringStyle()
                                        36 -> viewModel.setSmoothScrolling(!uiState.value.smoothScrolling)
                                        23 -> viewModel.setSpoilerBlurEnabled(!uiState.value.spoilerBlurEnabled)
                                        24 -> viewModel.cycleAccentColor()
                                        25 -> openDnsProviderPicker()
                                        26 -> viewModel.setShowLoadingStats(!uiState.value.showLoadingStats)
                                        35 -> showCustomUserAgentDialog.value = true
                                        27 -> viewModel.cycleVolumeBoost()
                                        28 -> viewModel.setSubtitleAiEnabled(!uiState.value.subtitleAiEnabled)
                                        29 -> showAiModelDialog.value = true
                                        30 -> viewModel.setSubtitleAiAutoSelect(!uiState.value.subtitleAiAutoSelect)
                                        38 -> viewModel.setSubtitleAiFindBestMatch(!uiState.value.subtitleAiFindBestMatch)
                                        48 -> viewModel.setSubtitleHearingSync(!uiState.value.subtitleHearingSync)
                                        39 -> viewModel.setSubtitlePreloadEnabled(!uiState.value.subtitlePreloadEnabled)
                                        40 -> viewModel.setDolbyVisionCompatEnabled(!uiState.value.dolbyVisionCompatEnabled)
                                        31 -> viewModel.setSubtitleRemoveHearingImpaired(!uiState.value.subtitleRemoveHearingImpaired)
                                        32 -> showAiApiKeyDialog.value = true
                                        33 -> viewModel.startAiKeyServer()
                                        // Both ids go to the same helper, which receives the
                                        // resolved row id as index so it can tell the two rows
                                        // apart.
                                        51, 52 -> onLiveAiSubsRowClick(
                                            context = context,
                                            index = tvGeneralRowsForSection(section)[contentFocusIndex.intValue],
                                        )
                                        34 -> viewModel.cycleTrailerDelay()
                                        37 -> viewModel.setTrailerInCards(!uiState.value.trailerInCards)
                                        47 -> viewModel.cycleGuideRowCount()
                                        49 -> viewModel.setNetflixHomeStyle(!uiState.value.netflixHomeStyle)
                                        50 -> viewModel.setWatchlistOnHome(!uiState.value.watchlistOnHome)
                                        59 -> viewModel.setComingUpOnHome(!uiState.value.comingUpOnHome)
                                        // Buffer settings are cycled through PlaybackBufferPrefs
                                        // with the context, not through the view model.
                                        72 -> PlaybackBufferPrefs.cycleVod(context)
                                        73 -> PlaybackBufferPrefs.cycleLive(context)
                                        53 -> viewModel.cyclePlaybackCacheSize()
                                        54 -> viewModel.clearPlaybackCache()
                                        60 -> showPlaybackCompatibility.value = true
                                        55 -> viewModel.setShowAddonStreamDetails(!uiState.value.showAddonStreamDetails)
                                        64 -> viewModel.setSeekThumbnailsEnabled(!uiState.value.seekThumbnailsEnabled)
                                        62 -> newsDialog.value = NewsSettingsDialog.TOPICS
                                        63 -> newsDialog.value = NewsSettingsDialog.SOURCES
                                        70 -> showMusicSources.value = true
                                        71 -> musicSourcesViewModel.clearCache()
                                        in 56..58,
                                        61,
                                        68,
                                        69 -> {
                                            // Each of these ids toggles the visibility of a
                                            // navigation section: navigationSectionForRow maps the
                                            // id to its key. visible is true exactly when the key
                                            // is currently hidden, so Select shows a hidden
                                            // section and hides a shown one.
                                            val navigationSection = navigationSectionForRow(
                                                tvGeneralRowsForSection(section)[contentFocusIndex.intValue],
                                            )
                                            viewModel.setNavigationSectionVisible(
                                                key = navigationSection,
                                                visible = navigationSection in uiState.value.hiddenNavigationSections,
                                            )
                                        }
                                    }
                                } else {
                                // Handle based on section type
                                when (section) {
                                    "iptv" -> {
                                        if (showIptvCategoriesSettings.value && iptvCatalogKind != null) {
                                            // Stalker category browser: the tab row switches
                                            // movies/series, then category rows toggle visibility.
                                            val kind = iptvCatalogKind
                                            // Category keys below are built from this playlist id,
                                            // so visibility is stored per playlist.
                                            val activePlaylistId = uiState.value.iptvSelectedPlaylistId.orEmpty()
                                            val stalkerCategories = iptvCatalogCategories
                                            // Row 0 is the tab bar and row 1 the show/hide-all
                                            // toggle. Category rows run from
                                            // firstStalkerCategoryIndex to
                                            // lastStalkerCategoryIndex, both derived from the
                                            // category count.
                                            val firstStalkerCatIndex = firstStalkerCategoryIndex(stalkerCategories.size)
                                            // The hidden set is picked by kind. The when has no
                                            // else branch, so MOVIES and SERIES are the only kinds
                                            // it has to cover.
                                            val hiddenStalkerCategories = when (kind) {
                                                StalkerCatalogKind.MOVIES -> uiState.value.iptvHiddenVodCategories
                                                StalkerCatalogKind.SERIES -> uiState.value.iptvHiddenSeriesCategories
                                            }
                                            if (contentFocusIndex.intValue == 0) {
                                                StalkerCategoryTab.entries.getOrNull(iptvActionIndex.intValue)
                                                    ?.let { viewModel.setIptvCategoryTab(it) }
                                            } else if (contentFocusIndex.intValue == 1 && stalkerCategories.isNotEmpty()) {
                                                // allSelected is true only when every category's
                                                // key, built by PlaylistGroupKey.build from the
                                                // playlist id and category id, is in the hidden set.
                                                // That flag is passed to the bulk setter, so one
                                                // press switches the whole list.
                                                val allSelected = stalkerCategories.all {
                                                    PlaylistGroupKey.build(activePlaylistId, it.id) in hiddenStalkerCategories
                                                }
                                                viewModel.setAllIptvStalkerCategoriesVisible(kind, activePlaylistId, allSelected)
                                            } else if (contentFocusIndex.intValue in firstStalkerCatIndex..
                                                lastStalkerCategoryIndex(stalkerCategories.size)
                                            ) {
                                                // Category i sits at row firstStalkerCatIndex + i.
                                                // getOrNull ignores rows outside the category list.
                                                stalkerCategories.getOrNull(contentFocusIndex.intValue - firstStalkerCatIndex)
                                                    ?.let { viewModel.toggleIptvHiddenStalkerCategory(kind, activePlaylistId, it.id) }
                                            }
                                            // Select is consumed here, so the Stalker browser
                                            // never reaches the live-group handling below.
                                            return true
                                        }
                                        if (showIptvCategoriesSettings.value) {
                                            val activePlaylistId = uiState.value.iptvSelectedPlaylistId.orEmpty()
                                            val liveGroups = orderedLiveGroups
                                            val hasTabs = iptvTabBarVisible
                                            val firstGroupIndex = firstIptvGroupIndex(liveGroups, hasTabs)
                                            val isLoadingGroups = liveGroups.isEmpty()

                                            // With tabs, row 0 is the tab bar, row 1 resets the
                                            // group order and row 2 is show/hide all, and groups
                                            // follow. Without tabs each header row moves up by
                                            // one.
                                            if (hasTabs && contentFocusIndex.intValue == 0) {
                                                StalkerCategoryTab.entries.getOrNull(iptvActionIndex.intValue)
                                                    ?.let { viewModel.setIptvCategoryTab(it) }
                                            } else if (contentFocusIndex.intValue == (if (hasTabs) 1 else 0)) {
                                                viewModel.resetIptvGroupOrder(activePlaylistId)
                                            } else if (contentFocusIndex.intValue == (if (hasTabs) 2 else 1) && !isLoadingGroups) {
                                                // The all-hidden row is skipped while liveGroups is
                                                // empty. all{} on an empty list returns true, which
                                                // would otherwise pass "all hidden" to the bulk
                                                // setter.
                                                val allHidden = liveGroups.all {
                                                    PlaylistGroupKey.build(activePlaylistId, it) in uiState.value.iptvHiddenGroups
                                                }
                                                viewModel.setAllIptvGroupsVisible(activePlaylistId, allHidden)
                                            } else {
                                                // Example: a first group at row 3 with 4 groups
                                                // gives lastGroupIndex 6, so rows 3..6 are group
                                                // rows.
                                                val lastGroupIndex = firstGroupIndex + liveGroups.size - 1
                                                if (contentFocusIndex.intValue in firstGroupIndex..lastGroupIndex) {
                                                    val group = liveGroups.getOrNull(contentFocusIndex.intValue - firstGroupIndex)
                                                    // Blank or missing group names are ignored, but
                                                    // Select is still consumed.
                                                    if (group.isNullOrBlank()) return true
                                                    when (iptvActionIndex.intValue) {
                                                        0 -> viewModel.toggleIptvHiddenGroup(activePlaylistId, group)
                                                        1 -> {
                                                            // Action 1 toggles the hold. If any group is already
                                                            // held, the press releases it; otherwise this group
                                                            // becomes held, and Up/Down then move it through
                                                            // moveHeldGroupInList.
                                                            iptvHeldGroup.value = if (iptvHeldGroup.value == null) group else null
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            // Same row layout as in the Left handler. The rows
                                            // after the last portal are fixed settings rows
                                            // counted from lastPortalIdx.
                                            val playlistCount = uiState.value.iptvPlaylists.size
                                            val portalCount = uiState.value.stalkerPortals.size
                                            val firstPortalIdx = 1 + playlistCount
                                            val lastPortalIdx = playlistCount + portalCount
                                            if (contentFocusIndex.intValue == 0) {
                                                // "Add M3U" row — open the add-playlist modal.
                                                editingIptvIndex.intValue = -1
                                                showIptvInput.value = true
                                            } else if (contentFocusIndex.intValue in 1..playlistCount) {
                                                // Playlist rows start at row 1, so the playlist's
                                                // list position is the focus row minus 1.
                                                val actionIndex = contentFocusIndex.intValue - 1
                                                // A mutable copy of the playlists is changed and
                                                // then saved whole through saveIptvPlaylists.
                                                val playlists = uiState.value.iptvPlaylists.toMutableList()
                                                val playlist = playlists.getOrNull(actionIndex) ?: return true
                                                when (iptvActionIndex.intValue) {
                                                    0 -> openIptvCategories(playlist.id)
                                                    1 -> {
                                                        // The playlist is replaced with a copy whose enabled
                                                        // flag is flipped, at the same position.
                                                        playlists[actionIndex] = playlist.copy(enabled = !playlist.enabled)
                                                        viewModel.saveIptvPlaylists(playlists)
                                                    }
                                                    2 -> {
                                                        editingIptvIndex.intValue = actionIndex
                                                        showIptvInput.value = true
                                                    }
                                                    // removeAt followed by add at actionIndex - 1 swaps
                                                    // the playlist with the one before it; for example
                                                    // [A, B, C] with B focused becomes [B, A, C]. The
                                                    // first playlist cannot move up, and
                                                    // contentFocusIndex is not changed here.
                                                    3 -> if (actionIndex > 0) {
                                                        playlists.add(
                                                            actionIndex - 1,
                                                            playlists.removeAt(actionIndex)
                                                        )
                                                        viewModel.saveIptvPlaylists(playlists)
                                                    }
                                                    // Moving down works the same way with actionIndex +
                                                    // 1; the last playlist cannot move down.
                                                    4 -> if (actionIndex < playlists.lastIndex) {
                                                        playlists.add(
                                                            actionIndex + 1,
                                                            playlists.removeAt(actionIndex)
                                                        )
                                                        viewModel.saveIptvPlaylists(playlists)
                                                    }
                                                    else -> {
                                                        // Any action index above 4 removes the playlist.
                                                        playlists.removeAt(actionIndex)
                                                        viewModel.saveIptvPlaylists(playlists)
                                                    }
                                                }
                                            } else if (portalCount > 0 && contentFocusIndex.intValue in firstPortalIdx..lastPortalIdx) {
                                                // Stalker portal row — Browse / Enabled / Edit /
                                                // Up / Down / Remove.
                                                val portal = uiState.value.stalkerPortals
                                                    .getOrNull(contentFocusIndex.intValue - firstPortalIdx)
                                                // A portal missing at this row still consumes
                                                // Select.
                                                if (portal == null) return true
                                                when (iptvActionIndex.intValue) {
                                                    0 -> openIptvCategories(portal.id)
                                                    1 -> viewModel.onToggleStalkerPortal(portal.id)
                                                    2 -> {
                                                        // The Stalker dialog fields are prefilled from the
                                                        // portal. stalkerEditId carries the portal id into
                                                        // the dialog before it opens.
                                                        stalkerEditId.value = portal.id
                                                        stalkerEditPortal.value = portal.portalUrl
                                                        stalkerEditMac.value = portal.macAddress
                                                        stalkerEditName.value = portal.name
                                                        showStalkerInput.value = true
                                                    }
                                                    3 -> viewModel.onMoveStalkerPortalUp(portal.id)
                                                    4 -> viewModel.onMoveStalkerPortalDown(portal.id)
                                                    else -> viewModel.onRemoveStalkerPortal(portal.id)
                                                }
                                            } else if (contentFocusIndex.intValue == lastPortalIdx + 1) {
                                                // Sort by row.
                                                val nextSort = when (uiState.value.iptvSortOrder) {
                                                    "provider" -> "number"
                                                    "number" -> "name"
                                                    else -> "provider"
                                                }
                                                // The sort order cycles provider → number → name →
                                                // provider, and any other stored value restarts at
                                                // provider.
                                                viewModel.setIptvSortOrder(nextSort)
                                            } else if (contentFocusIndex.intValue == lastPortalIdx + 2) {
                                                // The rows after sort are fixed toggles and actions.
                                                // With 2 playlists and 1 portal, lastPortalIdx is 3,
                                                // so sort is row 4, VOD search row 5, and so on up
                                                // to channel merging on row 12.
                                                viewModel.setVodSearchEnabled(!uiState.value.vodSearchEnabled)
                                            } else if (contentFocusIndex.intValue == lastPortalIdx + 3) {
                                                viewModel.setEpgVodActionsEnabled(!uiState.value.epgVodActionsEnabled)
                                            } else if (contentFocusIndex.intValue == lastPortalIdx + 4) {
                                                viewModel.setIptvFavoritesOnHome(!uiState.value.iptvFavoritesOnHome)
                                            } else if (contentFocusIndex.intValue == lastPortalIdx + 5) {
                                                viewModel.refreshIptv(bypassCache = true, force = true, showLoading = true)
                                            } else if (contentFocusIndex.intValue == lastPortalIdx + 6) {
                                                viewModel.clearIptvConfig()
                                            } else if (contentFocusIndex.intValue == lastPortalIdx + 7) {
                                                viewModel.setFallbackChannelLogosEnabled(!uiState.value.fallbackChannelLogosEnabled)
                                            } else if (contentFocusIndex.intValue == lastPortalIdx + 8) {
                                                viewModel.setIptvStartLastChannel(!uiState.value.iptvStartLastChannel)
                                            } else if (contentFocusIndex.intValue == lastPortalIdx + 9) {
                                                viewModel.setIptvMergeSourceChannels(!uiState.value.iptvMergeSourceChannels)
                                            }
                                        }
                                    }
                                    "stream_integrations" -> {
                                        // Perform action based on action index
                                        if (contentFocusIndex.intValue == 0) {
                                            // Search mode row: action 0 = parallel, otherwise sequential
                                            when (integrationActionIndex.intValue) {
                                                0 -> viewModel.setStreamSearchMode(com.zenvaria.tv.data.model.StreamSearchMode.PARALLEL)
                                                else -> viewModel.setStreamSearchMode(com.zenvaria.tv.data.model.StreamSearchMode.SEQUENTIAL)
                                            }
                                        } else {
                                            // Provider rows start at row 1, so provider i is on
                                            // row i + 1. A missing provider consumes Select with
                                            // no action.
                                            val provider = uiState.value.streamProviderItems.getOrNull(contentFocusIndex.intValue - 1) ?: return true
                                            // Addon-style provider action rows: [toggle, up, down].
                                            when (integrationActionIndex.intValue) {
                                                // The action index matches the Right handler's
                                                // range: 0 toggles, 1 and 2 reorder, and any other
                                                // value toggles.
                                                0 -> viewModel.toggleStreamProvider(provider.id)
                                                1 -> viewModel.moveStreamProviderUp(provider.id)
                                                2 -> viewModel.moveStreamProviderDown(provider.id)
                                                else -> viewModel.toggleStreamProvider(provider.id)
                                            }
                                        }
                                    }
                                    "home_server" -> {
                                        // Row 0 opens the home-server form and row 1 the Plex
                                        // form, both with cleared fields. Rows 2..n+1 edit the
                                        // existing connections, then test and disconnect follow.
                                        // With 2 connections, edit is on rows 2..3, test on row 4
                                        // and disconnect on row 5.
                                        when (contentFocusIndex.intValue) {
                                            0 -> {
                                                homeServerUrl.value = ""
                                                homeServerDisplayName.value = ""
                                                homeServerUsername.value = ""
                                                homeServerPassword.value = ""
                                                showHomeServerInput.value = true
                                            }
                                            1 -> {
                                                plexHomeServerDisplayName.value = ""
                                                plexHomeServerUrl.value = ""
                                                showPlexHomeServerInput.value = true
                                            }
                                            in 2..(uiState.value.homeServerConnections.size + 1) -> {
                                                // Connection i is on row i + 2. getOrNull plus
                                                // orEmpty means a missing connection opens the form
                                                // with empty fields instead of failing.
                                                val connection = uiState.value.homeServerConnections.getOrNull(contentFocusIndex.intValue - 2)
                                                homeServerUrl.value = connection?.baseUrl.orEmpty()
                                                homeServerDisplayName.value = connection?.serverName.orEmpty()
                                                homeServerUsername.value = connection?.userName.orEmpty()
                                                // The password is never prefilled from the
                                                // connection, so the form always opens with it
                                                // empty.
                                                homeServerPassword.value = ""
                                                showHomeServerInput.value = true
                                            }
                                            uiState.value.homeServerConnections.size + 2 -> viewModel.testHomeServerConnection()
                                            uiState.value.homeServerConnections.size + 3 -> viewModel.disconnectHomeServer()
                                        }
                                    }
                                    "catalogs" -> {
                                        when (contentFocusIndex.intValue) {
                                            0 -> {
                                                // Add Catalog button - open manual add dialog
                                                showCatalogInput.value = true
                                            }
                                            1 -> {
                                                // Add from a catalog pack
                                                showCatalogPackInput.value = true
                                            }
                                            2 -> {
                                                // Toggle the built-in collections as one unit.
                                                viewModel.toggleBuiltInCollections()
                                            }
                                            else -> {
                                                // Catalog i is on row i + 3, after the three fixed
                                                // rows. A missing catalog consumes Select with no
                                                // action.
                                                val catalog = uiState.value.catalogs.getOrNull(contentFocusIndex.intValue - 3) ?: return true
                                                // Perform action based on action index:
                                                // 0 = edit, 1 = move up, 2 = move down,
                                                // 3 = run in a coroutine, 4 = unpack, otherwise remove.
                                                when (catalogActionIndex.intValue) {
                                                    0 -> {
                                                        // YouTube catalogs open the dedicated manager.
                                                        if (catalog.sourceType == com.zenvaria.tv.data.model.CatalogSourceType.YOUTUBE) {
                                                            youTubeManagerCatalogId.value = catalog.id
                                                        } else {
                                                            openCatalogEditor(
                                                                viewModel = viewModel,
                                                                uiState = uiState,
                                                                kidsCatalogOptions = kidsCatalogOptions,
                                                                renameCatalogId = renameCatalogId,
                                                                renameCatalogTitle = renameCatalogTitle,
                                                                showCatalogRename = showCatalogRename,
                                                                catalog = catalog,
                                                            )
                                                        }
                                                    }
                                                    1 -> viewModel.moveCatalogUp(catalog.id)
                                                    2 -> viewModel.moveCatalogDown(catalog.id)
                                                    // Starts SettingsScreenSettingsScreenClosure35x1x4
                                                    // with the catalog and context on the given scope.
                                                    // The key handler returns without waiting for it.
                                                    3 -> scope.launch(
                                                        block = SettingsScreenSettingsScreenClosure35x1x4(catalog, context),
                                                    )
                                                    4 -> {
                                                        // Only for catalogs that belong to a
                                                        // bulk-deletable pack; a no-op otherwise.
                                                        if (catalog.packId != null &&
                                                            com.zenvaria.tv.data.model.isBulkDeletablePack(catalog)) {
                                                            viewModel.unpackCatalog(catalog.id)
                                                        }
                                                    }
                                                    else -> {
                                                        // Pack-aware delete: when the selected catalog
                                                        // belongs to a bulk-deletable pack, show a confirm
                                                        // dialog. Otherwise remove just this catalog.
                                                        if (isBulkDeletablePack(catalog)) {
                                                            // The pack id and name from getEffectivePackId and
                                                            // getEffectivePackName are stored for the confirm
                                                            // dialog, which opens when showDeletePackConfirm
                                                            // becomes true.
                                                            deletePackId.value = getEffectivePackId(catalog)
                                                            deletePackName.value = com.zenvaria.tv.data.model.getEffectivePackName(catalog)
                                                            showDeletePackConfirm.value = true
                                                        } else {
                                                            viewModel.removeCatalog(catalog.id)
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    "stremio" -> {
                                        val addons = stremioAddons
                                        // Rows 0..size-1 are add-ons, row size refreshes, row
                                        // size+1 browses community add-ons, and every later row
                                        // opens the custom add-on form.
                                        if (contentFocusIndex.intValue in addons.indices) {
                                            val focusedAddon = addons[contentFocusIndex.intValue]
                                            val availableActions = addonRowActions(focusedAddon)
                                            // The action index is looked up in this row's own
                                            // action list. An index with no entry, or any action
                                            // other than configure and delete, falls to the else
                                            // branch and toggles the add-on.
                                            when (availableActions.getOrNull(addonActionIndex.intValue)) {
                                                AddonRowAction.CONFIGURE -> addonConfigureTarget.value = focusedAddon
                                                AddonRowAction.DELETE -> {
                                                    viewModel.removeAddon(focusedAddon.id)
                                                    // After a delete, the action index returns to 0, so
                                                    // the next focused row starts on its first action.
                                                    addonActionIndex.intValue = 0
                                                    if (contentFocusIndex.intValue >= stremioAddons.size && contentFocusIndex.intValue > 0) {
                                                        contentFocusIndex.intValue--
                                                    }
                                                }
                                                else -> viewModel.toggleAddon(focusedAddon.id)
                                            }
                                        } else if (contentFocusIndex.intValue == addons.size) {
                                            // Refresh add-ons
                                            viewModel.refreshAddons()
                                        } else if (contentFocusIndex.intValue == addons.size + 1) {
                                            // Browse community add-ons
                                            showCommunityAddons.value = true
                                        } else {
                                            // Add custom add-on
                                            showCustomAddonInput.value = true
                                        }
                                    }
                                    "accounts" -> {
                                        when (contentFocusIndex.intValue) {
                                            0 -> {
                                                // Cloud row: when logged in, Select asks for
                                                // disconnect confirmation; otherwise it starts
                                                // sign-in.
                                                if (uiState.value.isLoggedIn) {
                                                    showCloudDisconnectConfirm.value = true
                                                } else {
                                                    viewModel.startCloudAuth()
                                                }
                                            }
                                            1 -> {
                                                // Trakt row: when authenticated, Select asks for
                                                // disconnect confirmation; while connecting it
                                                // cancels the pending auth; otherwise it starts
                                                // auth.
                                                if (uiState.value.isTraktAuthenticated) {
                                                    showTraktDisconnectConfirm.value = true
                                                } else if (uiState.value.isTraktConnecting) {
                                                    viewModel.cancelTraktAuth()
                                                } else {
                                                    viewModel.startTraktAuth()
                                                }
                                            }
                                            2 -> {
                                                // A connected MDBList whose verification failed
                                                // counts as not connected. Select then cancels a
                                                // pending auth or starts a new one instead of
                                                // offering disconnect.
                                                if (uiState.value.isMdbListConnected && !uiState.value.mdbListVerificationFailed) {
                                                    showMdbListDisconnectConfirm.value = true
                                                } else if (uiState.value.mdbListLoading) {
                                                    viewModel.cancelMdbListAuth()
                                                } else {
                                                    viewModel.startMdbListAuth()
                                                }
                                            }
                                            3 -> {
                                                // Simkl disconnects without a confirm dialog, and
                                                // does so while its dialog is showing too.
                                                if (uiState.value.isSimklConnected || uiState.value.showSimklDialog) {
                                                    viewModel.disconnectSimkl()
                                                } else {
                                                    viewModel.startSimklAuth()
                                                }
                                            }
                                            4 -> viewModel.toggleWeTrakr()
                                            // Each read-mode row moves its tracking feature to the
                                            // mode returned by nextTrackingMode, which also
                                            // receives the whole UI state.
                                            5 -> viewModel.setTrackingReadMode(
                                                TrackingFeature.WATCHLIST,
                                                uiState.value.watchlistReadMode.nextTrackingMode(uiState.value),
                                            )
                                            6 -> viewModel.setTrackingReadMode(
                                                TrackingFeature.CONTINUE_WATCHING,
                                                uiState.value.continueWatchingReadMode.nextTrackingMode(uiState.value),
                                            )
                                            7 -> viewModel.setTrackingReadMode(
                                                TrackingFeature.WATCHED,
                                                uiState.value.watchedReadMode.nextTrackingMode(uiState.value),
                                            )
                                            // Write-target rows only flip when their service is
                                            // connected; otherwise Select does nothing.
                                            8 -> if (uiState.value.isTraktAuthenticated) {
                                                viewModel.setTrackingWriteTarget(SyncProvider.TRAKT, !uiState.value.writeToTrakt)
                                            }
                                            9 -> if (uiState.value.isSimklConnected) {
                                                viewModel.setTrackingWriteTarget(SyncProvider.SIMKL, !uiState.value.writeToSimkl)
                                            }
                                            10 -> if (uiState.value.weTrakrConnected) {
                                                viewModel.setTrackingWriteTarget(SyncProvider.WETRAKR, !uiState.value.writeToWeTrakr)
                                            }
                                            11 -> onNavigateToTelegramSettings()
                                            // On devices where Discord RPC is unsupported the row
                                            // does nothing. Otherwise it logs in or out depending
                                            // on the current value of isLoggedInFlow.
                                            12 -> if (DiscordRpcManager.isSupported()) {
                                                if (DiscordRpcManager.isLoggedInFlow().value) {
                                                    DiscordRpcManager.logout()
                                                } else {
                                                    DiscordRpcManager.login(context)
                                                }
                                            }
                                            13 -> viewModel.forceCloudSyncNow()
                                            14 -> viewModel.forceTraktSync()
                                            15 -> {
                                                val updateStatus = uiState.value.updateStatus
                                                // Update row: when installableApk returns an APK,
                                                // Select installs it or asks for permission.
                                                // Otherwise it starts a forced check, except while
                                                // an install is running.
                                                if (updateStatus.installableApk() != null) {
                                                    viewModel.installAppUpdateOrRequestPermission()
                                                } else if (updateStatus !is UpdateStatus.Installing) {
                                                    viewModel.checkForAppUpdates(fromUserAction = true, force = true)
                                                }
                                            }
                                            16 -> viewModel.setQuietUpdateNotifications(
                                                !uiState.value.quietUpdateNotifications
                                            )
                                            17 -> viewModel.setDiagnosticsSharingEnabled(
                                                !uiState.value.diagnosticsSharingEnabled
                                            )
                                            // External pages open through openExternalUrl with the
                                            // screen's context.
                                            18 -> openExternalUrl(context, "https://site.example/privacy")
                                            19 -> openExternalUrl(context, "https://auth.site.example/delete")
                                            20 -> showCredits.value = true
                                            21 -> viewModel.setUsageStatisticsEnabled(
                                                !uiState.value.usageStatisticsEnabled
                                            )
                                        }
                                    }
                                    "plugins" -> {
                                        // Dispatched to the plugin content column for any
                                        // focus index; the column matches on the index.
                                        pluginsEnterTrigger.intValue = contentFocusIndex.intValue
                                    }
                                }
                                }
                            }
                        }
                        // Select is consumed in every zone and section, including rows where it
                        // has no effect.
                        return true
                    }
                    Key.Escape -> {
                        // Escape calls goBack in every zone, without resetting any focus state.
                        goBack()
                        return true
                    }
                    else -> {}
                }
            }
            else -> {}
        }
        // Reached for key-ups that were not consumed above and for key-downs of keys without a
        // branch. false lets those events propagate.
        return false
    }
}
