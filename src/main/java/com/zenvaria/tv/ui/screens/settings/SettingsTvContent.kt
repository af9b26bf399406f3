/*
 * Builds and draws the content pane of the TV settings screen, where a key handler moves focus by
 * row index and action index instead of by touch. tvSectionRows turns SettingsUiState into a flat
 * list of TvRow values for one section, and tvGeneralRow fills general, appearance and playback
 * rows by numeric id. TvSettingsContent draws that list, marking the row at the handler's focus
 * index and the button at its action index, and scrolls the focused row into view. Catalog rows
 * are drawn separately, after the fixed rows. TvSettingsState holds the handler's indices and
 * dialog flags as Compose state, kept across recompositions by rememberTvSettingsState.
 */
package com.zenvaria.tv.ui.screens.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDownward
import androidx.compose.material.icons.filled.ArrowUpward
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.SwapVert
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.ui.screens.news.NewsSettingsDialog
import com.zenvaria.tv.ui.components.CardLayoutMode
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography

/** One row of the TV settings content: its title, value and the labels of its buttons (none for a plain row). */
internal data class TvRow(val title: String, val value: String? = null, val actions: List<String> = emptyList())

/**
 * The content rows of [section] on a TV, in the order the key handler numbers them. The catalogs
 * section's catalog rows (from 3) are drawn by the catalogs row closure and are not listed here.
 */
