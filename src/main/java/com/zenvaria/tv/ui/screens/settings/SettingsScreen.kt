package com.zenvaria.tv.ui.screens.settings

import android.widget.Toast
import androidx.activity.compose.BackHandler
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
    onBack: () -> Unit = {}
) {
    val context = LocalContext.current
    val isTouchDevice = LocalDeviceType.current.isTouchDevice
    val uiState by viewModel.uiState.collectAsState()
    val startIndex = SETTINGS_SECTIONS.indexOf(initialSection).coerceAtLeast(0)
    val sectionIndex = remember { mutableIntStateOf(startIndex) }
    val contentSectionIndex = remember { mutableIntStateOf(startIndex) }
    val activeZone = remember { mutableStateOf(Zone.SECTION) }
    val iptvInput = remember { mutableStateOf<IptvInput?>(null) }
    val showCustomUserAgentDialog = remember { mutableStateOf(false) }
    val showAddonInput = remember { mutableStateOf(false) }
    val showCloudLogin = remember { mutableStateOf(false) }
    val showTelegramSettings = remember { mutableStateOf(false) }

    BackHandler(onBack = onBack)
    LaunchedEffect(isTouchDevice) {
        SettingsScreenSettingsScreenClosure16x1(sectionIndex, isTouchDevice, contentSectionIndex, activeZone).invoke(this)
    }
    val toast = uiState.toastMessage
    LaunchedEffect(toast) {
        if (toast != null) {
            Toast.makeText(context, toast.text(context), Toast.LENGTH_SHORT).show()
            viewModel.clearToast()
        }
    }

    Row(Modifier.fillMaxSize().background(BackgroundDark).padding(24.dp)) {
        Column(Modifier.width(240.dp).fillMaxHeight().verticalScroll(rememberScrollState())) {
            SettingsSidebarHeader(updateVersion = (uiState.updateStatus as? UpdateStatus.UpdateAvailable)?.update?.let { it.title.ifBlank { it.tag } })
            SETTINGS_SECTIONS.forEachIndexed { index, section ->
                SettingsItem(
                    text = stringResource(sectionTitle(section)),
                    selected = contentSectionIndex.intValue == index,
                    onFocus = { activeZone.value = Zone.SECTION; sectionIndex.intValue = index },
                    onClick = { sectionIndex.intValue = index; contentSectionIndex.intValue = index }
                )
            }
        }
        Spacer(Modifier.width(24.dp))
        // The plugins section is the plugin screen itself, in the content pane; its Back leaves settings.
        if (SETTINGS_SECTIONS[contentSectionIndex.intValue] == "plugins") Box(
            Modifier.weight(1f).fillMaxHeight().onFocusChanged { if (it.hasFocus) activeZone.value = Zone.CONTENT }
        ) { PluginScreen(onBack = onBack) } else Column(
            Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState())
                .onFocusChanged { if (it.hasFocus) activeZone.value = Zone.CONTENT },
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Text(stringResource(sectionTitle(SETTINGS_SECTIONS[contentSectionIndex.intValue])), color = TextPrimary, style = ZenvariaTypography.sectionTitle)
            Spacer(Modifier.height(8.dp))
            when (SETTINGS_SECTIONS[contentSectionIndex.intValue]) {
                "general" -> {
                    Toggle(stringResource(R.string.auto_play_next_title), stringResource(R.string.auto_play_desc), uiState.autoPlayNext, viewModel::setAutoPlayNext)
                    SettingsItem(stringResource(R.string.ui_mode), uiState.deviceModeOverride, onClick = {
                        viewModel.setDeviceModeOverride(DEVICE_MODES[(DEVICE_MODES.indexOf(uiState.deviceModeOverride) + 1) % DEVICE_MODES.size])
                    })
                    SettingsItem(stringResource(R.string.custom_user_agent), uiState.customUserAgent.ifBlank { "-" }, onClick = { showCustomUserAgentDialog.value = true })
                    val setSectionVisible = remember(viewModel) { SettingsScreenSettingsScreenClosure36x21x3x1x3x1(viewModel) }
                    NAVIGATION_SECTION_TITLES.forEach { (section, title) ->
                        Toggle(stringResource(title), null, section !in uiState.hiddenNavigationSections) { setSectionVisible(section, it) }
                    }
                }
                "appearance" -> SettingsItem(stringResource(R.string.accent_color), uiState.accentColor, onClick = viewModel::cycleAccentColor)
                "playback" -> {
                    SettingsItem(stringResource(R.string.auto_play_max_size), if (uiState.autoPlayMaxSizeGb == 0) "-" else "${uiState.autoPlayMaxSizeGb} GB", onClick = viewModel::cycleAutoPlayMaxSize)
                    Toggle(stringResource(R.string.dv_compat_title), null, uiState.dolbyVisionCompatEnabled, viewModel::setDolbyVisionCompatEnabled)
                    Toggle(stringResource(R.string.ai_subtitles_section), null, uiState.subtitleAiEnabled, viewModel::setSubtitleAiEnabled)
                    SettingsItem(stringResource(R.string.playback_cache_size), "${uiState.playbackCacheSizeGb} GB", onClick = viewModel::cyclePlaybackCacheSize)
                    SettingsItem(stringResource(R.string.clear_playback_cache), null, onClick = viewModel::clearPlaybackCache)
                }
                "catalogs" -> uiState.catalogs.forEach { catalog ->
                    CatalogRow(
                        catalog.title,
                        onMoveUp = { viewModel.moveCatalogUp(catalog.id) },
                        onMoveDown = { viewModel.moveCatalogDown(catalog.id) },
                        onRemove = { viewModel.removeCatalog(catalog.id) }
                    )
                }
                "stremio" -> {
                    SettingsItem(stringResource(R.string.settings_section_add_addon), null, onClick = { showAddonInput.value = true })
                    uiState.addons.forEach { addon ->
                        Toggle(addon.name.ifBlank { addon.id }, addon.url, addon.isEnabled) { viewModel.toggleAddon(addon.id) }
                        SettingsItem(stringResource(R.string.delete), addon.name.ifBlank { addon.id }, onClick = { viewModel.removeAddon(addon.id) })
                    }
                }
                "iptv" -> IptvSection(viewModel, uiState, iptvInput)
                "home_server" -> {
                    SettingsItem(stringResource(R.string.settings_add_server), null, onClick = { iptvInput.value = IptvInput.HOME_SERVER })
                    SettingsItem("Plex", stringResource(R.string.settings_add_server), onClick = { iptvInput.value = IptvInput.PLEX })
                    viewModel.homeServerRepository.connections.collectAsState(emptyList()).value.forEach { SettingsItem(it.serverName.ifBlank { it.baseUrl }, it.userName, onClick = {}) }
                    SettingsItem(stringResource(R.string.settings_test_connection), stringResource(R.string.settings_test_reach_servers), onClick = viewModel::testHomeServerConnection)
                    SettingsItem(stringResource(R.string.settings_disconnect_all), null, onClick = viewModel::disconnectHomeServer)
                }
                "accounts" -> {
                    DiscordRow()
                    SettingsItem(stringResource(R.string.stream_integration_telegram), null, onClick = { showTelegramSettings.value = true })
                    SettingsItem(stringResource(R.string.cloud_account), stringResource(R.string.settings_cloud_account_desc), onClick = { showCloudLogin.value = true })
                }
                else -> {
                    SettingsItem(stringResource(R.string.settings_app_version_label), remember(context) { runCatching { context.packageManager.getPackageInfo(context.packageName, 0).versionName }.getOrNull() }, onClick = {})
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
                }
            }
        }
    }

    if (showCloudLogin.value) CloudEmailPasswordModal(onDismiss = { showCloudLogin.value = false })
    viewModel.plexPin.collectAsState().value?.let { pin ->
        AlertDialog(
            onDismissRequest = viewModel::cancelPlexHomeServerAuth,
            confirmButton = { TextButton(onClick = viewModel::cancelPlexHomeServerAuth) { Text(stringResource(R.string.cancel)) } },
            title = { Text(stringResource(R.string.settings_homeserver_enter_code)) },
            text = { Text(stringResource(R.string.settings_plex_auth_tv_instruction) + "\n\n" + pin.code) }
        )
    }
    if (showTelegramSettings.value) Box(Modifier.fillMaxSize().background(BackgroundDark)) {
        TelegramSettingsScreen(onBack = { showTelegramSettings.value = false })
    }
    iptvInput.value?.let { input -> IptvInputDialog(input, viewModel, onDismiss = { iptvInput.value = null }) }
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
    if (showAddonInput.value) {
        AddonInputDialog(
            onInstall = { viewModel.addCustomAddon(it); showAddonInput.value = false },
            onDismiss = { showAddonInput.value = false }
        )
    }
    if (showCustomUserAgentDialog.value) {
        CustomUserAgentDialog(
            current = uiState.customUserAgent,
            onSave = { viewModel.setCustomUserAgent(it); showCustomUserAgentDialog.value = false },
            onDismiss = { showCustomUserAgentDialog.value = false }
        )
    }
}

