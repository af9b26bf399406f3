/*
 * Draws the full-screen browser of community add-ons and the plain helpers it filters with. The
 * caller owns the fetched list, the loading and failure flags, and the set of addresses being
 * installed. The browser itself keeps only its search text, its type filter and which panel is
 * open. The visible rows are recomputed from the add-ons, the query and the chosen type, and each
 * add-on's listed types are mapped onto the fixed chip list. When the detail or QR panel closes,
 * focus returns to the row focused last, looked up by its transport address in a map of focus
 * requesters.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.CommunityAddon
import com.zenvaria.tv.ui.components.QrCodeImage
import com.zenvaria.tv.ui.theme.BackgroundDark
import com.zenvaria.tv.ui.theme.BackgroundElevated
import com.zenvaria.tv.ui.theme.TextPrimary
import com.zenvaria.tv.ui.theme.TextSecondary
import com.zenvaria.tv.ui.theme.ZenvariaTypography
import com.zenvaria.tv.util.LocalDeviceType
import java.util.Locale

/** The type filters in the order their chips show; "other" takes every type not named before it. */
internal val COMMUNITY_ADDON_TYPES = listOf("movie", "series", "anime", "tv", "channel", "music", "subtitles", "other")

/** The filter types [addon] falls under: its listed types, each unknown one (or none at all) as "other". */
internal fun communityAddonTypes(addon: CommunityAddon): Set<String> =
    addon.types.map { type -> type.lowercase(Locale.ROOT).takeIf { it in COMMUNITY_ADDON_TYPES } ?: "other" }
        .toSet().ifEmpty { setOf("other") }

/** The add-ons whose name or description holds [query] (any case) and that serve [type] (null: any type). */
internal fun filterCommunityAddons(addons: List<CommunityAddon>, query: String, type: String?): List<CommunityAddon> {
    // Only surrounding spaces are dropped. A query of nothing but spaces matches every add-on,
    // while spaces inside the query must match literally.
    val needle = query.trim()
    // Both conditions must hold. With type "anime" and query "sub", an add-on typed [Anime, Movie]
    // and named "Subs+" is kept, while one typed only [Movie] is not. The types are recomputed for
    // every add-on on each call.
    return addons.filter { addon ->
        (type == null || type in communityAddonTypes(addon)) &&
            (needle.isEmpty() || addon.name.contains(needle, ignoreCase = true) || addon.description.contains(needle, ignoreCase = true))
    }
}

/**
 * Maps a filter type to the resource of its chip label. Any other string, "other" included, gets
 * the other label.
 */
private fun communityAddonTypeLabel(type: String): Int = when (type) {
    "movie" -> R.string.settings_community_addon_type_movie
    "series" -> R.string.settings_community_addon_type_series
    "anime" -> R.string.settings_community_addon_type_anime
    "tv" -> R.string.settings_community_addon_type_tv
    "channel" -> R.string.settings_community_addon_type_channel
    "music" -> R.string.settings_community_addon_type_music
    "subtitles" -> R.string.settings_community_addon_type_subtitles
    else -> R.string.settings_community_addon_type_other
}

/**
 * The community add-ons list over the settings screen: a search and type filters over [addons], one
 * row each (installed ones, matched to [installedAddons] by manifest id, marked so), and while
 * [isLoading] or after [loadFailed] (with Retry) no list. Install hands the add-on to [onInstall];
 * those whose address is in [busyUrls] are being installed. A setup page opens in the browser on a
 * touch screen, or shows as a QR code on a TV. Back or Close calls [onDismiss].
 */