@Composable
internal fun tvSectionRows(section: String, uiState: SettingsUiState, musicCacheValue: String?, appVersion: String?): List<TvRow> {
    /**
     * The labels are read once per call, so every toggle row in the returned list shows the same
     * on and off strings.
     */
    val on = stringResource(R.string.on)
    val off = stringResource(R.string.off)
    /**
     * Local helper passed to tvGeneralRow as a function reference, so general rows format their
     * booleans the same way.
     */
    fun flag(value: Boolean) = if (value) on else off
    val connected = stringResource(R.string.connected)
    val disconnected = stringResource(R.string.settings_disconnected)
    /**
     * A true value shows the given name when there is one, otherwise the connected label; for
     * example, status(true, null) gives the connected label and status(true, "name") gives "name".
     * A false value always shows the disconnected label, whatever name is passed.
     */
    fun status(value: Boolean, name: String? = null) = if (value) name ?: connected else disconnected
    val categories = stringResource(R.string.settings_iptv_categories)
    /**
     * The button labels are read here so that sourceActions can build the same six-label list for
     * every playlist and portal row.
     */
    val edit = stringResource(R.string.settings_source_menu_edit)
    val delete = stringResource(R.string.delete)
    // A playlist's or portal's buttons, as the handler's action index walks them.
    fun sourceActions(enabled: Boolean) = listOf(categories, flag(enabled), edit, "\u2191", "\u2193", delete)
    /**
     * Row positions depend on list sizes, so they must stay in step with the key handler's
     * numbering. In "stremio", n addons fill indices 0 to n-1, then refresh, community addons and
     * add addon follow at n, n+1 and n+2. In "iptv", add playlist is 0, playlists follow, then
     * portals, then nine fixed rows; with two playlists and one portal, the portal is at 3 and the
     * sort row at 4. In "home_server", connections start at 2. "accounts" always has 22 rows. Any
     * unknown section gives no rows.
     */
    return when (section) {
        in tvGeneralSectionIds -> tvGeneralRowsForSection(section).map { id -> tvGeneralRow(id, uiState, ::flag, musicCacheValue) }
        "catalogs" -> listOf(
            TvRow(stringResource(R.string.add_catalog), stringResource(R.string.add_catalog_desc)),
            TvRow(stringResource(R.string.settings_catalog_pack_import_title), stringResource(R.string.settings_catalog_pack_import_desc)),
            TvRow(stringResource(R.string.settings_builtin_collections_title), stringResource(R.string.settings_builtin_collections_desc))
        )
        "stremio" -> uiState.addons.map { addon ->
            TvRow(addon.name.ifBlank { addon.id }, addon.url, addonRowActions(addon).map {
                // The labels come in the order that addonRowActions gives, so the action index
                // picks the same button the handler runs. The when covers every AddonRowAction
                // value.
                when (it) {
                    // The toggle button shows the addon's current state, not a fixed label.
                    AddonRowAction.TOGGLE -> flag(addon.isEnabled)
                    AddonRowAction.CONFIGURE -> stringResource(R.string.settings_community_addon_configure)
                    AddonRowAction.DELETE -> stringResource(R.string.delete)
                }
            })
        } + listOf(
            TvRow(stringResource(R.string.refresh_addons), stringResource(R.string.settings_refresh_addons_desc)),
            TvRow(stringResource(R.string.settings_community_addons), stringResource(R.string.settings_community_addons_desc)),
            TvRow(stringResource(R.string.settings_section_add_addon))
        )
        "iptv" -> listOf(TvRow(stringResource(R.string.settings_add_tv_playlist))) +
            uiState.iptvPlaylists.map { TvRow(it.name, it.m3uUrl, sourceActions(it.enabled)) } +
            uiState.stalkerPortals.map { TvRow(it.name, it.portalUrl, sourceActions(it.enabled)) } +
            listOf(
                TvRow(stringResource(R.string.search_filter_sort), uiState.iptvSortOrder),
                TvRow(stringResource(R.string.settings_iptv_vod_search), flag(uiState.vodSearchEnabled)),
                TvRow(stringResource(R.string.settings_epg_vod_actions), flag(uiState.epgVodActionsEnabled)),
                TvRow(stringResource(R.string.settings_iptv_favorites_home), flag(uiState.iptvFavoritesOnHome)),
                TvRow(stringResource(R.string.refresh_iptv), uiState.iptvProgressText),
                TvRow(stringResource(R.string.delete_iptv)),
                TvRow(stringResource(R.string.settings_iptv_fallback_logos), flag(uiState.fallbackChannelLogosEnabled)),
                TvRow(stringResource(R.string.settings_iptv_start_last_channel), flag(uiState.iptvStartLastChannel)),
                TvRow(stringResource(R.string.settings_iptv_merge_sources), flag(uiState.iptvMergeSourceChannels))
            )
        "home_server" -> listOf(
            TvRow(stringResource(R.string.settings_add_server)),
            TvRow("Plex", stringResource(R.string.settings_add_server))
        ) + uiState.homeServerConnections.map { TvRow(it.serverName.ifBlank { it.baseUrl }, it.userName) } + listOf(
            TvRow(stringResource(R.string.settings_test_connection), stringResource(R.string.settings_test_reach_servers)),
            TvRow(stringResource(R.string.settings_disconnect_all))
        )
        "accounts" -> listOf(
            TvRow(stringResource(R.string.cloud_account), status(uiState.isLoggedIn)),
            TvRow(stringResource(R.string.trakt_account), uiState.traktCode?.let { "${it.userCode}  ${it.verificationUrl}" } ?: status(uiState.isTraktAuthenticated, uiState.traktUsername)),
            TvRow(stringResource(R.string.mdblist_account), status(uiState.isMdbListConnected, uiState.mdbListUsername)),
            TvRow(stringResource(R.string.settings_simkl_connect_title), uiState.simklUserCode?.takeIf { uiState.showSimklDialog } ?: status(uiState.isSimklConnected)),
            TvRow(stringResource(R.string.settings_connect_wetrakr), uiState.weTrakrDeviceCode?.let { "${it.userCode}  ${it.verificationUrl}" } ?: status(uiState.weTrakrConnected)),
            TvRow(stringResource(R.string.watchlist), uiState.watchlistReadMode.name),
            TvRow(stringResource(R.string.continue_watching), uiState.continueWatchingReadMode.name),
            TvRow(stringResource(R.string.watched), uiState.watchedReadMode.name),
            TvRow(stringResource(R.string.settings_routing_update_trakt), flag(uiState.writeToTrakt)),
            TvRow(stringResource(R.string.settings_routing_update_simkl), flag(uiState.writeToSimkl)),
            TvRow(stringResource(R.string.settings_wetrakr_update), flag(uiState.writeToWeTrakr)),
            TvRow(stringResource(R.string.stream_integration_telegram), stringResource(R.string.settings_telegram_desc)),
            TvRow(stringResource(R.string.discord_connect_title)),
            TvRow(stringResource(R.string.settings_force_sync)),
            TvRow(stringResource(R.string.trakt_account), stringResource(R.string.settings_force_sync)),
            TvRow(stringResource(R.string.settings_check_updates), appVersion),
            TvRow(stringResource(R.string.settings_quiet_update_notifications), flag(uiState.quietUpdateNotifications)),
            TvRow(stringResource(R.string.settings_diagnostics_sharing), flag(uiState.diagnosticsSharingEnabled)),
            TvRow(stringResource(R.string.settings_privacy_policy), stringResource(R.string.settings_privacy_policy_desc)),
            TvRow(stringResource(R.string.settings_privacy_data_deletion), stringResource(R.string.settings_privacy_data_deletion_desc)),
            TvRow(stringResource(R.string.about_credits), stringResource(R.string.about_credits_description)),
            TvRow(stringResource(R.string.settings_usage_statistics), flag(uiState.usageStatisticsEnabled))
        )
        else -> emptyList()
    }
}

