/*
 * Drives the live TV and sports screens by loading the configured sources' channels into a
 * StateFlow of TvUiState. It keeps their now/next guide filled from cache and network, and saves
 * the user's favourites, group layout and watching session. Config changes observed in init start
 * refresh, whose result goes through setUiState, which publishes at once and prepares the groups
 * in the background under a revision number. Guide fetches share one claim set, so one channel is
 * never in two network requests at once, and a one-minute failure window slows retries. Sports
 * events, fixtures and the broadcaster index load on demand into their own flows.
 */
package com.zenvaria.tv.ui.screens.tv

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MimeTypes
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.IptvSnapshot
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.IptvConfig
import com.zenvaria.tv.data.repository.IptvPlaybackTarget
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.IptvStreamPolicy
import com.zenvaria.tv.data.repository.IptvTvSessionState
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.model.IptvProgram
import com.zenvaria.tv.data.model.SportsAddonEvent
import com.zenvaria.tv.data.model.SportsEventArtwork
import com.zenvaria.tv.data.model.SportsFollow
import com.zenvaria.tv.data.model.SportsReminder
import com.zenvaria.tv.data.model.sportsEventIdentity
import com.zenvaria.tv.data.repository.SportsAddonRepository
import com.zenvaria.tv.data.repository.SportsAddonStream
import com.zenvaria.tv.data.repository.SportsPreferencesRepository
import com.zenvaria.tv.data.repository.SportsSwitchRequest
import com.zenvaria.tv.data.repository.SportsRepository
import com.zenvaria.tv.data.repository.StalkerPortalSupport
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.AppLogger
import com.zenvaria.tv.ui.screens.tv.live.LiveSourceFailover
import com.zenvaria.tv.ui.screens.tv.live.LiveSportsWorkPolicy
import com.zenvaria.tv.ui.screens.tv.live.SportsBroadcasterIndex
import com.zenvaria.tv.ui.screens.tv.live.SportsBroadcasterIndexKey
import com.zenvaria.tv.ui.screens.tv.live.GuideSport
import com.zenvaria.tv.ui.screens.tv.live.SportsGuideEvent
import com.zenvaria.tv.ui.screens.tv.live.channelMemoryKeys
import com.zenvaria.tv.ui.screens.tv.live.withReminder
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Live TV: the channels of the profile's playlists and portals grouped for the category rail,
 * their now/next guide, favourites, hidden and moved groups, and the remembered session.
 */
