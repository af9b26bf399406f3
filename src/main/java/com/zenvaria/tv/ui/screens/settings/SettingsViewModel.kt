/*
 * Keeps one SettingsUiState flow for the screen. Most setters change the shown value at once and
 * then persist it, either through preferenceWriter.save or through editAndSync. After a successful
 * write, editAndSync marks the local state dirty and pushes it to the cloud; after a failed one it
 * reapplies every stored preference. Each sign-in flow (Plex, Trakt, Simkl, MDBList, WeTrakr) owns
 * one Job and cancels the previous one before starting, so two polls never run side by side. IPTV
 * group and Stalker category changes chain on one shared Job so each runs after the last, and
 * YouTube collection edits queue on a Mutex.
 */
package com.zenvaria.tv.ui.screens.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.Coil
import com.zenvaria.tv.R
import com.zenvaria.tv.ui.screens.tv.isLargeIptvList
import com.zenvaria.tv.data.api.InAppYouTubeExtractor
import com.zenvaria.tv.data.api.SimklApi
import com.zenvaria.tv.data.model.PlaylistGroupKey
import com.zenvaria.tv.data.model.StalkerCatalogKind
import com.zenvaria.tv.data.model.QUALITY_FILTERS_KEY
import com.zenvaria.tv.data.model.QualityFilterConfig
import com.zenvaria.tv.data.model.encodeQualityFilters
import com.zenvaria.tv.data.model.readQualityFilters
import com.zenvaria.tv.data.model.CatalogSourceType
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.repository.CatalogException
import com.zenvaria.tv.data.repository.CatalogDiscoveryRepository
import com.zenvaria.tv.data.repository.toDisplayTitle
import com.zenvaria.tv.data.model.CatalogDiscoveryResult
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.YouTubeCollection
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.HomeServerKind
import com.zenvaria.tv.data.repository.HomeServerRepository
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.KidsListApprovalSession
import com.zenvaria.tv.data.repository.KidsTrustedCatalogs
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.repository.IptvConnectionLimit
import com.zenvaria.tv.data.repository.IptvPlaylistEntry
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRepository
import com.zenvaria.tv.data.repository.MdbListRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.StalkerPortalEntry
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSyncResult
import com.zenvaria.tv.data.repository.TraktSyncService
import com.zenvaria.tv.data.repository.simkl.SimklAuthManager
import com.zenvaria.tv.data.repository.sync.SyncProvider
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.data.repository.sync.TrackingFeature
import com.zenvaria.tv.data.repository.sync.TrackingReadMode
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.network.OkHttpProvider
import com.zenvaria.tv.server.PhoneInputServer
import com.zenvaria.tv.player.cache.PlaybackCache
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.data.model.AnimeStructuringStyle
import com.zenvaria.tv.data.model.StreamSearchMode
import com.zenvaria.tv.data.model.StreamProviderItem
import com.zenvaria.tv.data.repository.StreamIntegrationRepository
import com.zenvaria.tv.ui.screens.player.AUTO_SOURCE_FAILOVER_PREF
import com.zenvaria.tv.ui.screens.player.EXTERNAL_PLAYER_PREF
import com.zenvaria.tv.ui.screens.player.SubtitleFontOption
import com.zenvaria.tv.ui.screens.player.preview.SEEK_THUMBNAILS_PREF
import com.zenvaria.tv.util.OLED_BLACK_BACKGROUND_KEY
import com.zenvaria.tv.util.SKIP_PROFILE_SELECTION_KEY
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAiModel
import com.zenvaria.tv.updater.ApkDownloader
import com.zenvaria.tv.updater.ApkInstallWorker
import com.zenvaria.tv.updater.AppUpdateRepository
import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.updater.UpdateStatusManager
import com.zenvaria.tv.updater.VersionUtils
import com.zenvaria.tv.updater.installableApk
import com.zenvaria.tv.util.ACCENT_COLOR_KEY
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.DEVICE_MODE_OVERRIDE_KEY
import com.zenvaria.tv.util.IPTV_VOD_SEARCH_ENABLED_KEY
import com.zenvaria.tv.updater.UpdatePreferences
import com.zenvaria.tv.util.encodeHiddenNavigationSections
import com.zenvaria.tv.util.hiddenNavigationSectionsKey
import com.zenvaria.tv.util.normalizeHiddenNavigationSections
import com.zenvaria.tv.util.readHiddenNavigationSections
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * The settings of the active profile. Each change shows at once, is written to the settings
 * DataStore under the key the rest of the app reads (or handed to the repository that owns it),
 * and then marks the local state for the cloud sync; a failed write rolls the shown value back.
 */