/** The title and value of a general, appearance or playback row by its id. */
@Composable
private fun tvGeneralRow(id: Int, state: SettingsUiState, flag: (Boolean) -> String, musicCacheValue: String?): TvRow = when (id) {
    // Boolean rows show the on or off label through flag, while choice rows show the stored value
    // as it is. The when checks branches in order, so the NAVIGATION_ROWS set is tested before the
    // literal ids listed below it.
    10 -> TvRow(stringResource(R.string.auto_play_next_title), flag(state.autoPlayNext))
    11 -> TvRow(stringResource(R.string.auto_play_desc), flag(state.autoPlaySingleSource))
    // The stored override string is shown as the value, with no mapping to a label.
    18 -> TvRow(stringResource(R.string.ui_mode), state.deviceModeOverride)
    19 -> TvRow(stringResource(R.string.skip_profile), flag(state.skipProfileSelection))
    // A blank agent shows "-" so that the row never looks empty.
    35 -> TvRow(stringResource(R.string.custom_user_agent), state.customUserAgent.ifBlank { "-" })
    62 -> TvRow(stringResource(R.string.news_topics_section), stringResource(R.string.news_topics_desc))
    63 -> TvRow(stringResource(R.string.news_sources_section), stringResource(R.string.news_sources_desc))
    70 -> TvRow(stringResource(R.string.music_sources_title))
    // The cache value comes from the caller and is null while none is given, which leaves the
    // value text out.
    71 -> TvRow(stringResource(R.string.music_cache_clear), musicCacheValue)
    in NAVIGATION_ROWS -> {
        // The navigation section is looked up from the row id. Its title resource and its hidden
        // state both come from that one section.
        val section = navigationSectionForRow(id)
        // The flag is inverted: the row reads on when the section is not in
        // hiddenNavigationSections, so hiding a section turns its row off.
        TvRow(stringResource(navigationSectionTitle(section)), flag(section !in state.hiddenNavigationSections))
    }
    46 -> TvRow(stringResource(R.string.anime_episode_structuring), stringResource(R.string.anime_episode_structuring_desc))
    47 -> TvRow(stringResource(R.string.guide_rows), stringResource(R.string.guide_rows_desc))
    34 -> TvRow(stringResource(R.string.trailer_delay), stringResource(R.string.trailer_delay_desc))
    27 -> TvRow(stringResource(R.string.volume_boost), stringResource(R.string.volume_boost_desc))
    9 -> TvRow(stringResource(R.string.filter_subtitles), flag(state.filterSubtitlesByLanguage))
    45 -> TvRow(stringResource(R.string.use_forced_subtitles), flag(state.useForcedSubtitles))
    39 -> TvRow(stringResource(R.string.subtitle_preload_title), flag(state.subtitlePreloadEnabled))
    31 -> TvRow(stringResource(R.string.ai_remove_hi_title), flag(state.subtitleRemoveHearingImpaired))
    4 -> TvRow(stringResource(R.string.subtitle_size), stringResource(R.string.subtitle_size_desc))
    5 -> TvRow(stringResource(R.string.subtitle_color), stringResource(R.string.subtitle_color_desc))
    6 -> TvRow(stringResource(R.string.subtitle_offset), stringResource(R.string.subtitle_offset_desc))
    7 -> TvRow(stringResource(R.string.subtitle_style), stringResource(R.string.subtitle_style_desc))
    42 -> TvRow(stringResource(R.string.subtitle_font), stringResource(R.string.subtitle_font_desc))
    8 -> TvRow(stringResource(R.string.subtitle_stylized), stringResource(R.string.subtitle_stylized_desc))
    24 -> TvRow(stringResource(R.string.accent_color), state.accentColor)
    20 -> TvRow(stringResource(R.string.oled_black_background), flag(state.oledBlackBackground))
    // A title-only row; TvSettingsRow leaves out the value text when it is null.
    17 -> TvRow(stringResource(R.string.card_layout))
    21 -> TvRow(stringResource(R.string.clock_format), state.clockFormat)
    22 -> TvRow(stringResource(R.string.show_budget), flag(state.showBudget))
    49 -> TvRow(stringResource(R.string.netflix_home_style), flag(state.netflixHomeStyle))
    36 -> TvRow(stringResource(R.string.smooth_scrolling), flag(state.smoothScrolling))
    13 -> TvRow(stringResource(R.string.trailer_auto_play), flag(state.trailerAutoPlay))
    37 -> TvRow(stringResource(R.string.trailer_in_cards), flag(state.trailerInCards))
    14 -> TvRow(stringResource(R.string.trailer_sound), flag(state.trailerSoundEnabled))
    50 -> TvRow(stringResource(R.string.watchlist_on_home), flag(state.watchlistOnHome))
    59 -> TvRow(stringResource(R.string.coming_up_on_home), flag(state.comingUpOnHome))
    43 -> TvRow(stringResource(R.string.auto_play_max_quality), state.autoPlayMaxQuality)
    12 -> TvRow(stringResource(R.string.auto_play_min_quality), state.autoPlayMinQuality)
    // Zero means no limit and shows "-"; any other value, such as 4, shows "4 GB".
    44 -> TvRow(stringResource(R.string.auto_play_max_size), if (state.autoPlayMaxSizeGb == 0) "-" else "${state.autoPlayMaxSizeGb} GB")
    67 -> TvRow(stringResource(R.string.external_player), flag(state.externalPlayer))
    64 -> TvRow(stringResource(R.string.seek_thumbnails), flag(state.seekThumbnailsEnabled))
    40 -> TvRow(stringResource(R.string.dv_compat_title), flag(state.dolbyVisionCompatEnabled))
    28 -> TvRow(stringResource(R.string.ai_subtitles_section), flag(state.subtitleAiEnabled))
    // When no model is chosen, the displayName lookup short-circuits to null and the row shows
    // "-".
    29 -> TvRow(stringResource(R.string.ai_model_title), state.subtitleAiModel?.displayName ?: "-")
    // Only a not-set or saved label is shown, chosen by whether the key is blank, so the key text
    // itself never appears in the row.
    32 -> TvRow(stringResource(R.string.ai_api_key_title), stringResource(if (state.subtitleAiApiKey.isBlank()) R.string.ai_key_not_set else R.string.ai_key_saved_title))
    // The size is shown in whole GB as stored, with no conversion.
    53 -> TvRow(stringResource(R.string.playback_cache_size), "${state.playbackCacheSizeGb} GB")
    54 -> TvRow(stringResource(R.string.clear_playback_cache))
    // The value counts only the enabled filters; with five filters and three enabled, it shows
    // "3".
    16 -> TvRow(stringResource(R.string.quality_filters), state.qualityFilters.count { it.enabled }.toString())
    // Any id without a branch falls through to the else, which shows the bare number as the title
    // with no value.
    60 -> TvRow(stringResource(R.string.playback_compatibility), stringResource(R.string.playback_compatibility_desc))
    else -> TvRow(id.toString())
}