@HiltViewModel
class TvViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val iptvRepository: IptvRepository,
    private val cloudSyncRepository: CloudSyncRepository,
    private val mediaRepository: MediaRepository,
    private val sportsRepository: SportsRepository,
    private val sportsAddons: SportsAddonRepository,
    private val sportsPreferences: SportsPreferencesRepository,
    internal val profileManager: ProfileManager,
) : ViewModel() {

    /**
     * Writers read the current value and publish a modified copy; uiState is the read-only view
     * the screen collects.
     */
    internal val _uiState = MutableStateFlow(TvUiState())
    val uiState: StateFlow<TvUiState> = _uiState.asStateFlow()

    /** Bumped by each [setUiState]; a preparation that finds it changed is stale. */
    @Volatile
    internal var preparedContentRevision = 0L

    private var refreshJob: Job? = null
    private var sessionJob: Job? = null
    private var completeEpgBackfillJob: Job? = null
    /**
     * Signature of the configuration whose complete backfill was last started.
     * startCompleteEpgBackfill skips a repeat for the same key unless forced, and
     * deferCompleteEpgBackfill resets it to null.
     */
    internal var lastCompleteEpgBackfillKey: String? = null
    internal var lastCompleteEpgBackfillCompletedAt = 0L

    /** Channels whose guide is being fetched from the network now; a second fetch waits its turn. */
    private val epgNetworkRefreshInFlight = HashSet<String>()
    /** When a channel's last guide attempt ended without data. */
    private val epgAttemptFailedAt = HashMap<String, Long>()
    /** Channels queued for a background guide refresh, and the one to fetch first. */
    private val visibleEpgQueue = LinkedHashSet<String>()
    /**
     * A focused channel waiting for its own network fetch ahead of the batch; a newer selection
     * overwrites one not yet taken.
     */
    private var visibleEpgSelectedId: String? = null
    private var visibleEpgDrainJob: Job? = null

    init {
        viewModelScope.launch {
            // A failed session read falls back to an empty session instead of stopping the config
            // collection below.
            val session = runCatching { iptvRepository.loadTvSessionState() }.getOrDefault(IptvTvSessionState())
            _uiState.value = _uiState.value.copy(tvSession = session)
            // Each config is compared by signature with the one still in the state before it is
            // replaced, so the first emission is compared with the default IptvConfig.
            iptvRepository.observeConfig().distinctUntilChanged().collect { config ->
                val changed = syncSignature(config) != syncSignature(_uiState.value.config)
                _uiState.value = _uiState.value.copy(config = config)
                if (changed || _uiState.value.snapshot.channels.isEmpty()) {
                    // A changed source with channels already shown forces a reload. An unchanged
                    // config loads only when no channels exist yet; for example, the first
                    // emission with an empty snapshot gives force = false.
                    refresh(force = changed && _uiState.value.snapshot.channels.isNotEmpty(), forceEpg = false, showLoading = true)
                }
            }
        }
    }

    /** Guide rows the profile chose (6..10), null when unset. */
    fun guideRowCount(profileId: String? = null): Flow<Int?> =
        TvViewModelGuideRowCountInlinedMapClosure(context.settingsDataStore.data, profileId, this)

    /** The profile's clock format for the sports times; "24h" when unset. */
    fun sportsClockFormat(profileId: String? = null): Flow<String> =
        TvViewModelSportsClockFormatInlinedMapClosure(context.settingsDataStore.data, profileId, this)

    /**
     * Loads the snapshot of the configured sources; channels are published as soon as the
     * repository has them, the guide follows. With [showLoading] and no channels yet the screen
     * shows the load's progress.
     */
    fun refresh(force: Boolean = false, forceEpg: Boolean = false, showLoading: Boolean = true) {
        val state = _uiState.value
        // Without any source there is nothing to load, so the loading and error indicators are
        // cleared and no job starts.
        if (!state.isConfigured) {
            _uiState.value = state.copy(isLoading = false, error = null, loadingMessage = null)
            return
        }
        val hasExistingChannels = state.snapshot.channels.isNotEmpty()
        // A newer refresh cancels the running one, and its CancellationException is rethrown below
        // so it is not shown as an error.
        refreshJob?.cancel()
        refreshJob = viewModelScope.launch {
            // The progress screen replaces only an empty list; with channels on screen the reload
            // runs behind them.
            if (showLoading && !hasExistingChannels) {
                _uiState.value = _uiState.value.copy(isLoading = true, error = null)
            }
            try {
                val snapshot = TvViewModelRefreshClosure1x1x1(this@TvViewModel, force, forceEpg, showLoading, hasExistingChannels)
                    .invoke(this)
                // The state is read after the load finishes, and the copy below starts from its
                // snapshot. Its channels therefore stay as already published, and only the guide
                // and the four user lists come from the loaded snapshot.
                val current = _uiState.value
                // Guide entries found after the channels were published are merged over them.
                val merged = current.snapshot.copy(
                    nowNext = LinkedHashMap(current.snapshot.nowNext).apply { putAll(snapshot.nowNext) },
                    favoriteGroups = snapshot.favoriteGroups,
                    favoriteChannels = snapshot.favoriteChannels,
                    hiddenGroups = snapshot.hiddenGroups,
                    groupOrder = snapshot.groupOrder
                )
                // Goes through setUiState so the lookup and groups are prepared again for the
                // merged snapshot, including changed hidden groups or order.
                setUiState(current.copy(isLoading = false, error = null, loadingMessage = null, snapshot = merged))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                // Any other failure ends loading and shows the exception's message, or a fixed
                // text when it has none; the existing snapshot is kept.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    loadingMessage = null,
                    error = e.message ?: "Failed to load channels"
                )
            }
        }
    }

    /**
     * Publishes [state] at once and works out its lookup, groups and per-group channels; the
     * newest call wins when several overlap.
     */
    fun setUiState(state: TvUiState) {
        // The revision is bumped before publishing, so a preparation started by an earlier call
        // holds an older number than the field and can be recognised as stale.
        val revision = ++preparedContentRevision
        _uiState.value = state
        // Grouping can be heavy for big lists, so it runs on the Default dispatcher while the raw
        // state is already visible.
        viewModelScope.launch(Dispatchers.Default) {
            TvViewModelSetUiStateClosure(state, revision, this@TvViewModel).invoke(this)
        }
    }

    /** Up to [maxChannels] ids whose guide matters first: favourites, the session's group, then the visible groups. */
    internal fun buildPriorityEpgChannelIds(state: TvUiState, maxChannels: Int): Set<String> {
        // Insertion order is kept, so earlier sources win the limited slots; an id already present
        // is not added twice and takes no slot.
        val ids = LinkedHashSet<String>()
        fun addAll(channels: Iterable<IptvChannel>) {
            for (channel in channels) {
                // This return leaves only the local function, so the loop over groups below checks
                // the same limit to stop.
                if (ids.size >= maxChannels) return
                ids.add(channel.id)
            }
        }
        val lookup = state.snapshot.channels.associateBy { it.id }
        // Example with maxChannels 3: two favourites fill two slots, the last channel (already a
        // favourite) adds nothing, and the first channel of the last group takes the third slot.
        addAll(state.snapshot.favoriteChannels.mapNotNull { lookup[it] })
        // A blank last channel id, or one not in the snapshot, adds nothing.
        state.tvSession.lastChannelId.takeIf { it.isNotBlank() }?.let { id -> lookup[id]?.let { addAll(listOf(it)) } }
        state.groupedChannels[state.tvSession.lastGroupName]?.let { addAll(it) }
        for (group in state.groups) {
            if (ids.size >= maxChannels) break
            addAll(state.groupedChannels[group].orEmpty())
        }
        return ids
    }

    /**
     * For a large list keeps only the guide of the priority channels and [preferredChannelIds]
     * in memory; other lists are returned as they are.
     */
    internal fun capLargeListGuideSnapshot(
        snapshot: IptvSnapshot,
        grouped: Map<String, List<IptvChannel>>,
        session: IptvTvSessionState,
        preferredChannelIds: Set<String>
    ): IptvSnapshot {
        if (!isLargeIptvList(snapshot.channels.size)) return snapshot
        // Built from the current state with the given snapshot, groups and session swapped in; up
        // to 3200 priority ids plus the preferred ones keep their guide entries.
        val keep = preferredChannelIds + buildPriorityEpgChannelIds(
            _uiState.value.copy(snapshot = snapshot, groupedChannels = grouped, groups = grouped.keys.toList(), tvSession = session),
            maxChannels = 3200
        )
        // Only nowNext is trimmed; the channel list stays complete.
        return snapshot.copy(nowNext = snapshot.nowNext.filterKeys { it in keep })
    }

    /** Fills the guide of every channel from the repository's cache, sliced at the current time. */
    internal fun startFullEpgWarmup() {
        val channels = _uiState.value.snapshot.channels
        if (channels.isEmpty()) return
        viewModelScope.launch(Dispatchers.IO) {
            // The guide of all channel ids is re-derived from the cache on IO; a null result
            // counts as empty and changes nothing.
            val cached = iptvRepository.reDeriveCachedNowNext(channels.map { it.id }).orEmpty()
            if (cached.isNotEmpty()) mergeNowNext(cached)
        }
    }

    /**
     * Once per configuration: after an idle delay (three minutes for a large list) loads the
     * complete guide and applies it; the progress flag shows while it runs. While a channel plays
     * it waits until playback stops.
     */
    internal fun startCompleteEpgBackfill(force: Boolean = false) {
        val state = _uiState.value
        val channels = state.snapshot.channels
        if (channels.isEmpty()) return
        // The key is the sources' signature, so a backfill runs once per set of sources rather
        // than once per call.
        val key = syncSignature(state.config)
        if (!force && key == lastCompleteEpgBackfillKey) return
        // Stored before the job starts, so a second call while the first still runs is skipped as
        // well.
        lastCompleteEpgBackfillKey = key
        val largeList = isLargeIptvList(channels.size)
        // These inputs come from the state at call time and are handed to the job, so later state
        // changes don't alter this run.
        val hasGuideData = state.snapshot.nowNext.values.any { hasProgramData(it) }
        val priorityChannelIds = buildPriorityEpgChannelIds(state, 360)
        val coverage = epgCoverageRatio(state.snapshot)
        // Only one backfill job runs at a time; a forced call cancels the one in progress.
        completeEpgBackfillJob?.cancel()
        completeEpgBackfillJob = viewModelScope.launch {
            try {
                TvViewModelStartCompleteEpgBackfillClosure2(
                    largeList, force, hasGuideData, this@TvViewModel, false, priorityChannelIds, channels, coverage, state
                ).invoke(this)
            } finally {
                // The finally part runs on completion, failure and cancellation alike, including
                // when a newer call cancels this job.
                TvViewModelStartCompleteEpgBackfillClosure3x1x1(this@TvViewModel).invoke(this)
            }
        }
    }

    /** Moves a failing live channel on to its playlist's backup servers. */
    private val liveSourceFailover = LiveSourceFailover()

    /** The playing channel started: every source server may be tried again on its next failure. */
    fun onLiveSourcePlaying() = liveSourceFailover.onPlaying()

    /** After [channel]'s stream failed: its address on the next source server, or null when none is left. */
    suspend fun nextSourceServerUrl(channel: IptvChannel): String? =
        if (liveSourceFailover.switchAfterFailure(iptvRepository, channel)) iptvRepository.sourceServerUrl(channel) else null

    /** Set by the live screen while its player plays a channel; a deferred backfill starts when it stops. */
    internal var liveTvPlaybackActive = false
        set(value) {
            field = value
            // Only the change to false starts anything: a backfill put off by
            // deferCompleteEpgBackfill starts then, and the flag is cleared first so it starts
            // once.
            if (!value && completeEpgBackfillDeferred) {
                completeEpgBackfillDeferred = false
                startCompleteEpgBackfill()
            }
        }
    private var completeEpgBackfillDeferred = false

    /**
     * Puts the complete backfill off until playback stops; meanwhile [priorityChannelIds] get
     * their guide from the cache.
     */
    internal fun deferCompleteEpgBackfill(priorityChannelIds: Collection<String>) {
        // Clearing the key keeps the later startCompleteEpgBackfill call from being skipped as a
        // repeat of this configuration.
        lastCompleteEpgBackfillKey = null
        completeEpgBackfillDeferred = true
        // Meanwhile the priority channels get their guide from the cache only, without a network
        // request.
        viewModelScope.launch { refreshGuideFromCache(priorityChannelIds.toSet()) }
    }

    /** Share of the snapshot's channels that have guide data, 0..1. */
    internal fun epgCoverageRatio(snapshot: IptvSnapshot): Float {
        if (snapshot.channels.isEmpty()) return 0f
        // Example: 4 channels, 3 of them with programme data, gives 0.75. A channel with no
        // nowNext entry counts as uncovered.
        return snapshot.channels.count { hasProgramData(snapshot.nowNext[it.id]) }.toFloat() / snapshot.channels.size
    }

    /** A channel count as logs report it: rounded down to its bucket. */
    internal fun countBucket(count: Int): String = when {
        // Each bound is exclusive: 999 gives "100-999" and 10_000 gives "10000-49999".
        count < 100 -> "<100"
        count < 1_000 -> "100-999"
        count < 10_000 -> "1000-9999"
        count < 50_000 -> "10000-49999"
        else -> "50000+"
    }

    internal fun setEpgBackfillInProgress(inProgress: Boolean) {
        _uiState.value = _uiState.value.copy(epgBackfillInProgress = inProgress)
    }

    /** Puts [guide] over the snapshot's now/next entries of the same channels. */
    internal fun mergeNowNext(guide: Map<String, IptvNowNext>) {
        // An empty guide returns without publishing a new state.
        if (guide.isEmpty()) return
        val current = _uiState.value
        // The entries are copied into a new map so the previous state's map is not changed;
        // entries of other channels stay.
        val merged = LinkedHashMap(current.snapshot.nowNext).apply { putAll(guide) }
        _uiState.value = current.copy(snapshot = current.snapshot.copy(nowNext = merged))
    }

    internal fun hasProgramData(nowNext: IptvNowNext?): Boolean = iptvRepository.hasProgramData(nowNext)

    /** A guide entry a channel row can show: a programme on now or next. */
    internal fun hasUsefulVisibleGuideData(nowNext: IptvNowNext?): Boolean =
        nowNext != null && (nowNext.now != null || nowNext.next != null)

    /**
     * Fetches the guide of the channels of the category on screen: [channelIds] in row order,
     * [selectedId] first. The cache is read first; the network is asked only for channels still
     * without a programme, favourites first.
     */
    fun prefetchVisibleCategoryEpg(
        channelIds: List<String>,
        selectedId: String? = null,
        allowFocusedNetworkRefresh: Boolean = true,
    ) {
        val snapshot = _uiState.value.snapshot
        // The selected id goes first, and distinct drops its later place in the rows. For example,
        // selected c3 with rows [c1, c2, c3] gives [c3, c1, c2].
        val orderedIds = (listOfNotNull(selectedId) + channelIds).distinct()
        // Read from the state at call time; channels with a now or next programme are left out,
        // and when none is missing nothing is launched.
        val missingIds = orderedIds.filterNot { hasUsefulVisibleGuideData(snapshot.nowNext[it]) }
        if (missingIds.isEmpty()) return
        // Copied into a HashSet before launching, so the job's favourite checks use the favourites
        // at call time.
        val favoriteIds = HashSet(snapshot.favoriteChannels)
        viewModelScope.launch {
            // The first-paint and eager limits, 8 and 20, are passed with the id lists.
            TvViewModelPrefetchVisibleCategoryEpgClosure(
                missingIds, VISIBLE_EPG_FIRST_PAINT_LIMIT, VISIBLE_EPG_EAGER_LIMIT, orderedIds, this@TvViewModel,
                selectedId, allowFocusedNetworkRefresh, favoriteIds
            ).invoke(this)
        }
    }

    /**
     * Fetches the guide of the playing channel from the network; [needsFullHistory] asks for the
     * provider's whole catch-up table as well.
     */
    fun refreshCurrentChannelEpg(channelId: String, needsFullHistory: Boolean = false) {
        viewModelScope.launch {
            // Claims with ignoreRecentFailure true, so a recent empty result doesn't block the
            // playing channel. An empty claim means another fetch already holds it.
            val claimed = claimEpgNetworkRefresh(setOf(channelId), true)
            if (claimed.isEmpty()) return@launch
            val refreshed = try {
                withContext(Dispatchers.IO, TvViewModelRefreshCurrentChannelEpgRefreshedClosure1x1(this@TvViewModel, claimed, needsFullHistory))
            } finally {
                // Released in finally, so a failing or cancelled fetch does not leave the channel
                // claimed and block every later fetch.
                releaseEpgNetworkRefresh(claimed)
            }
            // A null or empty result leaves the guide as it is.
            if (!refreshed.isNullOrEmpty()) mergeNowNext(refreshed)
        }
    }

    /**
     * Fetches the catch-up history of [channelId]: what the guide index holds first, then the
     * provider's catch-up table from the network.
     */
    fun refreshCatchupHistoryForChannel(channelId: String) {
        viewModelScope.launch {
            // The indexed history, filtered to entries with programme data, is merged at once
            // before the slower network request. The network part then claims and releases the
            // channel as refreshCurrentChannelEpg does.
            val indexed = withContext(Dispatchers.IO, TvViewModelRefreshCatchupHistoryForChannelIndexedHistoryClosure1x1(this@TvViewModel, channelId))
            mergeNowNext(indexed.filterValues { hasProgramData(it) })
            val claimed = claimEpgNetworkRefresh(setOf(channelId), true)
            if (claimed.isEmpty()) return@launch
            val refreshed = try {
                withContext(Dispatchers.IO, TvViewModelRefreshCatchupHistoryForChannelRefreshedClosure1x1(this@TvViewModel, claimed))
            } finally {
                releaseEpgNetworkRefresh(claimed)
            }
            if (!refreshed.isNullOrEmpty()) mergeNowNext(refreshed)
        }
    }

    /** The channel with [id]: from the channel store for a large list, else from the snapshot. */
    suspend fun lookupChannelById(id: String): IptvChannel? =
        withContext(Dispatchers.IO, TvViewModelLookupChannelByIdClosure2(_uiState.value, this, id))

    private var sportsBroadcasterIndexJob: Deferred<SportsBroadcasterIndex>? = null
    private var sportsBroadcasterIndexKey: SportsBroadcasterIndexKey? = null

    /**
     * The broadcaster index of [providerId]'s stored channels ("all" for every source), built on
     * its own background thread once per provider and channel count.
     */
    suspend fun sportsBroadcasterIndex(providerId: String = "all"): SportsBroadcasterIndex {
        // The key pairs the provider with the current channel count. A reload that changes the
        // count builds a new index, and the same count reuses the old one.
        val key = SportsBroadcasterIndexKey(providerId, _uiState.value.snapshot.channels.size)
        // Locked on the view model so callers at the same time share one Deferred rather than
        // starting several builds.
        val job = synchronized(this) {
            val current = sportsBroadcasterIndexJob
            // A cancelled job is not reused, and a different key cancels the running build before
            // a new one starts.
            if (current != null && sportsBroadcasterIndexKey == key && !current.isCancelled) {
                current
            } else {
                current?.cancel()
                viewModelScope.async(LiveSportsWorkPolicy.broadcasterIndexDispatcher, block = TvViewModelSportsBroadcasterIndexJobClosure(key, this))
                    .also {
                        sportsBroadcasterIndexJob = it
                        sportsBroadcasterIndexKey = key
                    }
            }
        }
        // Awaited outside the lock, so callers waiting for the build do not hold it.
        return job.await()
    }

    private val _sportsEvents = MutableStateFlow<List<SportsGuideEvent>>(emptyList())

    /** The sports guide's events: the sports add-ons' events, one per match with its add-on sources. */
    val sportsEvents: StateFlow<List<SportsGuideEvent>> = _sportsEvents.asStateFlow()

    private val _sportsFixtures = MutableStateFlow<List<SportsEventArtwork>>(emptyList())

    /** Fixture artwork of the metadata service and the sports add-ons' catalogs, for the guide's days. */
    val sportsFixtures: StateFlow<List<SportsEventArtwork>> = _sportsFixtures.asStateFlow()

    private val _sportsLoading = MutableStateFlow(false)

    /** True while the guide's first events load. */
    val sportsLoading: StateFlow<Boolean> = _sportsLoading.asStateFlow()

    private var sportsJob: Job? = null

    /**
     * Loads the events of the installed sports add-ons (those saved on disk first) and then the
     * fixture artwork; a load already running is left to finish.
     */
    fun loadSports() {
        // A running load is left alone; a finished or cancelled job lets a new load start.
        if (sportsJob?.isActive == true) return
        sportsJob = viewModelScope.launch {
            // The loading flag shows only while no events exist yet, so a reload behind events
            // already shown keeps it off.
            _sportsLoading.value = _sportsEvents.value.isEmpty()
            try {
                val addons = sportsRepository.streamRepository.getInstalledAddons().first()
                // The callback publishes events as they arrive and ends the loading flag early;
                // the final list then replaces them.
                val events = sportsAddons.load(addons) { published ->
                    _sportsEvents.value = sportsAddonGuideEvents(published)
                    _sportsLoading.value = false
                }
                _sportsEvents.value = sportsAddonGuideEvents(events)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // Other failures are only logged, and events already published stay.
                AppLogger.w("TvViewModel", "Sports add-on events failed: ${e.message}")
            } finally {
                _sportsLoading.value = false
            }
            // Fixtures load after the events whether or not those failed; a failure keeps the
            // previous fixtures.
            _sportsFixtures.value = runCatching { sportsRepository.loadGuideArtwork() }.getOrDefault(_sportsFixtures.value)
        }
    }

    val sportsFollows: Flow<List<SportsFollow>> get() = sportsPreferences.follows

    val sportsReminders: Flow<List<SportsReminder>> get() = sportsPreferences.reminders

    val sportsChannelMemory: Flow<Map<String, String>> get() = sportsPreferences.channelMemory

    /** A reminder's switch to this screen, waiting until the screen takes it. */
    val sportsPendingSwitch: StateFlow<SportsSwitchRequest?> get() = sportsPreferences.pendingSwitch

    fun consumeSportsSwitch(): SportsSwitchRequest? = sportsPreferences.consumeSwitch()

    /** The event being watched here, whose score alerts are skipped; null when none is. */
    fun setWatchingSportsEvent(eventId: String?) = sportsPreferences.setWatchingEvent(eventId)

    /** The playable streams of a sports add-on's event. */
    suspend fun resolveSportsAddon(event: SportsAddonEvent): List<SportsAddonStream> = sportsAddons.resolve(event)

    fun toggleSportsFollow(follow: SportsFollow) {
        viewModelScope.launch { sportsPreferences.toggleFollow(follow) }
    }

    /** Sets ([on]) or clears the reminder of [event]. */
    fun setSportsReminder(event: SportsGuideEvent, on: Boolean) {
        viewModelScope.launch { sportsPreferences.updateReminders { it.withReminder(event, on) } }
    }

    /** Remembers [channel] as the one last used for [event]'s league or network. */
    fun rememberSportsChannel(event: SportsGuideEvent, channel: IptvChannel) {
        viewModelScope.launch { sportsPreferences.rememberChannel(event.channelMemoryKeys(), channel.id) }
    }

    /** Marks [ids] as waiting for their guide, so their rows can show it is on its way. */
    internal fun markEpgLoading(ids: Set<String>) {
        if (ids.isEmpty()) return
        val current = _uiState.value
        // Set union, so marking an id twice has no effect.
        _uiState.value = current.copy(epgLoadingChannelIds = current.epgLoadingChannelIds + ids)
    }

    internal fun clearEpgLoading(ids: Set<String>) {
        if (ids.isEmpty()) return
        val current = _uiState.value
        // Ids that are not in the set are ignored.
        _uiState.value = current.copy(epgLoadingChannelIds = current.epgLoadingChannelIds - ids)
    }

    /** Puts the cached guide of [ids], sliced at the current time, into the screen's guide. */
    internal suspend fun refreshGuideFromCache(ids: Set<String>) {
        if (ids.isEmpty()) return
        // The cache is read on IO, and a null result counts as empty. Only entries with programme
        // data are merged.
        val cached = withContext(Dispatchers.IO) { iptvRepository.reDeriveCachedNowNext(ids) }.orEmpty()
        mergeNowNext(cached.filterValues { hasProgramData(it) })
    }

    /**
     * Claims the network guide fetch of [ids]: the ids another fetch holds are left out, and
     * unless [ignoreRecentFailure] so are those whose last attempt failed within a minute.
     * The claimed ids are given back with [releaseEpgNetworkRefresh].
     */
    internal fun claimEpgNetworkRefresh(ids: Collection<String>, ignoreRecentFailure: Boolean): Set<String> {
        // Example: a channel whose last attempt failed at time t is skipped until t + 60_000 ms
        // unless ignoreRecentFailure. A channel with no recorded failure uses 0, so it passes that
        // check.
        val now = System.currentTimeMillis()
        // The same lock guards epgAttemptFailedAt, which finishEpgAttempt writes, so claims and
        // failure marks are seen consistently.
        synchronized(epgNetworkRefreshInFlight) {
            val claimed = ids.filterTo(LinkedHashSet()) { id ->
                id !in epgNetworkRefreshInFlight &&
                    (ignoreRecentFailure || now - (epgAttemptFailedAt[id] ?: 0L) >= EPG_FAILED_RETRY_MS)
            }
            // Claimed ids are added before the lock is released, so a second caller cannot claim
            // them too. The returned set keeps the callers' order.
            epgNetworkRefreshInFlight.addAll(claimed)
            return claimed
        }
    }

    internal fun releaseEpgNetworkRefresh(ids: Collection<String>) {
        synchronized(epgNetworkRefreshInFlight) { epgNetworkRefreshInFlight.removeAll(ids.toSet()) }
    }

    /** Notes that [missingIds] are still without a guide after an attempt; the others have one. */
    internal fun finishEpgAttempt(missingIds: Collection<String>) {
        val now = System.currentTimeMillis()
        // Each missing id gets the current time, which restarts its one-minute wait for background
        // network fetches.
        synchronized(epgNetworkRefreshInFlight) { missingIds.forEach { epgAttemptFailedAt[it] = now } }
    }

    /** Queues [ids] for a guide refresh in the background, [selectedId] first. */
    internal fun enqueueVisibleEpgRefresh(ids: List<String>, selectedId: String?) {
        // The LinkedHashSet keeps ids in first-queued order and ignores ids already waiting; a
        // non-null selectedId replaces an earlier one not yet taken.
        synchronized(visibleEpgQueue) {
            visibleEpgQueue.addAll(ids)
            if (selectedId != null) visibleEpgSelectedId = selectedId
        }
        startVisibleEpgDrain()
    }

    /** Works through the queue of [enqueueVisibleEpgRefresh] in small batches: cache, then network. */
    internal fun startVisibleEpgDrain() {
        // Only one drain runs; ids queued while it runs are picked up by its loop.
        if (visibleEpgDrainJob?.isActive == true) return
        visibleEpgDrainJob = viewModelScope.launch {
            while (true) {
                val selected: String?
                val batch: List<String>
                // The selection and a batch of up to 12 ids are taken and removed under the lock,
                // so enqueue calls between batches are not lost.
                synchronized(visibleEpgQueue) {
                    selected = visibleEpgSelectedId
                    visibleEpgSelectedId = null
                    batch = visibleEpgQueue.take(VISIBLE_EPG_DRAIN_BATCH)
                    visibleEpgQueue.removeAll(batch.toSet())
                }
                // The loop stops when both the selection and the queue are empty.
                if (selected == null && batch.isEmpty()) break
                // When the selected channel has no now or next programme, it gets its own network
                // fetch first, ignoring recent failures.
                if (selected != null && !hasUsefulVisibleGuideData(_uiState.value.snapshot.nowNext[selected])) {
                    val claimedSelected = claimEpgNetworkRefresh(setOf(selected), true)
                    if (claimedSelected.isNotEmpty()) {
                        val refreshed = try {
                            withContext(Dispatchers.IO, TvViewModelStartVisibleEpgDrainSelectedRefreshClosure1x1x1(this@TvViewModel, claimedSelected))
                        } finally {
                            releaseEpgNetworkRefresh(claimedSelected)
                        }
                        if (!refreshed.isNullOrEmpty()) mergeNowNext(refreshed)
                    }
                }
                // With only a selection pending, the loop goes back to take the next batch.
                if (batch.isEmpty()) continue
                val batchSet = LinkedHashSet(batch)
                // The cache pass runs first, so the network is asked only for ids it left without
                // a programme.
                withContext(Dispatchers.IO, TvViewModelStartVisibleEpgDrainCacheLoadedClosure1x1x1(this@TvViewModel, batchSet))
                val missing = batchSet.filterNot { hasUsefulVisibleGuideData(_uiState.value.snapshot.nowNext[it]) }
                // Recent failures are respected here, so a channel that came back empty less than
                // a minute ago is skipped.
                val claimed = claimEpgNetworkRefresh(missing, false)
                if (claimed.isNotEmpty()) {
                    val refreshed = try {
                        withContext(Dispatchers.IO, TvViewModelStartVisibleEpgDrainRefreshedClosure1x1x1(this@TvViewModel, claimed))
                    } finally {
                        releaseEpgNetworkRefresh(claimed)
                    }
                    if (!refreshed.isNullOrEmpty()) mergeNowNext(refreshed)
                }
                // Ids still without a programme after cache and network get a failure time, which
                // delays their next background network attempt by EPG_FAILED_RETRY_MS.
                finishEpgAttempt(batchSet.filterNot { hasUsefulVisibleGuideData(_uiState.value.snapshot.nowNext[it]) })
            }
        }
    }

    /** Pushes the profile's live TV settings (favourites, groups, session) to the cloud account. */
    internal fun scheduleIptvCloudSync() {
        viewModelScope.launch {
            // Push failures are swallowed, so a sync error never reaches the caller or cancels the
            // scope.
            runCatching { cloudSyncRepository.pushToCloud() }
        }
    }

    /** Visible group names of [playlistId], in the order the rail shows them. */
    internal fun currentVisiblePlaylistGroups(playlistId: String): List<String> {
        val state = _uiState.value
        // Favorites is left out because it mixes playlists. A group counts when any of its
        // channels comes from playlistId, so a group name shared by two playlists is listed for
        // both.
        return state.groups.filter { group ->
            group != FAVORITES_GROUP &&
                state.channelsByGroup[group].orEmpty().any { playlistIdOf(it) == playlistId }
        }
    }

    fun toggleFavoriteGroup(groupName: String) {
        viewModelScope.launch {
            // The repository is updated before the reload, so the reload reads the changed lists;
            // the cloud push is launched last.
            iptvRepository.toggleFavoriteGroup(groupName)
            reloadUserLists()
            scheduleIptvCloudSync()
        }
    }

    fun toggleFavoriteChannel(channelId: String) {
        viewModelScope.launch {
            iptvRepository.toggleFavoriteChannel(channelId)
            reloadUserLists()
            scheduleIptvCloudSync()
        }
    }

    fun toggleHiddenGroup(groupName: String, playlistId: String? = null) {
        viewModelScope.launch {
            TvViewModelToggleHiddenGroupClosure(playlistId, this@TvViewModel, groupName).invoke(this)
            reloadUserLists()
        }
    }

    fun moveGroupUp(groupName: String, playlistId: String? = null) {
        viewModelScope.launch {
            TvViewModelMoveGroupUpClosure(playlistId, this@TvViewModel, groupName).invoke(this)
            reloadUserLists()
        }
    }

    fun moveGroupDown(groupName: String, playlistId: String? = null) {
        viewModelScope.launch {
            TvViewModelMoveGroupDownClosure(playlistId, this@TvViewModel, groupName).invoke(this)
            reloadUserLists()
        }
    }

    fun moveGroupToTop(groupName: String, playlistId: String? = null) {
        viewModelScope.launch {
            TvViewModelMoveGroupToTopClosure(playlistId, this@TvViewModel, groupName).invoke(this)
            reloadUserLists()
        }
    }

    /** Reads the favourites, hidden groups and group order again and republishes the groups. */
    private suspend fun reloadUserLists() {
        // Read without network guide fetches; only the favourite and group lists are taken from
        // it, while the channels and guide shown stay.
        val fresh = iptvRepository.loadSnapshot(allowNetworkEpgFetch = false)
        val current = _uiState.value
        // Republished through setUiState so the groups are rebuilt: reordered, favourites first,
        // hidden ones gone.
        setUiState(
            current.copy(
                snapshot = current.snapshot.copy(
                    favoriteGroups = fresh.favoriteGroups,
                    favoriteChannels = fresh.favoriteChannels,
                    hiddenGroups = fresh.hiddenGroups,
                    groupOrder = fresh.groupOrder
                )
            )
        )
    }

    /**
     * Remembers the channel and group being watched; opens and channel changes are saved at once
     * and synced, other updates are debounced.
     */
    fun rememberTvSession(channelId: String?, groupName: String?, focusedZone: String? = null, markOpened: Boolean = false) {
        val previous = _uiState.value.tvSession
        // A null channelId, groupName or focusedZone keeps the previous value.
        val nextChannel = channelId ?: previous.lastChannelId
        val channelChanged = nextChannel != previous.lastChannelId
        // On a channel change the new id moves to the front of the recents, without duplicates,
        // capped at 20; for example, recents [B, A] and a switch to A give [A, B].
        val next = previous.copy(
            lastChannelId = nextChannel,
            lastGroupName = groupName ?: previous.lastGroupName,
            lastFocusedZone = focusedZone ?: previous.lastFocusedZone,
            recentChannelIds = if (channelChanged && nextChannel.isNotBlank()) {
                (listOf(nextChannel) + previous.recentChannelIds.filterNot { it == nextChannel }).take(20)
            } else {
                previous.recentChannelIds
            }
        )
        // Nothing is published or saved when the session is unchanged, unless an open must be
        // recorded.
        if (next == previous && !markOpened) return
        _uiState.value = _uiState.value.copy(tvSession = next)
        // A newer update cancels the pending save job, so of quick successive updates only the
        // last stays scheduled.
        sessionJob?.cancel()
        sessionJob = viewModelScope.launch {
            TvViewModelRememberTvSessionClosure(markOpened, channelChanged, this@TvViewModel, next).invoke(this)
        }
    }

    /**
     * Where a channel plays from: a portal channel's link from the portal, any other channel its
     * stream address. Fails when the portal gives no link, so multiview moves on to a copy.
     */
    suspend fun resolvePlaybackTarget(channel: IptvChannel): IptvPlaybackTarget {
        // Portal channels are recognised by their id and get their link from the portal; a null
        // link throws with the channel's name.
        val url = if (StalkerPortalSupport.portalIdFromChannelId(channel.id) != null) {
            iptvRepository.resolveStalkerStreamUrl(channel.id, channel.streamUrl)
                ?: throw IllegalStateException("No stream link for ${channel.name}")
        } else {
            channel.streamUrl
        }
        // The query string is cut and the rest lowercased before the extension check. A path
        // ending in live.M3U8?token=1 counts as HLS, one ending in .ts gets the MPEG-TS mime type,
        // and others leave the type to the player.
        val path = url.substringBefore('?').lowercase()
        return IptvPlaybackTarget(
            url = url,
            isHls = path.endsWith(".m3u8") || path.endsWith(".m3u"),
            mimeType = if (path.endsWith(".ts")) MimeTypes.VIDEO_MP2T else null,
        )
    }

    /** The connection limit a channel's source allows (null for a plain playlist). */
    suspend fun streamPolicyFor(channel: IptvChannel): IptvStreamPolicy? = iptvRepository.streamPolicyFor(channel)
}