@HiltViewModel
class SettingsViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val profileManager: ProfileManager,
    val iptvRepository: IptvRepository,
    val cloudSyncRepository: CloudSyncRepository,
    val watchHistoryRepository: WatchHistoryRepository,
    val updateStatusManager: UpdateStatusManager,
    val appUpdateRepository: AppUpdateRepository,
    val apkDownloader: ApkDownloader,
    val catalogRepository: CatalogRepository,
    val mediaRepository: MediaRepository,
    val streamRepository: StreamRepository,
    val homeServerRepository: HomeServerRepository,
    val traktRepository: TraktRepository,
    val syncProviderStore: SyncProviderStore,
    val simklAuthManager: SimklAuthManager,
    val simklApi: SimklApi,
    val mdbListRepository: MdbListRepository,
    val weTrakr: WeTrakrRepository,
    val launcherContinueWatchingRepository: LauncherContinueWatchingRepository,
    val traktSyncService: TraktSyncService,
    val watchlistRepository: WatchlistRepository,
    val youTubeExtractor: InAppYouTubeExtractor,
    val kidsContentFilter: KidsContentFilter,
    val catalogDiscoveryRepository: CatalogDiscoveryRepository
) : ViewModel() {

    /**
     * This is the single writable state for the screen. It is internal so that helper classes in
     * the module that receive this ViewModel can update it. Sign-in code uses update {}, which
     * re-runs its lambda if the value changed in the meantime; the value = value.copy(...) form
     * used elsewhere reads and writes in two separate steps.
     */
    internal val _uiState = MutableStateFlow(SettingsUiState())
    /**
     * The read-only view that the UI collects; only this class and the helpers it hands itself to
     * write the state.
     */
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /** The IPTV load that runs now, if any; refreshIptv takes it over or leaves it alone. */
    internal var iptvLoadJob: Job? = null

    /**
     * These keys are built directly with stringPreferencesKey and booleanPreferencesKey, so each
     * names the same stored entry whatever profile is active. The autoPlay, include-specials and
     * subtitle-language keys below are built by profileManager instead.
     */
    val dnsProviderKey = stringPreferencesKey("dns_provider")
    val customUserAgentKey = stringPreferencesKey("custom_user_agent")
    val dolbyVisionCompatKey = booleanPreferencesKey("dolby_vision_compat")
    val subtitleAiEnabledKey = booleanPreferencesKey("subtitle_ai_enabled")
    val subtitleAiAutoSelectKey = booleanPreferencesKey("subtitle_ai_auto_select")
    // The AI model and its key; Live TV's AI subtitles read both.
    val subtitleAiModelKey = stringPreferencesKey("subtitle_ai_model")
    /**
     * The key is stored trimmed. A blank key removes the entry rather than storing "" (see
     * setSubtitleAiApiKey), so a missing entry reads back as an empty string.
     */
    val subtitleAiApiKeyKey = stringPreferencesKey("subtitle_ai_api_key")
    // Live TV: the guide's VOD actions.
    val epgVodActionsEnabledKey = booleanPreferencesKey("epg_vod_actions_enabled")
    /**
     * Together with the next four keys, this is read in applyPreferences and written through
     * preferenceWriter. A key missing from the store reads as false.
     */
    val fallbackChannelLogosEnabledKey = booleanPreferencesKey("fallback_channel_logos_enabled")
    val diagnosticsSharingEnabledKey = booleanPreferencesKey("diagnostics_sharing_enabled")
    val usageStatisticsEnabledKey = booleanPreferencesKey("usage_statistics_enabled")
    val subtitleAiFindBestMatchKey = booleanPreferencesKey("subtitle_ai_find_best_match")
    val subtitleHearingSyncKey = booleanPreferencesKey("subtitle_hearing_sync")
    /**
     * This is a plain global key rather than a profile flag, so the switch is shared by every
     * profile on the device.
     */
    val showLoadingStatsKey = booleanPreferencesKey("show_loading_stats")
    /**
     * Only the first step of loadSettings receives this key; nothing else in this class reads or
     * writes it.
     */
    private val oldFocusBorderColorKey = stringPreferencesKey("focus_border_color")

    /**
     * These are functions, not fields, so each call asks profileManager again. The key therefore
     * follows the profile that is active at the moment of the read or write, not the one active
     * when the ViewModel was made.
     */
    fun autoPlayNextKey() = profileManager.profileBooleanKey("auto_play_next")
    fun autoPlaySingleSourceKey() = profileManager.profileBooleanKey("auto_play_single_source")
    /**
     * Stored as an Int key, whose values come from AUTO_PLAY_MAX_SIZE_CHOICES_GB; 0 means no size
     * limit.
     */
    fun autoPlayMaxSizeKey() = profileManager.profileIntKey("auto_play_max_size_gb")
    fun autoPlayMinQualityKey() = profileManager.profileStringKey("auto_play_min_quality")
    fun autoPlayMaxQualityKey() = profileManager.profileStringKey("auto_play_max_quality")
    fun includeSpecialsKey() = profileManager.profileBooleanKey("include_specials")
    /**
     * An empty string is the default when nothing is stored, and applyPreferences shows it as no
     * secondary language.
     */
    fun secondarySubtitleKey() = profileManager.profileStringKey("secondary_subtitle_language")

    /**
     * Each save call passes a key, the new value, a reader of the current state field and a copier
     * that sets it. Those give the writer what it needs to show the new value, write it, and
     * restore the old one if the write fails. On failure the error text is shown, or the generic
     * save-failed message when the error has none. Committed writes are reported to
     * cloudSyncRepository.
     */
    private val preferenceWriter = SettingsPreferenceWriter(
        store = context.settingsDataStore,
        state = _uiState,
        scope = viewModelScope,
        profileId = SettingsViewModelPreferenceWriterClosure2x1(profileManager),
        onSaved = SettingsViewModelPreferenceWriterClosure2x2(this),
        onFailure = { error -> showToast(error.message.orMessage(SettingsMessage.Res(R.string.settings_preference_save_failed)), ToastType.ERROR) },
        onCommitted = SettingsViewModelPreferenceWriterClosure2x5(cloudSyncRepository)
    )

    // The stream integrations' order and switches, kept per profile.
    private val streamIntegrations by lazy { StreamIntegrationRepository(context, profileManager) }

    /** The update check that runs now, if any; a forced check replaces it. */
    private var updateCheckJob: Job? = null

    /**
     * loadSettings and loadAccounts each launch their own coroutine, so they run concurrently with
     * each other and with the collectors below.
     */
    init {
        loadSettings()
        loadAccounts()
        // These four collectors run for the ViewModel's life, since viewModelScope cancels them
        // when the ViewModel is cleared. Each writes only its own field (updateStatus, addons,
        // homeServerConnections, streamProviderItems), which neither loadSettings nor
        // applyPreferences touches.
        viewModelScope.launch {
            updateStatusManager.status.collect { _uiState.value = _uiState.value.copy(updateStatus = it) }
        }
        viewModelScope.launch {
            streamRepository.getInstalledAddons().collect { _uiState.value = _uiState.value.copy(addons = it) }
        }
        viewModelScope.launch {
            homeServerRepository.connections.collect { _uiState.value = _uiState.value.copy(homeServerConnections = it) }
        }
        viewModelScope.launch {
            // Each item's id is its integration type's name. toggleStreamProvider and
            // moveStreamProvider look items up by that name, and their writes come back through
            // this collector rather than by editing the list directly.
            streamIntegrations.observeConfigs().collect { configs ->
                _uiState.value = _uiState.value.copy(streamProviderItems = configs.map { StreamProviderItem(it.type.name, it.type, it.enabled) })
            }
        }
    }

    /**
     * The steps run in a fixed order. The first step comes first, then the stored defaults, then
     * applyPreferences on a fresh read, then the history and watchlist counts, the IPTV config and
     * the catalogs. Only the final copy turns isLoading off.
     */
    private fun loadSettings() {
        viewModelScope.launch {
            // This step runs before prefs is read, so anything it writes is already in the store
            // that the later reads see.
            SettingsViewModelLoadSettingsClosure1x3(this@SettingsViewModel, oldFocusBorderColorKey).invoke(this)
            val store = context.settingsDataStore
            // This is a snapshot taken only to see which auto-play keys are still missing.
            val prefs = store.data.first()
            // Auto-play switches read as on until the user turns them off; the first load stores
            // that default so the player reads the same value.
            if (prefs[autoPlaySingleSourceKey()] == null) store.edit(SettingsViewModelLoadSettingsClosure1x1(this@SettingsViewModel))
            // The same one-time default is written for auto-play-next when its profile key is
            // absent.
            if (prefs[autoPlayNextKey()] == null) store.edit(SettingsViewModelLoadSettingsClosure1x2(this@SettingsViewModel))
            // The store is read again rather than reusing prefs, so the defaults just written, and
            // anything the first step changed, are what the screen shows.
            applyPreferences(store.data.first())
            // A failing count shows 0 instead of stopping the load.
            val historyCount = runCatching {
                SettingsViewModelLoadSettingsHistoryCountClosure1x1(this@SettingsViewModel).invoke(this)
            }.getOrDefault(0)
            val watchlistCount = runCatching {
                SettingsViewModelLoadSettingsWatchlistCountClosure1x1(this@SettingsViewModel).invoke(this)
            }.getOrDefault(0)
            // Only the first emission of the personal IPTV config is used. Later saves reach the
            // state through onIptvSourcesSaved, not through this flow.
            val config = iptvRepository.observePersonalConfig().first()
            val catalogs = SettingsViewModelLoadSettingsClosure1x4(this@SettingsViewModel).invoke(this)
            // The first playlist becomes the selection, or null when there are none. The cache
            // size is read back from PlaybackCache rather than from any stored preference.
            _uiState.value = _uiState.value.copy(
                isLoading = false,
                catalogs = catalogs,
                historyCount = historyCount,
                watchlistCount = watchlistCount,
                iptvPlaylists = config.playlists,
                stalkerPortals = config.stalkerPortals,
                iptvSelectedPlaylistId = config.playlists.firstOrNull()?.id,
                playbackCacheSizeGb = PlaybackCache.limitGb(context)
            )
        }
    }

    /**
     * Copies every stored preference into the state, using each field's default when its key is
     * absent. It runs once at load, and again from editAndSync after a failed write, so it resets
     * all of these fields to their stored values, not only the one that failed.
     */
    private fun applyPreferences(prefs: Preferences) {
        // The IPTV merge and start-last-channel values are stored as strings; "true" reads as on
        // and anything else as off. A stored AI model name that matches no SubtitleAiModel entry
        // gives null, and a missing sort order gives IPTV_SORT_ORDERS' first value, "provider".
        _uiState.value = _uiState.value.copy(
            accentColor = prefs[ACCENT_COLOR_KEY] ?: DEFAULT_ACCENT_COLOR,
            deviceModeOverride = prefs[DEVICE_MODE_OVERRIDE_KEY] ?: "auto",
            autoPlayNext = prefs[autoPlayNextKey()] ?: true,
            autoPlaySingleSource = prefs[autoPlaySingleSourceKey()] ?: true,
            autoPlayMaxSizeGb = prefs[autoPlayMaxSizeKey()] ?: 0,
            autoPlayMaxQuality = prefs[autoPlayMaxQualityKey()] ?: "Any",
            includeSpecials = prefs[includeSpecialsKey()] ?: false,
            watchlistOnHome = prefs[watchlistOnHomeKey()] ?: false,
            comingUpOnHome = prefs[comingUpOnHomeKey()] ?: false,
            iptvFavoritesOnHome = prefs[iptvFavoritesOnHomeKey()] ?: false,
            secondarySubtitleLanguage = prefs[secondarySubtitleKey()] ?: "",
            dolbyVisionCompatEnabled = prefs[dolbyVisionCompatKey] ?: false,
            subtitleAiEnabled = prefs[subtitleAiEnabledKey] ?: false,
            subtitleAiAutoSelect = prefs[subtitleAiAutoSelectKey] ?: false,
            subtitleAiModel = SubtitleAiModel.entries.firstOrNull { it.name == prefs[subtitleAiModelKey] },
            subtitleAiApiKey = prefs[subtitleAiApiKeyKey].orEmpty(),
            dnsProvider = prefs[dnsProviderKey] ?: "system",
            customUserAgent = prefs[customUserAgentKey].orEmpty(),
            iptvMergeSourceChannels = prefs[iptvRepository.mergeSourceChannelsKey()]?.toBoolean() ?: false,
            iptvStartLastChannel = prefs[iptvRepository.startLastChannelKey()]?.toBoolean() ?: false,
            iptvSortOrder = prefs[iptvRepository.sortOrderKey()] ?: IPTV_SORT_ORDERS.first(),
            vodSearchEnabled = prefs[IPTV_VOD_SEARCH_ENABLED_KEY] ?: true,
            epgVodActionsEnabled = prefs[epgVodActionsEnabledKey] ?: false,
            quietUpdateNotifications = prefs[UpdatePreferences.QUIET_NOTIFICATIONS_KEY] ?: false,
            fallbackChannelLogosEnabled = prefs[fallbackChannelLogosEnabledKey] ?: false,
            diagnosticsSharingEnabled = prefs[diagnosticsSharingEnabledKey] ?: false,
            usageStatisticsEnabled = prefs[usageStatisticsEnabledKey] ?: false,
            qualityFilters = readQualityFilters(prefs),
            externalPlayer = prefs[booleanPreferencesKey(EXTERNAL_PLAYER_PREF)] ?: false,
            autoSourceFailover = prefs[booleanPreferencesKey(AUTO_SOURCE_FAILOVER_PREF)] ?: false,
            filterSubtitlesByLanguage = prefs[flagKey("filter_subtitles_by_language")] ?: true,
            useForcedSubtitles = prefs[flagKey("use_forced_subtitles")] ?: false,
            subtitlePreloadEnabled = prefs[flagKey("subtitle_preload_enabled")] ?: true,
            subtitleRemoveHearingImpaired = prefs[flagKey("subtitle_remove_hearing_impaired")] ?: false,
            subtitleAiFindBestMatch = prefs[subtitleAiFindBestMatchKey] ?: false,
            subtitleHearingSync = prefs[subtitleHearingSyncKey] ?: false,
            trailerAutoPlay = prefs[flagKey("trailer_auto_play")] ?: true,
            trailerInCards = prefs[flagKey("trailer_in_cards")] ?: true,
            trailerSoundEnabled = prefs[flagKey("trailer_sound_enabled")] ?: false,
            netflixHomeStyle = prefs[flagKey("netflix_home_style")] ?: false,
            showBudget = prefs[flagKey("show_budget_on_home")] ?: false,
            showEpisodeRatings = prefs[flagKey("show_episode_ratings")] ?: false,
            smoothScrolling = prefs[flagKey("smooth_scrolling")] ?: true,
            spoilerBlurEnabled = prefs[flagKey("spoiler_blur")] ?: false,
            showAddonStreamDetails = prefs[flagKey("show_addon_stream_details")] ?: false,
            showLoadingStats = prefs[showLoadingStatsKey] ?: false,
            seekThumbnailsEnabled = prefs[flagKey(SEEK_THUMBNAILS_PREF)] ?: true,
            oledBlackBackground = prefs[OLED_BLACK_BACKGROUND_KEY] ?: false,
            skipProfileSelection = prefs[SKIP_PROFILE_SELECTION_KEY] ?: false,
            autoPlayMinQuality = prefs[autoPlayMinQualityKey()] ?: "Any",
            clockFormat = prefs[profileManager.profileStringKey("clock_format")] ?: "24h",
            streamSearchMode = StreamSearchMode.fromStorage(prefs[profileManager.profileStringKey("stream_search_mode")]),
            hiddenNavigationSections = readHiddenNavigationSections(prefs[hiddenNavigationSectionsKey(profileManager.getProfileIdSync())])
        )
    }

    /**
     * Pushes the local settings to the cloud account; with none signed in this does nothing. The
     * account's push covers the Trakt, cleanup and watch-progress passes the callers name.
     */
    suspend fun syncLocalStateToCloud(
        force: Boolean = false,
        includeTrakt: Boolean = false,
        fullCleanup: Boolean = false,
        secondPassIfWatchProgressChanged: Boolean = false
    ) {
        cloudSyncRepository.pushToCloud(force)
    }

    /**
     * Only one toast is pending at a time; a new call replaces the message and its type.
     */
    internal fun showToast(message: SettingsMessage, type: ToastType) {
        _uiState.value = _uiState.value.copy(toastMessage = message, toastType = type)
    }

    /**
     * Only the message is cleared; toastType keeps its last value until the next showToast.
     */
    fun clearToast() {
        _uiState.value = _uiState.value.copy(toastMessage = null)
    }

    /** Reaches every saved home server with its sign-in and tells whether all answered. */
    fun testHomeServerConnection() {
        // With no saved server, an error toast is shown and nothing is tried.
        viewModelScope.launch {
            val connections = homeServerRepository.currentConnections()
            if (connections.isEmpty()) {
                showToast(SettingsMessage.Res(R.string.homeserver_none_connected), ToastType.ERROR)
                return@launch
            }
            // Each server is tried inside its own runCatching, so one failure does not stop the
            // rest. For example, three servers with one unreachable leave failed with one entry,
            // and the error toast shows.
            val failed = connections.filter { runCatching { homeServerRepository.withInitialLibraries(it) }.isFailure }
            // The success toast needs every server to have answered.
            if (failed.isEmpty()) {
                showToast(SettingsMessage.Res(R.string.settings_homeserver_reachable), ToastType.SUCCESS)
            } else {
                showToast(SettingsMessage.Res(R.string.homeserver_test_failed), ToastType.ERROR)
            }
        }
    }

    /**
     * This is null whenever no Plex sign-in is waiting; the code's dialog reads it.
     */
    private val _plexPin = MutableStateFlow<HomeServerRepository.PlexPin?>(null)

    /** The plex.tv PIN the user is to link at plex.tv/link while a Plex sign-in runs. */
    val plexPin: StateFlow<HomeServerRepository.PlexPin?> = _plexPin.asStateFlow()
    /**
     * The single running Plex sign-in; starting another or cancelling stops it.
     */
    private var plexSignIn: Job? = null

    /**
     * Signs in to Plex with a plex.tv PIN: shows its code, asks plex.tv until the user has linked
     * it (for at most [PLEX_PIN_TIMEOUT_MS]), then connects the account's server.
     */
    fun startPlexHomeServerAuth(displayName: String, serverUrl: String) {
        // Cancelling the earlier sign-in keeps two PIN polls from ever running together.
        plexSignIn?.cancel()
        plexSignIn = viewModelScope.launch {
            try {
                // runCatching also catches CancellationException, so it is rethrown here.
                // Otherwise cancelling the job would show the sign-in-failed toast instead of
                // stopping quietly.
                val pin = runCatching { homeServerRepository.createPlexPin() }.getOrElse { error ->
                    if (error is kotlinx.coroutines.CancellationException) throw error
                    showToast(SettingsMessage.Res(R.string.homeserver_code_signin_failed), ToastType.ERROR)
                    return@launch
                }
                _plexPin.value = pin
                // The deadline is 10 * 60 * 1000 = 600,000 ms after the PIN was created.
                val deadline = System.currentTimeMillis() + PLEX_PIN_TIMEOUT_MS
                var token: String? = null
                // The loop checks the deadline, polls once, and sleeps PLEX_PIN_POLL_MS (2,000 ms)
                // while the token is still null. That is about 300 polls before the code expires.
                while (token == null) {
                    if (System.currentTimeMillis() > deadline) {
                        showToast(SettingsMessage.Res(R.string.settings_homeserver_code_expired), ToastType.ERROR)
                        return@launch
                    }
                    // A failed poll ends the sign-in with a toast rather than retrying; the user
                    // has to start again.
                    token = runCatching { homeServerRepository.pollPlexPin(pin) }.getOrElse { error ->
                        if (error is kotlinx.coroutines.CancellationException) throw error
                        showToast(SettingsMessage.Res(R.string.homeserver_code_poll_failed), ToastType.ERROR)
                        return@launch
                    }
                    // delay is cancellable, so cancelPlexHomeServerAuth stops the loop here
                    // between polls.
                    if (token == null) kotlinx.coroutines.delay(PLEX_PIN_POLL_MS)
                }
                // The code is hidden as soon as it is linked, before the server connection is
                // attempted.
                _plexPin.value = null
                // connectPlex receives the token from the poll together with the name and address
                // the user typed.
                runCatching { homeServerRepository.connectPlex(token, displayName, serverUrl) }
                    .onSuccess { showToast(SettingsMessage.Res(R.string.settings_homeserver_server_connected), ToastType.SUCCESS) }
                    .onFailure { error ->
                        if (error is kotlinx.coroutines.CancellationException) throw error
                        showToast(SettingsMessage.Res(R.string.homeserver_server_connection_failed), ToastType.ERROR)
                    }
            } finally {
                // The finally clears the shown PIN on every exit: success, a failed create or
                // poll, timeout, or cancellation.
                _plexPin.value = null
            }
        }
    }

    /**
     * The PIN is cleared here straight away as well, rather than only when the cancelled job's
     * finally runs.
     */
    fun cancelPlexHomeServerAuth() {
        plexSignIn?.cancel()
        _plexPin.value = null
    }

    /** Removes every saved home server. */
    fun disconnectHomeServer() {
        // Removals run one after another, and the toast shows only after the last; the list on
        // screen updates through the connections collector.
        viewModelScope.launch {
            homeServerRepository.currentConnections().forEach { homeServerRepository.removeConnection(it.id) }
            showToast(SettingsMessage.Res(R.string.settings_homeserver_disconnected), ToastType.SUCCESS)
        }
    }

    /** Signs in to the Jellyfin or Emby server at the address the user typed; a failure shows as a toast. */
    fun connectHomeServer(url: String, displayName: String, username: String, password: String) {
        // A successful connect shows no toast here; the new server appears through
        // homeServerRepository.connections.
        viewModelScope.launch {
            // Every connection made from this form passes HomeServerKind.JELLYFIN to the
            // repository. A failure shows its own message, or the generic save-failed text when
            // there is none.
            runCatching { homeServerRepository.connect(HomeServerKind.JELLYFIN, url, username, password, displayName) }
                .onFailure { error -> showToast(error.message.orMessage(SettingsMessage.Res(R.string.settings_preference_save_failed)), ToastType.ERROR) }
        }
    }

    // ---- Accounts ---------------------------------------------------------------------------------

    /** The Simkl PIN sign-in that polls now, if any. */
    internal var simklPollingJob: Job? = null

    /** The WeTrakr device-code flow that runs now, if any. */
    private var weTrakrJob: Job? = null

    /** The Trakt device-code sign-in that polls now, if any. */
    internal var traktPollingJob: Job? = null

    /**
     * Asks Trakt for a device code, shows it with its address, and polls until the user approves
     * it, refuses it or it expires (see [SettingsViewModelStartTraktPollingClosure]).
     */
    fun startTraktAuth() {
        // Any earlier poll is cancelled and a shown success is cleared before the new device code
        // is requested.
        traktPollingJob?.cancel()
        _uiState.update { it.copy(isTraktConnecting = true, traktAuthOutcome = null) }
        traktPollingJob = viewModelScope.launch {
            val code = try {
                // The device-code request runs on the IO dispatcher; the helper passed as the
                // block returns the code.
                withContext(Dispatchers.IO, SettingsViewModelStartTraktAuthDeviceCodeClosure1x1(this@SettingsViewModel))
            } catch (e: Exception) {
                // Cancellation is rethrown so cancelTraktAuth ends the job silently instead of
                // showing an error.
                if (e is kotlinx.coroutines.CancellationException) throw e
                // A failed request ends the sign-in with the error's text, or the Trakt
                // auth-failed message when it has none.
                _uiState.update { it.finishTraktActivationPolling(e.message.orMessage(SettingsMessage.Res(R.string.settings_trakt_auth_failed))) }
                return@launch
            }
            // The device code is kept beside the shown code so dismissTraktSuccess can tell which
            // sign-in a later dismissal belongs to.
            _uiState.update { it.copy(traktCode = code, traktAuthDeviceCode = code.deviceCode, showTraktCodeDialog = true) }
            // Polling runs inside this same job, so cancelling traktPollingJob stops it too.
            SettingsViewModelStartTraktPollingClosure(code, this@SettingsViewModel).invoke(this)
        }
    }

    /** Stops a Trakt sign-in under way; its code is dropped. */
    fun cancelTraktAuth() {
        // The job is cancelled and the reference dropped before the state is reset.
        traktPollingJob?.cancel()
        traktPollingJob = null
        // Passing null leaves any toast already on screen as it is.
        _uiState.update { it.finishTraktActivationPolling(null) }
    }

    /** Signs the profile out of Trakt and stops writing to it; the launcher's row is read again. */
    fun disconnectTrakt() {
        // The sign-in is cancelled first, so a poll still running cannot connect again after the
        // logout.
        cancelTraktAuth()
        viewModelScope.launch {
            // Each step waits for the one before: logout, provider disconnect, clearing the shown
            // account, then re-reading the tracking choices.
            traktRepository.logout()
            syncProviderStore.onProviderDisconnected(SyncProvider.TRAKT)
            _uiState.update { it.copy(isTraktAuthenticated = false, traktUsername = null, traktVerificationFailed = false, traktTokenExpiresAt = null) }
            // The tracking choices are read back from the store, so the screen shows whatever it
            // holds after the disconnect.
            loadTrackingPreferences()
            showToast(SettingsMessage.Res(R.string.settings_trakt_disconnected), ToastType.INFO)
            // This pushes to the cloud with includeTrakt = true and force = true.
            syncLocalStateToCloud(includeTrakt = true, force = true)
            // A failing refresh of the launcher row is ignored; the disconnect itself has already
            // finished.
            runCatching { launcherContinueWatchingRepository.refreshForCurrentProfile() }
        }
    }

    /**
     * Copies the profile's whole Trakt history into the cloud account, as the manual sync does;
     * without a cloud account it reports failure and nothing changes.
     */
    suspend fun performFullSync(isManual: Boolean = false): TraktSyncResult {
        // The result goes back to the caller unchanged; a failure is only logged here.
        val result = traktSyncService.performFullSync()
        // The log line carries the manual flag and the result's error text.
        if (!result.success) AppLogger.w("SettingsViewModel", "Trakt full sync (manual=$isManual) failed: ${result.error}")
        return result
    }

    /** Reads each provider's connection and the profile's tracking choices, then the account names. */
    private fun loadAccounts() {
        // Each check that could fail falls back to false, so the account rows always appear.
        viewModelScope.launch {
            val profileId = profileManager.getProfileIdSync()
            val trakt = runCatching { traktRepository.hasTrakt() }.getOrDefault(false)
            val mdbList = runCatching { mdbListRepository.isConnected() }.getOrDefault(false)
            val simkl = runCatching { simklAuthManager.isConnected() }.getOrDefault(false)
            // isSimklV2Connected is asked only when simkl is true, since && skips isV2Connected()
            // otherwise.
            _uiState.value = _uiState.value.copy(
                isTraktAuthenticated = trakt,
                isMdbListConnected = mdbList,
                isSimklConnected = simkl,
                isSimklV2Connected = simkl && simklAuthManager.isV2Connected(),
                weTrakrConnected = weTrakr.isConnected(profileId),
                isLoggedIn = cloudSyncRepository.isSignedIn()
            )
            // Tracking choices are read after the connection flags, and the account names are read
            // last, using the flags just read.
            loadTrackingPreferences()
            // The names are looked up for the profile id read at the start of this coroutine.
            refreshIntegrationUsernames(profileId, trakt, mdbList, simkl)
        }
    }

    /** Shows the profile's stored read modes and write targets; a write flag never set reads as off. */
    private suspend fun loadTrackingPreferences() {
        // Read modes come through as stored; a write flag that was never set reaches here as null.
        val prefs = syncProviderStore.getTrackingPreferences()
        // The write flags use == true, so null and false both show as off.
        _uiState.value = _uiState.value.copy(
            watchlistReadMode = prefs.watchlistReadMode,
            continueWatchingReadMode = prefs.continueWatchingReadMode,
            watchedReadMode = prefs.watchedReadMode,
            writeToTrakt = prefs.writeToTrakt == true,
            writeToSimkl = prefs.writeToSimkl == true,
            writeToWeTrakr = prefs.writeToWeTrakr == true
        )
    }

    /**
     * Reads the account names of the connected Trakt and MDBList accounts for [profileId]; a
     * provider that is not connected shows no name. Simkl has no account check.
     */
    fun refreshIntegrationUsernames(profileId: String, traktConnected: Boolean, mdbConnected: Boolean, simklConnected: Boolean) {
        // Old names and failure flags are cleared first, so a name from an earlier account or
        // profile does not show while the new lookups run. A provider that is not connected keeps
        // no name.
        _uiState.value = _uiState.value.copy(
            traktUsername = null,
            traktVerificationFailed = false,
            mdbListUsername = null,
            mdbListVerificationFailed = false
        )
        // Each lookup runs in its own coroutine, so the Trakt and MDBList checks run at the same
        // time.
        if (traktConnected) viewModelScope.launch(block = SettingsViewModelRefreshIntegrationUsernamesClosure1x1(this, profileId))
        if (mdbConnected) viewModelScope.launch(block = SettingsViewModelRefreshIntegrationUsernamesClosure1x2(this, profileId))
    }

    /**
     * Connects WeTrakr through its device code, or disconnects it when connected; [cancel] drops a
     * code still waiting for approval.
     */
    fun toggleWeTrakr(cancel: Boolean = _uiState.value.weTrakrDeviceCode != null) {
        // The default for cancel is computed at call time: a device code still on screen means a
        // press cancels rather than toggles.
        val profileId = profileManager.getProfileIdSync()
        // The earlier WeTrakr job is stopped so only one flow runs at a time.
        weTrakrJob?.cancel()
        // The profile id is read before launching, so the flow works on the profile that was
        // active when it was pressed.
        weTrakrJob = viewModelScope.launch(block = SettingsViewModelToggleWeTrakrClosure(cancel, this, profileId))
    }

    /** Asks Simkl for a PIN, shows it with its address, and polls until it is entered or expires. */
    fun startSimklAuth() {
        // Any earlier PIN poll is cancelled so two Simkl polls never run together.
        simklPollingJob?.cancel()
        simklPollingJob = viewModelScope.launch {
            val pin = try {
                // The PIN is requested with the app's Simkl client id.
                simklApi.getPin(Constants.SIMKL_CLIENT_ID)
            } catch (e: Exception) {
                // Cancellation is rethrown; any other failure shows its text, or the Simkl error
                // message.
                if (e is kotlinx.coroutines.CancellationException) throw e
                showToast(e.message.orMessage(SettingsMessage.Res(R.string.settings_simkl_auth_error)), ToastType.ERROR)
                return@launch
            }
            // The dialog opens with the user code and verification address before polling starts.
            _uiState.value = _uiState.value.copy(
                showSimklDialog = true,
                simklUserCode = pin.userCode,
                simklVerificationUrl = pin.verificationUrl
            )
            // The poll gets the interval as given and an absolute expiry. For example, expiresIn
            // 900 s gives now + 900,000 ms.
            SettingsViewModelStartSimklPollingClosure(
                pin.interval,
                System.currentTimeMillis() + pin.expiresIn * 1000L,
                this@SettingsViewModel,
                pin.userCode
            ).invoke(this)
        }
    }

    /**
     * Connects MDBList with the user's personal API key once MDBList answers to it; a key it
     * refuses is not saved.
     */
    fun connectMdbListWithKey(key: String) {
        // The key is validated before anything is stored, so a refused key leaves the profile
        // unchanged.
        viewModelScope.launch {
            if (!mdbListRepository.validateKey(key)) {
                showToast(SettingsMessage.Res(R.string.mdblist_invalid_key), ToastType.ERROR)
                return@launch
            }
            val profileId = profileManager.getProfileIdSync()
            // The key is stored trimmed.
            syncProviderStore.setMdbListApiKey(key.trim())
            _uiState.value = _uiState.value.copy(isMdbListConnected = true)
            showToast(SettingsMessage.Res(R.string.mdblist_connected), ToastType.SUCCESS)
            // The MDBList name lookup is started with the MDBList flag set to true; the Trakt and
            // Simkl flags are taken from the current state.
            refreshIntegrationUsernames(profileId, _uiState.value.isTraktAuthenticated, true, _uiState.value.isSimklConnected)
            // This pushes to the cloud; then the launcher's continue-watching row is refreshed,
            // and a failure there is ignored.
            syncLocalStateToCloud(force = true)
            runCatching { launcherContinueWatchingRepository.refreshForCurrentProfile() }
        }
    }

    /** The MDBList device-code sign-in that polls now, if any. */
    private var mdbListPollingJob: Job? = null

    /**
     * Asks MDBList for a device code, shows it with its address, and polls until the user approves
     * it, refuses it or it expires (see [SettingsViewModelStartMdbListPollingClosure]).
     */
    fun startMdbListAuth() {
        // The profile id is captured before launching, so the poll stores its tokens for the
        // profile active at the press.
        mdbListPollingJob?.cancel()
        val profileId = profileManager.getProfileIdSync()
        // A code left from an earlier attempt is cleared while the new one is requested.
        _uiState.update { it.copy(mdbListLoading = true, mdbListPendingCode = null, mdbListVerificationUri = null) }
        mdbListPollingJob = viewModelScope.launch {
            val clientId = Constants.MDBLIST_CLIENT_ID
            // The device code is requested with the app's MDBList client id.
            val code = try {
                mdbListRepository.getDeviceCode(clientId)
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                _uiState.update { it.copy(mdbListLoading = false) }
                // The error text goes in as the message's format argument, or an empty string when
                // there is none.
                showToast(SettingsMessage.Res(R.string.mdblist_auth_error, listOf(e.message ?: "")), ToastType.ERROR)
                return@launch
            }
            // The user code and address are shown before polling starts.
            _uiState.update { it.copy(mdbListPendingCode = code.userCode, mdbListVerificationUri = code.verificationUri) }
            // The poll runs inside this same job with the code's expiry, interval and device code,
            // so cancelMdbListAuth stops it.
            SettingsViewModelStartMdbListPollingClosure(code.expiresIn, code.interval, this@SettingsViewModel, profileId, code.deviceCode, clientId)
                .invoke(this)
        }
    }

    /** Stops an MDBList sign-in under way; its code is dropped. */
    fun cancelMdbListAuth() {
        // The job is cancelled and the shown code and spinner are cleared at once.
        mdbListPollingJob?.cancel()
        mdbListPollingJob = null
        _uiState.update { it.copy(mdbListLoading = false, mdbListPendingCode = null, mdbListVerificationUri = null) }
    }

    /** Drops the active profile's MDBList key and tokens. */
    fun disconnectMdbList() {
        // Only the active profile's credentials are cleared; other profiles keep theirs.
        viewModelScope.launch {
            // The list holds only the active profile's id.
            syncProviderStore.clearAllMdbListCredentials(listOf(profileManager.getProfileIdSync()))
            _uiState.value = _uiState.value.copy(isMdbListConnected = false, mdbListUsername = null, mdbListVerificationFailed = false)
            showToast(SettingsMessage.Res(R.string.mdblist_disconnected), ToastType.INFO)
            syncLocalStateToCloud(force = true)
        }
    }

    /** Stops a PIN sign-in under way, or drops the profile's Simkl token and stops writing to Simkl. */
    fun disconnectSimkl() {
        // A PIN poll still running is stopped first.
        simklPollingJob?.cancel()
        simklPollingJob = null
        viewModelScope.launch {
            // The decision uses the connection flag on screen, read before the state is cleared
            // below.
            val wasConnected = _uiState.value.isSimklConnected
            // When only a PIN was pending, nothing stored is touched. The dialog closes, and no
            // toast or cloud push follows.
            if (wasConnected) {
                syncProviderStore.setSimklAccessToken(null)
                syncProviderStore.onProviderDisconnected(SyncProvider.SIMKL)
            }
            _uiState.value = _uiState.value.copy(
                isSimklConnected = false,
                isSimklV2Connected = false,
                showSimklDialog = false,
                simklDeviceCode = null,
                simklUserCode = null,
                simklVerificationUrl = null
            )
            // The write targets are read back from the store after the disconnect.
            loadTrackingPreferences()
            if (wasConnected) {
                showToast(SettingsMessage.Res(R.string.settings_simkl_disconnected), ToastType.INFO)
                syncLocalStateToCloud(force = true)
            }
        }
    }

    /** Where [feature] is read from for the active profile. */
    fun setTrackingReadMode(feature: TrackingFeature, mode: TrackingReadMode) {
        // The mode is stored first and then read back, so the screen shows the stored value rather
        // than the requested one.
        viewModelScope.launch {
            syncProviderStore.setReadMode(feature, mode)
            loadTrackingPreferences()
            // The state is marked dirty before the forced push so the push includes the change.
            cloudSyncRepository.markLocalStateDirty()
            syncLocalStateToCloud(force = true)
        }
    }

    /** Whether the active profile's watch progress and history are written to [provider]. */
    fun setTrackingWriteTarget(provider: SyncProvider, enabled: Boolean) {
        // This follows the same order as setTrackingReadMode: store, read back, mark dirty, push.
        viewModelScope.launch {
            syncProviderStore.setWriteTarget(provider, enabled)
            loadTrackingPreferences()
            cloudSyncRepository.markLocalStateDirty()
            syncLocalStateToCloud(force = true)
        }
    }

    // ---- General and appearance -----------------------------------------------------------------

    fun setAutoPlayNext(enabled: Boolean) =
        preferenceWriter.save(autoPlayNextKey(), enabled, { autoPlayNext }, { copy(autoPlayNext = it) })

    /**
     * A missing key reads as true, and loadSettings stores that default on first load.
     */
    fun setAutoPlaySingleSource(enabled: Boolean) =
        preferenceWriter.save(autoPlaySingleSourceKey(), enabled, { autoPlaySingleSource }, { copy(autoPlaySingleSource = it) })

    // Home rows of the profile; the home screen and the release calendar follow the stored flags.
    fun watchlistOnHomeKey() = profileManager.profileBooleanKey("watchlist_on_home")
    /**
     * The key is per profile; a missing key reads as off.
     */
    fun comingUpOnHomeKey() = profileManager.profileBooleanKey("coming_up_on_home")
    /**
     * The key is per profile; a missing key reads as off.
     */
    fun iptvFavoritesOnHomeKey() = profileManager.profileBooleanKey("iptv_favorites_on_home")

    /**
     * These three home-row switches go through preferenceWriter, which shows the value at once.
     */
    fun setWatchlistOnHome(enabled: Boolean) =
        preferenceWriter.save(watchlistOnHomeKey(), enabled, { watchlistOnHome }, { copy(watchlistOnHome = it) })

    /**
     * The coming-up row follows the same write path as the watchlist row.
     */
    fun setComingUpOnHome(enabled: Boolean) =
        preferenceWriter.save(comingUpOnHomeKey(), enabled, { comingUpOnHome }, { copy(comingUpOnHome = it) })

    /**
     * The IPTV favourites row follows the same write path.
     */
    fun setIptvFavoritesOnHome(enabled: Boolean) =
        preferenceWriter.save(iptvFavoritesOnHomeKey(), enabled, { iptvFavoritesOnHome }, { copy(iptvFavoritesOnHome = it) })

    /**
     * The value is shown first; editAndSync writes it and, on failure, reapplies every stored
     * preference.
     */
    fun setIncludeSpecials(enabled: Boolean) {
        // The state is changed before the write starts, so the switch moves at once.
        _uiState.value = _uiState.value.copy(includeSpecials = enabled)
        editAndSync(SettingsViewModelSetIncludeSpecialsClosure1x1(this, enabled))
    }

    /**
     * An empty language is a valid value and is stored like any other.
     */
    fun setSecondarySubtitle(language: String) {
        _uiState.value = _uiState.value.copy(secondarySubtitleLanguage = language)
        editAndSync(SettingsViewModelSetSecondarySubtitleClosure1x1(this, language))
    }

    /**
     * Dolby Vision compatibility goes through the global key above, so every profile shares it.
     */
    fun setDolbyVisionCompatEnabled(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(dolbyVisionCompatEnabled = enabled)
        editAndSync(SettingsViewModelSetDolbyVisionCompatEnabledClosure1x1(this, enabled))
    }

    /**
     * The AI subtitle switch uses the global key, shared by every profile.
     */
    fun setSubtitleAiEnabled(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(subtitleAiEnabled = enabled)
        editAndSync(SettingsViewModelSetSubtitleAiEnabledClosure1x1(this, enabled))
    }

    /**
     * The auto-select switch uses the global key, shared by every profile.
     */
    fun setSubtitleAiAutoSelect(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(subtitleAiAutoSelect = enabled)
        editAndSync(SettingsViewModelSetSubtitleAiAutoSelectClosure1x1(this, enabled))
    }

    /**
     * The model is stored by its enum name; applyPreferences maps a name back by matching
     * SubtitleAiModel entries.
     */
    fun setSubtitleAiModel(model: SubtitleAiModel) {
        _uiState.value = _uiState.value.copy(subtitleAiModel = model)
        // The name is written through editAndSync, so a failed write restores the stored model.
        editAndSync { it[subtitleAiModelKey] = model.name }
    }

    /** Keeps the AI API key without surrounding blanks; a blank key removes it. */
    fun setSubtitleAiApiKey(key: String) {
        // Surrounding blanks are trimmed first. A key of "   " becomes "", which removes the
        // stored key and shows an empty field.
        val trimmed = key.trim()
        _uiState.value = _uiState.value.copy(subtitleAiApiKey = trimmed)
        editAndSync { if (trimmed.isEmpty()) it.remove(subtitleAiApiKeyKey) else it[subtitleAiApiKeyKey] = trimmed }
    }

    /** Stores "auto", "tv", "tablet" or "phone"; MainActivity reads the key and switches its layout. */
    fun setDeviceModeOverride(mode: String) {
        // The mode is shown at once and then written through editAndSync.
        _uiState.value = _uiState.value.copy(deviceModeOverride = mode)
        editAndSync(SettingsViewModelSetDeviceModeOverrideClosure1x1(mode))
    }

    /**
     * Shows or hides an optional top-bar section for the active profile; the top bar follows the
     * stored list (ObserveNavigationVisibility).
     */
    fun setNavigationSectionVisible(key: String, visible: Boolean) {
        // The new hidden set is worked out from the set on screen, not from the store.
        val current = _uiState.value.hiddenNavigationSections
        // Showing removes the key and hiding adds it, and normalizeHiddenNavigationSections then
        // applies its own rules to the result.
        val hidden = normalizeHiddenNavigationSections(if (visible) current - key else current + key)
        _uiState.value = _uiState.value.copy(hiddenNavigationSections = hidden)
        // The set is stored under a key built from the active profile id, the same key
        // applyPreferences reads.
        editAndSync { prefs -> prefs[hiddenNavigationSectionsKey(profileManager.getProfileId())] = encodeHiddenNavigationSections(hidden) }
    }

    /** Moves to the next accent of [ACCENT_COLORS]; MainActivity's theme follows the stored value. */
    fun cycleAccentColor() {
        // A stored colour not in ACCENT_COLORS gives index -1, so the next colour is index 0, the
        // default.
        val current = ACCENT_COLORS.indexOf(_uiState.value.accentColor)
        // From the last colour (index 5) the next index is 6 % 6 = 0, so the cycle wraps to the
        // default.
        val next = ACCENT_COLORS[(current + 1) % ACCENT_COLORS.size]
        _uiState.value = _uiState.value.copy(accentColor = next)
        editAndSync(SettingsViewModelCycleAccentColorClosure1x1(next))
    }

    fun cycleAutoPlayMaxSize() {
        // The sizes cycle 0 → 2 → 5 → 10 → 20 → 50 → 0. An unknown value gives index -1 and starts
        // again at 0.
        val current = AUTO_PLAY_MAX_SIZE_CHOICES_GB.indexOf(_uiState.value.autoPlayMaxSizeGb)
        val next = AUTO_PLAY_MAX_SIZE_CHOICES_GB[(current + 1) % AUTO_PLAY_MAX_SIZE_CHOICES_GB.size]
        _uiState.value = _uiState.value.copy(autoPlayMaxSizeGb = next)
        // The key is built before the write is queued, so it belongs to the profile active at the
        // press.
        editAndSync(SettingsViewModelCycleAutoPlayMaxSizeClosure1x1(autoPlayMaxSizeKey(), next))
    }

    /** Moves to the next highest resolution auto-play may pick; a minimum above it comes down to it. */
    fun cycleAutoPlayMaxQuality() {
        // The choices cycle "Any" → "720p" → "1080p" → "4K" → "Any".
        val current = AUTO_PLAY_QUALITY_CHOICES.indexOf(_uiState.value.autoPlayMaxQuality)
        val next = AUTO_PLAY_QUALITY_CHOICES[(current + 1) % AUTO_PLAY_QUALITY_CHOICES.size]
        _uiState.value = _uiState.value.copy(autoPlayMaxQuality = next)
        // Both the max and the min keys go to the write, which gets what it needs to adjust the
        // min in the same edit.
        editAndSync(SettingsViewModelCycleAutoPlayMaxQualitySavedClosure1x1(autoPlayMaxQualityKey(), next, autoPlayMinQualityKey()))
    }

    /** Applies the DNS provider, checks it with one lookup, stores it and rebuilds the image loader. */
    fun setDnsProvider(value: String) {
        // The steps run in order: probe on IO, show the parsed provider, store the raw value,
        // rebuild the image loader, then report.
        viewModelScope.launch {
            // The probe result is kept for the end; a failed probe does not stop the provider from
            // being applied and stored.
            val probe = withContext(Dispatchers.IO) { SettingsViewModelSetDnsProviderClosure1x1(value).invoke(this) }
            // The screen shows the parsed value, while the store gets the value as passed in.
            _uiState.value = _uiState.value.copy(dnsProvider = OkHttpProvider.parseDnsProvider(value))
            context.settingsDataStore.edit(SettingsViewModelSetDnsProviderClosure1x2(this@SettingsViewModel, value))
            // Coil's shared image loader is rebuilt on IO so image requests use the new DNS
            // setting.
            Coil.setImageLoader(withContext(Dispatchers.IO) { SettingsViewModelSetDnsProviderImageLoaderClosure1x1(this@SettingsViewModel).invoke(this) })
            // A failed probe shows its message, or the generic save-failed text, after the
            // provider is already stored.
            if (probe.isFailure) showToast(probe.exceptionOrNull()?.message.orMessage(SettingsMessage.Res(R.string.settings_preference_save_failed)), ToastType.ERROR)
            // The change is pushed to the cloud only after all the steps above.
            syncLocalStateToCloud(force = true)
        }
    }

    /** Stores the user agent the app's HTTP requests send; blank goes back to each client's own. */
    fun setCustomUserAgent(value: String) {
        val trimmed = value.trim()
        // The live HTTP setting changes before the save. If the save fails, the shown value rolls
        // back but OkHttpProvider keeps the new agent until the next change.
        OkHttpProvider.customUserAgent = trimmed
        preferenceWriter.save(customUserAgentKey, trimmed, { customUserAgent }, { copy(customUserAgent = it) })
    }

    fun cyclePlaybackCacheSize() {
        // A size not in CHOICES_GB gives index -1, so the next size is the first choice.
        val choices = PlaybackCache.CHOICES_GB
        val next = choices[(choices.indexOf(_uiState.value.playbackCacheSizeGb) + 1) % choices.size]
        viewModelScope.launch {
            // The change runs on IO, and its result decides the toast.
            val result = withContext(Dispatchers.IO) { SettingsViewModelCyclePlaybackCacheSizeClosure1x1(this@SettingsViewModel, next).invoke(this) }
            if (result.isSuccess) {
                // On success the state shows the limit that PlaybackCache reports afterwards, not
                // the requested next value.
                _uiState.value = _uiState.value.copy(playbackCacheSizeGb = PlaybackCache.limitGb(context))
                // The toast shows the requested size as its argument.
                showToast(SettingsMessage.Res(R.string.playback_cache_limited, listOf(next)), ToastType.SUCCESS)
            } else {
                showToast(SettingsMessage.Res(R.string.settings_preference_save_failed), ToastType.ERROR)
            }
        }
    }

    fun clearPlaybackCache() {
        viewModelScope.launch {
            // Clearing runs on IO; success and failure each pick their own message and type.
            val result = withContext(Dispatchers.IO) { SettingsViewModelClearPlaybackCacheClosure1x1(this@SettingsViewModel).invoke(this) }
            showToast(
                SettingsMessage.Res(if (result.isSuccess) R.string.playback_cache_cleared else R.string.settings_preference_save_failed),
                if (result.isSuccess) ToastType.SUCCESS else ToastType.ERROR
            )
        }
    }

    // ---- TV rows (the settings screen's key handler) ---------------------------------------------

    private fun flagKey(name: String) = profileManager.profileBooleanKey(name)

    /**
     * EXTERNAL_PLAYER_PREF is read through a plain booleanPreferencesKey rather than flagKey, so
     * it is shared by every profile.
     */
    fun setExternalPlayer(enabled: Boolean) =
        preferenceWriter.save(booleanPreferencesKey(EXTERNAL_PLAYER_PREF), enabled, { externalPlayer }, { copy(externalPlayer = it) })

    /**
     * The failover key is likewise global, not per profile.
     */
    fun setAutoSourceFailover(enabled: Boolean) =
        preferenceWriter.save(booleanPreferencesKey(AUTO_SOURCE_FAILOVER_PREF), enabled, { autoSourceFailover }, { copy(autoSourceFailover = it) })

    /**
     * Uses flagKey, so the switch is per profile; a missing key reads as true.
     */
    fun setFilterSubtitlesByLanguage(enabled: Boolean) =
        preferenceWriter.save(flagKey("filter_subtitles_by_language"), enabled, { filterSubtitlesByLanguage }, { copy(filterSubtitlesByLanguage = it) })

    /**
     * Per-profile flag; a missing key reads as false.
     */
    fun setUseForcedSubtitles(enabled: Boolean) =
        preferenceWriter.save(flagKey("use_forced_subtitles"), enabled, { useForcedSubtitles }, { copy(useForcedSubtitles = it) })

    /**
     * Per-profile flag; a missing key reads as true.
     */
    fun setSubtitlePreloadEnabled(enabled: Boolean) =
        preferenceWriter.save(flagKey("subtitle_preload_enabled"), enabled, { subtitlePreloadEnabled }, { copy(subtitlePreloadEnabled = it) })

    /**
     * Per-profile flag; a missing key reads as false.
     */
    fun setSubtitleRemoveHearingImpaired(enabled: Boolean) =
        preferenceWriter.save(flagKey("subtitle_remove_hearing_impaired"), enabled, { subtitleRemoveHearingImpaired }, { copy(subtitleRemoveHearingImpaired = it) })

    /**
     * Uses the global key from the top of the class, not a profile flag.
     */
    fun setSubtitleAiFindBestMatch(enabled: Boolean) =
        preferenceWriter.save(subtitleAiFindBestMatchKey, enabled, { subtitleAiFindBestMatch }, { copy(subtitleAiFindBestMatch = it) })

    /**
     * Uses the global key from the top of the class.
     */
    fun setSubtitleHearingSync(enabled: Boolean) =
        preferenceWriter.save(subtitleHearingSyncKey, enabled, { subtitleHearingSync }, { copy(subtitleHearingSync = it) })

    /**
     * Per-profile flag; a missing key reads as true.
     */
    fun setTrailerAutoPlay(enabled: Boolean) =
        preferenceWriter.save(flagKey("trailer_auto_play"), enabled, { trailerAutoPlay }, { copy(trailerAutoPlay = it) })

    /**
     * Per-profile flag; a missing key reads as true.
     */
    fun setTrailerInCards(enabled: Boolean) =
        preferenceWriter.save(flagKey("trailer_in_cards"), enabled, { trailerInCards }, { copy(trailerInCards = it) })

    /**
     * Per-profile flag; a missing key reads as false.
     */
    fun setTrailerSoundEnabled(enabled: Boolean) =
        preferenceWriter.save(flagKey("trailer_sound_enabled"), enabled, { trailerSoundEnabled }, { copy(trailerSoundEnabled = it) })

    /**
     * The stored flag name differs from the field name, and applyPreferences reads the same flag.
     */
    fun setNetflixHomeStyle(enabled: Boolean) =
        preferenceWriter.save(flagKey("netflix_home_style"), enabled, { netflixHomeStyle }, { copy(netflixHomeStyle = it) })

    /**
     * The field showBudget is stored under "show_budget_on_home"; applyPreferences reads the same
     * name.
     */
    fun setShowBudget(enabled: Boolean) =
        preferenceWriter.save(flagKey("show_budget_on_home"), enabled, { showBudget }, { copy(showBudget = it) })

    /**
     * Per-profile flag; a missing key reads as false.
     */
    fun setShowEpisodeRatings(enabled: Boolean) =
        preferenceWriter.save(flagKey("show_episode_ratings"), enabled, { showEpisodeRatings }, { copy(showEpisodeRatings = it) })

    /**
     * Per-profile flag; a missing key reads as true.
     */
    fun setSmoothScrolling(enabled: Boolean) =
        preferenceWriter.save(flagKey("smooth_scrolling"), enabled, { smoothScrolling }, { copy(smoothScrolling = it) })

    /**
     * The field spoilerBlurEnabled is stored under "spoiler_blur".
     */
    fun setSpoilerBlurEnabled(enabled: Boolean) =
        preferenceWriter.save(flagKey("spoiler_blur"), enabled, { spoilerBlurEnabled }, { copy(spoilerBlurEnabled = it) })

    /**
     * Per-profile flag; a missing key reads as false.
     */
    fun setShowAddonStreamDetails(enabled: Boolean) =
        preferenceWriter.save(flagKey("show_addon_stream_details"), enabled, { showAddonStreamDetails }, { copy(showAddonStreamDetails = it) })

    /**
     * Global key, shared by every profile.
     */
    fun setShowLoadingStats(enabled: Boolean) =
        preferenceWriter.save(showLoadingStatsKey, enabled, { showLoadingStats }, { copy(showLoadingStats = it) })

    /**
     * The player's own preference name is used through flagKey, so the switch is per profile; a
     * missing key reads as true.
     */
    fun setSeekThumbnailsEnabled(enabled: Boolean) =
        preferenceWriter.save(flagKey(SEEK_THUMBNAILS_PREF), enabled, { seekThumbnailsEnabled }, { copy(seekThumbnailsEnabled = it) })

    /**
     * OLED_BLACK_BACKGROUND_KEY is a ready-made key from util, stored globally.
     */
    fun setOledBlackBackground(enabled: Boolean) =
        preferenceWriter.save(OLED_BLACK_BACKGROUND_KEY, enabled, { oledBlackBackground }, { copy(oledBlackBackground = it) })

    /**
     * SKIP_PROFILE_SELECTION_KEY is global, which fits a choice made before any profile is picked.
     */
    fun setSkipProfileSelection(enabled: Boolean) =
        preferenceWriter.save(SKIP_PROFILE_SELECTION_KEY, enabled, { skipProfileSelection }, { copy(skipProfileSelection = it) })

    /** Moves to the next lowest resolution auto-play may pick; a maximum below it goes up to it. */
    fun cycleAutoPlayMinQuality() {
        // The next minimum wraps like the maximum: "4K" goes to "Any", and an unknown value starts
        // at "Any".
        val next = AUTO_PLAY_QUALITY_CHOICES[(AUTO_PLAY_QUALITY_CHOICES.indexOf(_uiState.value.autoPlayMinQuality) + 1) % AUTO_PLAY_QUALITY_CHOICES.size]
        val max = _uiState.value.autoPlayMaxQuality
        // The maximum is raised only when it is a real limit and sits below the new minimum. For
        // example, min "720p" with max "720p" steps to min "1080p"; index 2 > 1, so max becomes
        // "1080p" too. With max "Any" nothing is raised.
        val raiseMax = max != "Any" && AUTO_PLAY_QUALITY_CHOICES.indexOf(next) > AUTO_PLAY_QUALITY_CHOICES.indexOf(max)
        // Both fields change in one copy, so the screen never shows a minimum above the maximum.
        _uiState.value = _uiState.value.copy(autoPlayMinQuality = next, autoPlayMaxQuality = if (raiseMax) next else max)
        // Both keys are written in one edit, so they are stored together or not at all.
        editAndSync { prefs -> prefs[autoPlayMinQualityKey()] = next; if (raiseMax) prefs[autoPlayMaxQualityKey()] = next }
    }

    fun cycleClockFormat() {
        // Any value other than "24h", including an unexpected one, switches to "24h".
        val next = if (_uiState.value.clockFormat == "24h") "12h" else "24h"
        preferenceWriter.save(profileManager.profileStringKey("clock_format"), next, { clockFormat }, { copy(clockFormat = it) })
    }

    /** Switches every home row without its own layout between landscape and poster cards. */
    fun toggleCardLayoutMode() = cycleStored(profileManager.profileStringKey("card_layout_mode"), listOf("landscape", "poster"))

    /**
     * The matching percentage is written in the same edit. For example, "large" is index 2 of
     * SUBTITLE_SIZES, so 125 is stored beside it.
     */
    fun cycleSubtitleSize() = cycleStored(profileManager.profileStringKey("subtitle_size"), SUBTITLE_SIZES) { prefs, size ->
        prefs[profileManager.profileIntKey("subtitle_size_pct")] = SUBTITLE_SIZE_PCTS[SUBTITLE_SIZES.indexOf(size)]
    }

    /**
     * Each of these rows steps through its list with cycleStored, so none of them updates the
     * state shown by this ViewModel.
     */
    fun cycleSubtitleColor() = cycleStored(profileManager.profileStringKey("subtitle_color"), SUBTITLE_COLORS)
    fun cycleSubtitleOffset() = cycleStored(profileManager.profileStringKey("subtitle_offset"), SUBTITLE_OFFSETS)
    fun cycleSubtitleStyle() = cycleStored(profileManager.profileStringKey("subtitle_style"), SUBTITLE_STYLES)
    fun cycleSubtitleFont() = cycleStored(profileManager.profileStringKey("subtitle_font"), SUBTITLE_FONTS)
    /**
     * Volume boost values are stored as strings of decibels, "0" to "15" in steps of 3.
     */
    fun cycleVolumeBoost() = cycleStored(profileManager.profileStringKey("volume_boost_db"), VOLUME_BOOST_DB)
    /**
     * Frame-rate matching has two choices, so each press flips between "off" and "on".
     */
    fun cycleFrameRateMatchingMode() = cycleStored(profileManager.profileStringKey("frame_rate_matching"), FRAME_RATE_MATCHING_MODES)
    /**
     * Anime structuring stores AnimeStructuringStyle names in enum order.
     */
    fun cycleAnimeStructuringStyle() = cycleStored(profileManager.profileStringKey("anime_episode_structuring"), ANIME_STRUCTURING_STYLES)
    /**
     * The guide row count is stored as a string from "6" to "10".
     */
    fun cycleGuideRowCount() = cycleStored(profileManager.profileStringKey("guide_row_count"), GUIDE_ROW_COUNTS)

    /**
     * The delay has no field in the state, so the current value is read from the store each time.
     */
    fun cycleTrailerDelay() {
        viewModelScope.launch {
            val key = profileManager.profileIntKey("trailer_delay_seconds")
            // A missing key reads as 1. A stored value not in TRAILER_DELAYS, such as 2, gives
            // index -1 and the next delay is 1.
            val current = context.settingsDataStore.data.first()[key] ?: 1
            // The delays cycle 1 → 3 → 5 → 10 → 1 seconds.
            editAndSync { it[key] = TRAILER_DELAYS[(TRAILER_DELAYS.indexOf(current) + 1) % TRAILER_DELAYS.size] }
        }
    }

    /**
     * This reads from the store like cycleTrailerDelay, because no state field holds the flag.
     */
    fun toggleSubtitleStylized() {
        viewModelScope.launch {
            val key = flagKey("subtitle_stylized")
            // A missing flag reads as false, so the first press stores true.
            val current = context.settingsDataStore.data.first()[key] ?: false
            editAndSync { it[key] = !current }
        }
    }

    /** Stores the choice after the stored one of [key] (the first when none or an unknown one is stored). */
    private fun cycleStored(
        key: Preferences.Key<String>,
        choices: List<String>,
        also: (androidx.datastore.preferences.core.MutablePreferences, String) -> Unit = { _, _ -> }
    ) {
        // The current choice is read from the store when the coroutine runs, not from the screen
        // state.
        viewModelScope.launch {
            // A missing or unknown value gives indexOf -1, so the first choice is stored. From the
            // last choice the index wraps to 0.
            val next = choices[(choices.indexOf(context.settingsDataStore.data.first()[key]) + 1) % choices.size]
            // The extra write runs in the same edit as the choice, so both are stored together.
            editAndSync { it[key] = next; also(it, next) }
        }
    }

    fun setStreamSearchMode(mode: StreamSearchMode) {
        // The mode is shown at once and then stored in its storage form under the profile key.
        _uiState.value = _uiState.value.copy(streamSearchMode = mode)
        editAndSync { it[profileManager.profileStringKey("stream_search_mode")] = mode.toStorage() }
    }

    /** Switches the stream integration [id] (a [StreamIntegrationType] name) on or off for the profile. */
    fun toggleStreamProvider(id: String) {
        // An id that matches no shown item returns without writing anything.
        val item = _uiState.value.streamProviderItems.firstOrNull { it.id == id } ?: return
        // The inverse of the shown state is stored; the list on screen changes when observeConfigs
        // emits.
        editAndSync { it[streamIntegrations.enabledKey(profileManager.getProfileId(), item.type)] = !item.isEnabled }
    }

    /**
     * Moving up is a step of -1 in the shown order.
     */
    fun moveStreamProviderUp(id: String) = moveStreamProvider(id, -1)
    /**
     * Moving down is a step of +1.
     */
    fun moveStreamProviderDown(id: String) = moveStreamProvider(id, 1)

    private fun moveStreamProvider(id: String, delta: Int) {
        // The move works on the order currently shown.
        val order = _uiState.value.streamProviderItems.map { it.type }.toMutableList()
        val from = order.indexOfFirst { it.name == id }
        // An unknown id, or a step past either end, returns without writing.
        if (from < 0 || from + delta !in order.indices) return
        // For [A, B, C], moving B up takes it out of index 1 and inserts it at 0, giving [B, A,
        // C].
        order.add(from + delta, order.removeAt(from))
        // The new order is stored as comma-joined type names under the profile's order key.
        editAndSync { it[streamIntegrations.orderKey(profileManager.getProfileId())] = order.joinToString(",") { type -> type.name } }
    }

    /** Saves the playlists in [playlists]' order (switched, moved or removed), then reloads the sources. */
    fun saveIptvPlaylists(playlists: List<IptvPlaylistEntry>) {
        // The stored config is read fresh so the saved playlists replace the stored ones, not a
        // possibly older copy on screen.
        viewModelScope.launch {
            val config = iptvRepository.observePersonalConfig().first()
            // Only an address or enabled change counts, so a rename alone keeps the source's disk
            // cache. For example, turning one playlist off puts its id in changed.
            val changed = changedAccountSources(config.playlists, playlists, { "${it.m3uUrl}|${it.enabled}" }, { it.id })
            // The save runs on IO; the Stalker portals in the config are kept as stored.
            withContext(Dispatchers.IO) { iptvRepository.saveConfig(config.copy(playlists = playlists)) }
            // The disk caches of the changed sources are deleted before the screen and selection
            // update.
            onIptvSourcesSaved(changed, playlists, config.stalkerPortals)
            syncLocalStateToCloud(force = true)
            // The forced reload ignores any cache, and showLoading false means its outcome shows
            // no toast.
            refreshIptv(bypassCache = true, force = true, showLoading = false)
        }
    }

    /**
     * Only the portal with the id flips; the rest are passed on unchanged.
     */
    fun onToggleStalkerPortal(id: String) = changeStalkerPortals { portals -> portals.map { if (it.id == id) it.copy(enabled = !it.enabled) else it } }
    /**
     * An id at the top, or not found, leaves the list unchanged; see moved.
     */
    fun onMoveStalkerPortalUp(id: String) = changeStalkerPortals { it.moved(id, -1) }
    fun onMoveStalkerPortalDown(id: String) = changeStalkerPortals { it.moved(id, 1) }
    /**
     * Removal goes through removeStalkerPortals, which reads the stored config instead of the
     * shown list.
     */
    fun onRemoveStalkerPortal(id: String) = removeStalkerPortals(setOf(id))

    private fun changeStalkerPortals(change: (List<StalkerPortalEntry>) -> List<StalkerPortalEntry>) {
        // The list on screen is the base here, while addStalkerPortal reads the store instead.
        val previous = _uiState.value.stalkerPortals
        // persistStalkerPortals receives both lists so it can tell which portals changed.
        persistStalkerPortals(previous, change(previous))
    }

    private fun List<StalkerPortalEntry>.moved(id: String, delta: Int): List<StalkerPortalEntry> {
        // The move looks the portal up by id.
        val index = indexOfFirst { it.id == id }
        // A missing id or a move past either end returns the same list.
        if (index < 0 || index + delta !in indices) return this
        // For [P1, P2, P3] with delta 1 on P1, the result is [P2, P1, P3].
        return toMutableList().apply { add(index + delta, removeAt(index)) }
    }

    /** Removes every playlist and portal of the profile. */
    fun clearIptvConfig() {
        // The playlist removal is joined before the portal removal starts. Both read the stored
        // config and save a copy of it, so running them together would let the second save put
        // back what the first removed.
        viewModelScope.launch {
            // The ids come from the screen state at the moment of the press.
            removeIptvPlaylists(_uiState.value.iptvPlaylists.map { it.id }.toSet()).join()
            // The portal ids are read after the join; onIptvSourcesSaved left the shown portals
            // unchanged.
            removeStalkerPortals(_uiState.value.stalkerPortals.map { it.id }.toSet())
        }
    }

    /** Shows the live groups of the selected source, or a portal's movie or series categories. */
    fun setIptvCategoryTab(tab: StalkerCategoryTab) {
        // The tab is stored even when no source is selected, and then nothing loads.
        _uiState.value = _uiState.value.copy(iptvCategoryTab = tab)
        // Both the Stalker tabs and the live tab pass the selected source id to their loads.
        val id = _uiState.value.iptvSelectedPlaylistId ?: return
        when (tab) {
            StalkerCategoryTab.LIVE -> loadIptvGroupsForPlaylist(id)
            StalkerCategoryTab.MOVIES -> loadStalkerCatalogCategories(id, StalkerCatalogKind.MOVIES)
            StalkerCategoryTab.SERIES -> loadStalkerCatalogCategories(id, StalkerCatalogKind.SERIES)
        }
    }

    /** Reads the installed add-ons' manifests again. */
    fun refreshAddons() {
        // Cancellation is rethrown; any other failure shows the add-failed toast.
        viewModelScope.launch {
            // The refreshed list reaches the screen through the installed-add-ons collector in
            // init.
            runCatching { streamRepository.refreshInstalledAddons() }
                .onFailure { if (it is CancellationException) throw it; showToast(SettingsMessage.Res(R.string.addon_failed_add), ToastType.ERROR) }
        }
    }

    /** Takes a catalog out of its pack, so it stays when the pack is removed. */
    fun unpackCatalog(catalogId: String) = changeCatalogs {
        // The full catalog list is read and saved back with only the matching catalog's packId
        // cleared.
        val catalogs = catalogRepository.getCatalogs()
        catalogRepository.saveCatalogs(catalogs.map { if (it.id == catalogId) it.copy(packId = null) else it })
        // This always reports a change, so changeCatalogs reloads and syncs even when no catalog
        // had the id.
        true
    }

    /** Shows or hides the preinstalled collection rows on home as one unit. */
    fun toggleBuiltInCollections() {
        viewModelScope.launch {
            // The flag is per profile and is read from the store because the state has no field
            // for it.
            val key = flagKey("built_in_collections_hidden")
            // A missing flag reads as shown, so the first press hides the collections.
            val hidden = context.settingsDataStore.data.first()[key] ?: false
            editAndSync { it[key] = !hidden }
        }
    }

    /** Opens the cloud account's sign-in. */
    fun startCloudAuth() {
        // This only opens the sign-in form; the sign-in itself is not handled in this class.
        _uiState.value = _uiState.value.copy(showCloudLogin = true)
    }

    fun dismissCloudLogin() {
        // This only closes the form; isLoggedIn is not changed.
        _uiState.value = _uiState.value.copy(showCloudLogin = false)
    }

    /** Pushes the local state to the cloud account now. */
    fun forceCloudSyncNow() {
        // The push runs with force = true.
        viewModelScope.launch { syncLocalStateToCloud(force = true) }
    }

    /** Runs the full Trakt sync now. */
    fun forceTraktSync() {
        // The result is logged by performFullSync when it fails and is not shown here.
        viewModelScope.launch { performFullSync(isManual = true) }
    }

    /** The phone-input server that takes an AI key typed on a phone, while it runs. */
    private var aiKeyServer: PhoneInputServer? = null
    /**
     * isActive, the address and keyReceived drive the phone-entry dialog.
     */
    private val _aiKeyServerState = MutableStateFlow(AiKeyServerState())
    val aiKeyServerState: StateFlow<AiKeyServerState> = _aiKeyServerState.asStateFlow()

    /** Serves the AI key form to a phone on the local network; a key sent from it is stored as the AI key. */
    fun startAiKeyServer() {
        // Any earlier server is stopped first, so only one listens at a time.
        aiKeyServer?.stop()
        // The one field uses the key's title, and secret = true.
        val title = context.getString(R.string.ai_api_key_title)
        val texts = PhoneInputServer.Texts(
            context.getString(R.string.phone_input_page_hint), context.getString(R.string.phone_input_page_send),
            context.getString(R.string.phone_input_page_sent), context.getString(R.string.phone_input_page_not_sent),
            context.getString(R.string.phone_input_page_expired)
        )
        // The form's values arrive in this callback and are handled inside viewModelScope; only
        // the first value is used, or "" when none came.
        val server = PhoneInputServer.start(title, listOf(PhoneInputServer.Field(title, secret = true)), texts) { values ->
            viewModelScope.launch { handleReceivedKey(values.firstOrNull().orEmpty()) }
        }
        // The server is kept so handleReceivedKey and onCleared can stop it.
        aiKeyServer = server
        // The first site-local IPv4 address is used, one in the private 10/8, 172.16/12 or
        // 192.168/16 ranges, because the phone must reach it on the same network. Any error gives
        // null.
        val address = runCatching {
            java.net.NetworkInterface.getNetworkInterfaces().asSequence().flatMap { it.inetAddresses.asSequence() }
                .firstOrNull { it is java.net.Inet4Address && it.isSiteLocalAddress }?.hostAddress
        }.getOrNull()
        _aiKeyServerState.value = AiKeyServerState(
            isActive = server != null,
            serverUrl = if (server != null && address != null) "http://$address:${server.listeningPort}/?t=${server.token}" else null
        )
    }

    internal fun handleReceivedKey(key: String) {
        // A blank submission is ignored and the server keeps listening for another try.
        if (key.isBlank()) return
        // The key is stored trimmed through the same path as a key typed on the TV.
        setSubtitleAiApiKey(key)
        _aiKeyServerState.value = _aiKeyServerState.value.copy(keyReceived = true)
        // After one key arrives the server is stopped and dropped, so the address on screen no
        // longer takes input.
        aiKeyServer?.stop()
        aiKeyServer = null
    }

    override fun onCleared() {
        // The server is stopped here so it does not keep listening after the ViewModel is gone.
        aiKeyServer?.stop()
    }

    // ---- Quality filters ------------------------------------------------------------------------

    /** Adds a quality filter named [deviceName] over [regexPattern], switched on. */
    fun addQualityFilter(deviceName: String, regexPattern: String) = changeQualityFilters { filters ->
        filters + QualityFilterConfig(UUID.randomUUID().toString(), deviceName.trim(), regexPattern.trim())
    }

    /** Stores the edited name and pattern of the filter with [config]'s id. */
    fun updateQualityFilter(config: QualityFilterConfig) = changeQualityFilters { filters ->
        filters.map { if (it.id == config.id) config.copy(deviceName = config.deviceName.trim(), regexPattern = config.regexPattern.trim()) else it }
    }

    /**
     * Only the filter with the id flips; an unknown id leaves the list as it was.
     */
    fun toggleQualityFilter(id: String) = changeQualityFilters { filters ->
        filters.map { if (it.id == id) it.copy(enabled = !it.enabled) else it }
    }

    /**
     * Deleting an unknown id stores the list unchanged.
     */
    fun deleteQualityFilter(id: String) = changeQualityFilters { filters -> filters.filterNot { it.id == id } }

    /** Shows the changed filters at once and stores them; a failed write shows the stored ones again. */
    private fun changeQualityFilters(change: (List<QualityFilterConfig>) -> List<QualityFilterConfig>) {
        // The change is applied to the filters on screen.
        val updated = change(_uiState.value.qualityFilters)
        _uiState.value = _uiState.value.copy(qualityFilters = updated)
        // The whole list is encoded and stored under one key. A failed write reapplies the stored
        // preferences, and with them readQualityFilters.
        editAndSync { prefs -> prefs[QUALITY_FILTERS_KEY] = encodeQualityFilters(updated) }
    }

    /**
     * The shared write path for values shown before they are stored. The transform runs inside one
     * DataStore edit, so all its changes are stored together or not at all.
     */
    private fun editAndSync(transform: suspend (androidx.datastore.preferences.core.MutablePreferences) -> Unit) {
        viewModelScope.launch {
            // On success the state is marked dirty before the forced cloud push. On failure every
            // stored preference is reapplied to the screen and the save-failed toast shows.
            runCatching { context.settingsDataStore.edit(transform) }
                .onSuccess { cloudSyncRepository.markLocalStateDirty(); syncLocalStateToCloud(force = true) }
                .onFailure { applyPreferences(context.settingsDataStore.data.first()); showToast(SettingsMessage.Res(R.string.settings_preference_save_failed), ToastType.ERROR) }
        }
    }

    // ---- IPTV ------------------------------------------------------------------------------------

    fun setIptvMergeSourceChannels(enabled: Boolean) {
        // The switch moves at once; the store write follows, then a forced reload, because merging
        // changes how the channel list is built.
        _uiState.value = _uiState.value.copy(iptvMergeSourceChannels = enabled)
        viewModelScope.launch {
            SettingsViewModelSetIptvMergeSourceChannelsClosure1x1(this@SettingsViewModel, enabled).invoke(this)
            // This reload ignores caches and shows no toast.
            refreshIptv(bypassCache = true, force = true, showLoading = false)
        }
    }

    /** Orders live TV's channels by "provider", "number" or "name"; any other value is the provider's order. */
    fun setIptvSortOrder(order: String) {
        // Any value outside the three orders becomes "provider"; for example "random" is stored as
        // "provider".
        val normalized = order.takeIf { it in IPTV_SORT_ORDERS } ?: IPTV_SORT_ORDERS.first()
        _uiState.value = _uiState.value.copy(iptvSortOrder = normalized)
        viewModelScope.launch {
            // The normalized value is written on IO by the helper passed as the block.
            withContext(Dispatchers.IO, SettingsViewModelSetIptvSortOrderClosure1x1(this@SettingsViewModel, normalized))
        }
    }

    fun setIptvStartLastChannel(enabled: Boolean) {
        // The switch moves at once and the store write follows; no reload is needed.
        _uiState.value = _uiState.value.copy(iptvStartLastChannel = enabled)
        viewModelScope.launch { SettingsViewModelSetIptvStartLastChannelClosure1x1(this@SettingsViewModel, enabled).invoke(this) }
    }

    /**
     * The key comes from util, so Live TV search reads the same entry.
     */
    fun setVodSearchEnabled(enabled: Boolean) =
        preferenceWriter.save(IPTV_VOD_SEARCH_ENABLED_KEY, enabled, { vodSearchEnabled }, { copy(vodSearchEnabled = it) })

    /**
     * Uses the global key at the top of the class.
     */
    fun setEpgVodActionsEnabled(enabled: Boolean) =
        preferenceWriter.save(epgVodActionsEnabledKey, enabled, { epgVodActionsEnabled }, { copy(epgVodActionsEnabled = it) })

    /** Tells a new release by a quiet notice on home instead of the update dialog. */
    fun setQuietUpdateNotifications(enabled: Boolean) =
        preferenceWriter.save(UpdatePreferences.QUIET_NOTIFICATIONS_KEY, enabled, { quietUpdateNotifications }, { copy(quietUpdateNotifications = it) })

    /**
     * Uses the global key at the top of the class.
     */
    fun setFallbackChannelLogosEnabled(enabled: Boolean) =
        preferenceWriter.save(fallbackChannelLogosEnabledKey, enabled, { fallbackChannelLogosEnabled }, { copy(fallbackChannelLogosEnabled = it) })

    /**
     * Uses the global key at the top of the class.
     */
    fun setDiagnosticsSharingEnabled(enabled: Boolean) =
        preferenceWriter.save(diagnosticsSharingEnabledKey, enabled, { diagnosticsSharingEnabled }, { copy(diagnosticsSharingEnabled = it) })

    /**
     * Uses the global key at the top of the class.
     */
    fun setUsageStatisticsEnabled(enabled: Boolean) =
        preferenceWriter.save(usageStatisticsEnabledKey, enabled, { usageStatisticsEnabled }, { copy(usageStatisticsEnabled = it) })

    /**
     * Adds an M3U playlist, or an Xtream account as its get.php playlist with the xmltv.php guide,
     * then loads it.
     */
    fun addIptvPlaylist(name: String, url: String, epgUrl: String = "", xtreamUser: String = "", xtreamPass: String = "") {
        // Xtream mode starts when either credential is filled.
        val isXtream = xtreamUser.isNotBlank() || xtreamPass.isNotBlank()
        // Both credentials are then required. A user name with an empty password is refused before
        // anything is saved.
        if (isXtream && (xtreamUser.isBlank() || xtreamPass.isBlank())) {
            showToast(SettingsMessage.Res(R.string.settings_iptv_xtream_credentials_required), ToastType.ERROR)
            return
        }
        val server = url.trim().let { if (it.contains("://")) it else "http://$it" }.toHttpUrlOrNull()
        // Blank input is refused even though it would also fail to parse.
        if (url.isBlank() || server == null) {
            showToast(SettingsMessage.Res(R.string.catalog_url_invalid), ToastType.ERROR)
            return
        }
        // A plain M3U address is stored as OkHttp writes it out, which has at least "/" as its
        // path.
        val playlistUrl = if (isXtream) xtreamPlaylistUrl(server, xtreamUser.trim(), xtreamPass.trim()) else server.toString()
        // A typed guide address always wins. Xtream without one gets the derived xmltv.php
        // address, and a plain playlist without one stores "".
        val guideUrl = epgUrl.trim().ifBlank {
            if (isXtream) xtreamGuideUrl(server, xtreamUser.trim(), xtreamPass.trim()) else ""
        }
        // A fresh random id means the same address can be added twice as two sources.
        val entry = IptvPlaylistEntry(
            id = UUID.randomUUID().toString(),
            name = name.trim().ifBlank { server.host },
            m3uUrl = playlistUrl,
            xmltvUrl = guideUrl
        )
        viewModelScope.launch {
            val config = iptvRepository.observePersonalConfig().first()
            // The new playlist goes last, after the stored ones.
            val playlists = config.playlists + entry
            withContext(Dispatchers.IO) { iptvRepository.saveConfig(config.copy(playlists = playlists)) }
            // The two-list overload deletes no disk caches, since the new id has none yet.
            onIptvSourcesSaved(playlists, config.stalkerPortals)
            // The new playlist is selected after onIptvSourcesSaved, which would otherwise keep
            // the previous selection.
            _uiState.value = _uiState.value.copy(iptvSelectedPlaylistId = entry.id)
            syncLocalStateToCloud(force = true)
            // This is the one reload that reports its outcome with a toast and says a source is
            // configured.
            refreshIptv(bypassCache = true, force = true, showLoading = true, configured = true)
        }
    }

    /** Adds a Stalker portal reached with [macAddress], then loads it. */
    fun addStalkerPortal(name: String, portalUrl: String, macAddress: String) {
        // The MAC is trimmed and uppercased before the check. For example "aa:bb:cc:dd:ee:ff"
        // passes, while dashes or a missing pair fail.
        val mac = macAddress.trim().uppercase()
        // A blank portal address and a bad MAC share one error message.
        if (portalUrl.isBlank() || !MAC_ADDRESS.matches(mac)) {
            showToast(SettingsMessage.Res(R.string.settings_iptv_portal_mac_required), ToastType.ERROR)
            return
        }
        // A blank name falls back to the trimmed portal address.
        val portal = StalkerPortalEntry(
            id = UUID.randomUUID().toString(),
            name = name.trim().ifBlank { portalUrl.trim() },
            portalUrl = portalUrl.trim(),
            macAddress = mac
        )
        viewModelScope.launch {
            // The stored portals are read, not the shown ones, so the new portal is added to what
            // is saved.
            val previous = iptvRepository.observePersonalConfig().first().stalkerPortals
            persistStalkerPortals(previous, previous + portal)
        }
    }

    /**
     * Saves [portals] as the profile's Stalker portals (a new one's connection limit with them),
     * shows them, drops the caches of the portals that changed, pushes them to the cloud and
     * reloads the sources.
     */
    internal fun persistStalkerPortals(
        previous: List<StalkerPortalEntry>,
        portals: List<StalkerPortalEntry>,
        newSourceConnectionLimit: IptvConnectionLimit? = null
    ) {
        // The portals and the optional connection limit are handed to the helper that saves, shows
        // and reloads them, in a new coroutine.
        viewModelScope.launch(block = SettingsViewModelPersistStalkerPortalsClosure(this, previous, newSourceConnectionLimit, portals))
    }

    /** The connection limit stored for a source account: a count, or 0 for no limit; none leaves it to the panel. */
    fun connectionLimitKey(accountId: String) = profileManager.profileIntKey("iptv_connection_limit_$accountId")

    /** Stores [connectionLimit] for the accounts in [currentAccountIds] that were not in [previousAccountIds]. */
    internal suspend fun saveNewSourceConnectionLimit(
        previousAccountIds: List<String>,
        currentAccountIds: List<String>,
        connectionLimit: IptvConnectionLimit?
    ) {
        // For example, previous [a, b] and current [b, c] give added [c], so only c gets the
        // limit.
        val added = currentAccountIds - previousAccountIds.toSet()
        // With no limit chosen, or no new account, nothing is written.
        if (connectionLimit == null || added.isEmpty()) return
        // All new accounts are written in one edit.
        context.settingsDataStore.edit { prefs ->
            added.forEach { id ->
                when (connectionLimit) {
                    // Auto removes the key, so a later read finds none and the panel decides.
                    IptvConnectionLimit.Auto -> prefs.remove(connectionLimitKey(id))
                    // NoLimit stores 0; AtATime on the next line stores its count.
                    IptvConnectionLimit.NoLimit -> prefs[connectionLimitKey(id)] = 0
                    is IptvConnectionLimit.AtATime -> prefs[connectionLimitKey(id)] = connectionLimit.count
                }
            }
        }
    }

    /** Ids of the accounts added, removed, or saved with another [fingerprint] (another address or login). */
    internal fun <T> changedAccountSources(
        previousAccounts: List<T>,
        currentAccounts: List<T>,
        fingerprint: (T) -> String,
        entryId: (T) -> String
    ): Set<String> {
        // Each account is mapped from its id to its fingerprint. With duplicate ids, associate
        // keeps the last one.
        val before = previousAccounts.associate { entryId(it) to fingerprint(it) }
        // The current accounts are mapped the same way.
        val after = currentAccounts.associate { entryId(it) to fingerprint(it) }
        // An id counts as changed when its fingerprint differs or it is missing on one side. For
        // example, before {a: "u1|true", b: "u2|true"} and after {a: "u1|false", b: "u2|true", c:
        // "u3|true"} give {a, c}.
        return (before.keys + after.keys).filterTo(mutableSetOf()) { before[it] != after[it] }
    }

    /**
     * The Job is returned so clearIptvConfig can wait for the save before removing portals.
     */
    fun removeIptvPlaylists(playlistIds: Set<String>): Job {
        return viewModelScope.launch {
            val config = iptvRepository.observePersonalConfig().first()
            // Unknown ids are ignored. If the selected playlist is removed, onIptvSourcesSaved
            // moves the selection to the first one left.
            val playlists = config.playlists.filterNot { it.id in playlistIds }
            withContext(Dispatchers.IO) { iptvRepository.saveConfig(config.copy(playlists = playlists)) }
            // The two-list overload drops only the in-memory channels; the removed sources' disk
            // caches are not deleted here.
            onIptvSourcesSaved(playlists, config.stalkerPortals)
            showToast(SettingsMessage.Res(R.string.settings_iptv_config_removed), ToastType.SUCCESS)
            syncLocalStateToCloud(force = true)
            // The reload after removal shows no toast.
            refreshIptv(bypassCache = true, force = true, showLoading = false)
        }
    }

    /**
     * This follows the same order as removeIptvPlaylists, but keeps the stored playlists and saves
     * the filtered portals.
     */
    fun removeStalkerPortals(portalIds: Set<String>) {
        viewModelScope.launch {
            val config = iptvRepository.observePersonalConfig().first()
            val portals = config.stalkerPortals.filterNot { it.id in portalIds }
            withContext(Dispatchers.IO) { iptvRepository.saveConfig(config.copy(stalkerPortals = portals)) }
            // The stored playlists are passed unchanged.
            onIptvSourcesSaved(config.playlists, portals)
            showToast(SettingsMessage.Res(R.string.settings_iptv_stalker_removed), ToastType.SUCCESS)
            syncLocalStateToCloud(force = true)
            refreshIptv(bypassCache = true, force = true, showLoading = false)
        }
    }

    /** As below, first deleting the disk caches of the [changedSourceIds]. */
    internal fun onIptvSourcesSaved(changedSourceIds: Set<String>, playlists: List<IptvPlaylistEntry>, portals: List<StalkerPortalEntry>) {
        // Disk caches go first, so the in-memory drop and the reload after it cannot read them
        // again.
        changedSourceIds.forEach { iptvRepository.deletePersistedSourceCaches(it) }
        onIptvSourcesSaved(playlists, portals)
    }

    /** Shows the saved sources and drops the loaded channels, so the next load reads them anew. */
    internal fun onIptvSourcesSaved(playlists: List<IptvPlaylistEntry>, portals: List<StalkerPortalEntry>) {
        // The loaded channels are dropped so the next load reads the sources anew.
        iptvRepository.invalidateCache()
        // The selection stays only if that playlist still exists; otherwise the first playlist is
        // chosen, or null when there is none.
        val selected = _uiState.value.iptvSelectedPlaylistId?.takeIf { id -> playlists.any { it.id == id } }
        // The channel count falls to 0 only when no source is left; otherwise the old count shows
        // until the next load.
        _uiState.value = _uiState.value.copy(
            iptvPlaylists = playlists,
            stalkerPortals = portals,
            iptvSelectedPlaylistId = selected ?: playlists.firstOrNull()?.id,
            iptvChannelCount = if (playlists.isEmpty() && portals.isEmpty()) 0 else _uiState.value.iptvChannelCount
        )
    }

    /**
     * Loads the IPTV sources when one is configured; [force] (or [bypassCache]) takes over a running
     * load and reloads from the sources. [showLoading] reports the outcome as a toast too.
     */
    fun refreshIptv(bypassCache: Boolean = false, force: Boolean = false, showLoading: Boolean = false, configured: Boolean = false) {
        // force and bypassCache are merged into one flag for the load.
        viewModelScope.launch(block = SettingsViewModelRefreshIptvClosure(this, force || bypassCache, configured, showLoading))
    }

    /** Waits until no IPTV load runs. */
    suspend fun awaitIptvLoadIdle() {
        // StateFlow.first checks the current value first, so this returns at once when no load is
        // running.
        uiState.first { SettingsViewModelAwaitIptvLoadIdleClosure2x1().invoke(it) }
    }

    /**
     * Groups of one playlist, read from the loaded channels: those with a saved place in the saved
     * order, the rest in first-seen order; with the profile's hidden groups.
     */
    fun loadIptvGroupsForPlaylist(playlistId: String) {
        // The snapshot is read from cache only, without fetching the guide; a failed read gives
        // null.
        viewModelScope.launch {
            val snapshot = runCatching { iptvRepository.loadSnapshot(allowNetworkEpgFetch = false) }.getOrNull()
            // Large lists read their groups from the paged channel store, as live TV reads channels.
            val groups = withContext(Dispatchers.Default) {
                // Large lists are grouped from the paged channel store, and smaller ones from the
                // snapshot's channels.
                if (isLargeIptvList(iptvRepository.pagedChannelStoreCount())) {
                    // The paged path queries by playlist id, not from the snapshot.
                    SettingsViewModelLoadIptvGroupsForPlaylistPagedGroupsClosure(this@SettingsViewModel, playlistId).invoke(this)
                } else {
                    // The prefix "<id>:" lets the small-list path pick this playlist's channels
                    // out of the snapshot.
                    SettingsViewModelLoadIptvGroupsForPlaylistClosure2(snapshot, "$playlistId:").invoke(this)
                }
            }
            // Saved order and hidden groups are read after the groups are known.
            val prefs = context.settingsDataStore.data.first()
            // The unordered groups are kept so changeIptvGroups can re-apply a new saved order
            // without reading channels again.
            playlistGroups = groups
            // This also makes the playlist the selected one.
            _uiState.value = _uiState.value.copy(
                iptvSelectedPlaylistId = playlistId,
                iptvGroups = orderedIptvGroups(groups, playlistId, iptvRepository.decodeGroupOrder(prefs)),
                iptvHiddenGroups = iptvRepository.decodeHiddenGroups(prefs).toSet()
            )
        }
    }

    /** Hides [groupName] of [playlistId] from live TV, or shows it again. */
    fun toggleIptvHiddenGroup(playlistId: String, groupName: String) = changeIptvGroups {
        // The toggle is stored by the repository under the playlist's key.
        iptvRepository.toggleHiddenGroup(playlistId, groupName)
    }

    /** Hides every group of [playlistId], or shows them all when [visible]. */
    fun setAllIptvGroupsVisible(playlistId: String, visible: Boolean) = changeIptvGroups {
        // Only the groups shown now get keys, so groups of other playlists are untouched.
        iptvRepository.setGroupsHidden(_uiState.value.iptvGroups.map { PlaylistGroupKey.build(playlistId, it) }, hidden = !visible)
    }

    fun moveIptvGroupUp(playlistId: String, groupName: String) = changeIptvGroups {
        // The repository receives the shown order so it can save the moved order.
        iptvRepository.moveGroupUp(playlistId, groupName, _uiState.value.iptvGroups)
    }

    fun moveIptvGroupDown(playlistId: String, groupName: String) = changeIptvGroups {
        // Moving down passes the shown order the same way.
        iptvRepository.moveGroupDown(playlistId, groupName, _uiState.value.iptvGroups)
    }

    /** Forgets the saved group order of [playlistId]; its groups go back to playlist order. */
    fun resetIptvGroupOrder(playlistId: String) = changeIptvGroups {
        // Only this playlist's saved entries are removed.
        iptvRepository.resetGroupOrder(playlistId)
    }

    /**
     * Applies [change] to the stored hidden groups or group order, shows the stored result for the
     * playlist on screen and syncs it; live TV reads the same keys. Changes run one after another,
     * each on the order the one before stored.
     */
    private fun changeIptvGroups(change: suspend () -> Unit) {
        // The previous change is captured before the field is replaced, so each change waits only
        // on the one just before it.
        val previous = iptvGroupChange
        iptvGroupChange = viewModelScope.launch {
            // join returns even when the earlier change failed or was cancelled, so one failure
            // does not block later changes.
            previous?.join()
            change()
            val prefs = context.settingsDataStore.data.first()
            // With no selection, "" matches no saved key, so the groups show in playlist order.
            val playlistId = _uiState.value.iptvSelectedPlaylistId.orEmpty()
            // The order and hidden set are rebuilt from the store, not from the change's
            // arguments.
            _uiState.value = _uiState.value.copy(
                iptvGroups = orderedIptvGroups(playlistGroups, playlistId, iptvRepository.decodeGroupOrder(prefs)),
                iptvHiddenGroups = iptvRepository.decodeHiddenGroups(prefs).toSet()
            )
            // The state is marked dirty before the forced push so the push carries the change.
            cloudSyncRepository.markLocalStateDirty()
            syncLocalStateToCloud(force = true)
        }
    }

    /** The IPTV group change that runs now, if any. */
    private var iptvGroupChange: Job? = null

    /** The groups of the selected playlist in playlist order, before the saved order applies. */
    private var playlistGroups: List<String> = emptyList()

    // ---- IPTV: Stalker catalog categories ---------------------------------------------------------

    /**
     * Loads the [kind] catalog's categories of portal [portalId] for its category list, with the
     * profile's skipped categories. A portal that lists none shows as unsupported, a failed load as
     * not loaded.
     */
    fun loadStalkerCatalogCategories(portalId: String, kind: StalkerCatalogKind) {
        // An earlier load is cancelled, so a slow movies load cannot overwrite the series list
        // that replaced it.
        stalkerCatalogLoad?.cancel()
        // The old categories are cleared and the spinner shown before the load starts.
        _uiState.value = _uiState.value.copy(iptvCatalogCategories = emptyList(), iptvCatalogLoading = true, iptvCatalogMessage = null)
        stalkerCatalogLoad = viewModelScope.launch {
            // The skipped categories are read first, so the list appears with them marked.
            readHiddenStalkerCategories()
            val categories = try {
                // The repository loads the categories of the given kind for this portal.
                iptvRepository.loadStalkerCategories(portalId, kind)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so a replaced load ends silently.
                throw e
            } catch (e: Exception) {
                AppLogger.w("SettingsViewModel", "Stalker categories not loaded: ${e.message}")
                // Any other failure becomes null, which is shown as not loaded.
                null
            }
            // An empty result and a failed one both show an empty list but different messages.
            _uiState.value = _uiState.value.copy(
                iptvCatalogCategories = categories.orEmpty(),
                iptvCatalogLoading = false,
                iptvCatalogMessage = when {
                    // null means the load failed.
                    categories == null -> SettingsMessage.Res(R.string.settings_iptv_catalog_not_loaded)
                    // An empty list means the portal has no categories of this kind.
                    categories.isEmpty() -> SettingsMessage.Res(R.string.settings_iptv_catalog_unsupported)
                    else -> null
                }
            )
        }
    }

    /** Skips category [categoryId] of [portalId]'s [kind] catalog, or searches it again. */
    fun toggleIptvHiddenStalkerCategory(kind: StalkerCatalogKind, portalId: String, categoryId: String) = changeStalkerCategories {
        // The current state is read from the shown set. If the key is in it, the category is shown
        // again; if not, it is hidden.
        val hidden = PlaylistGroupKey.build(portalId, categoryId) in hiddenStalkerCategories(kind)
        iptvRepository.setStalkerCategoriesHidden(kind, portalId, listOf(categoryId), hidden = !hidden)
    }

    /** Searches every listed category of [portalId]'s [kind] catalog, or skips them all. */
    fun setAllIptvStalkerCategoriesVisible(kind: StalkerCatalogKind, portalId: String, visible: Boolean) = changeStalkerCategories {
        // Only the categories listed now are written.
        iptvRepository.setStalkerCategoriesHidden(kind, portalId, _uiState.value.iptvCatalogCategories.map { it.id }, hidden = !visible)
    }

    /**
     * Movies and series keep separate hidden sets.
     */
    private fun hiddenStalkerCategories(kind: StalkerCatalogKind): Set<String> = when (kind) {
        StalkerCatalogKind.MOVIES -> _uiState.value.iptvHiddenVodCategories
        StalkerCatalogKind.SERIES -> _uiState.value.iptvHiddenSeriesCategories
    }

    /** Applies [change] after the IPTV changes before it, shows the stored skipped categories and syncs them. */
    private fun changeStalkerCategories(change: suspend () -> Unit) {
        // This shares iptvGroupChange with the group changes, so group and category edits run in
        // one queue.
        val previous = iptvGroupChange
        iptvGroupChange = viewModelScope.launch {
            previous?.join()
            change()
            // The skipped sets are read back from the store after the change.
            readHiddenStalkerCategories()
            cloudSyncRepository.markLocalStateDirty()
            syncLocalStateToCloud(force = true)
        }
    }

    private suspend fun readHiddenStalkerCategories() {
        // Both catalogs' skipped sets are read from one snapshot.
        val prefs = context.settingsDataStore.data.first()
        _uiState.value = _uiState.value.copy(
            iptvHiddenVodCategories = iptvRepository.decodeHiddenStalkerCategories(prefs, StalkerCatalogKind.MOVIES).toSet(),
            iptvHiddenSeriesCategories = iptvRepository.decodeHiddenStalkerCategories(prefs, StalkerCatalogKind.SERIES).toSet()
        )
    }

    /** The category load that runs now, if any. */
    private var stalkerCatalogLoad: Job? = null

    /** Account status of the portals, shown beside each portal. */
    internal suspend fun loadIptvAccountInfo() {
        // A failure shows no account status rather than an error.
        val info = runCatching { iptvRepository.fetchAccountInfo() }.getOrDefault(emptyList())
        _uiState.value = _uiState.value.copy(iptvAccountInfo = info)
    }

    // ---- Catalogs ---------------------------------------------------------------------------------

    fun moveCatalogUp(catalogId: String) = changeCatalogs { catalogRepository.moveCatalogUp(catalogId) }

    /**
     * Moves go through the repository; changeCatalogs reloads only if it reports a change.
     */
    fun moveCatalogDown(catalogId: String) = changeCatalogs { catalogRepository.moveCatalogDown(catalogId) }

    /** Moves the catalog [catalogId] by [delta] places, as a drag of its handle dropped it. */
    fun moveCatalog(catalogId: String, delta: Int) = changeCatalogs { catalogRepository.moveCatalog(catalogId, delta) }

    /**
     * Removal reports through the same Boolean as the moves.
     */
    fun removeCatalog(catalogId: String) = changeCatalogs { catalogRepository.removeCatalog(catalogId) }

    /** Applies [change] to the profile's catalogs, shows the saved list and syncs it when it changed. */
    private fun changeCatalogs(change: suspend () -> Boolean) {
        // change returns whether anything was saved. false skips the reload, the dirty mark and
        // the push.
        viewModelScope.launch {
            if (change()) {
                // The list is read back from the repository, so the screen matches what was saved.
                _uiState.value = _uiState.value.copy(catalogs = catalogRepository.getCatalogs())
                cloudSyncRepository.markLocalStateDirty()
                syncLocalStateToCloud(force = true)
            }
        }
    }

    // ---- Catalogs: list discovery -----------------------------------------------------------------

    /** The add-catalog modal's list search: its results, whether it runs, and its message. */
    private val _catalogDiscovery = MutableStateFlow(CatalogDiscoveryUiState())
    /**
     * The modal collects this separately from uiState.
     */
    val catalogDiscovery: StateFlow<CatalogDiscoveryUiState> = _catalogDiscovery.asStateFlow()
    /**
     * The search running now; a newer query cancels it.
     */
    private var catalogSearchJob: Job? = null

    /** Searches public Trakt and MDBList lists for [query]; a newer search replaces a running one. */
    fun searchCatalogLists(query: String) {
        // Cancelling comes before the length check, so a too-short query also stops a search
        // already running.
        catalogSearchJob?.cancel()
        // The trimmed length must be at least 2; "a " counts as 1 and only shows the hint.
        if (query.trim().length < 2) {
            _catalogDiscovery.value = CatalogDiscoveryUiState(message = SettingsMessage.Res(R.string.settings_catalog_search_min_chars))
            return
        }
        // Old results are cleared while the new search runs.
        _catalogDiscovery.value = CatalogDiscoveryUiState(isSearching = true)
        catalogSearchJob = viewModelScope.launch {
            // searchCatalogLists returns a Result; each branch replaces the whole discovery state.
            catalogDiscoveryRepository.searchCatalogLists(query)
                .onSuccess { results ->
                    val message = if (results.isEmpty()) SettingsMessage.Res(R.string.settings_catalog_search_no_lists) else null
                    // Any results clear the message; none shows the no-lists message.
                    _catalogDiscovery.value = CatalogDiscoveryUiState(results = results, message = message)
                }
                .onFailure { _catalogDiscovery.value = CatalogDiscoveryUiState(message = SettingsMessage.Res(R.string.catalog_failed_search)) }
        }
    }

    /** Adds the found list [result] as the profile's last catalog (a Trakt or MDBList list row). */
    fun addDiscoveredCatalog(result: CatalogDiscoveryResult) {
        // A host ending in "mdblist.com" makes an MDBList row; every other host, and an address
        // with no host, makes a Trakt row.
        val sourceType = if (Uri.parse(result.sourceUrl).host?.endsWith("mdblist.com") == true) CatalogSourceType.MDBLIST else CatalogSourceType.TRAKT
        // The id is the lowercase source name, "_", then the list id, or the normalized address
        // when there is none. Adding the same list twice gives the same id.
        val catalog = CatalogConfig(
            id = sourceType.name.lowercase() + "_" + (result.listId ?: normalizeCatalogDiscoveryUrl(result.sourceUrl)),
            title = result.title.ifBlank { result.sourceUrl.substringAfterLast('/').toDisplayTitle() },
            sourceType = sourceType,
            sourceUrl = result.sourceUrl,
            sourceRef = result.listId
        )
        // addCatalog's Boolean drives both the toast and whether changeCatalogs reloads.
        changeCatalogs {
            // false means a catalog with that id already exists, shown as already added.
            catalogRepository.addCatalog(catalog).also { added ->
                if (added) showToast(SettingsMessage.Res(R.string.settings_catalog_added), ToastType.SUCCESS)
                else showToast(SettingsMessage.Res(R.string.catalog_already_added), ToastType.INFO)
            }
        }
    }

    // ---- Catalogs: the YouTube collection --------------------------------------------------------

    /** Saves the video of the YouTube [link] first in the profile's YouTube catalog. */
    fun addYouTubeVideoLink(link: String) {
        // A link with no video id is refused before anything is saved.
        val videoId = youTubeExtractor.extractVideoId(link)
        if (videoId == null) {
            showToast(SettingsMessage.Res(R.string.catalog_url_invalid), ToastType.ERROR)
            return
        }
        viewModelScope.launch {
            // The video is saved with an empty title; on success, changeCatalogs { true } reloads
            // the catalogs and syncs.
            catalogRepository.addYouTubeVideo(videoId, "")
                .onSuccess { changeCatalogs { true } }
                .onFailure { error ->
                    val message = (error as? CatalogException)?.let { SettingsMessage.Res(it.messageRes, it.formatArgs.map { arg -> arg ?: "" }) }
                    // A CatalogException supplies its own message, with null arguments shown as
                    // ""; any other error shows the invalid-URL text.
                    showToast(message ?: SettingsMessage.Res(R.string.catalog_url_invalid), ToastType.ERROR)
                }
        }
    }

    /** Moves [video] of the YouTube catalog [catalogId] [delta] places; past either end it stays. */
    fun moveYouTubeVideo(catalogId: String, video: YouTubeCollection.Video, delta: Int) = changeYouTubeCollection(catalogId) { videos ->
        val from = videos.indexOfFirst { it.id == video.id }
        // For [v1, v2, v3], moving v3 by -1 gives [v1, v3, v2]. An unknown video, or a move past
        // either end, returns the list unchanged, so nothing is saved.
        if (from < 0 || from + delta !in videos.indices) videos else videos.toMutableList().apply { add(from + delta, removeAt(from)) }
    }

    /** Takes [video] out of the YouTube catalog [catalogId]. */
    fun removeYouTubeVideo(catalogId: String, video: YouTubeCollection.Video) {
        // The removal is queued in its own coroutine.
        changeYouTubeCollection(catalogId) { videos -> videos.filterNot { it.id == video.id } }
        // The toast shows right away, before the queued save has run.
        showToast(SettingsMessage.Res(R.string.youtube_video_removed), ToastType.SUCCESS)
    }

    /** Gives the YouTube catalog [catalogId] the row title [title]; a blank one is not saved. */
    fun renameYouTubeCollection(catalogId: String, title: String) {
        // A blank title returns before any save.
        if (title.isBlank()) return
        changeCatalogs {
            // The same lock as the video edits is used, so a rename and a reorder cannot overwrite
            // each other's read-modify-write.
            youTubeCollectionLock.withLock {
                val catalogs = catalogRepository.getCatalogs()
                // The title is stored trimmed.
                val renamed = catalogs.map { if (it.id == catalogId) it.copy(title = title.trim()) else it }
                // A title equal to the stored one, or an id that matches nothing, saves nothing.
                if (renamed != catalogs) catalogRepository.saveCatalogs(renamed)
                // The Boolean tells changeCatalogs whether to reload and sync.
                renamed != catalogs
            }
        }
    }

    /** Applies [change] to the videos of the YouTube catalog [catalogId] and saves them in their new order. */
    private fun changeYouTubeCollection(catalogId: String, change: (List<YouTubeCollection.Video>) -> List<YouTubeCollection.Video>) = changeCatalogs {
        // Each change runs under the lock, on the list the previous change saved.
        youTubeCollectionLock.withLock { saveYouTubeCollection(catalogId, change) }
    }

    /** One YouTube collection change at a time, each on the videos the one before saved. */
    private val youTubeCollectionLock = Mutex()

    /**
     * Only the YouTube catalog with the id is changed; a catalog with that id but another source
     * type is left alone.
     */
    private suspend fun saveYouTubeCollection(catalogId: String, change: (List<YouTubeCollection.Video>) -> List<YouTubeCollection.Video>): Boolean {
        val catalogs = catalogRepository.getCatalogs()
        // The videos are decoded from sourceRef, changed, and encoded back into it.
        val changed = catalogs.map { catalog ->
            if (catalog.id != catalogId || catalog.sourceType != CatalogSourceType.YOUTUBE) catalog
            else catalog.copy(sourceRef = YouTubeCollection.encode(change(YouTubeCollection.decode(catalog.sourceRef))))
        }
        // Nothing is saved when the change left the list as it was.
        if (changed != catalogs) catalogRepository.saveCatalogs(changed)
        return changed != catalogs
    }

    // ---- Add-ons ----------------------------------------------------------------------------------

    /** Installs the add-on whose manifest is at [url] for the active profile. */
    fun addCustomAddon(url: String) {
        // A blank address is refused before any network call.
        if (url.isBlank()) {
            showToast(SettingsMessage.Res(R.string.addon_error_url_empty), ToastType.ERROR)
            return
        }
        viewModelScope.launch {
            // This installs directly, without the duplicate-name check of prepareAddonInstall.
            streamRepository.addCustomAddon(url)
                .onSuccess { addon ->
                    showToast(SettingsMessage.Res(R.string.settings_addon_added_no_catalogs, listOf(addon.name)), ToastType.SUCCESS)
                    // The cloud push runs only after a successful install.
                    syncLocalStateToCloud(force = true)
                }
                .onFailure { showToast(SettingsMessage.Res(R.string.addon_failed_add), ToastType.ERROR) }
        }
    }

    /**
     * Reads the add-on whose manifest is at [url]. One started from a link, or one whose name an
     * installed add-on of another id already has, waits in [SettingsUiState.pendingAddonInstall] for
     * [confirmAddonInstall]; any other installs at once (an installed one of the same id is updated).
     */
    fun prepareAddonInstall(url: String, fromLink: Boolean = false) {
        // A blank address is refused before reading the manifest.
        if (url.isBlank()) {
            showToast(SettingsMessage.Res(R.string.addon_error_url_empty), ToastType.ERROR)
            return
        }
        viewModelScope.launch {
            // A manifest that cannot be read shows the add-failed toast and installs nothing.
            val addon = streamRepository.prepareCustomAddon(url).getOrElse {
                showToast(SettingsMessage.Res(R.string.addon_failed_add), ToastType.ERROR)
                return@launch
            }
            // Matches are installed add-ons with another id and a non-blank name equal to the new
            // one's, ignoring case; "Movies" matches "movies". An add-on with the same id is not a
            // match, so it is updated.
            val existing = streamRepository.getInstalledAddons().first()
                .filter { it.id != addon.id && it.name.isNotBlank() && it.name.equals(addon.name, ignoreCase = true) }
            // The user must confirm both a link install and a name clash.
            if (fromLink || existing.isNotEmpty()) {
                _uiState.value = _uiState.value.copy(pendingAddonInstall = PendingAddonInstall(addon, existing, fromLink))
            } else {
                // No clash: the add-on installs at once and replaces nothing.
                installAddon(addon, emptySet())
            }
        }
    }

    /** Installs the waiting add-on in place of the installed ones it matched, or beside them. */
    fun confirmAddonInstall(replaceExisting: Boolean) {
        // Without a waiting add-on this does nothing.
        val pending = _uiState.value.pendingAddonInstall ?: return
        // The waiting add-on is cleared before the install starts, so a second press cannot
        // install it twice.
        _uiState.value = _uiState.value.copy(pendingAddonInstall = null)
        // The choice and the waiting add-on with its matches go to the helper that installs it.
        viewModelScope.launch(block = SettingsViewModelConfirmAddonInstallClosure(replaceExisting, pending, this))
    }

    /**
     * The prepared add-on is dropped without installing anything.
     */
    fun dismissAddonInstall() {
        _uiState.value = _uiState.value.copy(pendingAddonInstall = null)
    }

    /** Installs the prepared [addon], dropping the installed add-ons with [replaceIds]. */
    internal suspend fun installAddon(addon: Addon, replaceIds: Set<String>) {
        // The install drops the add-ons in replaceIds in the same call.
        runCatching { streamRepository.installPreparedAddon(addon, replaceIds) }
            .onSuccess {
                // The success toast uses the add-on's name.
                showToast(SettingsMessage.Res(R.string.settings_addon_added_no_catalogs, listOf(addon.name)), ToastType.SUCCESS)
                // The cloud push happens only after a successful install.
                syncLocalStateToCloud(force = true)
            }
            .onFailure { if (it is CancellationException) throw it; showToast(SettingsMessage.Res(R.string.addon_failed_add), ToastType.ERROR) }
    }

    /** Switches the add-on [addonId] on or off; a switched-off add-on is asked for nothing. */
    fun toggleAddon(addonId: String) {
        // Only the add-on with the id flips, and touchedAddonIds names it to the repository.
        viewModelScope.launch {
            streamRepository.updateAddons(touchedAddonIds = setOf(addonId)) { addons ->
                addons.map { if (it.id == addonId) it.copy(isEnabled = !it.isEnabled) else it }
            }
            // The updated list reaches the screen through the installed-add-ons collector.
            syncLocalStateToCloud(force = true)
        }
    }

    /**
     * Removal passes removedIds and filters the add-on out of the list.
     */
    fun removeAddon(addonId: String) {
        viewModelScope.launch {
            // The repository receives both the removed id and the filtered list.
            streamRepository.updateAddons(removedIds = setOf(addonId)) { addons -> addons.filterNot { it.id == addonId } }
            // The push runs after the update returns.
            syncLocalStateToCloud(force = true)
        }
    }

    // ---- About: app updates ----------------------------------------------------------------------

    /**
     * Asks the update server for the latest release. A check the user started shows its progress,
     * the update modal when a newer version is found, and a toast when there is none or the check
     * fails; [force] replaces a check that is still running.
     */
    fun checkForAppUpdates(fromUserAction: Boolean = false, force: Boolean = false) {
        // A check already running is kept unless force is set.
        if (updateCheckJob?.isActive == true && !force) return
        // Cancelling a finished job does nothing, so this is safe to call on every start.
        updateCheckJob?.cancel()
        updateCheckJob = viewModelScope.launch {
            // Only a check the user started shows progress, so background checks stay silent.
            if (fromUserAction) updateStatusManager.updateStatus(UpdateStatus.Checking)
            // The remote tag is compared with the installed version name.
            appUpdateRepository.getLatestUpdate().onSuccess { update ->
                if (VersionUtils.isRemoteNewer(update.tag, appUpdateRepository.getInstalledVersionName())) {
                    // A newer release is published to updateStatusManager even for a background
                    // check; only a user check opens the modal.
                    updateStatusManager.updateStatus(UpdateStatus.UpdateAvailable(update))
                    if (fromUserAction) _uiState.value = _uiState.value.copy(showAppUpdateDialog = true)
                } else {
                    // With no newer release, the status goes back to idle.
                    updateStatusManager.reset()
                    if (fromUserAction) showToast(SettingsMessage.Res(R.string.update_already_latest), ToastType.INFO)
                }
            }.onFailure { error ->
                updateStatusManager.reset()
                // A failure shows its text, or the check-failed message, only for a user check.
                if (fromUserAction) showToast(error.message.orMessage(SettingsMessage.Res(R.string.update_check_failed)), ToastType.ERROR)
            }
        }
    }

    /** Downloads the available release; when it is in, the modal offers its install. */
    fun downloadAppUpdate() {
        // A release can be downloaded from UpdateAvailable or from Failure, so a failed download
        // can be tried again; any other status does nothing.
        val update = when (val status = _uiState.value.updateStatus) {
            is UpdateStatus.UpdateAvailable -> status.update
            is UpdateStatus.Failure -> status.update
            else -> null
        } ?: return
        // The download runs in viewModelScope and reports through updateStatusManager.
        viewModelScope.launch {
            // null progress means not known yet.
            updateStatusManager.updateStatus(UpdateStatus.Downloading(null, update))
            // The file is cacheDir/updates/update-<tag>.apk, named after the release tag.
            val dest = File(File(context.cacheDir, "updates"), "update-${update.tag}.apk")
            // Progress is downloaded / total, kept within 0..1. For example, 25 of 100 MB gives
            // 0.25. A missing or zero total gives null.
            apkDownloader.download(update.assetUrl, dest) { downloaded, total ->
                updateStatusManager.updateStatus(
                    UpdateStatus.Downloading(if (total != null && total > 0) (downloaded.toFloat() / total).coerceIn(0f, 1f) else null, update)
                )
            }.onSuccess { file ->
                updateStatusManager.updateStatus(UpdateStatus.ReadyToInstall(file.absolutePath, update))
            }.onFailure { error ->
                updateStatusManager.updateStatus(UpdateStatus.Failure(error.message ?: context.getString(R.string.update_download_failed), update))
            }
        }
    }

    /**
     * Installs the downloaded release: a package signed with another key is refused with its
     * message; without the permission to install packages, the system page that grants it opens
     * and the install waits for the return; else the install worker takes the package.
     */
    fun installAppUpdateOrRequestPermission() {
        // Nothing happens unless the status holds an installable package and its release.
        val (apkPath, update) = _uiState.value.updateStatus.installableApk() ?: return
        val apkFile = File(apkPath)
        viewModelScope.launch {
            // The conflict check runs on IO; a non-null result is the message to show.
            val conflict = withContext(Dispatchers.IO) {
                SettingsViewModelInstallAppUpdateOrRequestPermissionConflictMsgClosure1x1(this@SettingsViewModel, apkFile).invoke(this)
            }
            // A conflicting package ends as Failure with that message and is not installed.
            if (conflict != null) {
                updateStatusManager.updateStatus(UpdateStatus.Failure(conflict, update))
                return@launch
            }
            // Without the install-packages permission, the system page is opened instead of
            // installing.
            if (!context.packageManager.canRequestPackageInstalls()) {
                // The manager is told to wait for the permission before the page opens, so the
                // return to the app can carry on the install.
                updateStatusManager.awaitInstallPermission()
                // FLAG_ACTIVITY_NEW_TASK is needed because this context is the application
                // context.
                context.startActivity(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                return@launch
            }
            // The status becomes Installing before the worker is queued.
            updateStatusManager.updateStatus(UpdateStatus.Installing(update, preparing = 0f, apkPath = apkPath))
            // The install itself runs in ApkInstallWorker, outside this ViewModel.
            ApkInstallWorker.enqueue(context, apkFile)
        }
    }

    /** Closes the update modal; [ignoreRelease] also keeps this release from being offered again this session. */
    fun dismissAppUpdateDialog(ignoreRelease: Boolean = false) {
        // Only an UpdateAvailable status can be ignored; its tag is kept for this session only.
        if (ignoreRelease) (_uiState.value.updateStatus as? UpdateStatus.UpdateAvailable)?.let { updateStatusManager.sessionIgnoredTag = it.update.tag }
        // The modal closes whether or not the release was ignored.
        _uiState.value = _uiState.value.copy(showAppUpdateDialog = false)
    }

    /**
     * The choice lists the cycle methods step through. Each cycle goes in list order and wraps
     * from the last entry to the first.
     */
    companion object {
        /** Accents the settings cycle through; the first is the theme's default. */
        val ACCENT_COLORS = listOf(DEFAULT_ACCENT_COLOR, "#FFE50914", "#FF1E88E5", "#FF43A047", "#FFFFB300", "#FF8E24AA")

        /** Largest source auto-play may pick, in GB; 0 means no limit. */
        val AUTO_PLAY_MAX_SIZE_CHOICES_GB = listOf(0, 2, 5, 10, 20, 50)

        /** Resolution limits auto-play reads ("Any" means none). */
        val AUTO_PLAY_QUALITY_CHOICES = listOf("Any", "720p", "1080p", "4K")

        /** The choices the TV rows cycle through, as the player, home and guide read them. */
        val SUBTITLE_SIZES = listOf("small", "medium", "large", "extra_large")
        /**
         * These match SUBTITLE_SIZES by index, so both lists must keep the same length and order.
         */
        val SUBTITLE_SIZE_PCTS = listOf(75, 100, 125, 150)
        /**
         * Subtitle colours in cycle order.
         */
        val SUBTITLE_COLORS = listOf("white", "yellow", "cyan", "green", "red")
        /**
         * Subtitle positions from bottom to top.
         */
        val SUBTITLE_OFFSETS = listOf("bottom", "low", "medium", "high", "top")
        /**
         * Two styles, so each press flips between them.
         */
        val SUBTITLE_STYLES = listOf("bold", "normal")
        /**
         * The fonts come from SubtitleFontOption, so the list follows that enum's order.
         */
        val SUBTITLE_FONTS = SubtitleFontOption.entries.map { it.preferenceValue }
        /**
         * Decibel steps stored as strings.
         */
        val VOLUME_BOOST_DB = listOf("0", "3", "6", "9", "12", "15")
        /**
         * Frame-rate matching choices.
         */
        val FRAME_RATE_MATCHING_MODES = listOf("off", "on")
        /**
         * Anime structuring choices, as AnimeStructuringStyle names.
         */
        val ANIME_STRUCTURING_STYLES = AnimeStructuringStyle.entries.map { it.name }
        /**
         * Guide row counts stored as strings.
         */
        val GUIDE_ROW_COUNTS = listOf("6", "7", "8", "9", "10")
        /**
         * Trailer delays in seconds, stored under an Int key.
         */
        val TRAILER_DELAYS = listOf(1, 3, 5, 10)

        /** Live TV channel orders, the provider's own first. */
        val IPTV_SORT_ORDERS = listOf("provider", "number", "name")

        /** How often plex.tv is asked whether the PIN is linked, and how long a PIN is waited for. */
        const val PLEX_PIN_POLL_MS = 2_000L
        /**
         * 10 * 60 * 1000 = 600,000 ms, ten minutes.
         */
        const val PLEX_PIN_TIMEOUT_MS = 10 * 60 * 1000L

        /**
         * Uppercase only, so addStalkerPortal uppercases the MAC before matching.
         */
        private val MAC_ADDRESS = Regex("([0-9A-F]{2}:){5}[0-9A-F]{2}")

        /** Titles of a Kids list shown per page of its approval. */
        const val KIDS_LIST_PAGE_SIZE = 20
    }

    /** The open approval of a Kids profile's list, once the parent PIN was given; null before and after. */
    internal var kidsListApprovalSession: KidsListApprovalSession? = null

    /**
     * Opens the approval of the titles of [catalog] for the active Kids profile, at its PIN step;
     * a profile with no Kids level or no parent PIN gets the PIN-required message instead.
     */
    fun openKidsListApproval(catalog: CatalogConfig) {
        // Any earlier session is dropped at once, before the checks, so a stale session cannot
        // approve titles for the new list.
        kidsListApprovalSession = null
        viewModelScope.launch {
            val profile = profileManager.getActiveProfile()
            // The profile must exist and have both a Kids level and a non-blank parent PIN.
            if (profile == null || profile.kidsLevel == null || profile.parentPin.isNullOrBlank()) {
                showToast(SettingsMessage.Res(R.string.kids_list_approval_pin_required), ToastType.ERROR)
                return@launch
            }
            // The profile id is stored so a PIN given after a profile switch is refused.
            _uiState.update { it.copy(kidsListApproval = KidsListApprovalUi(profile.id, catalog)) }
        }
    }

    /** Opens the session when [pin] is the profile's parent PIN and loads the first page; else counts a wrong try. */
    fun submitKidsListPin(pin: String) {
        // Without an open approval this does nothing.
        val approval = _uiState.value.kidsListApproval ?: return
        viewModelScope.launch {
            val profile = profileManager.getActiveProfile()
            val parentPin = profile?.parentPin
            // A profile switch, a missing parent PIN or a wrong PIN all count as a wrong try.
            if (profile?.id != approval.profileId || parentPin.isNullOrBlank() || pin != parentPin) {
                // The count comes from the approval captured at the press plus one.
                _uiState.update {
                    it.copy(kidsListApproval = it.kidsListApproval?.copy(
                        pinAttempts = approval.pinAttempts + 1,
                        error = SettingsMessage.Res(R.string.profile_pin_invalid)
                    ))
                }
                return@launch
            }
            // The session keeps the profile, the catalog and the checked PIN for the approvals
            // that follow.
            kidsListApprovalSession = KidsListApprovalSession(approval.profileId, approval.catalog, parentPin)
            // The offset starts at 0 and any earlier error is cleared.
            _uiState.update { it.copy(kidsListApproval = approval.copy(needsPin = false, nextOffset = 0, error = null)) }
            // The first page loads straight away.
            loadMoreKidsListTitles()
        }
    }

    /** Loads the list's next page of titles; a failed load keeps the offset so it can be tried again. */
    fun loadMoreKidsListTitles() {
        // Without an open approval this does nothing.
        val approval = _uiState.value.kidsListApproval ?: return
        // A null nextOffset means every title has been loaded.
        val offset = approval.nextOffset ?: return
        // A press while a page loads, or before the PIN, is ignored.
        if (approval.loading || kidsListApprovalSession == null) return
        // loading is set before launching, so presses in between are turned away.
        _uiState.update { it.copy(kidsListApproval = approval.copy(loading = true, error = null)) }
        viewModelScope.launch {
            val titles = try {
                // An MDBList catalog with no list id gives "", which makes toLong throw. That
                // lands in the catch below and shows as unavailable.
                val listId = approval.catalog.sourceRef.orEmpty()
                // Only Trakt and MDBList lists have titles to approve.
                when (approval.catalog.sourceType) {
                    CatalogSourceType.TRAKT -> traktRepository.getPersonalListItems(listId)
                    // MDBList needs a numeric list id.
                    CatalogSourceType.MDBLIST -> mdbListRepository.libraryListItems(listId.toLong())
                    else -> throw CatalogException(R.string.kids_list_approval_unavailable)
                }
            } catch (e: CancellationException) {
                // Cancellation is rethrown; other errors become null below.
                throw e
            } catch (e: Exception) {
                // null marks a failed load and keeps the offset for a retry.
                null
            }
            // The result applies only if the same catalog is still open; otherwise the state is
            // left alone.
            _uiState.update { state ->
                val current = state.kidsListApproval?.takeIf { it.catalog == approval.catalog } ?: return@update state
                // A failed load stops the spinner and shows the unavailable message.
                if (titles == null) {
                    return@update state.copy(kidsListApproval = current.copy(
                        loading = false,
                        error = SettingsMessage.Res(R.string.kids_list_approval_unavailable)
                    ))
                }
                // The whole list is fetched each time and paged here. For example, with 45 titles
                // and offset 20, the page is titles 20..39 and nextOffset becomes 40; the next
                // page holds 5 titles, and 45 is not below 45, so nextOffset becomes null.
                val page = titles.drop(offset).take(KIDS_LIST_PAGE_SIZE)
                state.copy(kidsListApproval = current.copy(
                    loading = false,
                    items = current.items + page,
                    nextOffset = (offset + page.size).takeIf { page.isNotEmpty() && it < titles.size }
                ))
            }
        }
    }

    /** Approves [item] of the open list; a refusal is shown in the dialog, which stays open. */
    fun approveKidsListTitle(item: MediaItem) {
        // Without a session, meaning before the PIN or after closing, this does nothing.
        val session = kidsListApprovalSession ?: return
        viewModelScope.launch {
            try {
                // The approval runs with the session's profile and PIN through kidsContentFilter.
                SettingsViewModelApproveKidsListTitleClosure(kidsContentFilter, session, item, this@SettingsViewModel).invoke()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A CatalogException supplies its own message; any other error shows unavailable.
                val message = (e as? CatalogException)?.let { SettingsMessage.Res(it.messageRes, it.formatArgs.map { arg -> arg ?: "" }) }
                    ?: SettingsMessage.Res(R.string.kids_list_approval_unavailable)
                // The error goes into the open dialog, which stays open.
                _uiState.update { it.copy(kidsListApproval = it.kidsListApproval?.copy(error = message)) }
            }
        }
    }

    fun dismissKidsListApproval() {
        // The session is dropped together with the dialog, so a later approval needs the PIN
        // again.
        kidsListApprovalSession = null
        _uiState.update { it.copy(kidsListApproval = null) }
    }

    // Kids catalog approval
    /**
     * Opens the approval state of the whole catalog [catalog] for the active Kids profile: its
     * catalog keys and whether they are all approved. A profile with no Kids level or no parent PIN
     * gets the PIN-required message, a catalog that names no add-on catalog the unavailable one.
     */
    fun openKidsCatalogApproval(catalog: CatalogConfig) {
        // Unlike list approval, no PIN is asked before the current state shows.
        viewModelScope.launch {
            val profile = profileManager.getActiveProfile()
            // These are the same profile checks as openKidsListApproval.
            if (profile == null || profile.kidsLevel == null || profile.parentPin.isNullOrBlank()) {
                showToast(SettingsMessage.Res(R.string.kids_list_approval_pin_required), ToastType.ERROR)
                return@launch
            }
            // A catalog with no key can't be approved as a whole.
            val catalogKeys = kidsCatalogKeys(catalog)
            // An empty key list gets the unavailable message.
            if (catalogKeys.isEmpty()) {
                showToast(SettingsMessage.Res(R.string.kids_catalog_unavailable), ToastType.ERROR)
                return@launch
            }
            // The profile's stored approvals are read as a set of catalog keys, and a missing
            // entry reads as none.
            val approvals = context.settingsDataStore.data.first()[KidsTrustedCatalogs.approvalsKey(profile.id)] ?: emptySet()
            _uiState.update {
                // approved is true only when every key is in the stored set.
                it.copy(kidsCatalogApproval = KidsCatalogApprovalUi(profile.id, catalog, catalogKeys, approved = approvals.containsAll(catalogKeys)))
            }
        }
    }

    /** Asks for the parent PIN before the open catalog's approval is turned over. */
    fun requestKidsCatalogApprovalToggle() {
        // The next PIN submit flips the approval.
        _uiState.update { it.copy(kidsCatalogApproval = it.kidsCatalogApproval?.copy(needsPin = true, error = null)) }
    }

    /**
     * Approves the open catalog (or revokes its approval) when [pin] is the profile's parent PIN,
     * then closes it with a message; a wrong PIN is counted and the PIN step stays.
     */
    fun submitKidsCatalogPin(pin: String) {
        // Without an open approval this does nothing.
        val approval = _uiState.value.kidsCatalogApproval ?: return
        // A submit while a save runs is ignored.
        if (approval.saving) return
        viewModelScope.launch {
            val profile = profileManager.getActiveProfile()
            val parentPin = profile?.parentPin
            // The profile must still match, still have a Kids level and a parent PIN, and the PIN
            // must equal it.
            if (profile?.id != approval.profileId || profile.kidsLevel == null || parentPin.isNullOrBlank() || pin != parentPin) {
                _uiState.update {
                    it.copy(kidsCatalogApproval = it.kidsCatalogApproval?.copy(
                        pinAttempts = approval.pinAttempts + 1,
                        error = SettingsMessage.Res(R.string.profile_pin_invalid)
                    ))
                }
                return@launch
            }
            // saving is set before the write, so a second submit is turned away.
            _uiState.update { it.copy(kidsCatalogApproval = approval.copy(saving = true, error = null)) }
            try {
                // The approval flips: an approved catalog is revoked and an unapproved one
                // approved.
                catalogRepository.setKidsCatalogApproval(approval.profileId, approval.catalogKeys, !approval.approved)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed save stops saving and shows unavailable; the dialog stays open.
                _uiState.update {
                    it.copy(kidsCatalogApproval = it.kidsCatalogApproval?.copy(saving = false, error = SettingsMessage.Res(R.string.kids_catalog_unavailable)))
                }
                return@launch
            }
            // The toast is chosen from the state before the flip.
            showToast(
                SettingsMessage.Res(if (approval.approved) R.string.kids_catalog_unapproved_toast else R.string.kids_catalog_approved_toast),
                ToastType.SUCCESS
            )
            // The dialog closes after a successful save.
            _uiState.update { it.copy(kidsCatalogApproval = null) }
        }
    }

    /**
     * The dialog closes with nothing stored.
     */
    fun dismissKidsCatalogApproval() {
        _uiState.update { it.copy(kidsCatalogApproval = null) }
    }

    /**
     * The KidsTrustedCatalogs keys of [catalog]: an add-on catalog's add-on, type and id, read from
     * its Stremio `/catalog/<type>/<id>.json` address; none for any other catalog.
     */
    private fun kidsCatalogKeys(catalog: CatalogConfig): List<String> {
        // A catalog without an add-on id has no key.
        val addonId = catalog.addonId?.takeIf { it.isNotBlank() } ?: return emptyList()
        // Only standard add-on catalogs qualify.
        if (catalog.kind != CatalogKind.STANDARD || catalog.sourceType != CatalogSourceType.ADDON) return emptyList()
        // The path segments come from the catalog address, and an unparsable address has no key.
        val segments = catalog.sourceUrl?.toHttpUrlOrNull()?.pathSegments ?: return emptyList()
        // lastIndexOf means an earlier "catalog" segment in the add-on's base path is skipped.
        val at = segments.lastIndexOf("catalog")
        // With no "catalog" segment, at is -1, and takeIf rejects segment 0. For
        // ".../catalog/movie/top.json" the type is "movie".
        val type = segments.getOrNull(at + 1)?.takeIf { at >= 0 && it.isNotBlank() } ?: return emptyList()
        // The id drops ".json", so "top.json" gives "top".
        val id = segments.getOrNull(at + 2)?.removeSuffix(".json")?.takeIf { it.isNotBlank() } ?: return emptyList()
        // The key is built from the add-on id, type and id.
        return listOf(KidsTrustedCatalogs.catalogKey(addonId, type, id))
    }
}

/** The exception text when there is one, else [fallback]. */
internal fun String?.orMessage(fallback: SettingsMessage): SettingsMessage =
    this?.takeIf { it.isNotBlank() }?.let { SettingsMessage.Raw(it) } ?: fallback

/** A settings refresh reloads the playlists and the guide when forced; the guide may be fetched. */
internal fun settingsIptvRefreshPolicy(force: Boolean) = SettingsIptvRefreshPolicy(
    forcePlaylistReload = force,
    forceEpgReload = force,
    allowNetworkEpgFetch = true
)

/**
 * [groups] of [playlistId] with a place in the saved [groupOrder] ("playlist::group" keys) first,
 * in that order, then the rest as they came.
 */
internal fun orderedIptvGroups(groups: List<String>, playlistId: String, groupOrder: List<String>): List<String> {
    // Saved keys of other playlists are dropped, along with repeated groups.
    val saved = groupOrder.map { PlaylistGroupKey(it) }.filter { it.playlistId == playlistId }.map { it.groupName }.distinct()
    // For groups [News, Sports, Kids] and saved keys for this playlist [Sports, Kids], the result
    // is [Sports, Kids, News]. A saved group no longer in groups is skipped.
    return saved.filter { it in groups } + groups.filterNot { it in saved }
}

/** An Xtream account's playlist: get.php with its credentials, as m3u_plus over ts. */
private fun xtreamPlaylistUrl(server: okhttp3.HttpUrl, user: String, pass: String): String =
    server.newBuilder()
        .encodedPath(server.encodedPath.replace(Regex("/(player_api\\.php|get\\.php)/?$"), "").trimEnd('/') + "/get.php")
        .query(null)
        .addQueryParameter("username", user)
        .addQueryParameter("password", pass)
        .addQueryParameter("type", "m3u_plus")
        .addQueryParameter("output", "ts")
        .build().toString()

/** An Xtream account's guide: xmltv.php with its credentials. */
private fun xtreamGuideUrl(server: okhttp3.HttpUrl, user: String, pass: String): String =
    server.newBuilder()
        .encodedPath(server.encodedPath.replace(Regex("/(player_api\\.php|get\\.php)/?$"), "").trimEnd('/') + "/xmltv.php")
        .query(null)
        .addQueryParameter("username", user)
        .addQueryParameter("password", pass)
        .build().toString()