@Composable
fun CommunityAddonsBrowser(
    addons: List<CommunityAddon>,
    installedAddons: List<Addon>,
    isLoading: Boolean,
    loadFailed: Boolean,
    busyUrls: Set<String>,
    onRetry: () -> Unit,
    onInstall: (CommunityAddon) -> Unit,
    onDismiss: () -> Unit
) {
    val context = LocalContext.current
    val isTouch = LocalDeviceType.current.isTouchDevice
    // The query and type filter are local to the browser, so closing and reopening it starts with
    // an empty search and no type chosen.
    val query = remember { mutableStateOf("") }
    val typeFilter = remember { mutableStateOf<String?>(null) }
    // Focus requesters keyed by transport address. A closed panel can hand focus back to a row by
    // its address even after filtering has moved the row.
    val rowRequesters = remember { mutableStateMapOf<String, FocusRequester>() }
    // The address of the row that last had focus. Closing a panel uses it to know where focus goes
    // back.
    val lastFocusedUrl = remember { mutableStateOf<String?>(null) }
    // The address whose detail panel is open, or null when none is. It is matched against the full
    // list, not the filtered one, so the panel stays open if a filter later hides its row.
    val selectedUrl = remember { mutableStateOf<String?>(null) }
    // The name and address of the setup page shown as a QR code; null means no QR panel.
    val qrTarget = remember { mutableStateOf<Pair<String, String>?>(null) }
    val closeRequester = remember { FocusRequester() }
    BackHandler(onBack = onDismiss)
    // On a TV the D-pad starts in the browser, not in the settings rows under it.
    LaunchedEffect(Unit) { runCatching { closeRequester.requestFocus() } }

    // Both the installed add-on's own id and its manifest id go into the set, with nulls dropped.
    // Remembered per installed list.
    val installedIds = remember(installedAddons) { installedAddons.flatMap { listOfNotNull(it.id, it.manifest?.id) }.toSet() }
    // The type chips offered. A type appears only when at least one fetched add-on falls under it;
    // for example, there is no music chip if no add-on lists music.
    val presentTypes = remember(addons) { addons.flatMap(::communityAddonTypes).toSet() }
    // Recomputed only when the add-ons, the query or the type change. The raw query is passed in
    // and trimmed inside the filter.
    val shown = remember(addons, query.value, typeFilter.value) { filterCommunityAddons(addons, query.value, typeFilter.value) }
    // runCatching keeps a device with no app for the address from crashing the browser. The
    // new-task flag lets the intent start from a context that may not be an activity.
    val openUrl: (String) -> Unit = { url ->
        runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) }
    }

    Box(Modifier.fillMaxSize().background(BackgroundDark).padding(24.dp)) {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(stringResource(R.string.settings_community_addons), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
                    Text(stringResource(R.string.settings_community_addons_desc), color = TextSecondary, style = ZenvariaTypography.caption)
                }
                // Close carries the requester that the entry effect focuses first, so the D-pad
                // begins on this button.
                LabelButton(R.string.close, Modifier.focusRequester(closeRequester), onClick = onDismiss)
            }
            Text(stringResource(R.string.settings_community_addon_disclaimer), color = TextSecondary, style = ZenvariaTypography.caption)
            val searchLabel = stringResource(R.string.settings_community_addons_search)
            OutlinedTextField(
                value = query.value,
                onValueChange = { query.value = it },
                label = { Text(searchLabel) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            // The chips, in order: All, then the present types in COMMUNITY_ADDON_TYPES order,
            // then Clear filters while any filter is set.
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // All shows as selected exactly when no type filter is set, and choosing it clears
                // the type.
                item { FilterChip(stringResource(R.string.settings_community_addons_all), typeFilter.value == null) { typeFilter.value = null } }
                // Filtering the fixed list by presentTypes keeps the chip order the same whatever
                // order the add-ons arrive in.
                COMMUNITY_ADDON_TYPES.filter { it in presentTypes }.forEach { type ->
                    item(key = type) { FilterChip(stringResource(communityAddonTypeLabel(type)), typeFilter.value == type) { typeFilter.value = type } }
                }
                // Clear filters appears only while a type is chosen or the query holds non-space
                // text, and it resets both at once.
                if (typeFilter.value != null || query.value.isNotBlank()) {
                    item {
                        FilterChip(stringResource(R.string.settings_community_addons_clear_filters), false) {
                            typeFilter.value = null
                            query.value = ""
                        }
                    }
                }
            }
            when {
                // Loading outranks failure, and both outrank the empty and list states. A retry
                // that is under way therefore hides the earlier error.
                isLoading -> Text(stringResource(R.string.loading), color = TextSecondary, style = ZenvariaTypography.body)
                loadFailed -> Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.settings_community_addons_failed), color = TextSecondary, style = ZenvariaTypography.body)
                    LabelButton(R.string.retry, onClick = onRetry)
                }
                // Empty covers two cases: a fetch that returned no add-ons, and filters that match
                // none.
                shown.isEmpty() -> Text(stringResource(R.string.settings_community_addons_empty), color = TextSecondary, style = ZenvariaTypography.body)
                else -> {
                    // The count is of the filtered add-ons, not of all fetched ones.
                    Text(stringResource(R.string.settings_community_addons_count, shown.size), color = TextSecondary, style = ZenvariaTypography.caption)
                    // weight(1f) makes the list take only the height left under the header, search
                    // and chips, and scroll within it.
                    LazyColumn(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Rows are keyed by transport address and share one content type. The row
                        // builder gets each row's inputs plus the shared focus and panel states,
                        // then is called with the item scope and an index.
                        items(
                            count = shown.size,
                            key = CommunityAddonsBrowserCommunityAddonsBrowserLambdaInlinedItemsClosure25x1x0x8x0x1({ it.transportUrl }, shown),
                            contentType = CommunityAddonsBrowserCommunityAddonsBrowserLambdaInlinedItemsClosure25x1x0x8x0x2({ "community_addon" }, shown)
                        ) { index ->
                            CommunityAddonsBrowserCommunityAddonsBrowserLambdaInlinedItemsClosure25x1x0x8x0x3(
                                shown, installedAddons, installedIds, busyUrls, isTouch, onInstall, openUrl,
                                rowRequesters, lastFocusedUrl, selectedUrl, qrTarget
                            )(this, index)
                        }
                    }
                }
            }
        }
        // The chosen add-on's description and manifest address in full.
        addons.firstOrNull { it.transportUrl == selectedUrl.value }?.let { addon ->
            CommunityAddonPanel(addon.name, onClose = { closePanel(selectedUrl, rowRequesters, lastFocusedUrl) }) {
                // A blank description is left out rather than drawn as an empty line.
                if (addon.description.isNotBlank()) Text(addon.description, color = TextPrimary, style = ZenvariaTypography.body)
                // The manifest address is shown in full here, since a row's description is cut
                // after two lines.
                Text(addon.transportUrl, color = TextSecondary, style = ZenvariaTypography.caption)
            }
        }
        // A setup page on a TV: a QR code to open it on a phone.
        qrTarget.value?.let { (name, url) ->
            CommunityAddonPanel(name, onClose = { closePanel(qrTarget, rowRequesters, lastFocusedUrl) }) {
                // The QR panel is composed after the detail panel, so if both were set it would
                // sit on top and its back handler would take Back first.
                Text(stringResource(R.string.settings_community_addon_setup_hint), color = TextSecondary, style = ZenvariaTypography.body)
                // The white padded box gives the code a light margin on the dark panel. The code
                // is drawn from the setup address itself.
                Box(Modifier.size(240.dp).background(Color.White).padding(12.dp)) { QrCodeImage(url, 400, Modifier.fillMaxSize()) }
                Text(url, color = TextSecondary, style = ZenvariaTypography.caption)
            }
        }
    }
}