/** Channels of the visible category whose guide is fetched at once, and the batch taken in all. */
internal const val VISIBLE_EPG_FIRST_PAINT_LIMIT = 8
/**
 * Passed together with VISIBLE_EPG_FIRST_PAINT_LIMIT to the category prefetch started by
 * prefetchVisibleCategoryEpg.
 */
internal const val VISIBLE_EPG_EAGER_LIMIT = 20
/** Channels the background guide refresh takes at a time. */
internal const val VISIBLE_EPG_DRAIN_BATCH = 12
/** How long a channel whose guide came back empty is left alone by background refreshes. */
internal const val EPG_FAILED_RETRY_MS = 60_000L

/** What makes two configurations load the same channels: their active sources' addresses. */
internal fun syncSignature(config: IptvConfig): String = buildString {
    // Example: m3uUrl u, epgUrl e, one enabled playlist p1 with m and x and no portals gives
    // u|e|p1=m;x. Disabled playlists add nothing, so turning one off changes the signature and
    // makes init reload.
    append(config.m3uUrl).append('|').append(config.epgUrl)
    config.playlists.filter { it.enabled }.forEach { append('|').append(it.id).append('=').append(it.m3uUrl).append(';').append(it.xmltvUrl) }
    // Portals count by address and MAC, so changing either one gives a new signature.
    config.stalkerPortals.forEach { append('|').append(it.portalUrl).append('#').append(it.macAddress) }
}