/**
 * Row ids that toggle whether a navigation section is visible. They are matched as a group in
 * tvGeneralRow before any literal id.
 */
private val NAVIGATION_ROWS = setOf(56, 57, 58, 61, 68, 69)

/**
 * The content of [section] on a TV: its rows, with the one at [focusIndex] marked while [focused]
 * and its button at [actionIndex]; a click puts the handler's focus on the row and runs its action
 * as OK would. Live AI subtitle rows (51, 52) are drawn by their own row; the catalogs section's
 * catalogs by [catalogRow].
 */
@Composable
internal fun TvSettingsContent(
    section: String,
    rows: List<TvRow>,
    focusIndex: Int,
    actionIndex: Int,
    focused: Boolean,
    catalogCount: Int,
    catalogRow: SettingsScreenCatalogsSettingsLambdaInlinedItemsIndexedClosure10x0x3,
    onRowClick: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // The general ids line up with rows by index, so the id at position i belongs to rows[i] and
    // chooses how that row is drawn.
    val generalIds = tvGeneralRowsForSection(section)
    @Composable
    fun row(index: Int) {
        // Only one row is marked, and only while the content pane, not the sidebar, holds focus.
        val isFocused = focused && index == focusIndex
        // Each row keeps its own requester across recompositions, so the effect below scrolls that
        // row and not another.
        val bringIntoView = remember { BringIntoViewRequester() }
        // The effect restarts whenever the focus flag changes, but it only scrolls when the row
        // gains focus. Losing focus does nothing.
        LaunchedEffect(isFocused) { if (isFocused) bringIntoView.bringIntoView() }
        val rowModifier = Modifier.bringIntoViewRequester(bringIntoView)
        // Past the end of the id list, getOrNull gives null, so rows that have no general id are
        // drawn as plain TvSettingsRow rows.
        when (val id = generalIds.getOrNull(index)) {
            // The live AI rows get the bring-into-view modifier too, along with a click that
            // reports the same row index as any other row.
            51, 52 -> LiveAiSubsTvRow(id, isFocused, rowModifier.clickable { onRowClick(index) })
            else -> TvSettingsRow(rows[index], isFocused, if (isFocused) actionIndex else -1, rowModifier) { onRowClick(index) }
        }
    }
    // Only catalogs uses a lazy list, since its catalog count can be large. Every other section
    // draws all of its rows at once in a scrolling Column.
    if (section == "catalogs") {
        // The catalog rows follow the three fixed rows, drawn by the catalogs row closure.
        val listState = rememberLazyListState()
        // Scrolling keeps two items above the focused one in view; focusIndex 5 scrolls to item 3,
        // and focusIndex 1 is clamped to 0. An index beyond the fixed rows plus the catalogs is
        // ignored. With three fixed rows and ten catalogs, the valid indices run from 0 to 12.
        LaunchedEffect(focusIndex) { if (focusIndex in 0 until rows.size + catalogCount) listState.scrollToItem((focusIndex - 2).coerceAtLeast(0)) }
        LazyColumn(modifier, state = listState, verticalArrangement = Arrangement.spacedBy(4.dp)) {
            items(rows.size) { index -> row(index) }
            // The index starts again at 0 here, so the closure gets the catalog's own position
            // while its list position is rows.size plus that index.
            items(catalogCount) { index -> catalogRow.invoke(this, index) }
        }
    } else {
        // The scroll state is remembered here, so the focused row's bring-into-view request has a
        // scrollable parent to move.
        Column(modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            rows.indices.forEach { index -> row(index) }
        }
    }
}

