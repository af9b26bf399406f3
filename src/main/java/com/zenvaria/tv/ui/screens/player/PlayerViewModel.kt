/*
 * Drives playback of one title at a time. loadMedia records the title's ids in mutable fields and
 * resets the progress-saving state. It then starts parallel jobs for metadata, skip parts,
 * external ids, subtitles and sources, each writing back into the single _uiState flow by copy().
 * Add-on snapshots are merged with plugin, home-server and IPTV VOD finds; auto-play picks from
 * them within the profile's limits, and selectStream plays the pick. Subtitles pass through manual
 * picks, a language auto-pick, a timing match against the stream's own tracks, an audio-sync
 * fallback and smart bilingual mode; the userPickedSubtitle flag and generation counters drop work
 * that has gone stale.
 */
package com.zenvaria.tv.ui.screens.player

import android.content.Context
import android.util.Log
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.api.IntroDbApi
import com.zenvaria.tv.data.api.IntroDbSegment
import com.zenvaria.tv.data.api.TmdbApi
import com.zenvaria.tv.core.plugin.PluginManager
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.AutoplayLimits
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.data.model.Subtitle
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.IdleReturnCoordinator
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.ProgressiveStreamResult
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.sync.RemoteSyncManager
import com.zenvaria.tv.util.AnimeMapper
import com.zenvaria.tv.util.Constants
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.network.IptvAdmission
import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvProviderAccount
import com.zenvaria.tv.data.model.IptvVodSourceIds
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationManager
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleTranslationService
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.SmartBilingualRequest
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.SmartBilingualSession
import com.zenvaria.tv.ui.screens.player.subtitles.bilingual.SubtitleModeSnapshot
import com.zenvaria.tv.util.normalizeLanguageCode
import com.zenvaria.tv.util.resolveAppLanguage
import com.google.gson.Gson
import com.zenvaria.tv.ui.screens.details.autoPlayQualityRank
import com.zenvaria.tv.ui.screens.details.isVodStreamingAddon
import com.zenvaria.tv.ui.screens.details.qualityScoreForAutoPlay
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOf
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.URI
import java.time.Clock
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import com.zenvaria.tv.ui.screens.player.subtitles.AutoSyncTimelineRetimeResult
import com.zenvaria.tv.ui.screens.player.subtitles.MatroskaIndexSource
import com.zenvaria.tv.ui.screens.player.subtitles.MatroskaSubtitleIndex
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleAutoSync
import com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.math.roundToLong
import com.zenvaria.tv.ui.screens.player.audiosync.ArvioAudioSync
import com.zenvaria.tv.ui.screens.player.audiosync.SubtitleSyncModel
import com.zenvaria.tv.ui.screens.player.audiosync.asr.AsrSyncEngine

/**
 * Holds the player: the title being played, its sources and the one picked, its subtitles and
 * their appearance. The steps themselves run in the extracted closures (selectStream,
 * selectSubtitle, the preference writes); this class keeps their state and small helpers.
 */