/** Closes the panel that [state] holds and puts the focus back on the row it was opened from. */
private fun <T> closePanel(state: MutableState<T?>, rowRequesters: Map<String, FocusRequester>, lastFocusedUrl: MutableState<String?>) {
    // Clearing the state first removes the panel. Focus then goes to the requester stored under
    // the last focused address, if there is one.
    state.value = null
    // runCatching covers a requester whose row is no longer composed, for example after the filter
    // hid that row.
    lastFocusedUrl.value?.let { rowRequesters[it] }?.let { runCatching { it.requestFocus() } }
}

/** A text button labelled with the string [textRes]. */
@Composable
private fun LabelButton(textRes: Int, modifier: Modifier = Modifier, onClick: () -> Unit) {
    TextButton(onClick = onClick, modifier = modifier) { Text(stringResource(textRes)) }
}

/**
 * A chip drawn as text. Selection tints the background and focus draws the accent border, so the
 * chosen type and the D-pad position can be told apart on a TV.
 */
@Composable
private fun FilterChip(text: String, selected: Boolean, onClick: () -> Unit) {
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(16.dp)
    Text(
        text,
        color = TextPrimary,
        style = ZenvariaTypography.body,
        modifier = Modifier
            .background(if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.35f) else BackgroundElevated, shape)
            .border(2.dp, if (focused.value) MaterialTheme.colorScheme.primary else Color.Transparent, shape)
            .onFocusChanged { focused.value = it.isFocused }
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 6.dp)
    )
}