/**
 * Entry of the custom user agent: a scrim that closes on tap, a panel that keeps its taps, the field,
 * and save and cancel.
 */
@Composable
private fun CustomUserAgentDialog(current: String, onSave: (String) -> Unit, onDismiss: () -> Unit) {
    val valueState = remember { mutableStateOf(current) }
    val inputFocusRequester = remember { FocusRequester() }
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

@Composable
private fun IptvSection(viewModel: SettingsViewModel, uiState: SettingsUiState, iptvInput: MutableState<IptvInput?>) {
    val context = LocalContext.current
    SettingsItem(stringResource(R.string.settings_add_tv_playlist), null, onClick = { iptvInput.value = IptvInput.PLAYLIST })
    SettingsItem(stringResource(R.string.settings_source_xtream), null, onClick = { iptvInput.value = IptvInput.XTREAM })
    SettingsItem(stringResource(R.string.settings_add_stalker_portal), null, onClick = { iptvInput.value = IptvInput.STALKER })
    uiState.iptvStatusMessage?.let { Text(it.text(context), color = TextSecondary, style = ZenvariaTypography.caption) }
    if (uiState.iptvLoadInProgress) {
        Text("${uiState.iptvProgressText.orEmpty()} ${uiState.iptvProgressPercent}%", color = TextSecondary, style = ZenvariaTypography.caption)
    }
    Text(stringResource(R.string.settings_section_playlists), color = TextSecondary, style = ZenvariaTypography.label)
    uiState.iptvPlaylists.forEach { playlist ->
        SettingsItem(playlist.name, playlist.m3uUrl, onClick = { viewModel.removeIptvPlaylists(setOf(playlist.id)) })
    }
    Text(stringResource(R.string.settings_section_stalker_portals), color = TextSecondary, style = ZenvariaTypography.label)
    uiState.stalkerPortals.forEach { portal ->
        SettingsItem(portal.name, portal.macAddress, onClick = { viewModel.removeStalkerPortals(setOf(portal.id)) })
    }
    Toggle(stringResource(R.string.settings_iptv_merge_sources), stringResource(R.string.settings_iptv_merge_sources_desc), uiState.iptvMergeSourceChannels, viewModel::setIptvMergeSourceChannels)
    Toggle(stringResource(R.string.settings_iptv_start_last_channel), stringResource(R.string.settings_iptv_start_last_channel_desc), uiState.iptvStartLastChannel, viewModel::setIptvStartLastChannel)
    Toggle(stringResource(R.string.settings_iptv_vod_search), stringResource(R.string.settings_iptv_vod_search_desc), uiState.vodSearchEnabled, viewModel::setVodSearchEnabled)
}

/** The address of an add-on to install (its manifest, or a stremio:// link). */
@Composable
private fun AddonInputDialog(onInstall: (String) -> Unit, onDismiss: () -> Unit) {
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

/** The input panel of a new IPTV source; saving hands the values to the view model. */
@Composable
private fun IptvInputDialog(input: IptvInput, viewModel: SettingsViewModel, onDismiss: () -> Unit) {
    val name = remember { mutableStateOf("") }
    val url = remember { mutableStateOf("") }
    val second = remember { mutableStateOf("") }
    val third = remember { mutableStateOf("") }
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
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = save.onClick) { Text(save.label) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text(stringResource(R.string.cancel)) } },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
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

/** Discord Rich Presence: sign in or out; where the SDK is not in the build the row says so. */
@Composable
private fun DiscordRow() {
    val context = LocalContext.current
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

/** A home row of the profile: its title, and move up, move down and remove. */
@Composable
private fun CatalogRow(title: String, onMoveUp: () -> Unit, onMoveDown: () -> Unit, onRemove: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().background(BackgroundElevated, RoundedCornerShape(12.dp)).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, color = TextPrimary, style = ZenvariaTypography.body, modifier = Modifier.weight(1f))
        listOf("\u25B2" to onMoveUp, "\u25BC" to onMoveDown, stringResource(R.string.delete) to onRemove).forEach { (label, action) ->
            SettingsItem(label, onClick = action, modifier = Modifier.width(if (action === onRemove) 120.dp else 56.dp))
        }
    }
}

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
