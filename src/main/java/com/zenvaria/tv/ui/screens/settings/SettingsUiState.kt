/*
 * Holds one immutable snapshot of everything the settings screen draws, and it changes only
 * through copy(). Fields fall into stored preferences (filled from DataStore), live collections
 * (add-ons, home servers, stream integrations, update status), IPTV source and load state, and
 * short-lived flow state for sign-ins, dialogs, toasts and Kids approvals. The Trakt helpers below
 * are pure transforms, used inside a StateFlow update, that end a device-code sign-in or clear its
 * success. That success clears only while traktAuthDeviceCode still names the sign-in that
 * produced it.
 */
package com.zenvaria.tv.ui.screens.settings

import com.zenvaria.tv.data.api.StalkerApi
import com.zenvaria.tv.data.api.TraktDeviceCode
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.QualityFilterConfig
import com.zenvaria.tv.data.model.StreamProviderItem
import com.zenvaria.tv.data.model.StreamSearchMode
import com.zenvaria.tv.data.repository.HomeServerConnection
import com.zenvaria.tv.data.repository.IptvAccountInfo
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.StalkerPortalEntry
import com.zenvaria.tv.data.repository.sync.TrackingReadMode
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrDeviceCode
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAiModel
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
    val autoPlayMaxQuality: String = "Any",
    val includeSpecials: Boolean = false,
    val watchlistOnHome: Boolean = false,
    val comingUpOnHome: Boolean = false,
    val iptvFavoritesOnHome: Boolean = false,
    val secondarySubtitleLanguage: String = "",
    val dolbyVisionCompatEnabled: Boolean = false,
    val subtitleAiEnabled: Boolean = false,
    val subtitleAiAutoSelect: Boolean = false,
    val subtitleAiModel: SubtitleAiModel? = null,
    val subtitleAiApiKey: String = "",
    val dnsProvider: String = "system",
    val customUserAgent: String = "",
    val qualityFilters: List<QualityFilterConfig> = emptyList(),
    val playbackCacheSizeGb: Int = 10,
    val historyCount: Int = 0,
    val watchlistCount: Int = 0,
    val hiddenNavigationSections: Set<String> = emptySet(),
    val catalogs: List<CatalogConfig> = emptyList(),
    val addons: List<Addon> = emptyList(),
    // An add-on read from its address that waits for the user's confirmation before it installs.
    val pendingAddonInstall: PendingAddonInstall? = null,
    val iptvPlaylists: List<IptvPlaylistEntry> = emptyList(),
    val stalkerPortals: List<StalkerPortalEntry> = emptyList(),
    val iptvSelectedPlaylistId: String? = null,
    val iptvGroups: List<String> = emptyList(),
    val iptvHiddenGroups: Set<String> = emptySet(),
    // The category list of one Stalker portal's movie or series catalog: its categories, the load
    // under way or how it ended, and the profile's skipped categories of each catalog (stored keys).
    val iptvCatalogCategories: List<StalkerApi.StalkerCategory> = emptyList(),
    val iptvCatalogLoading: Boolean = false,
    val iptvCatalogMessage: SettingsMessage? = null,
    val iptvHiddenVodCategories: Set<String> = emptySet(),
    val iptvHiddenSeriesCategories: Set<String> = emptySet(),
    val iptvMergeSourceChannels: Boolean = false,
    val iptvStartLastChannel: Boolean = false,
    /** Live TV's channel order: "provider", "number" or "name". */
    val iptvSortOrder: String = "provider",
    val vodSearchEnabled: Boolean = true,
    val epgVodActionsEnabled: Boolean = false,
    val quietUpdateNotifications: Boolean = false,
    val fallbackChannelLogosEnabled: Boolean = false,
    val diagnosticsSharingEnabled: Boolean = false,
    val usageStatisticsEnabled: Boolean = false,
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
    val toastType: ToastType = ToastType.INFO,
    // Accounts: each provider's connection, the account name read back from it (or a failed
    // check), the sign-in under way, and the profile's tracking read modes and write targets.
    val isTraktAuthenticated: Boolean = false,
    // Trakt's device-code sign-in: the code shown to the user, the code the sign-in under way was
    // opened with (a later success dismissal applies only to it), and how it ended.
    val traktCode: TraktDeviceCode? = null,
    val traktAuthDeviceCode: String? = null,
    val showTraktCodeDialog: Boolean = false,
    val isTraktConnecting: Boolean = false,
    val traktAuthOutcome: TraktAuthOutcome? = null,
    val traktTokenExpiresAt: Long? = null,
    val traktUsername: String? = null,
    val traktVerificationFailed: Boolean = false,
    val isMdbListConnected: Boolean = false,
    val mdbListUsername: String? = null,
    val mdbListVerificationFailed: Boolean = false,
    // MDBList's device-code sign-in under way: the code shown to the user and where to enter it.
    val mdbListLoading: Boolean = false,
    val mdbListPendingCode: String? = null,
    val mdbListVerificationUri: String? = null,
    val isSimklConnected: Boolean = false,
    val isSimklV2Connected: Boolean = false,
    val showSimklDialog: Boolean = false,
    val simklDeviceCode: String? = null,
    val simklUserCode: String? = null,
    val simklVerificationUrl: String? = null,
    val weTrakrConnected: Boolean = false,
    val weTrakrConnecting: Boolean = false,
    val weTrakrDeviceCode: WeTrakrDeviceCode? = null,
    val watchlistReadMode: TrackingReadMode = TrackingReadMode.AUTO,
    val continueWatchingReadMode: TrackingReadMode = TrackingReadMode.AUTO,
    val watchedReadMode: TrackingReadMode = TrackingReadMode.AUTO,
    val writeToTrakt: Boolean = false,
    val writeToSimkl: Boolean = false,
    val writeToWeTrakr: Boolean = false,
    // The switches of the TV rows (SettingsTvRows), each stored under the key its reader uses.
    val externalPlayer: Boolean = false,
    val autoSourceFailover: Boolean = false,
    val filterSubtitlesByLanguage: Boolean = true,
    val useForcedSubtitles: Boolean = false,
    val subtitlePreloadEnabled: Boolean = true,
    val subtitleRemoveHearingImpaired: Boolean = false,
    val subtitleAiFindBestMatch: Boolean = false,
    val subtitleHearingSync: Boolean = false,
    val trailerAutoPlay: Boolean = true,
    val trailerInCards: Boolean = true,
    val trailerSoundEnabled: Boolean = false,
    val netflixHomeStyle: Boolean = false,
    val showBudget: Boolean = false,
    val showEpisodeRatings: Boolean = false,
    val smoothScrolling: Boolean = true,
    val spoilerBlurEnabled: Boolean = false,
    val showLoadingStats: Boolean = false,
    val oledBlackBackground: Boolean = false,
    val skipProfileSelection: Boolean = false,
    val seekThumbnailsEnabled: Boolean = true,
    val showAddonStreamDetails: Boolean = false,
    val autoPlayMinQuality: String = "Any",
    val clockFormat: String = "24h",
    val streamSearchMode: StreamSearchMode = StreamSearchMode.PARALLEL,
    val streamProviderItems: List<StreamProviderItem> = emptyList(),
    val iptvCategoryTab: StalkerCategoryTab = StalkerCategoryTab.LIVE,
    val homeServerConnections: List<HomeServerConnection> = emptyList(),
    // The cloud account: signed in, and its sign-in form opened from a TV row.
    val isLoggedIn: Boolean = false,
    val showCloudLogin: Boolean = false,
    // The parent approval of a Kids profile's list titles that is open: its PIN step or its pages.
    val kidsListApproval: KidsListApprovalUi? = null,
    // The parent approval of a whole catalog for a Kids profile that is open: its state, PIN step and save.
    val kidsCatalogApproval: KidsCatalogApprovalUi? = null
) {
    /** True while an IPTV load runs; callers wait on it going false. */
    val isIptvLoading: Boolean get() = iptvLoadInProgress
}