/** A settings row on a TV: marked while the key handler's focus is on it, with its buttons. */
@Composable
private fun TvSettingsRow(row: TvRow, focused: Boolean, actionIndex: Int, modifier: Modifier, onClick: () -> Unit) {
    // One shape is shared by the background and the border, so the two outlines match.
    val shape = RoundedCornerShape(12.dp)
    // Padding comes after clickable, so the click area covers the whole row, padding included.
    Row(
        modifier.fillMaxWidth()
            .background(if (focused) BackgroundElevated else Color.Transparent, shape)
            .border(2.dp, if (focused && row.actions.isEmpty()) MaterialTheme.colorScheme.primary else Color.Transparent, shape)
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title takes all the width that is left, which pushes the value and buttons to the
        // right edge.
        Text(row.title, color = TextPrimary, style = ZenvariaTypography.body, modifier = Modifier.weight(1f))
        if (row.value != null) Text(row.value, color = TextSecondary, style = ZenvariaTypography.body)
        // A button is chosen when its position equals actionIndex; because unfocused rows pass -1,
        // no button is chosen on them.
        row.actions.forEachIndexed { index, label ->
            val chosen = index == actionIndex
            Text(
                label, color = TextPrimary, style = ZenvariaTypography.caption,
                modifier = Modifier
                    .background(if (chosen) Color.White.copy(alpha = 0.18f) else Color.White.copy(alpha = 0.06f), RoundedCornerShape(16.dp))
                    .border(2.dp, if (chosen) MaterialTheme.colorScheme.primary else Color.Transparent, RoundedCornerShape(16.dp))
                    .padding(horizontal = 10.dp, vertical = 4.dp)
            )
        }
    }
}