/**
 * Sports add-on events as guide events: events of one match (the same title) from several add-ons
 * or catalogs make one guide event with all of them as its add-on sources. A match starts at its
 * earliest known start (the fetch time when none is known) and is given two hours.
 */
internal fun sportsAddonGuideEvents(events: List<SportsAddonEvent>): List<SportsGuideEvent> =
    events.groupBy { it.title.sportsEventIdentity() }.values.map { sources ->
        val first = sources.first()
        // The earliest known start across the sources wins; when none is known, the first source's
        // fetch time is used.
        val start = sources.mapNotNull { it.startsAt }.minOrNull() ?: first.fetchedAt
        // The id comes from the first source's key, and the sport falls back to OTHER when genres
        // and title match none. The end is start plus 7_200_000 ms, so an 18:00 start ends at
        // 20:00.
        SportsGuideEvent(
            id = "addon:${first.key}",
            title = first.title,
            sport = GuideSport.fromText("${first.genres.joinToString(" ")} ${first.title}") ?: GuideSport.OTHER,
            programme = IptvProgram(
                title = first.title,
                description = first.description,
                startUtcMillis = start,
                endUtcMillis = start + 2L * 60L * 60L * 1000L,
            ),
            channels = emptyList(),
            artwork = sources.firstNotNullOfOrNull { it.background ?: it.poster },
            addonSources = sources,
        )
    }