/** How the last Trakt sign-in ended while its success is still shown. */
enum class TraktAuthOutcome { CONNECTED }

/**
 * Ends a Trakt sign-in that did not connect (timed out, refused or cancelled): the code goes, and
 * [message] (null on a plain timeout or cancel) is shown as an error.
 */
internal fun SettingsUiState.finishTraktActivationPolling(message: SettingsMessage?): SettingsUiState = copy(
    traktCode = null,
    traktAuthDeviceCode = null,
    showTraktCodeDialog = false,
    isTraktConnecting = false,
    traktAuthOutcome = null,
    toastMessage = message ?: toastMessage,
    toastType = if (message != null) ToastType.ERROR else toastType
)

/** Clears the shown Trakt success, but only when it belongs to the sign-in of [deviceCode]. */
internal fun SettingsUiState.dismissTraktSuccess(deviceCode: String): SettingsUiState =
    if (traktAuthOutcome == TraktAuthOutcome.CONNECTED && traktAuthDeviceCode == deviceCode) {
        // Both checks must pass. The outcome is CONNECTED and the stored device code equals the
        // one the dismissal was scheduled for. A dismissal left over from an earlier sign-in
        // therefore cannot clear the success of a newer sign-in that reused the dialog.
        copy(traktAuthOutcome = null, traktAuthDeviceCode = null)
    } else {
        // The same instance comes back unchanged, so a MutableStateFlow update with this result
        // emits nothing new to collectors.
        this
    }

/** The accent the theme falls back to when none is stored (AccentWhite). */
const val DEFAULT_ACCENT_COLOR = "#FFF5F5F7"