/**
 * A catalog's row in the catalogs section on a TV: its title and layout, and the buttons the key
 * handler's action index walks (rename, up, down, layout, unpack for the first of a pack, remove).
 */
@Composable
internal fun TvCatalogSettingsRow(
    catalog: CatalogConfig,
    @Suppress("UNUSED_PARAMETER") index: Int,
    isFocused: Boolean,
    actionIndex: Int,
    isSelected: Boolean,
    isFirstOfPackGroup: Boolean,
    currentLayout: CardLayoutMode,
    onRename: (CatalogConfig) -> Unit,
    onMoveUp: (CatalogConfig) -> Unit,
    onMoveDown: (CatalogConfig) -> Unit,
    onUnpack: (CatalogConfig) -> Unit,
    onToggle: (CatalogConfig) -> Unit
) {
    // The row is marked when it is focused or selected, so a multi-selection stays visible while
    // focus moves on.
    val shape = RoundedCornerShape(12.dp)
    Row(
        Modifier.fillMaxWidth()
            .background(if (isFocused || isSelected) BackgroundElevated else Color.Transparent, shape)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(catalog.title, color = TextPrimary, style = ZenvariaTypography.body, modifier = Modifier.weight(1f))
        // The layout mode is shown as its enum name in lowercase.
        Text(currentLayout.name.lowercase(), color = TextSecondary, style = ZenvariaTypography.caption)
        // Every entry is non-null, so the list always holds six buttons, from rename at 0 to
        // remove at 5, and the handler's action index matches these positions. The layout button
        // and the check button for catalogs that are not the first of a pack do nothing on click.
        val chips: List<Triple<ImageVector, (CatalogConfig) -> Unit, Boolean>> = listOfNotNull(
            Triple(Icons.Default.Edit, onRename, false),
            Triple(Icons.Default.ArrowUpward, onMoveUp, false),
            Triple(Icons.Default.ArrowDownward, onMoveDown, false),
            Triple(Icons.Default.SwapVert, { _: CatalogConfig -> }, false),
            if (isFirstOfPackGroup) Triple(Icons.Default.VisibilityOff, onUnpack, false) else Triple(Icons.Default.Check, { _: CatalogConfig -> }, false),
            Triple(Icons.Default.Delete, onToggle, true)
        )
        // Only the last button is marked destructive. Each click passes this row's catalog to its
        // callback.
        chips.forEachIndexed { chip, (icon, action, destructive) ->
            CatalogActionChip(icon, focused = chip == actionIndex, onClick = { action(catalog) }, destructive = destructive)
        }
    }
}