/**
 * A centred card over a dimmed backdrop holding a title, the caller's content and Close. Its back
 * handler is registered after the browser's, so while the panel shows, Back closes the panel and
 * not the browser. The Close button receives focus when the panel opens.
 */
@Composable
private fun CommunityAddonPanel(title: String, onClose: () -> Unit, content: @Composable () -> Unit) {
    val closeRequester = remember { FocusRequester() }
    BackHandler(onBack = onClose)
    LaunchedEffect(Unit) { runCatching { closeRequester.requestFocus() } }
    Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)), contentAlignment = Alignment.Center) {
        Column(
            Modifier.width(560.dp).background(BackgroundElevated, RoundedCornerShape(16.dp)).padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(title, color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            content()
            LabelButton(R.string.close, Modifier.focusRequester(closeRequester), onClick = onClose)
        }
    }
}

/**
 * One add-on of the community list: name, types and description, a mark when [isInstalled], and
 * Install (while [isBusy], the loading text) and, when it has a [configureUrl], Configure. Choosing
 * the row calls [onSelect]; its focus reports through [onFocused] and is moved by [focusRequester].
 */
@Composable
fun CommunityAddonRow(
    addon: CommunityAddon,
    isInstalled: Boolean,
    isBusy: Boolean,
    isTouch: Boolean,
    configureUrl: String?,
    focusRequester: FocusRequester,
    onFocused: () -> Unit,
    onSelect: () -> Unit,
    onInstall: () -> Unit,
    onOpenUrl: (String) -> Unit
) {
    // The focus flag only colours the outline. The focusable part is the text column, so the
    // buttons beside it take focus on their own.
    val focused = remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    Row(
        Modifier.fillMaxWidth()
            .background(BackgroundElevated, shape)
            .border(2.dp, if (focused.value) MaterialTheme.colorScheme.primary else Color.Transparent, shape)
            .padding(horizontal = 16.dp, vertical = if (isTouch) 8.dp else 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Only this column takes the requester and the click. OK on the text selects the row,
        // while Configure and Install keep their own clicks.
        Column(
            Modifier.weight(1f)
                .focusRequester(focusRequester)
                .onFocusChanged { focused.value = it.isFocused; if (it.isFocused) onFocused() }
                .clickable(onClick = onSelect)
        ) {
            // A blank name falls back to the manifest id.
            Text(addon.name.ifBlank { addon.manifestId }, color = TextPrimary, style = ZenvariaTypography.cardTitle)
            val types = communityAddonTypes(addon).map { stringResource(communityAddonTypeLabel(it)) }
            val configurable = if (configureUrl != null) stringResource(R.string.settings_community_addon_configurable) else null
            // The caption lists the labels of the filter types and, when a configure address
            // exists, the configurable label, joined by middle dots.
            Text((types + listOfNotNull(configurable)).joinToString(" · "), color = TextSecondary, style = ZenvariaTypography.caption)
            if (addon.description.isNotBlank()) {
                Text(addon.description, color = TextSecondary, style = ZenvariaTypography.body, maxLines = 2, overflow = TextOverflow.Ellipsis)
            }
        }
        // Configure passes the address to onOpenUrl. The caller decides whether that opens the
        // browser or shows the QR panel.
        if (configureUrl != null) {
            LabelButton(R.string.settings_community_addon_configure, onClick = { onOpenUrl(configureUrl) })
        }
        when {
            // Installed outranks busy, so an installed add-on shows its mark even while its
            // address is in the busy set. Only an add-on that is neither installed nor busy offers
            // Install.
            isInstalled -> Text(stringResource(R.string.settings_status_installed), color = TextSecondary, style = ZenvariaTypography.body)
            isBusy -> Text(stringResource(R.string.loading), color = TextSecondary, style = ZenvariaTypography.body)
            else -> LabelButton(R.string.settings_addon_install, onClick = onInstall)
        }
    }
}