@HiltViewModel
class PlayerViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val streamRepository: StreamRepository,
    val mediaRepository: MediaRepository,
    val profileManager: ProfileManager,
    val remoteSyncManager: RemoteSyncManager,
    val watchHistoryRepository: WatchHistoryRepository,
    val traktRepository: TraktRepository,
    val cloudSyncRepository: CloudSyncRepository,
    val launcherContinueWatchingRepository: LauncherContinueWatchingRepository,
    val animeMapper: AnimeMapper,
    val tmdbApi: TmdbApi,
    val introDbApi: IntroDbApi,
    val pluginManager: PluginManager,
    val idleReturnCoordinator: IdleReturnCoordinator,
) : ViewModel() {

    /** A picked source and the playable form it resolved to. */
    data class ReachableStreamSelection(val original: StreamSource, val resolved: StreamSource)

    /**
     * Public and mutable because the jobs launched from here write it directly. Every writer reads
     * the current value and replaces it with a copy, so a change is always a whole new
     * PlayerUiState.
     */
    val _uiState = MutableStateFlow(PlayerUiState())
    /**
     * Read-only view handed to the screen; it always shows the same value as _uiState.
     */
    val uiState: StateFlow<PlayerUiState> = _uiState.asStateFlow()

    /**
     * The identity of the title being played, set by loadMedia before any job starts. Async
     * results compare the mediaId they captured with currentMediaId, and drop their answer when
     * another title has opened meanwhile.
     */
    var currentMediaType: MediaType = MediaType.MOVIE
    var currentMediaId: Int = 0
    var currentSeason: Int? = null
    var currentEpisode: Int? = null
    var currentImdbId: String? = null
    /**
     * Cleared by loadMedia and filled later by the TVDB job. Source look-ups pass whatever value
     * it holds at the moment they start, which may still be null.
     */
    var currentTvdbId: Int? = null
    /**
     * applyTitleDetails sets it only while it is null. It drives subtitle filtering, subtitle
     * preloading and the choice of the AI translation source.
     */
    var currentOriginalLanguage: String? = null
    var currentStreamIndex: Int = 0

    // What progress saving stores with the title: its name, art and episode.
    var currentTitle: String = ""
    /**
     * persistNextEpisodeAfterCompletion prefers this name and falls back to currentTitle when it
     * is empty; applyTitleDetails sets both from the same item.
     */
    var currentItemTitle: String = ""
    var currentPoster: String? = null
    var currentBackdrop: String? = null
    var currentEpisodeTitle: String? = null
    /**
     * The episode numbering for display, first set from the numbers loadMedia was given.
     * currentSeason and currentEpisode keep the numbering used for the TMDB look-ups.
     */
    var currentDisplaySeason: Int? = null
    var currentDisplayEpisode: Int? = null
    /**
     * Set by onLivePlaybackDetected and cleared for each new title by startPlaybackSession.
     */
    var currentIsLiveStreamPlayback: Boolean = false
    /**
     * Filled in the background after each title opens. addonOrderIndex reads it, so until the list
     * arrives every source ranks as having no add-on (Int.MAX_VALUE).
     */
    var currentInstalledAddons: List<Addon> = emptyList()

    // The state one progress save leaves for the next (scrobble edges, throttles, watched mark).
    var lastIsPlaying = false
    /**
     * startPlaybackSession resets all of these together, so the scrobble edges and throttle times
     * of one title never carry over to the next.
     */
    var hasScrobbledIntermediateStop = false
    var hasMarkedWatched = false
    var lastScrobbleTime = 0L
    var lastWatchHistorySaveTime = 0L
    /**
     * -1 means nothing has been saved in this session yet, so even a first position of 0 differs
     * from it.
     */
    var lastWatchHistorySavedPositionSeconds = -1L
    var lastCloudPushTime = 0L
    /**
     * Set when the view model is built and set again each time a title opens.
     */
    var playbackSessionStartTime = System.currentTimeMillis()
    /**
     * The gaps in ms: 60 s between scrobble updates, 15 s before the first heartbeat, 30 s between
     * history writes and 5 minutes between cloud pushes.
     */
    val SCROBBLE_UPDATE_INTERVAL_MS = 60_000L
    val FIRST_SCROBBLE_HEARTBEAT_DELAY_MS = 15_000L
    val WATCH_HISTORY_UPDATE_INTERVAL_MS = 30_000L
    val CLOUD_PUSH_INTERVAL_MS = 5 * 60_000L

    /** The next episode starts on its own only once TMDB says it has aired. */
    private val nextEpisodeAirDateResolver = NextEpisodeAirDateResolver(
        { tmdbId, season -> tmdbApi.getTvSeason(tmdbId, season, Constants.TMDB_API_KEY, mediaRepository.getContentLanguage()) },
        Clock.systemDefaultZone(),
    )

    /** The episode's skippable parts (intro, recap, outro) with the string that names each. */
    var skipSegments: List<Pair<Int, IntroDbSegment>> = emptyList()

    /** One progress save at a time: each pass reads what the one before it left. */
    private val progressSaveMutex = Mutex()

    /** The resolved source handed to the player last. */
    var preparedStream: StreamSource? = null

    /**
     * Subtitle ownership flags. Once the user picks (through selectSubtitle or a user-started AI
     * translation), the language auto-pick, the index match and the audio-sync switch all stop
     * replacing the subtitle. Smart bilingual saves both flags and restores them when it leaves.
     */
    var hasManualSubtitleSelection = false
    var userPickedSubtitle = false
    /**
     * provider|id|url of the user's last pick; it becomes null when the user turns subtitles off.
     */
    var userLockedSubtitleKey: String? = null
    /**
     * Set when an automatic pick is applied; prefetchSubtitleIndex(force = true) clears it so
     * matching may run again.
     */
    var autoMatchAttempted = false
    /**
     * The subtitle the AI translation reads from. activateAiTranslation and the bilingual modes
     * set it, and leaving bilingual mode restores the value saved on entry.
     */
    var aiSourceSubtitle: Subtitle? = null
    val untranslatableSourceKeys: MutableSet<String> = mutableSetOf()

    /** Grows with each subtitle pick; a localization of an older pick is dropped. */
    var subtitleLocalizeGeneration: Long = 0L

    /**
     * The running jobs are kept so that a newer request cancels the older one before starting.
     * None of them is joined here; each is simply replaced.
     */
    var subtitleRefreshJob: Job? = null
    private var selectStreamJob: Job? = null
    private var subtitleSelectionJob: Job? = null
    private var findBestMatchJob: Job? = null
    private var subtitleLocalizeJob: Job? = null
    private var bilingualPolicyRetryJob: Job? = null
    private var preloadJob: Job? = null
    private var subtitleFetchJob: Job? = null
    /**
     * Wall-clock ms when the current stream started (audioSyncOnStream); 0 means not set.
     */
    private var playbackClockStartMs: Long = 0L

    /**
     * Built once per view model; isAiTranslationConfigured asks it whether AI translation can run
     * at all.
     */
    val translationService = SubtitleTranslationService({ "" })

    /**
     * Runs in the view model's scope, so its work ends when the view model is cleared. The
     * bilingual and AI-translation paths turn it on and off with setEnabled and point it at a
     * secondary source or a target language.
     */
    val translationManager = SubtitleTranslationManager(
        translationService = translationService,
        preferredTranslationLanguage = DEFAULT_TRANSLATION_LANGUAGE,
        appScope = viewModelScope,
    )

    /**
     * The cues the player's text renderer of an index has shown so far, as intervals, texts and
     * timed cues; the player screen hands them in from its renderers.
     */
    var bufferedReferenceIntervalsProvider: ((Int) -> List<LongRange>)? = null
    var bufferedCueTextsProvider: ((Int) -> List<String>)? = null
    var bufferedReferenceCuesProvider: ((Int) -> List<SubtitleSyncMatcher.TimedCue>)? = null

    /** The subtitle mode from before smart bilingual took over, restored when it leaves. */
    private val smartBilingualSession = SmartBilingualSession()

    init {
        // The appearance is loaded once per view model, for whichever profile is current when it
        // is built. Until the read finishes, the state shows the defaults of PlayerUiState.
        viewModelScope.launch { loadSubtitleAppearance() }
    }

    /**
     * Opens [mediaType] [mediaId] (an episode when [seasonNumber] and [episodeNumber] are given).
     * A [streamUrl] picked before plays at once; otherwise the installed add-ons are asked for the
     * title's streams and the first playable one starts.
     */
    fun loadMedia(
        mediaType: MediaType,
        mediaId: Int,
        seasonNumber: Int? = null,
        episodeNumber: Int? = null,
        imdbId: String? = null,
        streamUrl: String? = null,
        preferredAddonId: String? = null,
        preferredSourceName: String? = null,
        startPositionMs: Long? = null,
    ) {
        // The ids are written before anything starts, because every job started below either reads
        // them or compares the id it captured with them.
        currentMediaType = mediaType
        currentMediaId = mediaId
        currentSeason = seasonNumber
        currentEpisode = episodeNumber
        // A blank IMDb id counts as unknown, so the look-ups below take the path that resolves the
        // id first.
        currentImdbId = imdbId?.takeIf { it.isNotBlank() }
        // Null for a title not cached yet; the title then stays empty in the state until the
        // metadata arrives.
        val cached = mediaRepository.getCachedItem(mediaType, mediaId)
        // Must run before anything can save progress for the new title: it clears the previous
        // title's throttle times, scrobble edge and watched mark.
        startPlaybackSession(cached, seasonNumber, episodeNumber)
        // A negative start is clamped to 0, and null starts at 0 for now. The auto-play path later
        // puts the resolved resume point here while nothing plays.
        _uiState.value = _uiState.value.copy(
            title = cached?.title.orEmpty(),
            isLoading = true,
            error = null,
            savedPosition = startPositionMs?.coerceAtLeast(0L) ?: 0L,
        )
        // Runs beside the jobs below; none of them waits for it.
        viewModelScope.launch(block = PlayerViewModelLoadMediaClosure5x8(this, mediaType, mediaId))
        // The previous title's skip parts are cleared before the new ones are fetched, so no stale
        // intro is offered meanwhile.
        skipSegments = emptyList()
        _uiState.value = _uiState.value.copy(activeSkipInterval = null, skipIntervalDismissed = false)
        // Read once, so both branches below see the same value even if a job sets currentImdbId in
        // the meantime.
        val knownImdbId = currentImdbId
        // The job is chosen by whether the IMDb id is already known; only the variant without a
        // known id is given mediaId.
        viewModelScope.launch(
            block = if (knownImdbId != null) {
                PlayerViewModelLoadMediaClosure5x14(mediaType, seasonNumber, episodeNumber, knownImdbId, this)
            } else {
                PlayerViewModelLoadMediaClosure5x9(mediaType, seasonNumber, episodeNumber, this, mediaId)
            },
        )
        // The title's TVDB id (episodes are looked up by it too), and its IMDb id kept when given.
        currentTvdbId = null
        // Read synchronously before the launch and handed to the job together with the id given to
        // loadMedia.
        val cachedImdbId = mediaRepository.getCachedImdbId(mediaType, mediaId)
        viewModelScope.launch {
            // runCatching keeps a failed look-up inside this job. The failure, cancellation
            // included, goes to childFailed, which records everything except a cancellation;
            // nothing is rethrown.
            runCatching {
                if (knownImdbId != null) {
                    PlayerViewModelLoadMediaClosure5x12(cachedImdbId, this@PlayerViewModel, mediaType, mediaId, knownImdbId)(this)
                } else {
                    PlayerViewModelLoadMediaClosure5x13(this@PlayerViewModel, mediaType, mediaId)(this)
                }
            }.onFailure(childFailed("tvdbId"))
        }
        // Subtitles are asked for at once, with whatever IMDb id is known now; without one, the
        // fetch looks the id up itself.
        fetchTitleSubtitles()
        // A source chosen before the player opened (a direct address) plays at once, without
        // waiting for the add-ons.
        if (!streamUrl.isNullOrBlank()) {
            // The stream is built only from the address and the names given; a missing name
            // becomes an empty string.
            val stream = StreamSource(
                source = preferredSourceName.orEmpty(),
                addonId = preferredAddonId.orEmpty(),
                url = streamUrl,
            )
            // The list holds only this source until the background listing adds the others.
            _uiState.value = _uiState.value.copy(streams = listOf(stream))
            selectStream(stream, startPositionMs)
            // The title's other sources are listed a little later, for the sources menu.
            streamCollectionJob?.cancel()
            // Held in streamCollectionJob, so the next loadMedia cancels this listing the same way
            // it cancels an auto-play collection.
            streamCollectionJob = viewModelScope.launch(
                block = PlayerViewModelLoadMediaClosure5x5(this, mediaType, mediaId, seasonNumber, episodeNumber, currentImdbId, streamUrl),
            )
            // Returning here skips auto-play entirely: the direct source is already selected.
            return
        }
        // A home-server look-up still running for the previous title is cancelled;
        // collectStreamsForAutoplay starts a new one only when a server is connected.
        homeServerAppendJob?.cancel()
        collectStreamsForAutoplay(mediaType, mediaId, seasonNumber, episodeNumber, cached, preferredAddonId, preferredSourceName, startPositionMs)
    }

    // Auto-play over the add-ons' growing list of sources (the collector is PlayerViewModelLoadMediaClosure5x18).

    /**
     * Lists the title's sources from the add-ons beside the one given by address ([providedUrl]),
     * which keeps playing; none starts.
     */
    suspend fun populateStreamsForProvidedUrl(
        mediaType: MediaType,
        mediaId: Int,
        seasonNumber: Int?,
        episodeNumber: Int?,
        providedImdbId: String?,
        providedUrl: String?,
    ) {
        // Without any IMDb id the add-ons cannot be asked, so nothing is listed and the given
        // source stays alone.
        val imdbId = providedImdbId ?: currentImdbId ?: return
        // The profile's app language orders the merged list.
        val preferredLanguage = resolveAppLanguage(context.settingsDataStore.data.first(), profileManager.currentProfileId.value)
        val title = mediaRepository.getCachedItem(mediaType, mediaId)?.title.orEmpty()
        // Only a movie, or an episode with both numbers, is searched; a show without them returns
        // without listing anything.
        val results = if (mediaType == MediaType.MOVIE) {
            streamRepository.resolveMovieStreamsProgressive(imdbId, title)
        } else if (mediaType == MediaType.TV && seasonNumber != null && episodeNumber != null) {
            streamRepository.resolveEpisodeStreamsProgressive(
                imdbId, seasonNumber, episodeNumber, tmdbId = mediaId, tvdbId = currentTvdbId, showTitle = title,
            )
        } else {
            return
        }
        results.collect { result ->
            if (mediaId != currentMediaId) return@collect
            // The playing address is left out because it is already listed, and sources without an
            // address are dropped.
            val found = result.streams.filter { !it.url.isNullOrBlank() && it.url != providedUrl }
            val state = _uiState.value
            // Each snapshot is merged with what is already listed, made unique by provider-scoped
            // identity and sorted again. distinctBy keeps the first of any duplicate, so an entry
            // already listed wins over the same one arriving again.
            _uiState.value = state.copy(
                streams = sortStreamsByQualityAndSize((state.streams + found).distinctBy { providerScopedStreamIdentity(it) }, preferredLanguage),
            )
        }
    }

    /** True once every add-on has answered for the title. */
    var primaryStreamResolutionFinal = false
    /** The running look-up of the title's IPTV VOD sources, while it runs. */
    var vodAppendJob: Job? = null
    /** The lowest resolution auto-play may start ("Any", "720p", "1080p", "4K"). */
    var autoPlayMinimumQuality: String = "Any"
    /**
     * Read from the profile at the start of each collection; the empty AutoplayLimits() applies
     * until then.
     */
    var autoPlayLimits: AutoplayLimits = AutoplayLimits()
    /**
     * A gate with no preferred source; collectStreamsForAutoplay replaces it for every title.
     */
    var recentSourceGate: RecentSourceGate = RecentSourceGate(null, null, 0L, 0L)
    private var streamCollectionJob: Job? = null
    /**
     * The start position auto-play passes to selectStream: the one asked for, replaced by the
     * resolved resume point once that is known.
     */
    private var autoplayStartPositionMs: Long? = null
    /**
     * A synchronized set, because prewarmTopStreams uses add() itself as the test: a key added
     * once is never prewarmed again until the next collection clears the set.
     */
    private val prewarmedStreamKeys: MutableSet<String> = java.util.Collections.synchronizedSet(mutableSetOf())

    /**
     * Asks the installed add-ons for the title's streams as a growing list; each snapshot is merged
     * into the sources and auto-play starts the best one that the profile's auto-play settings let
     * through (the source picked before, when given, first).
     */
    private fun collectStreamsForAutoplay(
        mediaType: MediaType,
        mediaId: Int,
        seasonNumber: Int?,
        episodeNumber: Int?,
        cached: com.zenvaria.tv.data.model.MediaItem?,
        preferredAddonId: String?,
        preferredSourceName: String?,
        startPositionMs: Long?,
    ) {
        // Marks the add-ons' answers as not yet complete, so finishSupplementalSourceLookupIfReady
        // cannot end the search too early.
        primaryStreamResolutionFinal = false
        autoplayStartPositionMs = startPositionMs
        // Each title may prewarm its top sources afresh.
        prewarmedStreamKeys.clear()
        // RecentSourceGate is given the requested add-on id and source name, the time now from
        // recentSourceClock, and RECENT_SOURCE_HOLD_MS (4 s).
        recentSourceGate = RecentSourceGate(preferredAddonId, preferredSourceName, recentSourceClock(), RECENT_SOURCE_HOLD_MS)
        // A collection still running for the previous title is cancelled before the new one
        // starts.
        streamCollectionJob?.cancel()
        streamCollectionJob = viewModelScope.launch {
            // Without a position asked for, the title's resume point is looked up meanwhile.
            val resumeData = async(
                block = PlayerViewModelLoadMediaResumeDataDeferredClosure5x1(
                    this@PlayerViewModel, mediaType, mediaId, seasonNumber, episodeNumber, startPositionMs,
                ),
            )
            // The preferences are read once, so changes to the auto-play limits made during this
            // collection do not apply to it.
            val prefs = context.settingsDataStore.data.first()
            // Sources in the profile's content language are preferred.
            val preferredLanguage = resolveAppLanguage(prefs, profileManager.currentProfileId.value)
            // Missing keys fall back to "Any" for the qualities and 0 for the size.
            autoPlayMinimumQuality = prefs[profileManager.profileStringKey("auto_play_min_quality")] ?: "Any"
            autoPlayLimits = AutoplayLimits(
                maxQuality = prefs[profileManager.profileStringKey("auto_play_max_quality")] ?: "Any",
                maxSizeGb = prefs[profileManager.profileIntKey("auto_play_max_size_gb")] ?: 0,
            )
            // A failure to list the add-ons counts as none installed; the list only feeds the
            // count of streaming add-ons handed to the collector.
            val addons = runCatching { streamRepository.getInstalledAddons().first() }.getOrDefault(emptyList())
            // Any failure reading the connections means no home-server look-up.
            val hasHomeServerConnections = runCatching {
                streamRepository.homeServerRepository.currentConnections().isNotEmpty()
            }.getOrDefault(false)
            // The IPTV providers' VOD libraries are looked up beside the add-ons, as on the details page.
            val hasIptvVodProviders = streamRepository.streamIntegrationRepository.enabledProviderIds(StreamIntegrationType.IPTV_VOD) != emptySet<String>() &&
                runCatching { streamRepository.iptvRepository.hasVodProviders() }.getOrDefault(false)
            // The VOD look-up is a child of this job, so cancelling the collection cancels it too.
            // Its handle is kept for finishSupplementalSourceLookupIfReady.
            if (hasIptvVodProviders) {
                vodAppendJob = launch(block = PlayerViewModelLoadMediaClosure5x7(this@PlayerViewModel, mediaType, seasonNumber, episodeNumber))
            }
            // The media servers are looked up beside the add-ons only when one is connected.
            if (hasHomeServerConnections) {
                // Started as a child job too, with its handle kept for the same check.
                homeServerAppendJob = launch(block = PlayerViewModelLoadMediaClosure5x6(this@PlayerViewModel, mediaType, seasonNumber, episodeNumber))
            }
            // The add-ons are asked by IMDb id: when none was given, it is found as for the subtitles and kept.
            val id = currentImdbId ?: mediaRepository.getCachedImdbId(mediaType, mediaId)
                ?: runCatching { resolveExternalIds(mediaType, mediaId).imdbId }.getOrNull()?.takeIf { it.isNotBlank() }
                    ?.also { mediaRepository.cacheImdbId(mediaType, mediaId, it) }
            // Stored even when it is still null; the add-ons are then asked with no IMDb id.
            currentImdbId = id
            // A show without a season and an episode yields one complete, empty snapshot, so the
            // collector below still runs and finishes as usual.
            val results = if (mediaType == MediaType.MOVIE) {
                streamRepository.resolveMovieStreamsProgressive(id, cached?.title.orEmpty(), cached?.year?.take(4)?.toIntOrNull())
            } else if (mediaType == MediaType.TV && seasonNumber != null && episodeNumber != null) {
                streamRepository.resolveEpisodeStreamsProgressive(
                    id, seasonNumber, episodeNumber, tmdbId = mediaId, tvdbId = currentTvdbId,
                    originalLanguage = cached?.originalLanguage, showTitle = cached?.title.orEmpty(),
                )
            } else {
                flowOf(ProgressiveStreamResult(emptyList(), emptyList(), 0, 0, isComplete = true))
            }
            // The resume look-up is awaited only now, after the preferences, ids and flows above
            // are prepared, so it runs while they are.
            autoplayStartPositionMs = resumeData.await().positionMs
            // The resume point is written only while nothing plays; a source the home-server or
            // VOD look-up has already started keeps its own position.
            if (_uiState.value.selectedStream == null) {
                _uiState.value = _uiState.value.copy(savedPosition = autoplayStartPositionMs ?: 0L)
            }
            // The switched-on scrapers' finds join each snapshot as they come.
            val pluginSearchStarted = AtomicReference<Boolean?>(false)
            // The switched-on scrapers' finds come in batches; pluginSearchStarted is shared with
            // the collector below.
            val pluginStreams = PlayerViewModelLoadMediaInvokeSuspendInlinedMapClosure5x1(
                pluginManager.executeScrapersStreaming(
                    mediaId.toString(), if (mediaType == MediaType.MOVIE) "movie" else "tv", seasonNumber, episodeNumber,
                ),
                pluginSearchStarted,
            )
            // Merges the add-on snapshots with the plugin batches. Each value sent carries the
            // latest add-on snapshot plus every plugin find so far, so neither side hides the
            // other.
            val snapshots = channelFlow {
                // The lock keeps last and found consistent with what is sent while the two
                // producers run at once. Example: an add-on snapshot of 3 streams sends 3, a
                // plugin batch of 2 then sends 5, and a later add-on snapshot of 4 sends 6.
                val lock = Mutex()
                var last = ProgressiveStreamResult(emptyList(), emptyList(), 0, 0, isComplete = false)
                var found = emptyList<StreamSource>()
                // The add-on producer: each snapshot replaces last and is sent with all plugin
                // finds appended.
                launch {
                    results.collect { result ->
                        lock.withLock { last = result; send(result.copy(streams = result.streams + found)) }
                    }
                }
                // A plugin failure ends only the plugin producer; the add-on snapshots keep
                // coming, and childFailed records the failure unless it was a cancellation.
                launch {
                    runCatching {
                        pluginStreams.collect { batch ->
                            lock.withLock { found = found + batch; send(last.copy(streams = last.streams + found)) }
                        }
                    }.onFailure(childFailed("pluginStreams"))
                }
            }
            // coroutineScope hands the collector a scope of this job and waits for every job it
            // starts before the check below runs.
            coroutineScope {
                snapshots.collect(
                    PlayerViewModelLoadMediaClosure5x18(
                        this@PlayerViewModel, preferredLanguage, AtomicReference(emptyList()),
                        addons.count { isVodStreamingAddon(it) }, pluginSearchStarted, hasHomeServerConnections,
                        hasIptvVodProviders, AtomicReference(false), AtomicReference(true), System.currentTimeMillis(),
                        HOME_SERVER_AUTOPLAY_WAIT_MS, AtomicReference(false), AtomicReference(null), this,
                        AUTOPLAY_MAX_WINDOW_MS, AUTOPLAY_QUALITY_WINDOW_MS,
                    ),
                )
            }
            // Nothing could start: the message stays, the spinner goes.
            if (_uiState.value.selectedStream == null && _uiState.value.error != null) {
                // The spinner goes only when nothing started and an error is set; in every other
                // case loading ends on another path.
                _uiState.value = _uiState.value.copy(isLoading = false)
            }
        }
    }

    /**
     * Wall-clock ms, used as the time the source gate starts from.
     */
    fun recentSourceClock(): Long = System.currentTimeMillis()

    /** Where a title starts playing, in ms. */
    data class ResumeData(val positionMs: Long)

    /**
     * Where [mediaId] starts: [startPositionMs] when given, else the resume point the account's
     * watch history or else this device's continue watching holds (for a show, of that episode).
     */
    suspend fun resolveResumeData(
        mediaType: MediaType,
        mediaId: Int,
        seasonNumber: Int?,
        episodeNumber: Int?,
        startPositionMs: Long?,
    ): ResumeData {
        // A start position asked for wins over any saved progress; a negative one becomes 0.
        if (startPositionMs != null) return ResumeData(startPositionMs.coerceAtLeast(0L))
        val typeName = if (mediaType == MediaType.TV) "tv" else "movie"
        // For a movie (no numbers given) any entry of the title matches; for an episode, only that
        // exact season and episode.
        val sameEpisode = { season: Int?, episode: Int? ->
            seasonNumber == null || episodeNumber == null || (season == seasonNumber && episode == episodeNumber)
        }
        // A failure reading the account's history counts as no entry.
        val cloud = runCatching { watchHistoryRepository.getContinueWatching() }.getOrDefault(emptyList()).firstOrNull {
            it.show_tmdb_id == mediaId && it.media_type.equals(typeName, ignoreCase = true) && sameEpisode(it.season, it.episode)
        }
        // Seconds become ms, with a negative value clamped to 0: an entry at 95 s gives 95000.
        if (cloud != null) return ResumeData(cloud.position_seconds.coerceAtLeast(0L) * 1000L)
        val local = runCatching { traktRepository.loadLocalContinueWatching() }.getOrDefault(emptyList()).firstOrNull {
            it.id == mediaId && it.mediaType == mediaType && sameEpisode(it.season, it.episode)
        }
        // Neither the account nor the device has an entry: playback starts at 0.
        return ResumeData((local?.resumePositionSeconds ?: 0L).coerceAtLeast(0L) * 1000L)
    }

    /** Auto-play may start a source while none is chosen. */
    fun canStartAutoplay(): Boolean = _uiState.value.selectedStream == null

    /**
     * The first source in auto-play order; null when nothing is eligible.
     */
    fun pickAutoplayTopStream(eligible: List<StreamSource>, preferredLanguage: String): StreamSource? =
        sortStreamsForAutoplay(eligible, preferredLanguage).firstOrNull()

    /** Whether the source the player was opened for is among [eligible]. */
    fun hasRequestedPreferredStream(eligible: List<StreamSource>): Boolean = recentSourceGate.recentCandidate(eligible) != null

    /** A source of the best resolution auto-play may start: nothing better is worth waiting for. */
    fun isExcellentAutoplayCandidate(stream: StreamSource?): Boolean =
        stream != null && qualityScoreForAutoPlay(stream) >= minOf(4, autoPlayLimits.qualityScore)

    /** Starts the source picked before when it is among [streams], else the best one auto-play may start. */
    fun autoplaySelectBest(streams: List<StreamSource>, preferredLanguage: String) {
        // The profile's minimum quality and its quality and size limits filter the sources before
        // any ranking.
        val eligible = eligiblePlayerAutoplayStreams(streams, autoPlayMinimumQuality, autoPlayLimits)
        // The requested source wins while the gate still holds it; with nothing eligible, nothing
        // starts.
        val pick = recentSourceGate.recentCandidate(eligible) ?: pickAutoplayTopStream(eligible, preferredLanguage) ?: return
        // Starts at the resolved resume point, or at the position asked for.
        selectStream(pick, autoplayStartPositionMs)
    }

    /** Gets the first sources auto-play would try ready (each once per title). */
    fun prewarmTopStreams(streams: List<StreamSource>, preferredLanguage: String) {
        // Only sources that can be prewarmed without side effects are ranked. The top
        // PREWARM_TOP_STREAMS (2) are taken before the seen-filter, so a snapshot whose top two
        // were already prewarmed prewarms nothing new, even when a third source is new.
        val candidates = sortStreamsForAutoplay(streams, preferredLanguage)
            .filter { streamRepository.canPrewarmWithoutSideEffects(it) }
            .take(PREWARM_TOP_STREAMS)
            .filter { prewarmedStreamKeys.add(providerScopedStreamIdentity(it)) }
        if (candidates.isEmpty()) return
        viewModelScope.launch {
            // A failure is swallowed: prewarming only speeds up a later start.
            runCatching { streamRepository.prewarmStreamsForPlayback(candidates, candidates.size) }
        }
    }

    /** A new title: progress saving starts over, with what is known of the title so far. */
    private fun startPlaybackSession(cached: com.zenvaria.tv.data.model.MediaItem?, season: Int?, episode: Int?) {
        // Every field the save path carries from one pass to the next is reset here, so the last
        // title's scrobble edge, throttle times and watched mark cannot apply to this one.
        lastIsPlaying = false
        hasScrobbledIntermediateStop = false
        hasMarkedWatched = false
        lastScrobbleTime = 0L
        lastWatchHistorySaveTime = 0L
        lastWatchHistorySavedPositionSeconds = -1L
        playbackSessionStartTime = System.currentTimeMillis()
        currentIsLiveStreamPlayback = false
        currentTitle = ""
        currentItemTitle = ""
        currentPoster = null
        currentBackdrop = null
        currentEpisodeTitle = null
        // The display numbers start as the numbers requested.
        currentDisplaySeason = season
        currentDisplayEpisode = episode
        // A cached item fills the title, art and overview at once; otherwise they stay empty until
        // the metadata loads.
        cached?.let { applyTitleDetails(it) }
        viewModelScope.launch {
            // Refreshed in the background for each title, for addonOrderIndex.
            currentInstalledAddons = runCatching { streamRepository.getInstalledAddons().first() }.getOrDefault(emptyList())
        }
    }

    private fun applyTitleDetails(item: com.zenvaria.tv.data.model.MediaItem) {
        // Both names take the item's title here.
        currentTitle = item.title
        currentItemTitle = item.title
        // A blank image becomes null, so readers of currentPoster need no blank check.
        currentPoster = item.image.ifBlank { null }
        currentBackdrop = item.backdrop
        // Keeps a language set before and only fills a missing one.
        currentOriginalLanguage = currentOriginalLanguage ?: item.originalLanguage
        // A blank overview or year becomes null, which the chrome treats as absent.
        _uiState.value = _uiState.value.copy(
            overview = item.overview.ifBlank { null },
            releaseYear = item.year.ifBlank { null },
        )
        // Captured now, so the background look-up asks for the episode this call was made for even
        // if the fields change.
        val season = currentSeason
        val episode = currentEpisode
        viewModelScope.launch {
            val logo = runCatching { mediaRepository.getLogoUrl(item.mediaType, item.id) }.getOrNull()
            // The episode's name is looked up only for a show with both numbers, matched by TMDB
            // episode number; a blank name becomes null.
            val episodeName = if (item.mediaType == MediaType.TV && season != null && episode != null) {
                runCatching { mediaRepository.getSeasonEpisodes(item.id, season) }.getOrNull()
                    ?.firstOrNull { it.tmdbEpisodeNumber == episode }?.name?.ifBlank { null }
            } else {
                null
            }
            // Results for a title replaced meanwhile are dropped.
            if (item.id != currentMediaId) return@launch
            // A missing name keeps any earlier episode title for progress saving, while the state
            // still receives the null.
            currentEpisodeTitle = episodeName ?: currentEpisodeTitle
            _uiState.value = _uiState.value.copy(logoUrl = logo, episodeTitle = episodeName)
        }
    }

    /** The title's details (cached ones first) for the screen's title. */
    suspend fun fetchMediaMetadata(mediaType: MediaType, mediaId: Int) {
        // The cache wins. Only on a miss are the details fetched and then cached, and a failure of
        // that fetch reaches the caller.
        val item = mediaRepository.getCachedItem(mediaType, mediaId)
            ?: (if (mediaType == MediaType.TV) mediaRepository.getTvDetails(mediaId) else mediaRepository.getMovieDetails(mediaId))
                .also { mediaRepository.cacheItem(it) }
        // Applied only while this title is still the one open.
        if (mediaType == currentMediaType && mediaId == currentMediaId) {
            _uiState.value = _uiState.value.copy(title = item.title)
            applyTitleDetails(item)
        }
    }

    /** Asks the add-ons for the title's subtitles, by its IMDb id (looked up first when unknown). */
    private fun fetchTitleSubtitles() {
        // Reads the ids at call time; loadMedia calls this right after setting them.
        val imdbId = currentImdbId ?: mediaRepository.getCachedImdbId(currentMediaType, currentMediaId)
        // Only one subtitle fetch runs: a new one cancels the old.
        subtitleFetchJob?.cancel()
        if (imdbId == null) {
            // The IMDb id is looked up first (or only the embedded subtitles are offered).
            subtitleFetchJob = viewModelScope.launch(
                block = PlayerViewModelLoadMediaClosure5x10(this, currentMediaType, currentMediaId, currentSeason, currentEpisode),
            )
            return
        }
        // The loading flag is set only when the id is known. findBestSubtitleMatch and the hearing
        // fallback wait up to 15 s for it to drop back to false.
        _uiState.value = _uiState.value.copy(subtitlesLoading = true)
        subtitleFetchJob = viewModelScope.launch(
            block = PlayerViewModelLoadMediaClosure5x21(this, currentMediaType, imdbId, currentSeason, currentEpisode),
        )
    }

    /** Plays [stream]; [resumePositionMs] null keeps the position already in the state. */
    fun selectStream(stream: StreamSource, resumePositionMs: Long? = null) {
        // A newer pick cancels a selection still being resolved, so only the last pick reaches the
        // player.
        selectStreamJob?.cancel()
        selectStreamJob = viewModelScope.launch(block = PlayerViewModelSelectStreamClosure2(resumePositionMs, stream, this))
    }

    /**
     * One Gson instance for the usage counts and the remembered matches.
     */
    val gson = Gson()

    /** How often the profile picked subtitles in each language: a JSON object of language to count. */
    fun subtitleUsageKey(): Preferences.Key<String> = profileManager.profileStringKey("subtitle_language_usage")

    /** Counts a pick of [subtitle]'s language. */
    fun recordSubtitleUsage(subtitle: Subtitle) {
        viewModelScope.launch(block = PlayerViewModelRecordSubtitleUsageClosure(subtitle, this))
    }

    /** Shows [subtitle], read into a local file first when it can be; null turns subtitles off. */
    fun selectSubtitle(subtitle: Subtitle?) {
        // Both flags are set on every user pick, turning subtitles off included, so the automatic
        // selection and matching stop from here on.
        hasManualSubtitleSelection = true
        userPickedSubtitle = true
        // Tells the bilingual session that the user has taken over the subtitle.
        smartBilingualSession.onUserPickedSubtitle(subtitle)
        // The nonce grows even when the same subtitle is picked again, so observers see every
        // pick.
        _uiState.value = _uiState.value.copy(subtitleUserPickNonce = _uiState.value.subtitleUserPickNonce + 1)
        // A pending auto-pick and any earlier download are cancelled. cancelSubtitleLocalization
        // also raises the generation, so the result of a download that still finishes is dropped.
        subtitleSelectionJob?.cancel()
        cancelSubtitleLocalization()
        if (subtitle == null) {
            userLockedSubtitleKey = null
            applySelectedSubtitle(null)
            return
        }
        // The lock key includes the address, so the same provider and id served from another
        // address counts as another subtitle.
        userLockedSubtitleKey = subtitleKey(subtitle)
        recordSubtitleUsage(subtitle)
        // A copy read ahead is shown at once.
        val preloaded = _uiState.value.preloadedSubtitles.firstOrNull {
            // A preloaded copy matches on provider, id and language; its address differs because
            // it points at a local file.
            it.provider == subtitle.provider && it.id == subtitle.id && it.lang == subtitle.lang
        }
        if (preloaded != null) {
            applySelectedSubtitle(preloaded)
            return
        }
        // Embedded tracks and local files are shown as they are.
        if (subtitle.isEmbedded || subtitle.url.startsWith("file:")) {
            applySelectedSubtitle(subtitle)
            return
        }
        // Pending until the download job shows the local copy; the generation read next lets that
        // job tell whether a newer pick came meanwhile.
        _uiState.value = _uiState.value.copy(subtitleSelectionPending = true)
        // Read after cancelSubtitleLocalization raised it, so this pick holds the newest
        // generation.
        val generation = subtitleLocalizeGeneration
        subtitleLocalizeJob = viewModelScope.launch(block = PlayerViewModelSelectSubtitleClosure(generation, this, subtitle))
    }

    /**
     * Every path that changes the shown subtitle ends here. The nonce grows even when the value is
     * equal, so a subtitle set again is loaded again.
     */
    fun applySelectedSubtitle(subtitle: Subtitle?) {
        _uiState.value = _uiState.value.copy(
            selectedSubtitle = subtitle,
            subtitleSelectionNonce = _uiState.value.subtitleSelectionNonce + 1,
        )
    }

    /**
     * Writes [content] of [subtitle] to the app's subtitle cache and returns the subtitle pointing
     * at that file; null when it cannot be written.
     */
    fun localizeSubtitle(subtitle: Subtitle, content: String): Subtitle? = runCatching {
        // The format is judged by the text: a WEBVTT header gives vtt, an [Script Info] section
        // gives ass, anything else srt.
        val extension = when {
            content.trimStart().startsWith("WEBVTT") -> "vtt"
            content.contains("[Script Info]") -> "ass"
            else -> "srt"
        }
        // Created on demand under the app's cache directory; an existing directory is left as it
        // is.
        val dir = File(context.cacheDir, "subtitles").apply { mkdirs() }
        // The file name is derived from the provider, the id, the content and the extension.
        val file = File(dir, localSubtitleFileName(subtitle.provider, subtitle.id, content, extension))
        // An existing file of that name is used without writing it again.
        if (!file.exists()) file.writeText(content)
        // Only the address changes: the copy points at the file's file: URI, which the file:
        // checks elsewhere in this class recognise. Any failure above gives null through
        // getOrNull.
        subtitle.copy(url = file.toURI().toString())
    }.getOrNull()

    /** The subtitle as it was before a delay was set; each new delay retimes it again. */
    private var delayBaseSubtitle: Subtitle? = null

    /**
     * Shows the selected subtitle [delayMs] later (earlier when negative): its cues are written,
     * shifted, into a local file that takes its place; 0 brings back the original. Embedded tracks
     * and subtitles not read into a file yet keep their timing.
     */
    fun setSubtitleDelayMs(delayMs: Long) {
        // With no subtitle selected there is nothing to delay.
        val selected = _uiState.value.selectedSubtitle ?: return
        val base = delayBaseSubtitle
            ?.takeIf { it.provider == selected.provider && it.id == selected.id.substringBefore(SUBTITLE_DELAY_ID_MARK) }
            ?: selected
        // Only local files are retimed; an embedded track or a subtitle still read from a remote
        // address returns unchanged.
        if (base.isEmbedded || !base.url.startsWith("file:")) return
        // Kept as the base for the next delay, so delays never stack. A delayed copy's id is the
        // base id, the mark and the delay; cutting it at the mark finds the base again. Example:
        // base id 42 delayed 500 gives id 42#delay500, and a later 300 shifts the base by 300, not
        // 800.
        delayBaseSubtitle = base
        // 0 brings back the original file without writing anything.
        if (delayMs == 0L) {
            applySelectedSubtitle(base)
            return
        }
        // Reading, parsing and writing the file run on the IO dispatcher.
        viewModelScope.launch(kotlinx.coroutines.Dispatchers.IO) {
            // A file that cannot be read leaves the subtitle as it is.
            val raw = runCatching { File(URI(base.url)).readText() }.getOrNull() ?: return@launch
            // Starts are clamped at 0 and ends are not, so a cue pushed wholly before 0 ends no
            // later than it starts and is dropped by the filter. Example: a cue 1000–2000 with
            // delay -1500 becomes 0–500; with -2500 it becomes 0 to -500 and is removed.
            val shifted = com.zenvaria.tv.ui.screens.player.subtitles.SubtitleSyncMatcher.parseCues(raw)
                .map { it.copy(startMs = (it.startMs + delayMs).coerceAtLeast(0L), endMs = it.endMs + delayMs) }
                .filter { it.endMs > it.startMs }
            // The result is always SRT, numbered from 1, whatever format the original was.
            val srt = shifted.mapIndexed { index, cue ->
                "${index + 1}\n${srtTime(cue.startMs)} --> ${srtTime(cue.endMs)}\n${cue.text}\n"
            }.joinToString("\n")
            // The id carries the delay, so each delay gets its own file name and is recognised as
            // a delayed copy of the base.
            val delayed = localizeSubtitle(base.copy(id = base.id + SUBTITLE_DELAY_ID_MARK + delayMs), srt) ?: return@launch
            // Shown only while the base, or a delayed copy of it, is still selected; a subtitle
            // picked meanwhile is not replaced.
            if (_uiState.value.selectedSubtitle?.id?.substringBefore(SUBTITLE_DELAY_ID_MARK) == base.id) applySelectedSubtitle(delayed)
        }
    }

    /** 3723004 ms as "01:02:03,004". */
    private fun srtTime(ms: Long): String =
        "%02d:%02d:%02d,%03d".format(ms / 3_600_000L, (ms / 60_000L) % 60, (ms / 1000L) % 60, ms % 1000L)

    /** Picks a subtitle on its own while the user has picked none: the first in [language]. */
    fun scheduleSubtitleSelection(language: String?) {
        // Any user pick ends the automatic selection for this title.
        if (hasManualSubtitleSelection || userPickedSubtitle) return
        subtitleSelectionJob?.cancel()
        // Replaces a pending auto-pick, so the last language asked for wins.
        subtitleSelectionJob = viewModelScope.launch {
            // Languages compare by their base code: normalizeLanguage drops everything from the
            // first hyphen, so region variants match.
            val wanted = normalizeLanguage(language.orEmpty())
            // Nothing happens for an unknown language or while a subtitle is already shown.
            if (wanted.isBlank() || _uiState.value.selectedSubtitle != null) return@launch
            val useForced = _uiState.value.useForcedSubtitles
            // The first subtitle in list order wins; forced subtitles are passed over unless the
            // profile allows them.
            val match = _uiState.value.subtitles.firstOrNull {
                normalizeLanguage(it.lang) == wanted && (useForced || !it.isForced)
            }
                ?: return@launch
            autoMatchAttempted = true
            applySelectedSubtitle(match)
        }
    }

    /** Keeps subtitles in the original language when one is known; else all of them. */
    fun filterSubsByPreferredLanguage(subtitles: List<Subtitle>): List<Subtitle> {
        // Filters by the title's original language.
        val wanted = normalizeLanguage(currentOriginalLanguage.orEmpty())
        if (wanted.isBlank() || !_uiState.value.filterSubtitlesByLanguage) return subtitles
        // Embedded tracks are always kept.
        val kept = subtitles.filter { it.isEmbedded || normalizeLanguage(it.lang) == wanted }
        // When nothing matches, the whole list comes back, so the filter never empties the menu.
        return kept.ifEmpty { subtitles }
    }

    /**
     * Reads the external subtitles in the title's language (all of them when it is unknown), at
     * most [PRELOAD_SUBTITLE_LIMIT], into local files ahead of a pick.
     */
    fun preloadSubtitles(subtitles: List<Subtitle>) {
        // The profile's preload switch stops this entirely.
        if (!_uiState.value.subtitlePreloadEnabled) return
        val target = normalizeLanguage(currentOriginalLanguage.orEmpty())
        // Only remote, non-embedded subtitles are candidates; with a known language only those in
        // it, and at most 3 in list order.
        val candidates = subtitles
            .filter { !it.isEmbedded && it.url.isNotBlank() && !it.url.startsWith("file:") }
            .filter { target.isBlank() || normalizeLanguage(it.lang) == target }
            .take(PRELOAD_SUBTITLE_LIMIT)
        if (candidates.isEmpty()) return
        // A newer preload replaces one still running.
        preloadJob?.cancel()
        preloadJob = viewModelScope.launch(block = PlayerViewModelPreloadSubtitlesClosure(candidates, target, this))
    }

    /** How long the add-ons' subtitles are waited for before the late ones are left out. */
    fun subtitleFetchSoftDeadline(): Long = SUBTITLE_FETCH_SOFT_DEADLINE_MS

    /** Puts the add-ons still answering at the deadline in the state. */
    fun pendingSubtitleAddonsReporter(): (List<String>) -> Unit = { names ->
        _uiState.value = _uiState.value.copy(pendingSubtitleAddons = names)
    }

    /**
     * The episode after (or, with [next] false, before) [current] of show [mediaId], across a
     * season's end; null when there is none or the seasons cannot be read.
     */
    suspend fun adjacentEpisodeIdentity(mediaId: Int, current: EpisodeIdentity, next: Boolean): EpisodeIdentity? {
        // A season that cannot be read gives null instead of an exception.
        val episodes = runCatching { mediaRepository.getSeasonEpisodes(mediaId, current.tmdbSeason) }.getOrNull()
            ?: return null
        val index = episodes.indexOfFirst { it.tmdbEpisodeNumber == current.tmdbEpisode }
        // Inside the season, the neighbour in list order is returned.
        if (index >= 0) {
            episodes.getOrNull(if (next) index + 1 else index - 1)?.let { return it.identity }
        }
        // Past a season's edge, or when the episode is not in the list, the neighbouring season is
        // read: its first episode going forward, its last going back. Example: with S2E10 last in
        // its season, next gives the first of season 3; S2E1 with next false gives the last of
        // season 1.
        val otherSeason = if (next) current.tmdbSeason + 1 else current.tmdbSeason - 1
        // There is no season before season 1 to go back to.
        if (otherSeason < 1) return null
        val other = runCatching { mediaRepository.getSeasonEpisodes(mediaId, otherSeason) }.getOrNull().orEmpty()
        return (if (next) other.firstOrNull() else other.lastOrNull())?.identity
    }

    /**
     * Whether [stream] may start on its IPTV account. Only provider VOD streams count against an
     * account, through the VOD gate; without it the usage is unknown, which proceeds.
     */
    fun admitIptvVodStream(stream: StreamSource): IptvAdmission = IptvAdmission.Proceed

    /** The next source in the list that resolves to something playable, after [stream]. */
    suspend fun findFirstResolvableAlternative(stream: StreamSource): ReachableStreamSelection? {
        val streams = _uiState.value.streams
        // A stream not in the list gives -1, so the search then starts at the first entry.
        val start = streams.indexOf(stream)
        // Candidates are tried one after another in list order; each resolution waits for the one
        // before it.
        for (candidate in streams.drop(start + 1)) {
            val resolved = runCatching { streamRepository.resolveStreamForPlayback(candidate) }.getOrNull()
            // A failed resolution, or one with a blank address, is skipped.
            if (resolved != null && !resolved.url.isNullOrBlank()) return ReachableStreamSelection(candidate, resolved)
        }
        return null
    }

    // Progress saving: the trackers, the watch history, continue watching and the watched mark.

    /**
     * Saves the playback [position] of [duration] ([progressPercent] of it) in the background.
     * [closing] is the last save as the player closes. A save with an unknown duration is skipped
     * unless [force]d; a pass at the end (state 4) or on closing outlives the view model.
     */
    fun saveProgress(
        position: Long,
        duration: Long,
        progressPercent: Int,
        force: Boolean = false,
        playbackState: Int = androidx.media3.common.Player.STATE_READY,
        isPlaying: Boolean = _uiState.value.isPlaying,
        closing: Boolean = false,
    ): Job? {
        // The position is stored before any early return, so the audio-sync anchor sees it even
        // when this save is skipped.
        lastKnownPositionMs = position
        // Nothing is saved without a title, for an unknown duration unless forced, or once
        // discardProgressForIdle has been called.
        if (currentMediaId == 0 || (duration <= 0L && !force) || progressDiscardedForIdle) return null
        // Built now from this call's arguments, so the save uses these values even if it waits for
        // the mutex.
        val save = PlayerViewModelSaveProgressJobClosure2(
            duration, progressPercent, null, position, this, closing, isPlaying, playbackState,
        )
        // Each save takes progressSaveMutex, so a later save reads the throttle times and flags
        // the earlier one left.
        return viewModelScope.launchPlaybackProgressSave(
            completing = playbackState == androidx.media3.common.Player.STATE_ENDED,
            closing = closing,
        ) { progressSaveMutex.withLock { save() } }
    }

    /** [saveProgress], returning once the save is done. */
    suspend fun saveProgressAndWait(
        position: Long,
        duration: Long,
        progressPercent: Int,
        force: Boolean = false,
        playbackState: Int = androidx.media3.common.Player.STATE_READY,
    ) {
        // Returns at once when saveProgress skipped the save and gave no job.
        saveProgress(position, duration, progressPercent, force, playbackState)?.join()
    }

    /** The stream turned out to be live: it is kept out of the trackers and the history. */
    fun onLivePlaybackDetected() {
        currentIsLiveStreamPlayback = true
    }

    fun isCurrentAnime(): Boolean {
        // Without a cached item the title is not treated as anime.
        val item = mediaRepository.getCachedItem(currentMediaType, currentMediaId) ?: return false
        return animeMapper.isAnimeContent(currentMediaId, item.genreIds, item.originalLanguage.orEmpty())
    }

    /**
     * A YouTube video (from the in-app YouTube catalog or source) is a clip, kept out of the
     * trackers and the history whatever its [durationMs].
     */
    fun isYouTubeClipOnTitle(durationMs: Long): Boolean =
        _uiState.value.selectedStream?.addonId == YOUTUBE_ADDON_ID ||
            mediaRepository.getCachedItem(currentMediaType, currentMediaId)?.addonNativeAddonId == YOUTUBE_ADDON_ID

    /** The key the stream is remembered by for resuming: its add-on and its hash or address. */
    fun buildStreamKey(stream: StreamSource?): String? {
        stream ?: return null
        // A torrent hash (lowercased) is preferred over the address; with neither, the stream has
        // no key. Example: add-on a with hash ABC gives a|abc.
        val target = stream.infoHash?.takeIf { it.isNotBlank() }?.lowercase() ?: stream.url?.takeIf { it.isNotBlank() } ?: return null
        // Cut to STREAM_KEY_MAX_LENGTH (500) characters.
        return "${stream.addonId}|$target".take(STREAM_KEY_MAX_LENGTH)
    }

    /**
     * Once an episode is watched, the next one (in this season, else the first of the next) becomes
     * the show's continue-watching entry, at its start; nothing when this was the last episode.
     */
    suspend fun persistNextEpisodeAfterCompletion() {
        // Only an episode has a next one.
        val season = currentSeason ?: return
        val episode = currentEpisode ?: return
        // A failure reading the current season reaches the caller, while a failure reading the
        // next season means there is no next episode. After ordering, the first episode numbered
        // above this one is taken, else the first of the next season.
        val next = mediaRepository.getSeasonEpisodes(currentMediaId, season)
            .sortedWith(PlayerViewModelPersistNextEpisodeAfterCompletionInlinedSortedByClosure())
            .firstOrNull { it.tmdbEpisodeNumber > episode }
            ?: runCatching { mediaRepository.getSeasonEpisodes(currentMediaId, season + 1) }.getOrNull()
                ?.sortedWith(PlayerViewModelPersistNextEpisodeAfterCompletionInlinedSortedByClosure2())
                ?.firstOrNull()
            ?: return
        // Saved at position 0 with no duration, so continue watching shows the episode as not
        // started.
        traktRepository.saveLocalContinueWatching(
            mediaType = MediaType.TV,
            mediaId = currentMediaId,
            title = currentItemTitle.ifEmpty { currentTitle },
            poster = currentPoster,
            backdrop = currentBackdrop,
            season = next.tmdbSeasonNumber,
            episode = next.tmdbEpisodeNumber,
            displaySeason = next.seasonNumber,
            displayEpisode = next.episodeNumber,
            episodeTitle = next.name.ifBlank { null },
            progressPercent = 0,
            positionSeconds = 0L,
            durationSeconds = 0L,
        )
    }

    /**
     * Whether [next] may start on its own as this episode ends: the profile's auto-play-next is on
     * (as it is until switched off) and TMDB gives the episode an air date that has come.
     */
    suspend fun canAutoplayNextEpisode(next: EpisodeIdentity): Boolean {
        // Only an explicit false switches it off; a missing key allows.
        if (context.settingsDataStore.data.first()[autoPlayNextKey()] == false) return false
        val resolution = nextEpisodeAirDateResolver.resolve(currentMediaId, next)
        // The reason for a block is logged.
        if (resolution is NextEpisodeAirDateResolution.Blocked) playbackDiag("autoplayNext blocked ${resolution.reason}")
        // Anything but Allowed prevents the next episode from starting on its own.
        return resolution == NextEpisodeAirDateResolution.Allowed
    }

    /** The running look-up of the title's files on the home servers, while it runs. */
    var homeServerAppendJob: Job? = null

    /**
     * Looks the title (or the episode) up on the enabled home servers within [timeoutMs] and adds
     * the files found to the sources. When nothing could be played before, the first of them starts.
     */
    suspend fun appendHomeServerSourcesInBackground(mediaType: MediaType, imdbId: String?, seasonNumber: Int?, episodeNumber: Int?, timeoutMs: Long) {
        // The title id is captured at the start; addFoundSources compares it with the current one
        // once the look-up returns.
        val mediaId = currentMediaId
        val item = mediaRepository.getCachedItem(mediaType, mediaId)
        // A show without both numbers, or any other media type, finds nothing.
        val found = if (mediaType == MediaType.TV && seasonNumber != null && episodeNumber != null) {
            streamRepository.resolveEpisodeHomeServerSources(imdbId, item?.title.orEmpty(), seasonNumber, episodeNumber, mediaId, null, timeoutMs)
        } else if (mediaType == MediaType.MOVIE) {
            // The year is the first four characters of the cached year, when they form a number.
            streamRepository.resolveMovieHomeServerSources(imdbId, item?.title.orEmpty(), item?.year?.take(4)?.toIntOrNull(), mediaId, timeoutMs)
        } else {
            emptyList()
        }
        addFoundSources(found, mediaId)
    }

    /**
     * Looks the title (or the episode) up in the IPTV providers' VOD libraries within [timeoutMs]
     * and adds the files found to the sources. When nothing could be played before, the first of
     * them starts.
     */
    suspend fun appendVodSourceInBackground(mediaType: MediaType, imdbId: String?, seasonNumber: Int?, episodeNumber: Int?, timeoutMs: Long) {
        val mediaId = currentMediaId
        val item = mediaRepository.getCachedItem(mediaType, mediaId)
        // Any type other than a movie is looked up as an episode when both numbers are given.
        val found = if (mediaType == MediaType.MOVIE) {
            streamRepository.resolveMovieVodSources(item?.title.orEmpty(), item?.year?.take(4)?.toIntOrNull(), imdbId, mediaId, item?.originalTitle, timeoutMs = timeoutMs)
        } else if (seasonNumber != null && episodeNumber != null) {
            streamRepository.resolveEpisodeVodSources(item?.title.orEmpty(), seasonNumber, episodeNumber, imdbId, mediaId, item?.originalTitle, timeoutMs = timeoutMs)
        } else {
            emptyList()
        }
        addFoundSources(found, mediaId)
    }

    /**
     * Adds the [found] sources of [mediaId] that are not listed yet, unless another title opened
     * meanwhile; when nothing could be played before, the first of them starts.
     */
    private fun addFoundSources(found: List<StreamSource>, mediaId: Int) {
        if (found.isEmpty() || mediaId != currentMediaId) return
        val state = _uiState.value
        // Sources already listed are recognised by address only; found sources without an address
        // are dropped.
        val known = state.streams.mapNotNull { it.url }.toSet()
        val added = found.filter { it.url != null && it.url !in known }
        // New sources are appended after the listed ones, without sorting.
        _uiState.value = state.copy(streams = state.streams + added)
        // Decided on the state read before the append, so a source that started elsewhere
        // meanwhile is not replaced.
        if (state.selectedStream == null && added.isNotEmpty()) {
            _uiState.value = _uiState.value.copy(error = null)
            // The error is cleared first, then the first new source starts at the saved position.
            selectStream(added.first(), state.savedPosition)
        }
    }

    /**
     * Ends the source search once the add-ons have answered and no other look-up than [lookupJob]
     * runs: with no source at all and none playing, [emptyMessage] shows.
     */
    fun finishSupplementalSourceLookupIfReady(lookupJob: Job?, emptyMessage: PlayerMessage) {
        // Until every add-on has answered, the add-on path ends the search itself.
        if (!primaryStreamResolutionFinal) return
        // The job calling this may still be active, so it is excluded by identity; any other
        // running look-up keeps the search open.
        if (listOfNotNull(homeServerAppendJob, vodAppendJob).any { it !== lookupJob && it.isActive }) return
        val state = _uiState.value
        // The empty message replaces any error only when no source is listed at all and none
        // plays.
        _uiState.value = if (state.selectedStream == null && state.streams.isEmpty()) {
            state.copy(isLoadingStreams = false, sourceCollectionInProgress = false, error = emptyMessage, isLoading = false)
        } else {
            state.copy(isLoadingStreams = false, sourceCollectionInProgress = false)
        }
    }

    /** The title's IMDb and TVDB ids from TMDB. */
    suspend fun resolveExternalIds(mediaType: MediaType, mediaId: Int): com.zenvaria.tv.data.api.TmdbExternalIds =
        mediaRepository.getExternalIds(mediaType, mediaId)

    /** Reads the episode's intro, recap and outro from IntroDB; none when it has no data or cannot be reached. */
    suspend fun fetchSkipIntervals(imdbId: String, season: Int, episode: Int) {
        // A failed request leaves the parts loadMedia cleared, so nothing is offered.
        val response = runCatching { introDbApi.getSegments(imdbId, season, episode) }.getOrNull() ?: return
        // Pairs each label's string resource with its part.
        skipSegments = listOf(
            com.zenvaria.tv.R.string.player_skip_intro to response.intro,
            com.zenvaria.tv.R.string.player_skip_recap to response.recap,
            com.zenvaria.tv.R.string.player_skip_ending to response.outro,
        ).mapNotNull { (label, segment) ->
            val start = segment?.startMs
            val end = segment?.endMs
            // Kept only with a start of 0 or more and an end after it, so updateSkipInterval can
            // rely on both being present. Example: an intro of 0–90000 is kept, and an outro
            // without an end is dropped.
            if (start != null && end != null && start >= 0L && end > start) label to segment else null
        }
    }

    /**
     * The part [positionMs] is in becomes the one offered to skip (a new part is offered again even
     * after the last was turned down). Returns where to jump when the profile skips that kind of
     * part on its own (intros and recaps with auto-skip intro, endings with auto-skip outro).
     */
    suspend fun updateSkipInterval(positionMs: Long): Long? {
        // The first part containing the position wins. The end is exclusive, so at exactly endMs
        // the part has been left.
        val current = skipSegments.firstOrNull { (_, segment) -> positionMs >= segment.startMs!! && positionMs < segment.endMs!! }
        val state = _uiState.value
        // A change of part, leaving one included, resets the dismissal, so the next part is
        // offered again.
        if (current?.second != state.activeSkipInterval) {
            _uiState.value = state.copy(activeSkipInterval = current?.second, skipIntervalDismissed = false)
        }
        val (label, segment) = current ?: return null
        // A dismissed part is never skipped on its own either.
        if (_uiState.value.skipIntervalDismissed) return null
        val prefs = context.settingsDataStore.data.first()
        // Endings follow the outro switch; intros and recaps both follow the intro switch.
        val auto = if (label == com.zenvaria.tv.R.string.player_skip_ending) {
            prefs[profileManager.profileBooleanKey("auto_skip_outro")] == true
        } else {
            prefs[profileManager.profileBooleanKey("auto_skip_intro")] == true
        }
        // The jump target is the part's end.
        return if (auto) segment.endMs else null
    }

    /** The name of the part offered to skip ("Skip intro" and so on). */
    fun skipIntervalLabel(): Int? = skipSegments.firstOrNull { it.second == _uiState.value.activeSkipInterval }?.first

    /** The user turned down skipping this part; it is not offered again until the next one. */
    fun dismissSkipInterval() {
        _uiState.value = _uiState.value.copy(skipIntervalDismissed = true)
    }

    /** The playing season's episodes in order, for the episodes drawer; none for a movie or when they cannot be read. */
    suspend fun currentSeasonEpisodes(): List<com.zenvaria.tv.data.model.Episode> {
        val season = currentSeason ?: return emptyList()
        // A movie, an unknown season or a failed read gives an empty list.
        if (currentMediaType != MediaType.TV) return emptyList()
        return runCatching { mediaRepository.getSeasonEpisodes(currentMediaId, season) }.getOrDefault(emptyList())
            .sortedWith(PlayerViewModelPersistNextEpisodeAfterCompletionInlinedSortedByClosure())
    }

    /** Whether streams go to another installed player app instead of this one (a playback setting). */
    suspend fun isExternalPlayerEnabled(): Boolean =
        context.settingsDataStore.data.first()[androidx.datastore.preferences.core.booleanPreferencesKey(EXTERNAL_PLAYER_PREF)] == true

    fun prefetchSubtitleIndex(force: Boolean) {
        // A forced prefetch lets the auto-match run again.
        if (force) autoMatchAttempted = false
        loadSubtitleIndex(force)
    }

    fun audioSyncOnStream() {
        playbackClockStartMs = System.currentTimeMillis()
    }

    fun cancelFindBestMatch(reason: String) {
        findBestMatchJob?.cancel()
        findBestMatchJob = null
        playbackDiag("cancelFindBestMatch $reason")
    }

    fun cancelSubtitleLocalization() {
        // Raised before the cancel, so a download that still finishes sees a generation newer than
        // the one it captured.
        subtitleLocalizeGeneration++
        subtitleLocalizeJob?.cancel()
        subtitleLocalizeJob = null
    }

    fun resetPlaybackClock() {
        playbackClockStartMs = 0L
    }

    fun clearDeferredBilingualPolicyRetry() {
        bilingualPolicyRetryJob?.cancel()
        bilingualPolicyRetryJob = null
    }

    // Smart bilingual subtitles: SmartBilingualController plans, these apply the plan.

    /** The bilingual settings of the current profile are loaded: no retry waits for them. */
    fun onBilingualPolicyReady() {
        clearDeferredBilingualPolicyRetry()
    }

    fun isAiTranslationConfigured(): Boolean = translationService.isConfigured

    /** Asks for smart bilingual subtitles on this video, even with the global switch off. */
    fun requestSmartBilingual() {
        val state = _uiState.value
        // The nonce grows on every request, so asking again after a stop counts as a new request.
        _uiState.value = state.copy(
            smartBilingualRequest = state.smartBilingualRequest.start(),
            smartBilingualRequestNonce = state.smartBilingualRequestNonce + 1,
        )
    }

    /** Stops smart bilingual subtitles on this video and restores the mode from before. */
    fun stopSmartBilingualForVideo() {
        // The request is marked stopped first; leaving then restores the subtitle mode from
        // before.
        _uiState.value = _uiState.value.copy(smartBilingualRequest = _uiState.value.smartBilingualRequest.stop())
        leaveSmartBilingual()
    }

    /** A new stream: the last stream's request and saved mode no longer apply. */
    fun resetSmartBilingualForStream() {
        // With restorePrevious false, the saved mode belonged to the old stream and is discarded
        // instead of applied.
        smartBilingualSession.leave(_uiState.value.selectedStreamUrl.orEmpty(), restorePrevious = false)
        translationManager.secondarySource = null
        // The request and the active flag go back to their defaults.
        _uiState.value = _uiState.value.copy(
            smartBilingualRequest = SmartBilingualRequest(),
            smartBilingualActive = false,
        )
    }

    /** Shows [primary] with the lines of another embedded track (the controller sets the source). */
    fun activateSmartBilingualMerge(primary: Subtitle) {
        // The current mode is saved first; the secondary source is left as it was set outside this
        // method.
        enterSmartBilingual()
        // Merge mode uses no AI source.
        aiSourceSubtitle = null
        translationManager.setEnabled(true)
        showSmartBilingualPrimary(primary)
    }

    /** Shows [primary] with its AI translation into [targetLanguageName]. */
    fun activateSmartBilingualAi(primary: Subtitle, targetLanguageName: String) {
        enterSmartBilingual()
        // Any merge source is cleared and the target language set before translation is switched
        // on.
        translationManager.secondarySource = null
        translationManager.preferredTranslationLanguage = targetLanguageName
        aiSourceSubtitle = primary
        translationManager.setEnabled(true)
        showSmartBilingualPrimary(primary)
    }

    /** Shows [primary] alone, when no second language can be had. */
    fun activateSmartBilingualPrimaryOnly(primary: Subtitle) {
        enterSmartBilingual()
        translationManager.secondarySource = null
        aiSourceSubtitle = null
        // Translation is off: only the primary line shows.
        translationManager.setEnabled(false)
        showSmartBilingualPrimary(primary)
    }

    /** Ends smart bilingual, restoring the subtitle mode from before it when the stream is the same. */
    fun leaveSmartBilingual() {
        translationManager.secondarySource = null
        // The saved mode comes back with its ownership flags, so a user pick made before bilingual
        // mode still blocks automatic selection afterwards.
        val previous = smartBilingualSession.leave(_uiState.value.selectedStreamUrl.orEmpty())
        if (previous != null) {
            aiSourceSubtitle = previous.aiSourceSubtitle
            hasManualSubtitleSelection = previous.manualSelection
            userPickedSubtitle = previous.userPicked
            translationManager.preferredTranslationLanguage = previous.targetLanguageName
            translationManager.setEnabled(previous.managerEnabled)
            // The saved subtitle is applied only when it differs from the one shown, so no
            // needless reload goes through the nonce.
            if (previous.selectedSubtitle != _uiState.value.selectedSubtitle) applySelectedSubtitle(previous.selectedSubtitle)
        } else {
            // With no saved mode, translation is simply switched off and the shown subtitle stays.
            translationManager.setEnabled(false)
        }
        _uiState.value = _uiState.value.copy(smartBilingualActive = false)
    }

    private fun enterSmartBilingual() {
        val state = _uiState.value
        // Everything leaveSmartBilingual restores is captured here. aiTranslating counts only when
        // translation is on and has a source; targetLanguage is the code normalized from the
        // language name.
        smartBilingualSession.enter(
            SubtitleModeSnapshot(
                streamUrl = state.selectedStreamUrl,
                selectedSubtitle = state.selectedSubtitle,
                aiSourceSubtitle = aiSourceSubtitle,
                aiTranslating = translationManager.isEnabled && aiSourceSubtitle != null,
                managerEnabled = translationManager.isEnabled,
                targetLanguage = normalizeLanguageCode(translationManager.preferredTranslationLanguage),
                targetLanguageName = translationManager.preferredTranslationLanguage,
                aiAvailable = isAiTranslationConfigured(),
                manualSelection = hasManualSubtitleSelection,
                userPicked = userPickedSubtitle,
            )
        )
    }

    private fun showSmartBilingualPrimary(primary: Subtitle) {
        // Compared by id only, so a primary already shown is not applied again.
        if (_uiState.value.selectedSubtitle?.id != primary.id) applySelectedSubtitle(primary)
        _uiState.value = _uiState.value.copy(smartBilingualActive = true)
    }

    /**
     * Everything from the first hyphen is dropped after normalizing, so region variants compare
     * equal by their base code.
     */
    fun normalizeLanguage(language: String): String = normalizeLanguageCode(language).substringBefore('-')

    /**
     * Provider, id and address joined by |; used as the user's lock and as the key of the match
     * caches.
     */
    private fun subtitleKey(subtitle: Subtitle): String = "${subtitle.provider}|${subtitle.id}|${subtitle.url}"

    fun playbackDiag(message: String) {
        Log.d(TAG, message)
    }

    /**
     * The source name is cut to 60 characters, and a blank add-on or quality shows as -.
     */
    fun streamDiag(stream: StreamSource): String =
        "addon=${stream.addonId.ifBlank { "-" }} source=${stream.source.take(60)} quality=${stream.quality.ifBlank { "-" }} host=${hostFromUrl(stream.url)}"

    /**
     * Entries in extra override base entries with the same key, as the map + operator does.
     */
    fun playbackDiagnosticContext(
        event: String,
        stream: StreamSource?,
        extra: Map<String, String> = emptyMap(),
    ): Map<String, String> = mapOf(
        "event" to event,
        "media_type" to currentMediaType.name,
        "addon" to stream?.addonId.orEmpty(),
        "host" to hostFromUrl(stream?.url),
    ) + extra

    /**
     * An address that is missing, cannot be parsed or has no host gives unknown.
     */
    fun hostFromUrl(url: String?): String =
        url?.let { runCatching { URI(it).host }.getOrNull() } ?: "unknown"

    /**
     * A torrent hash wins over the address. Otherwise the address is searched case-insensitively
     * for .m3u8, then .mpd, anywhere in it; everything else counts as http.
     */
    fun streamKind(stream: StreamSource): String = when {
        !stream.infoHash.isNullOrBlank() -> "torrent"
        stream.url.orEmpty().contains(".m3u8", ignoreCase = true) -> "hls"
        stream.url.orEmpty().contains(".mpd", ignoreCase = true) -> "dash"
        else -> "http"
    }

    /**
     * Example: 499 gives <500ms, 1999 gives <2s, 2000 gives <5s and 5000 gives >=5s.
     */
    fun playbackMsBucket(ms: Long): String = when {
        ms < 500L -> "<500ms"
        ms < 2_000L -> "<2s"
        ms < 5_000L -> "<5s"
        else -> ">=5s"
    }

    // The order of a title's sources: the list shown (sortStreamsByQualityAndSize) and the pick
    // that auto-play starts (sortStreamsForAutoplay).

    /** The resolution rank of a quality label: 4K 4, 1440p 3, 1080p 2, 720p 1, else 0. */
    fun qualityScore(quality: String): Int = autoPlayQualityRank(quality)

    /** A direct http(s) file 2, another playable URL 1, a source with no URL (a torrent hash) 0. */
    fun playbackPriorityScore(stream: StreamSource): Int {
        val url = stream.url?.trim().orEmpty()
        return when {
            url.startsWith("http://", ignoreCase = true) || url.startsWith("https://", ignoreCase = true) ->
                if (streamKind(stream) == "http") 2 else 1
            // Any other non-empty address that is not a magnet link, such as a local file, scores
            // 1.
            url.isNotEmpty() && !url.startsWith("magnet:", ignoreCase = true) -> 1
            else -> 0
        }
    }

    /**
     * 1 when the source's name or quality label names [preferredLanguage] (its code, as "EN" or
     * "ENG", or its English name), else 0; no preferred language gives 0.
     */
    fun streamLanguageScore(stream: StreamSource, preferredLanguage: String): Int {
        // Reduced to the base code first.
        val code = normalizeLanguage(preferredLanguage)
        if (code.isEmpty()) return 0
        val locale = java.util.Locale(code)
        // The names matched are the code, its three-letter ISO code when the locale has one, and
        // its English name lowercased when that differs from the code. Example: en gives en, eng
        // and english.
        val names = setOfNotNull(
            code,
            runCatching { locale.isO3Language }.getOrNull(),
            locale.getDisplayLanguage(java.util.Locale.ENGLISH).lowercase(java.util.Locale.ROOT).takeIf { it != code },
        ).filter { it.isNotEmpty() }
        // The name and quality label are split on every non-letter, so a language must appear as a
        // whole word: Movie.ENG.1080p contains the word eng.
        val words = "${stream.source} ${stream.quality}".lowercase(java.util.Locale.ROOT)
            .split(Regex("[^\\p{L}]+")).toSet()
        return if (names.any { it in words }) 1 else 0
    }

    /** The place of the source's add-on among the installed ones; a source of none comes last. */
    fun addonOrderIndex(stream: StreamSource): Int =
        currentInstalledAddons.indexOfFirst { it.id == stream.addonId }.takeIf { it >= 0 } ?: Int.MAX_VALUE

    /** Bytes of a size label such as "1.4 GB" or "700 MB"; a label without a size gives 0. */
    fun parseSize(size: String): Long = parseStreamSizeBytes(size)

    /**
     * The sources as listed: higher resolution first, then the larger file, the more direct link,
     * the preferred language, the healthier host, web-ready before not, and by name.
     */
    fun sortStreamsByQualityAndSize(streams: List<StreamSource>, preferredLanguage: String): List<StreamSource> {
        // The first key is a constant that ties every stream; the keys chained after it then
        // decide, each only among streams equal in all before it.
        val byQuality = PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByDescendingClosure<Pair<Long, StreamSource>>(
            compareBy { 0 }, this,
        ).thenByDescending { it.first }
        val order = PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByClosure3(
            PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByClosure2(
                PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByClosure(
                    PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByDescendingClosure3(
                        PlayerViewModelSortStreamsByQualityAndSizeInlinedThenByDescendingClosure2(byQuality, this),
                        this, preferredLanguage,
                    ),
                    this,
                ),
            ),
        )
        // Each stream's size is worked out once and carried in the pair: its byte count when set,
        // else the parsed label. sortedWith is stable, so streams tied on every key keep their
        // incoming order.
        return streams.map { (it.sizeBytes ?: parseSize(it.size)) to it }.sortedWith(order).map { it.second }
    }

    /**
     * The order auto-play tries sources in: resolution, size, direct link, cached, language, the
     * add-on's health, the add-on's place, web-ready before not.
     */
    fun sortStreamsForAutoplay(streams: List<StreamSource>, preferredLanguage: String): List<StreamSource> {
        // Built the same way from the constant key, with the auto-play keys chained after it.
        val order = PlayerViewModelSortStreamsForAutoplayInlinedThenByClosure2(
            PlayerViewModelSortStreamsForAutoplayInlinedThenByClosure(
                PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure6(
                    PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure5(
                        PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure4(
                            PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure3(
                                PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure2(
                                    PlayerViewModelSortStreamsForAutoplayInlinedThenByDescendingClosure<StreamSource>(compareBy { 0 }),
                                    this,
                                ),
                                this,
                            ),
                        ),
                        this, preferredLanguage,
                    ),
                    this,
                ),
                this,
            ),
        )
        // A stable sort: equal streams keep their incoming order.
        return streams.sortedWith(order)
    }

    // Subtitle appearance and player preferences, stored per profile.

    private suspend fun loadSubtitleAppearance() {
        // Each value falls back to what the state already holds, so a missing key keeps the
        // default.
        val prefs = context.settingsDataStore.data.first()
        // The volume boost is stored as a string and parsed; a value that does not parse keeps the
        // current one.
        _uiState.value = _uiState.value.copy(
            subtitleSize = prefs[profileManager.profileStringKey("subtitle_size")] ?: _uiState.value.subtitleSize,
            subtitleSizePct = prefs[profileManager.profileIntKey("subtitle_size_pct")] ?: _uiState.value.subtitleSizePct,
            subtitleColor = prefs[profileManager.profileStringKey("subtitle_color")] ?: _uiState.value.subtitleColor,
            subtitleFont = prefs[profileManager.profileStringKey("subtitle_font")] ?: _uiState.value.subtitleFont,
            volumeBoostDb = prefs[profileManager.profileStringKey("volume_boost_db")]?.toIntOrNull() ?: _uiState.value.volumeBoostDb,
            subtitleStyle = prefs[profileManager.profileStringKey("subtitle_style")] ?: _uiState.value.subtitleStyle,
            subtitleStylized = prefs[profileManager.profileBooleanKey("subtitle_stylized")] ?: _uiState.value.subtitleStylized,
            subtitleVerticalPct = prefs[profileManager.profileIntKey("subtitle_vertical_pct")] ?: _uiState.value.subtitleVerticalPct,
            subtitleOffset = prefs[profileManager.profileStringKey("subtitle_offset")] ?: _uiState.value.subtitleOffset,
            subtitleRemoveHearingImpaired = prefs[profileManager.profileBooleanKey("subtitle_remove_hearing_impaired")]
                ?: _uiState.value.subtitleRemoveHearingImpaired,
            filterSubtitlesByLanguage = prefs[filterSubtitlesByLanguageKey()] ?: _uiState.value.filterSubtitlesByLanguage,
            subtitlePreloadEnabled = prefs[subtitlePreloadKey] ?: _uiState.value.subtitlePreloadEnabled,
            useForcedSubtitles = prefs[useForcedSubtitlesKey()] ?: _uiState.value.useForcedSubtitles,
            clockFormat = prefs[profileManager.profileStringKey("clock_format")] ?: _uiState.value.clockFormat,
        )
    }

    private fun savePref(write: suspend (androidx.datastore.preferences.core.MutablePreferences) -> Unit) {
        // Fire and forget: each setter updates the state before this write, so the screen never
        // waits for storage.
        viewModelScope.launch { context.settingsDataStore.edit(write) }
    }

    fun setSubtitleSizePref(size: String) {
        // An unknown size name falls back to 100 %.
        val pct = SUBTITLE_SIZE_PCT[size] ?: 100
        _uiState.value = _uiState.value.copy(subtitleSize = size, subtitleSizePct = pct)
        savePref(PlayerViewModelSetSubtitleSizePrefClosure1x1(this, size, pct))
    }

    fun setSubtitleSizePct(pct: Int) {
        // Clamped to 50..250; a value equal to a named size takes that name, any other is custom.
        // Example: 125 becomes large, 130 custom, and 300 becomes 250, custom.
        val clamped = pct.coerceIn(50, 250)
        val name = SUBTITLE_SIZE_PCT.entries.firstOrNull { it.value == clamped }?.key ?: "custom"
        _uiState.value = _uiState.value.copy(subtitleSize = name, subtitleSizePct = clamped)
        savePref(PlayerViewModelSetSubtitleSizePctClosure1x1(this, clamped, name))
    }

    fun setSubtitleColorPref(color: String) {
        _uiState.value = _uiState.value.copy(subtitleColor = color)
        savePref(PlayerViewModelSetSubtitleColorPrefClosure1x1(this, color))
    }

    fun setSubtitleFontPref(font: String) {
        _uiState.value = _uiState.value.copy(subtitleFont = font)
        savePref(PlayerViewModelSetSubtitleFontPrefClosure1x1(this, font))
    }

    fun setSubtitleStylePref(style: String) {
        _uiState.value = _uiState.value.copy(subtitleStyle = style)
        savePref(PlayerViewModelSetSubtitleStylePrefClosure1x1(this, style))
    }

    fun setSubtitleStylizedPref(stylized: Boolean) {
        _uiState.value = _uiState.value.copy(subtitleStylized = stylized)
        savePref(PlayerViewModelSetSubtitleStylizedPrefClosure1x1(this, stylized))
    }

    fun setSubtitleOffsetPref(offset: String) {
        _uiState.value = _uiState.value.copy(subtitleOffset = offset)
        savePref(PlayerViewModelSetSubtitleOffsetPrefClosure1x1(this, offset))
    }

    fun setSubtitleVerticalPct(pct: Int) {
        // Clamped to 0..40 and also stored as the offset string, so both settings hold the same
        // value. Example: 55 becomes 40 with offset "40".
        val clamped = pct.coerceIn(0, 40)
        val name = clamped.toString()
        _uiState.value = _uiState.value.copy(subtitleVerticalPct = clamped, subtitleOffset = name)
        savePref(PlayerViewModelSetSubtitleVerticalPctClosure1x1(this, clamped, name))
    }

    fun setSubtitleRemoveHearingImpaired(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(subtitleRemoveHearingImpaired = enabled)
        savePref(PlayerViewModelSetSubtitleRemoveHearingImpairedClosure1x1(this, enabled))
    }

    /**
     * Keys are per profile, through the profile manager's key builders.
     */
    fun filterSubtitlesByLanguageKey(): Preferences.Key<Boolean> = profileManager.profileBooleanKey("filter_subtitles_by_language")

    val subtitlePreloadKey: Preferences.Key<Boolean>
        get() = profileManager.profileBooleanKey("subtitle_preload_enabled")

    fun useForcedSubtitlesKey(): Preferences.Key<Boolean> = profileManager.profileBooleanKey("use_forced_subtitles")

    fun setFilterSubtitlesByLanguage(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(filterSubtitlesByLanguage = enabled)
        savePref(PlayerViewModelSetFilterSubtitlesByLanguageClosure1x1(this, enabled))
    }

    fun setSubtitlePreloadEnabled(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(subtitlePreloadEnabled = enabled)
        savePref(PlayerViewModelSetSubtitlePreloadEnabledClosure1x1(this, enabled))
    }

    fun setUseForcedSubtitles(enabled: Boolean) {
        _uiState.value = _uiState.value.copy(useForcedSubtitles = enabled)
        savePref(PlayerViewModelSetUseForcedSubtitlesClosure1x1(this, enabled))
    }

    /**
     * Audio settings are only stored; the state holds no copy of them.
     */
    fun setAudioDelayMs(delayMs: Long) = savePref(PlayerViewModelSetAudioDelayMsClosure1x1(this, delayMs))

    fun setAudioNormalization(enabled: Boolean) = savePref(PlayerViewModelSetAudioNormalizationClosure1x1(this, enabled))

    fun autoPlayNextKey(): Preferences.Key<Boolean> = profileManager.profileBooleanKey("auto_play_next")

    fun setAutoPlayNext(enabled: Boolean) = savePref(PlayerViewModelSetAutoPlayNextClosure1x1(this, enabled))

    fun setAutoSkipIntro(enabled: Boolean) = savePref(PlayerViewModelSetAutoSkipIntroClosure1x1(this, enabled))

    fun setAutoSkipOutro(enabled: Boolean) = savePref(PlayerViewModelSetAutoSkipOutroClosure1x1(this, enabled))

    fun setVolumeBoostDb(db: Int) {
        // Clamped to 0..15 dB in both the state and the stored value.
        _uiState.value = _uiState.value.copy(volumeBoostDb = db.coerceIn(0, 15))
        savePref(PlayerViewModelSetVolumeBoostDbClosure1x1(this, db.coerceIn(0, 15)))
    }

    // player screen
    /** Set once the app came back from idle with this player open: its progress is no longer saved. */
    var progressDiscardedForIdle = false

    /**
     * The open player went stale while the app was idle; the progress pulled from the cloud stands,
     * so this player saves none of its own from now on.
     */
    fun discardProgressForIdle() {
        // saveProgress checks this before every save.
        progressDiscardedForIdle = true
    }

    companion object {
        /**
         * The auto-play windows in ms (2.5 s for quality, 8 s at most, 6 s of home-server wait)
         * are handed to the snapshot collector.
         */
        private const val AUTOPLAY_QUALITY_WINDOW_MS = 2_500L
        private const val AUTOPLAY_MAX_WINDOW_MS = 8_000L
        private const val HOME_SERVER_AUTOPLAY_WAIT_MS = 6_000L
        /**
         * The hold passed to RecentSourceGate in collectStreamsForAutoplay.
         */
        private const val RECENT_SOURCE_HOLD_MS = 4_000L
        private const val PREWARM_TOP_STREAMS = 2
        private const val TAG = "PlayerViewModel"
        private const val DEFAULT_TRANSLATION_LANGUAGE = "English"
        private const val PRELOAD_SUBTITLE_LIMIT = 3
        private const val SUBTITLE_FETCH_SOFT_DEADLINE_MS = 8_000L
        /**
         * The same value as YOUTUBE_CLIP_ADDON_ID in PlayerUiState.kt.
         */
        private const val YOUTUBE_ADDON_ID = "arvio_youtube"
        /**
         * Separates the base id from the delay in a delayed copy's id.
         */
        private const val SUBTITLE_DELAY_ID_MARK = "#delay"
        private const val STREAM_KEY_MAX_LENGTH = 500

        /** The named subtitle sizes and their percentage of the base size. */
        val SUBTITLE_SIZE_PCT = linkedMapOf("small" to 75, "medium" to 100, "large" to 125, "extra_large" to 150)

        // subtitle match
        /** The best of [candidates] against [reference] (authored timing or the voted offset), or null when none has cues. */
        @JvmStatic
        fun matchReference(
            reference: IndexedReference,
            candidates: List<Pair<Subtitle, List<SubtitleSyncMatcher.TimedCue>>>,
        ): ScoredCandidate? = candidates
            .map { (sub, cues) -> scoreAtBestOffset(sub, cues, reference.refs, probeVariants = true) }
            .sortedWith(PlayerViewModelScoreAgainstBuiltInInlinedSortedByClosure())
            .lastOrNull()

        /** [cues] scored as authored and, with [probeVariants], at the offset most cue starts vote for; the better one. */
        private fun scoreAtBestOffset(
            sub: Subtitle,
            cues: List<SubtitleSyncMatcher.TimedCue>,
            references: List<SubtitleSyncMatcher.TimedCue>,
            probeVariants: Boolean,
        ): ScoredCandidate {
            // Authored timing is always scored first, at offset 0.
            val authored = ScoredCandidate(sub, timingScore(cues, references, 0L), 0L)
            if (!probeVariants) return authored
            // Cue starts are sorted before voting; a start more than MATCH_WINDOW_MS (15 s) from
            // every reference start does not vote.
            val offset = SubtitleSyncMatcher.estimateOffset(cues.map { it.startMs }.sorted(), references, MATCH_WINDOW_MS)
            // With no vote, or a vote for 0, the authored score stands without a second pass.
            if (offset == null || offset == 0L) return authored
            val shifted = ScoredCandidate(sub, timingScore(cues, references, offset), offset)
            // The shift must score strictly higher; a tie keeps the authored timing. Example:
            // authored 540 against 810 when shifted 2000 ms picks the shifted one.
            return if (shifted.score > authored.score) shifted else authored
        }

        /** The timing score of [cues] moved by [offsetMs] against [references], in thousandths. */
        private fun timingScore(cues: List<SubtitleSyncMatcher.TimedCue>, references: List<SubtitleSyncMatcher.TimedCue>, offsetMs: Long): Long =
            (SubtitleSyncMatcher.scoreByTiming(shiftCues(cues, offsetMs), references) * 1000).roundToLong()

        /**
         * A zero offset returns the same list without copying it.
         */
        private fun shiftCues(cues: List<SubtitleSyncMatcher.TimedCue>, offsetMs: Long): List<SubtitleSyncMatcher.TimedCue> =
            if (offsetMs == 0L) cues else cues.map { it.copy(startMs = it.startMs + offsetMs, endMs = it.endMs + offsetMs) }
    }

    // subtitle match

    /** A timeline external subtitles are timed against: one embedded track's cues from the stream's index. */
    data class IndexedReference(
        val label: String,
        val cues: List<SubtitleSyncMatcher.TimedCue>,
        /** Up to where the track's cues are known (the file's duration), when the file says. */
        val estimatedEndStartsMs: Long?,
    ) {
        /** The cues by start, as offset votes read them. */
        val refs: List<SubtitleSyncMatcher.TimedCue> = cues.sortedWith(PlayerViewModelCollectInPlayerReferenceCuesInlinedSortedByClosure())
    }

    /** An external subtitle scored against a reference: [score] in thousandths of its timing score, at [offsetMs]. */
    data class ScoredCandidate(val sub: Subtitle, val score: Long, val offsetMs: Long)

    /** The subtitle (provider and id) and offset remembered for a title once it was watched with them. */
    data class CachedSubMatch(val provider: String, val id: String, val offsetMs: Long)

    /** The subtitle index of the playing stream, once read. */
    @Volatile
    var subtitleIndex: MatroskaSubtitleIndex.IndexedTimeline? = null
    /**
     * A new index load cancels the older one; rememberMatchJob likewise keeps a single dwell
     * timer.
     */
    private var subtitleIndexJob: Job? = null
    private var rememberMatchJob: Job? = null

    /** The last playback position progress saving saw, in ms. */
    var lastKnownPositionMs: Long = 0L

    /** True once this title's match was watched long enough to be remembered. */
    var matchCacheConfirmed = false

    /** Subtitle texts and their cues read for matching, by subtitle key. */
    private val matchRaw = java.util.concurrent.ConcurrentHashMap<String, String>()
    /**
     * Keyed by subtitleKey, so a subtitle is read and parsed once; concurrent maps because reading
     * and scoring run on other dispatchers.
     */
    private val matchCues = java.util.concurrent.ConcurrentHashMap<String, List<SubtitleSyncMatcher.TimedCue>>()

    fun subtitleIndexReady(): Boolean = subtitleIndex != null

    /**
     * Reads the subtitle index of the playing stream (a direct file); once read, the best-timed
     * external subtitle is looked for.
     */
    fun loadSubtitleIndex(force: Boolean) {
        val stream = _uiState.value.selectedStream ?: return
        // Only http(s) addresses can be indexed.
        val url = _uiState.value.selectedStreamUrl?.takeIf { it.startsWith("http", ignoreCase = true) } ?: return
        // Only plain http files are indexed (no HLS, DASH or torrents); without force, an existing
        // index is kept.
        if (streamKind(stream.copy(url = url)) != "http" || (!force && subtitleIndex != null)) return
        // The old index and confirmation are cleared before loading, so subtitleIndexReady and
        // findBestSubtitleMatch see no index meanwhile.
        subtitleIndex = null
        matchCacheConfirmed = false
        subtitleIndexJob?.cancel()
        subtitleIndexJob = viewModelScope.launch {
            // A failed load gives a null timeline.
            val timeline = runCatching { MatroskaIndexSource.load(url) { playbackDiag(it) } }.getOrNull()
            // A stream switched meanwhile discards the result.
            if (_uiState.value.selectedStreamUrl != url) return@launch
            // When the file could not be read or has no usable reference track, and speech
            // recognition is available, the subtitle is synced by ear instead.
            if (hearingAvailable && (timeline == null || MatroskaSubtitleIndex.pickReferenceTracks(timeline).isEmpty())) {
                startHearingFallbackForBestNamed()
                return@launch
            }
            if (timeline == null) return@launch
            // Stored before matching, because findBestSubtitleMatch reads it.
            subtitleIndex = timeline
            findBestSubtitleMatch()
        }
    }

    /** The copy of [original] already read into a local file, if any. */
    fun preloadedCopyFor(original: Subtitle): Subtitle? = _uiState.value.preloadedSubtitles.firstOrNull {
        it.provider == original.provider && it.id == original.id && it.lang == original.lang
    }

    /**
     * While the user has picked no subtitle: the title's remembered match when it is offered, else
     * the external subtitle in the title's language whose timing best fits the stream's own
     * subtitle tracks (best-named first, the first reference track, then the other tracks when
     * none fits well enough), shown moved by the offset found.
     */
    fun findBestSubtitleMatch() {
        val timeline = subtitleIndex ?: return
        // A user pick ends all matching.
        if (userPickedSubtitle) return
        val streamUrl = _uiState.value.selectedStreamUrl ?: return
        findBestMatchJob?.cancel()
        findBestMatchJob = viewModelScope.launch {
            // Waits up to 15 s for the subtitle fetch to finish; on timeout it goes on with
            // whatever is listed.
            withTimeoutOrNull(MATCH_SUBTITLES_WAIT_MS) { _uiState.first { !it.subtitlesLoading } }
            val stream = _uiState.value.selectedStream
            val streamName = listOfNotNull(stream?.title, stream?.source).joinToString(" ")
            // Candidates are external subtitles with an address, in the title's language when
            // filtering applies, ranked against the stream's title and source name, at most 5.
            val candidates = filterSubsByPreferredLanguage(_uiState.value.subtitles)
                .filter { !it.isEmbedded && it.url.isNotBlank() }
                .sortedWith(PlayerViewModelFindBestSubtitleMatchInvokeSuspendInlinedSortedByDescendingClosure1x2(streamName))
                .take(MATCH_CANDIDATE_LIMIT)
            if (candidates.isEmpty()) return@launch
            // Cleared in finally, so a cancelled or failed match never leaves the flag set.
            _uiState.value = _uiState.value.copy(isFindingBestMatch = true)
            try {
                val cached = readCachedMatch()
                // The remembered match is used only when that subtitle is among this stream's
                // candidates.
                val cachedSub = cached?.let { c -> candidates.firstOrNull { it.provider == c.provider && it.id == c.id } }
                val pick = if (cached != null && cachedSub != null) {
                    matchCacheConfirmed = true
                    // A remembered pick skips scoring; its score of 0 is never compared.
                    ScoredCandidate(cachedSub, 0L, cached.offsetMs)
                } else {
                    matchAgainstIndex(timeline, candidates)
                }
                // Checked again after the long work, because a user pick or a new stream may have
                // come meanwhile.
                if (pick == null || userPickedSubtitle || _uiState.value.selectedStreamUrl != streamUrl) return@launch
                applyMatchedSubtitle(pick.sub, pick.offsetMs)
            } finally {
                _uiState.value = _uiState.value.copy(isFindingBestMatch = false)
            }
        }
    }

    /** The candidate whose timing fits the index's reference tracks well enough, with its offset; null when none does. */
    private suspend fun matchAgainstIndex(timeline: MatroskaSubtitleIndex.IndexedTimeline, candidates: List<Subtitle>): ScoredCandidate? {
        // Files that cannot be read or hold no cues drop out.
        val files = candidates.mapNotNull { sub -> loadMatchCues(sub)?.let { sub to it } }
        if (files.isEmpty()) return null
        val loaded = AtomicReference<List<Subtitle>?>(files.map { it.first })
        val picked = MatroskaSubtitleIndex.pickReferenceTracks(timeline)
        // A track is labelled by its name, else its language, else its number; the file's duration
        // goes with it.
        val toReference = { track: MatroskaSubtitleIndex.IndexedTrack ->
            IndexedReference(track.name ?: track.language ?: "track ${track.trackNumber}", track.cues, timeline.durationMs)
        }
        // With no reference track there is nothing to match against.
        val primaryTrack = picked.firstOrNull()?.let(toReference) ?: return null
        val referenceRefs = AtomicReference<List<SubtitleSyncMatcher.TimedCue>?>(primaryTrack.refs)
        var bestTrack = primaryTrack
        // Scoring runs on the Default dispatcher, and lastOrNull after the sort takes the best, as
        // in matchReference.
        var best = withContext(Dispatchers.Default) {
            PlayerViewModelFindBestSubtitleMatchPrimaryScoredClosure1x4(this@PlayerViewModel, loaded, referenceRefs)(this)
        }.sortedWith(PlayerViewModelScoreAgainstBuiltInInlinedSortedByClosure()).lastOrNull()
        // Other tracks are tried only when the first track gives no score of MATCH_ACCEPT_SCORE
        // (600) or more.
        if (best == null || best.score < MATCH_ACCEPT_SCORE) {
            // The remaining picked tracks come first, then the alternate ones.
            val alternates = picked.drop(1) + MatroskaSubtitleIndex.alternateReferenceTracks(timeline, picked)
            for (alt in alternates.map(toReference)) {
                val altBest = withContext(Dispatchers.Default) {
                    PlayerViewModelFindBestSubtitleMatchAfterAlternatesAltScoredClosure1x1x1(this@PlayerViewModel, loaded, alt)(this)
                }.sortedWith(PlayerViewModelScoreAgainstBuiltInInlinedSortedByClosure()).lastOrNull() ?: continue
                // The best so far is kept across tracks, even below the threshold, together with
                // its track.
                if (best == null || altBest.score > best.score) {
                    best = altBest
                    bestTrack = alt
                }
                // The first track that reaches the threshold ends the search.
                if (altBest.score >= MATCH_ACCEPT_SCORE) break
            }
        }
        // Below 600 thousandths nothing is picked. Example: a best of 580 gives null, and 640
        // passes.
        val chosen = best?.takeIf { it.score >= MATCH_ACCEPT_SCORE } ?: return null
        // A pick without a shift needs no check against its authored timing.
        if (chosen.offsetMs == 0L) return chosen
        // A file that fits as well as authored keeps its own timing.
        val parsed = matchCues[subtitleKey(chosen.sub)] ?: return chosen
        val authored = withContext(Dispatchers.Default) {
            PlayerViewModelFindBestSubtitleMatchVetoedAsAuthoredClosure1x1x1x1x1(this@PlayerViewModel, chosen, parsed, bestTrack)(this)
        }.firstOrNull()
        // On a tie the authored timing wins, so a file is moved only when shifting scores strictly
        // better.
        return if (authored != null && authored.score >= chosen.score) authored else chosen
    }

    /** Reads [sub] (its local copy when there is one) and keeps its text and cues; null when it can't be read. */
    private suspend fun loadMatchCues(sub: Subtitle): List<SubtitleSyncMatcher.TimedCue>? {
        val key = subtitleKey(sub)
        // Cues read before are returned at once.
        matchCues[key]?.let { return it }
        // The preloaded local copy is read first; if that fails, the original address is tried.
        val raw = preloadedCopyFor(sub)?.url?.let { SubtitleSyncMatcher.loadRaw(it, sub.lang) }
            ?: SubtitleSyncMatcher.loadRaw(sub.url, sub.lang)
            ?: return null
        val cues = withContext(Dispatchers.Default) { SubtitleSyncMatcher.parseCues(raw) }
        // A file without cues is not cached, so it is read again the next time.
        if (cues.isEmpty()) return null
        matchRaw[key] = raw
        matchCues[key] = cues
        return cues
    }

    /** Each of [files] scored against [references]; [allowRetime] also takes a confident retime's constant shift. */
    suspend fun scoreCandidatesWithOffsets(
        files: List<Pair<Subtitle, List<SubtitleSyncMatcher.TimedCue>>>,
        references: List<SubtitleSyncMatcher.TimedCue>,
        probeVariants: Boolean,
        allowRetime: Boolean = true,
    ): List<ScoredCandidate> {
        // Every file first gets its authored or voted score; the retime pass can only improve on
        // it.
        val scored = files.map { (sub, cues) -> scoreAtBestOffset(sub, cues, references, probeVariants) }
        if (!allowRetime) return scored
        // Retime results keyed by cue signature, so timing-identical files share one result.
        val bestBySignature = HashMap<Pair<*, *>, Pair<IndexedReference, AutoSyncTimelineRetimeResult>>()
        coroutineScope {
            PlayerViewModelFindBestSubtitleMatchScoredClosure1x1x2(
                files, listOf(IndexedReference("reference", references, null)), bestBySignature, this@PlayerViewModel,
            )(this)
        }
        return scored.mapIndexed { index, candidate ->
            val retime = bestBySignature[signature(files[index].second)]?.second
            // Only a retime whose scale stays within 0.001 of 1 counts as a constant shift, and
            // its intercept becomes the offset. Example: a scale of 1.0004 passes, and 1.002 is
            // ignored.
            if (retime == null || kotlin.math.abs(retime.alignmentScale - 1.0) > MAX_RETIME_SCALE_DRIFT) return@mapIndexed candidate
            val offset = retime.alignmentInterceptMs.roundToLong()
            val retimed = ScoredCandidate(candidate.sub, timingScore(files[index].second, references, offset), offset)
            // Replaces the score only when it is strictly better.
            if (retimed.score > candidate.score) retimed else candidate
        }
    }

    /** [scoreCandidatesWithOffsets] over subtitles already read for matching. */
    @JvmName("scoreLoadedCandidatesWithOffsets")
    suspend fun scoreCandidatesWithOffsets(
        files: List<Subtitle>,
        references: List<SubtitleSyncMatcher.TimedCue>,
        probeVariants: Boolean,
        allowRetime: Boolean = true,
    ): List<ScoredCandidate> = scoreCandidatesWithOffsets(
        files.mapNotNull { sub -> matchCues[subtitleKey(sub)]?.let { sub to it } }, references, probeVariants, allowRetime,
    )

    /** How far a retime can be trusted: both coverages, less its median group residual (per second). */
    fun retimeQuality(retime: AutoSyncTimelineRetimeResult): Double =
        retime.targetCoverage * retime.referenceCoverage.coerceAtMost(1.0) / (1.0 + retime.medianGroupResidualMs / 1000.0)

    /** The offset the auto-match found for [subtitle]; null clears it. */
    fun applyAutoSync(subtitle: Subtitle, sync: SubtitleAutoSync?) {
        // The key is provider|id without the address, the same form the remembered match uses.
        _uiState.value = _uiState.value.copy(
            autoSync = sync,
            autoSyncSubtitleKey = sync?.let { "${subtitle.provider}|${subtitle.id}" },
        )
    }

    /** Shows [sub] moved by [offsetMs] (from a local file), as the auto-match's pick, and remembers it after dwell. */
    private suspend fun applyMatchedSubtitle(sub: Subtitle, offsetMs: Long) {
        val key = subtitleKey(sub)
        // Uses the text kept from matching, else reads it again; a subtitle that cannot be read is
        // given up.
        val raw = matchRaw[key] ?: SubtitleSyncMatcher.loadRaw(sub.url, sub.lang) ?: return
        // Offset 0 writes the text as authored; any other offset rewrites the moved cues as SRT.
        val content = if (offsetMs == 0L) raw else movedSrt(matchCues[key] ?: SubtitleSyncMatcher.parseCues(raw), offsetMs)
        // Written off the main thread; a failed write gives up without showing anything.
        val localized = withContext(Dispatchers.IO) { localizeSubtitle(sub, content) } ?: return
        // The user may have picked during the write.
        if (userPickedSubtitle) return
        autoMatchAttempted = true
        applyAutoSync(sub, SubtitleAutoSync(offsetMs))
        applySelectedSubtitle(localized)
        // The toast says whether the pick came from the remembered match; in this class only that
        // path sets matchCacheConfirmed.
        _matchToast.value = MatchToast(sub, offsetMs, matchCacheConfirmed)
        rememberMatchAfterDwell(sub, offsetMs)
    }

    /** Remembers [subtitle] and [offsetMs] for the title once it has played two minutes while shown. */
    fun rememberMatchAfterDwell(subtitle: Subtitle, offsetMs: Long) {
        // A new match restarts the dwell timer, so only the last pick can be remembered.
        rememberMatchJob?.cancel()
        rememberMatchJob = viewModelScope.launch(
            block = PlayerViewModelRememberMatchAfterDwellClosure(this, "${subtitle.provider}|${subtitle.id}", subtitle, offsetMs),
        )
    }

    /** The remembered match of the playing title (an episode on its own), per profile. */
    private fun matchCacheKey(): Preferences.Key<String> =
        profileManager.profileStringKey("subtitle_match_${currentMediaType.name}_${currentMediaId}_${currentSeason ?: 0}_${currentEpisode ?: 0}")

    suspend fun writeCachedMatch(subtitle: Subtitle, offsetMs: Long) {
        // One entry per profile for each title, season and episode; a movie uses 0 for both
        // numbers.
        val key = matchCacheKey()
        // Stored as the JSON of a CachedSubMatch.
        context.settingsDataStore.edit { it[key] = gson.toJson(CachedSubMatch(subtitle.provider, subtitle.id, offsetMs)) }
    }

    private suspend fun readCachedMatch(): CachedSubMatch? {
        val json = context.settingsDataStore.data.first()[matchCacheKey()] ?: return null
        // JSON that cannot be parsed counts as no remembered match.
        return runCatching { gson.fromJson(json, CachedSubMatch::class.java) }.getOrNull()
    }

    // iptv admission
    /**
     * The Xtream logins of the profile's playlists (the bare playlist address as "default"), by
     * playlist id.
     */
    private suspend fun xtreamLogins(): Map<String, IptvRepository.XtreamCredentials> {
        val iptv = streamRepository.iptvRepository
        // The current configuration is read once.
        val config = iptv.observeConfig().first()
        // The main playlist is keyed default and the others by their own ids.
        val urls = listOf("default" to config.m3uUrl) + config.playlists.map { it.id to it.m3uUrl }
        // Playlists whose address holds no Xtream login are left out; toMap keeps the last of any
        // repeated id.
        return urls.mapNotNull { (id, url) -> iptv.xtreamCredentialsOf(url)?.let { id to it } }.toMap()
    }

    /**
     * The provider account a stream of an IPTV provider's VOD library plays on: the Xtream login of
     * the playlist its add-on id names. Null for any other stream.
     */
    suspend fun iptvVodAccount(stream: StreamSource?): IptvProviderAccount? {
        // Only add-on ids recognised as IPTV VOD ids qualify.
        val addonId = stream?.addonId?.takeIf { IptvVodSourceIds.isIptvVodAddonId(it) } ?: return null
        // The playlist id is the add-on id without its prefix.
        val creds = xtreamLogins()[addonId.removePrefix(IptvVodSourceIds.PREFIX)] ?: return null
        // The account id is the base address and user name joined by |, the form iptvAccountUsage
        // compares against.
        return IptvProviderAccount(IptvProviderAccount.Kind.XTREAM, "${creds.baseUrl}|${creds.username}")
    }

    /**
     * The connections [account] has in use, as its Xtream panel answers them in player_api.php's
     * user_info (active_cons of max_connections). Counts the panel does not give stay null, as do
     * both for an account that is no saved Xtream login.
     */
    suspend fun iptvAccountUsage(account: IptvProviderAccount): IptvAccountUsage = withContext(Dispatchers.IO) {
        // Matched in that same base|user form; with no match, both counts are null.
        val creds = xtreamLogins().values.firstOrNull {
            account.kind == IptvProviderAccount.Kind.XTREAM && "${it.baseUrl}|${it.username}" == account.id
        } ?: return@withContext IptvAccountUsage(null, null)
        // The panel is asked on the IO dispatcher.
        streamRepository.iptvRepository.xtreamAccountUsage(creds)
    }

    /** Shows that the IPTV account has no free connection, instead of a playback error. */
    fun reportIptvAccountBusy() {
        // Playback, stream and phase messages are cleared, so only the busy notice shows.
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            isPlaying = false,
            error = IPTV_ACCOUNT_BUSY_MESSAGE,
            streamError = null,
            phaseMessage = null,
        )
    }

    // audio sync
    /** Syncs the best-named subtitle in the title's language to what is heard, while the user has picked none. */
    private suspend fun startHearingFallbackForBestNamed() {
        // The same 15 s wait for the subtitles as the index match uses.
        withTimeoutOrNull(MATCH_SUBTITLES_WAIT_MS) { _uiState.first { !it.subtitlesLoading } }
        if (userPickedSubtitle) return
        val stream = _uiState.value.selectedStream
        // Takes the top-ranked candidate by the same name ranking, without scoring any timing.
        val best = filterSubsByPreferredLanguage(_uiState.value.subtitles)
            .filter { !it.isEmbedded && it.url.isNotBlank() }
            .sortedWith(PlayerViewModelFindBestSubtitleMatchInvokeSuspendInlinedSortedByDescendingClosure1x2(listOfNotNull(stream?.title, stream?.source).joinToString(" ")))
            .firstOrNull() ?: return
        startHearingFallback(best) { playbackDiag("hearing fallback found no offset") }
    }

    /** [cues] moved by [offsetMs], as SRT. */
    private fun movedSrt(cues: List<SubtitleSyncMatcher.TimedCue>, offsetMs: Long): String =
        shiftCues(cues, offsetMs).filter { it.endMs > 0L }.mapIndexed { index, cue ->
            "${index + 1}\n${srtTime(cue.startMs.coerceAtLeast(0L))} --> ${srtTime(cue.endMs)}\n${cue.text}\n"
        }.joinToString("\n")

    /** The on-device speech recognition audio sync listens with. */
    private val asrEngine = AsrSyncEngine()
    /**
     * Built once, on first need, and then reused.
     */
    private var audioSync: ArvioAudioSync? = null

    /** Grows with each hearing fallback; the work of an older one is dropped. */
    var audioSyncGeneration = 0L
    /** The subtitle audio sync keeps in time, and its text. */
    var audioSyncTarget: Subtitle? = null
    var audioSyncRaw: String? = null
    /** The profile's AI subtitles switch, as read when the hearing fallback started. */
    var aiSubtitleEnabled = false

    /** Whether speech can be heard to sync subtitles with. */
    val hearingAvailable: Boolean
        get() = asrEngine.isAvailable

    /** Audio sync, reporting to this view model; null when nothing can listen. */
    fun audioSyncOrNull(): ArvioAudioSync? {
        if (!hearingAvailable) return null
        // Built lazily; its two handlers report back to this view model.
        return audioSync ?: ArvioAudioSync(
            asrEngine, viewModelScope, PlayerViewModelAudioSyncOrNullClosure2(this), PlayerViewModelAudioSyncOrNullClosure3(this),
        ).also { audioSync = it }
    }

    /**
     * With no timing reference in the stream, [original] is synced to what is heard instead;
     * [onFailed] runs when that can't be done.
     */
    fun startHearingFallback(original: Subtitle, onFailed: () -> Unit) {
        // With nothing able to listen, onFailed runs at once.
        val sync = audioSyncOrNull() ?: return onFailed()
        // Without a stream nothing runs, and onFailed is not called.
        val streamUrl = _uiState.value.selectedStreamUrl ?: return
        // A new generation makes the later results of any earlier fallback stale.
        val generation = ++audioSyncGeneration
        // Pairs the last position progress saving saw with the wall-clock time now.
        val anchor = ArvioAudioSync.LocalAnchor(lastKnownPositionMs, System.currentTimeMillis())
        viewModelScope.launch {
            // The AI subtitles switch is read before the fallback runs; a missing key counts as
            // off.
            aiSubtitleEnabled = context.settingsDataStore.data.first()[androidx.datastore.preferences.core.booleanPreferencesKey("subtitle_ai_enabled")] == true
            PlayerViewModelStartHearingFallbackClosure(this@PlayerViewModel, original, generation, streamUrl, onFailed, sync, anchor)(this)
        }
    }

    /** Audio sync measured the offset of the subtitle at [key] (its address). */
    fun applyAudioSyncModel(key: String, model: SubtitleSyncModel) {
        // The key must be the target's address; results for another subtitle are ignored.
        val target = audioSyncTarget?.takeIf { it.url == key } ?: return
        applyAutoSync(target, SubtitleAutoSync(model.offsetMs))
    }

    /** Shows the subtitle at [key] moved by the offset audio sync measured. */
    fun switchToAudioSyncedSubtitle(key: String) {
        val target = audioSyncTarget?.takeIf { it.url == key } ?: return
        val raw = audioSyncRaw ?: return
        // Uses the offset applyAudioSyncModel last put in the state; with none yet, there is
        // nothing to apply.
        val offset = _uiState.value.autoSync?.offsetMs ?: return
        // Captured so that a fallback started during the rewrite drops this result.
        val generation = audioSyncGeneration
        viewModelScope.launch {
            val cues = withContext(Dispatchers.Default, PlayerViewModelSwitchToAudioSyncedSubtitleCuesClosure1x1(raw))
            val synced = withContext(Dispatchers.IO) { localizeSubtitle(target, movedSrt(cues, offset)) } ?: return@launch
            // Dropped after a newer fallback or a user pick made meanwhile.
            if (generation != audioSyncGeneration || userPickedSubtitle) return@launch
            applySelectedSubtitle(synced)
        }
    }

    /** The subtitle the AI translation reads from: one in the title's language, else English (no picture subtitles). */
    fun findAiSourceSubtitle(subtitles: List<Subtitle>): Subtitle? {
        val normalize: (String) -> String = PlayerViewModelFindAiSourceSubtitleClosure2(this)
        // The original language is tried first, then English; bitmap and forced subtitles are
        // never sources. Example: a French title with text subtitles in fr and en gives the fr
        // one.
        return listOfNotNull(currentOriginalLanguage, "en").map(normalize).firstNotNullOfOrNull { language ->
            subtitles.firstOrNull { !it.isBitmap && !it.isForced && normalize(it.lang) == language }
        }
    }

    /** Shows the AI translation of [findAiSourceSubtitle]'s pick; [userInitiated] makes it the user's pick. */
    fun activateAiTranslation(userInitiated: Boolean = true) {
        // Nothing happens when there is no source subtitle.
        val source = findAiSourceSubtitle(_uiState.value.subtitles) ?: return
        // Only a user request claims the selection; an automatic one leaves matching free to
        // replace it.
        if (userInitiated) {
            hasManualSubtitleSelection = true
            userPickedSubtitle = true
        }
        aiSourceSubtitle = source
        translationManager.setEnabled(true)
        _uiState.value = _uiState.value.copy(isAiTranslating = true)
        // The source subtitle itself is selected, and the manager translates from it.
        applySelectedSubtitle(source)
    }

    /** Shows [subtitle] as the app's own pick (not the user's) when [userInitiated] is false. */
    fun selectSubtitle(subtitle: Subtitle?, userInitiated: Boolean) {
        // A user pick takes the full path, with its flags and its download.
        if (userInitiated) return selectSubtitle(subtitle)
        // An app pick skips the flags and the download: the subtitle shows as given, and any
        // download for an earlier pick is cancelled.
        cancelSubtitleLocalization()
        applySelectedSubtitle(subtitle)
    }
    // player screen
    /**
     * How a stream of an IPTV provider's VOD library counts against its account: one connection,
     * and the Xtream panel may be asked for its usage. Null for any other stream.
     */
    suspend fun iptvVodStreamPolicy(stream: StreamSource?): com.zenvaria.tv.data.repository.IptvStreamPolicy? =
        iptvVodAccount(stream)?.let { com.zenvaria.tv.data.repository.IptvStreamPolicy(it, effectiveLimit = 1, panelCheckAllowed = true) }

    /** The note that [subtitle] was matched to the stream, moved by [offsetMs]; [remembered] when it was the title's remembered match. */
    data class MatchToast(val subtitle: Subtitle, val offsetMs: Long, val remembered: Boolean)

    /**
     * Null while there is nothing to tell.
     */
    private val _matchToast = MutableStateFlow<MatchToast?>(null)
    /** The subtitle match the player screen tells of, until it is dismissed. */
    val matchToast: StateFlow<MatchToast?> = _matchToast

    fun dismissMatchToast() {
        _matchToast.value = null
    }
}