/** The key handler's own state on a TV: its indices and the flags its rows set. */
internal class TvSettingsState {
    /**
     * Each field is its own Compose state, so writing one recomposes only what reads it. The
     * indices start at 0, on the first row or button.
     */
    val contentFocusIndex = mutableIntStateOf(0)
    /**
     * Null means no IPTV group is held.
     */
    val iptvHeldGroup = mutableStateOf<String?>(null)
    val showIptvCategoriesSettings = mutableStateOf(false)
    /**
     * The action indices are kept apart for IPTV sources, integrations, addons and catalogs, so
     * each section keeps its own button position.
     */
    val iptvActionIndex = mutableIntStateOf(0)
    val integrationActionIndex = mutableIntStateOf(0)
    val addonActionIndex = mutableIntStateOf(0)
    val catalogActionIndex = mutableIntStateOf(0)
    val sidebarFocusIndex = mutableIntStateOf(0)
    /**
     * Decides whether key input drives the sidebar or the content, and TvSettingsContent's focused
     * flag shows the content side.
     */
    val isSidebarFocused = mutableStateOf(false)
    val showBilingualSettingsDialog = mutableStateOf(false)
    /**
     * Null means no news dialog is open.
     */
    val newsDialog = mutableStateOf<NewsSettingsDialog?>(null)
    /**
     * -1 sits outside every list index, so it can never match a real playlist.
     */
    val editingIptvIndex = mutableIntStateOf(-1)
    val showIptvInput = mutableStateOf(false)
    /**
     * Null leaves the portal id unset, while the text fields start empty.
     */
    val stalkerEditId = mutableStateOf<String?>(null)
    val stalkerEditPortal = mutableStateOf("")
    val stalkerEditMac = mutableStateOf("")
    val stalkerEditName = mutableStateOf("")
    val showStalkerInput = mutableStateOf(false)
    val homeServerUrl = mutableStateOf("")
    val homeServerDisplayName = mutableStateOf("")
    val homeServerUsername = mutableStateOf("")
    val homeServerPassword = mutableStateOf("")
    val showHomeServerInput = mutableStateOf(false)
    val plexHomeServerDisplayName = mutableStateOf("")
    val plexHomeServerUrl = mutableStateOf("")
    val showPlexHomeServerInput = mutableStateOf(false)
    val showCatalogPackInput = mutableStateOf(false)
    /**
     * The pack id and name are stored next to the confirm flag, so the confirm dialog knows which
     * pack to delete.
     */
    val deletePackId = mutableStateOf<String?>(null)
    val deletePackName = mutableStateOf<String?>(null)
    val showDeletePackConfirm = mutableStateOf(false)
    val addonConfigureTarget = mutableStateOf<Addon?>(null)
    val showCredits = mutableStateOf(false)
    /**
     * Starts at -1 and is kept as an integer state, so a new value can be seen as a change.
     */
    val pluginsEnterTrigger = mutableIntStateOf(-1)
    /**
     * Holds catalog ids as an immutable set; a change has to assign a new set for Compose to see
     * it.
     */
    val selectedCatalogIds = mutableStateOf(emptySet<String>())
}

/**
 * remember with no keys keeps one instance for as long as the caller stays in composition, but it
 * is not saved across activity recreation.
 */
@Composable
internal fun rememberTvSettingsState(): TvSettingsState = remember { TvSettingsState() }
