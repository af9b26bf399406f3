package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.repository.IptvAccountInfo
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.StalkerPortalEntry
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.updater.UpdateStatus

/**
 * What the settings screen shows: the stored settings of the active profile, the IPTV sources with
 * the state of their last load, and a pending toast.
 */
data class SettingsUiState(
    val isLoading: Boolean = true,
    val accentColor: String = DEFAULT_ACCENT_COLOR,
    val deviceModeOverride: String = "auto",
    val autoPlayNext: Boolean = true,
    val autoPlaySingleSource: Boolean = true,
    val autoPlayMaxSizeGb: Int = 0,
    val includeSpecials: Boolean = false,
    val secondarySubtitleLanguage: String = "",
    val dolbyVisionCompatEnabled: Boolean = false,
    val subtitleAiEnabled: Boolean = false,
    val subtitleAiAutoSelect: Boolean = false,
    val dnsProvider: String = "system",
    val customUserAgent: String = "",
    val playbackCacheSizeGb: Int = 10,
    val historyCount: Int = 0,
    val hiddenNavigationSections: Set<String> = emptySet(),
    val catalogs: List<CatalogConfig> = emptyList(),
    val addons: List<Addon> = emptyList(),
    val iptvPlaylists: List<IptvPlaylistEntry> = emptyList(),
    val stalkerPortals: List<StalkerPortalEntry> = emptyList(),
    val iptvSelectedPlaylistId: String? = null,
    val iptvGroups: List<String> = emptyList(),
    val iptvMergeSourceChannels: Boolean = false,
    val iptvStartLastChannel: Boolean = false,
    val vodSearchEnabled: Boolean = true,
    val iptvAccountInfo: List<IptvAccountInfo> = emptyList(),
    val iptvChannelCount: Int = 0,
    val iptvLoadInProgress: Boolean = false,
    val iptvError: SettingsMessage? = null,
    val iptvStatusMessage: SettingsMessage? = null,
    val iptvStatusType: ToastType = ToastType.INFO,
    val iptvProgressText: String? = null,
    val iptvProgressPercent: Int = 0,
    val updateStatus: UpdateStatus = UpdateStatus.Idle,
    val showAppUpdateDialog: Boolean = false,
    val toastMessage: SettingsMessage? = null,
    val toastType: ToastType = ToastType.INFO
) {
    /** True while an IPTV load runs; callers wait on it going false. */
    val isIptvLoading: Boolean get() = iptvLoadInProgress
}

/** The accent the theme falls back to when none is stored (AccentWhite). */
const val DEFAULT_ACCENT_COLOR = "#FFF5F5F7"