/** The failure handler of loadMedia's child job [name]: recorded, except a cancellation. */
internal fun childFailed(name: String): (Throwable) -> Unit = { error ->
    if (error !is CancellationException) {
        // A CancellationException only means the job was cancelled, for example by a new title
        // opening, so it is not recorded.
        AppLogger.recordException(error, mapOf("player_load_child" to name))
    }
}

// subtitle match
/** Timing-identical files share one signature: their cue count and starts. */
internal fun signature(cues: List<SubtitleSyncMatcher.TimedCue>): Pair<Int, Long> =
    cues.size to cues.fold(17L) { hash, cue -> hash * 31 + cue.startMs }

/** Cue starts this far from a reference start may vote for an offset. */
private const val MATCH_WINDOW_MS = 15_000L
/** Timing score (thousandths) a candidate needs to be picked. */
private const val MATCH_ACCEPT_SCORE = 600L
/**
 * The most subtitles read and scored in one matching pass.
 */
private const val MATCH_CANDIDATE_LIMIT = 5
/**
 * How long matching and the hearing fallback wait for the subtitle fetch to finish.
 */
private const val MATCH_SUBTITLES_WAIT_MS = 15_000L
/** A retime whose scale is further than this from 1 is no constant shift. */
private const val MAX_RETIME_SCALE_DRIFT = 0.001
