/*
 * Holds the library's state. It merges the user's watchlist, tracker lists, saved catalogs and
 * home server libraries into one source list, and loads the titles of the selected source into the
 * single WatchlistUiState flow that the screen collects. Observers started in init rebuild the
 * source list when catalogs, server connections or tracker connections change, and each rebuild
 * reloads the selected source when it changed or has no cache entry. Titles are cached per source
 * id, paged sources keep a SourcePageState beside the cache, and the load jobs are cancelled on
 * reload. Logos are fetched once per key into their own flow.
 */
package com.zenvaria.tv.ui.screens.watchlist

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.HomeServerCatalogCandidate
import com.zenvaria.tv.data.repository.HomeServerConnection
import com.zenvaria.tv.data.repository.HomeServerKind
import com.zenvaria.tv.data.repository.HomeServerLibrarySort
import com.zenvaria.tv.data.repository.HomeServerRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.TraktAuthUnavailable
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSession
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.repository.simkl.SimklSyncService
import com.zenvaria.tv.data.repository.wetrakr.WeTrakrRemoteProvider
import com.zenvaria.tv.data.repository.sync.SyncProviderStore
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.util.AppLogger
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * The library: titles of the connected sources (tracker lists, home server libraries), one source
 * at a time, with paging, logos and the sources menu. Each source's titles are cached by its id
 * until its connection changes.
 */
@HiltViewModel
class WatchlistViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val traktRepository: TraktRepository,
    val mediaRepository: MediaRepository,
    val homeServerRepository: HomeServerRepository,
    val profileManager: ProfileManager,
    private val traktSession: TraktSession,
    private val syncProviderStore: SyncProviderStore,
    val watchlistRepository: WatchlistRepository,
    val watchHistoryRepository: WatchHistoryRepository,
    val cloudSyncRepository: CloudSyncRepository,
    val personalListsRepository: PersonalListsRepository,
    val simklSyncService: SimklSyncService,
    val weTrakr: WeTrakrRemoteProvider,
    val catalogRepository: CatalogRepository,
) : ViewModel() {

    /**
     * A snapshot of the tracker connection flags; being a data class, two snapshots with equal
     * fields are equal.
     */
    data class TrackerConnections(
        val playbackDebridProvider: String,
        val traktConnected: Boolean,
        val traktReconnectRequired: Boolean,
        val mdbListConnected: Boolean,
        val mdbListReconnectRequired: Boolean,
        val syncGeneration: Int
    )

    /**
     * Every update writes a copy of the current value; the screen collects only uiState.
     */
    val _uiState = MutableStateFlow(WatchlistUiState())
    val uiState: StateFlow<WatchlistUiState> = _uiState.asStateFlow()

    private val _logos = MutableStateFlow<Map<String, String>>(emptyMap())
    /** Logo URLs by [watchlistLogoKey]. */
    val logos: StateFlow<Map<String, String>> = _logos.asStateFlow()

    /**
     * Titles by source id. An entry holding an empty list counts as cached: paged sources store
     * one when their first load starts, so updateAvailableSources does not start that load again.
     */
    val sourceItemsCache = ConcurrentHashMap<String, List<MediaItem>>()
    /**
     * Paging state by source id. Only home server and catalog sources get entries, and
     * loadMoreActiveSource returns when a source has none.
     */
    val sourcePageStates = ConcurrentHashMap<String, SourcePageState>()
    /**
     * The initial load of the selected source; it is cancelled together with the load-more job
     * whenever a new initial load starts.
     */
    var sourceLoadJob: Job? = null
    var sourceLoadMoreJob: Job? = null
    /**
     * The Trakt default list comes first; lists read by refreshTrackerLibraries are appended
     * later.
     */
    var currentTrackerLists: List<WatchlistSourceItem.TrackerList> = emptyList()
    private var currentHomeCatalogs: List<HomeServerCatalogCandidate> = emptyList()
    private var currentCatalogs: List<CatalogConfig> = emptyList()

    /** Bumped to make the tracker observer fetch the tracker lists again. */
    val trackerListsReload = MutableStateFlow(0)

    /** (profile, connection) pairs whose missing libraries were already asked for once. */
    val libraryRecoveryAttempts: MutableSet<Pair<String, HomeServerConnection>> = ConcurrentHashMap.newKeySet()

    /** True while the Trakt watchlist is being copied into the profile's watchlist. */
    @Volatile
    var traktSyncInFlight = false

    /**
     * The focused index for each section, read back by savedFocusIndex.
     */
    private val focusStates = ConcurrentHashMap<Int, Int>()
    /**
     * Logo keys already asked for. add returns false on a repeat, so one call both checks and
     * marks a key, and a failed fetch removes its key so it can be asked for again.
     */
    private val logoRequests = ConcurrentHashMap.newKeySet<String>()

    /**
     * Each call launches its own coroutine, so these run side by side; the stored watchlist load
     * is started last.
     */
    init {
        observeCatalogsAndHomeServers()
        observeTrackerLibraries()
        observeWatchlistChanges()
        observePersonalListChanges()
        loadWatchlistInstant()
    }

    /** A list edited elsewhere (details' Add to list) is read again when it is the one shown. */
    private fun observePersonalListChanges() {
        // Every change event goes to the closure, which receives this view model.
        viewModelScope.launch {
            personalListsRepository.changes.collect(WatchlistViewModelClosure1x1(this@WatchlistViewModel))
        }
    }

    private fun observeWatchlistChanges() {
        viewModelScope.launch {
            // Collects the profile's watchlist flow for the whole life of the view model.
            watchlistRepository.getWatchlistItems().collect(WatchlistViewModelObserveWatchlistChangesClosure1x1(this@WatchlistViewModel))
        }
    }

    /**
     * Shows the stored watchlist at once, then pulls the cloud account and copies the Trakt
     * watchlist into it; the result is shown once that sync is done.
     */
    private fun loadWatchlistInstant() {
        viewModelScope.launch {
            // The first step, given this coroutine's scope; the Trakt sync step runs only after it
            // returns.
            WatchlistViewModelLoadWatchlistInstantClosure1x3(this@WatchlistViewModel).invoke(this)
            val syncedFromTrakt = WatchlistViewModelLoadWatchlistInstantSyncedFromTraktClosure1x1(this@WatchlistViewModel).invoke(this)
            // After a sync the MyWatchlist cache is dropped. It reloads now only if it is
            // selected, and otherwise on its next selection, because a cache miss starts a load.
            if (syncedFromTrakt) {
                sourceItemsCache.remove(WatchlistSourceItem.MyWatchlist.id)
                if (_uiState.value.selectedSourceId == WatchlistSourceItem.MyWatchlist.id) loadActiveSourceItems(false)
            }
        }
    }

    /**
     * Copies the profile's Trakt watchlist, in Trakt's order, into its own watchlist. False when
     * Trakt is not connected or could not be read.
     */
    suspend fun syncTraktWatchlistSuspend(): Boolean {
        // Taken before the network call so that a profile switch during the call can be detected.
        val profileId = profileManager.getProfileIdSync()
        val connection = traktSession.connection.first()
        // When Trakt is not connected or needs reconnecting, the method returns false without
        // touching the flag.
        if (!connection.connected || connection.reconnectRequired) return false
        traktSyncInFlight = true
        return try {
            val items = traktRepository.libraryWatchlist()
            // If the profile changed during the read, nothing is written and the call reports
            // false; finally still clears the flag.
            if (profileManager.getProfileIdSync() != profileId) return false
            watchlistRepository.syncFromTraktOrder(items, profileId)
            true
        } catch (e: Exception) {
            // Cancellation is rethrown so the coroutine ends as cancelled instead of reporting a
            // sync failure.
            if (e is CancellationException) throw e
            AppLogger.recordException(e, watchlistDiagnosticContext("trakt_sync"))
            false
        } finally {
            // Cleared on every path, including errors and cancellation.
            traktSyncInFlight = false
        }
    }

    /** The profile's watchlist in its list order, newest first where the order ties. */
    fun watchlistDisplayOrder(items: List<MediaItem>): List<MediaItem> = items.sortedWith(
        WatchlistViewModelWatchlistDisplayOrderInlinedThenByDescendingClosure(WatchlistViewModelWatchlistDisplayOrderInlinedCompareByClosure())
    )

    /** Sets each title's watched percentage from the watch history. */
    suspend fun enrichWithPlaybackProgress(items: List<MediaItem>): List<MediaItem> {
        // Empty input returns at once without reading the history.
        if (items.isEmpty()) return items
        val history = try {
            watchHistoryRepository.getContinueWatching()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // If the history cannot be read, the titles are returned without progress instead of
            // failing the load.
            return items
        }
        if (history.isEmpty()) return items
        return items.map { item ->
            val type = if (item.mediaType == MediaType.TV) "tv" else "movie"
            // Matched by TMDB id and by type name, ignoring case. The first matching record wins,
            // and a title without one is returned as it was.
            val record = history.firstOrNull { it.show_tmdb_id == item.id && it.media_type.equals(type, ignoreCase = true) }
                ?: return@map item
            // The fraction becomes a percent, truncated and clamped: 0.456 gives 45, and 1.2 gives
            // 100.
            item.copy(progress = (record.progress * 100f).toInt().coerceIn(0, 100))
        }
    }

    /** Removes a title from the profile's watchlist; the watchlist observer shows the change. */
    fun removeFromWatchlist(item: MediaItem) {
        viewModelScope.launch {
            try {
                // Only the repository changes here; the screen updates through the watchlist
                // observer.
                watchlistRepository.removeFromWatchlist(item.mediaType, item.id)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // A failure is only logged; no message reaches the screen.
                AppLogger.recordException(e, watchlistDiagnosticContext("remove"))
            }
        }
    }

    /** What a logged watchlist failure is tagged with. */
    fun watchlistDiagnosticContext(stage: String): Map<String, String> = mapOf(
        "screen" to "watchlist",
        "stage" to stage,
        "profile" to profileManager.getProfileIdSync(),
        "source" to (_uiState.value.selectedSourceId ?: "-"),
    )

    private fun observeCatalogsAndHomeServers() {
        // Catalogs and server connections are collected in separate coroutines, so each updates on
        // its own.
        viewModelScope.launch {
            catalogRepository.observeCatalogs().collect(WatchlistViewModelObserveCatalogsAndHomeServersClosure1x1(this@WatchlistViewModel))
        }
        viewModelScope.launch {
            homeServerRepository.connections.collect(WatchlistViewModelObserveCatalogsAndHomeServersClosure2x1(this@WatchlistViewModel))
        }
    }

    private fun observeTrackerLibraries() {
        // Combines the inputs through a closure; distinctUntilChanged drops equal results, and
        // collectLatest cancels a running handler when a new result arrives.
        viewModelScope.launch {
            // No debrid provider setting is in the build, so its input stays empty.
            combine(
                flowOf(""),
                traktSession.connection,
                syncProviderStore.mdbListConnection,
                trackerListsReload,
                WatchlistViewModelObserveTrackerLibrariesClosure1x1()
            ).distinctUntilChanged()
                .collectLatest(WatchlistViewModelObserveTrackerLibrariesClosure1x2(this@WatchlistViewModel))
        }
    }

    /** Rebuilds the tracker lists of the connected trackers and reloads the selected source. */
    fun refreshTrackerLibraries(trakt: Boolean, reconnectRequired: Boolean, mdb: Boolean) {
        // Cancels the previous list read so that an older, slower read cannot append its lists to
        // this rebuild.
        trackerListsJob?.cancel()
        // The Trakt watchlist is offered at once, under the key "__watchlist__", before any
        // personal list is read.
        currentTrackerLists = if (trakt && !reconnectRequired) {
            listOf(
                WatchlistSourceItem.TrackerList(
                    TrackerLibraryProvider.TRAKT,
                    "__watchlist__",
                    context.getString(R.string.watchlist_tracker_default_list)
                )
            )
        } else {
            emptyList()
        }
        // Publishes the sources right away, so the menu does not wait for the list reads below.
        updateAvailableSources()
        // The reconnect message shows only when Trakt needs reconnecting and the menu offers
        // nothing besides MyWatchlist.
        if (trakt && reconnectRequired && currentTrackerLists.isEmpty() && _uiState.value.availableSources.none { it != WatchlistSourceItem.MyWatchlist }) {
            _uiState.value = _uiState.value.copy(isLoading = false, error = context.getString(R.string.trakt_reconnect_required))
        }
        // The account's own lists follow the watchlist once they are read; a tracker that can't
        // be read adds none.
        trackerListsJob = viewModelScope.launch {
            val lists = mutableListOf<WatchlistSourceItem.TrackerList>()
            if (trakt && !reconnectRequired) {
                // A failed read adds no lists; Trakt's own list ids are used as they are.
                runCatching { traktRepository.getPersonalLists() }.getOrNull().orEmpty()
                    .mapTo(lists) { WatchlistSourceItem.TrackerList(TrackerLibraryProvider.TRAKT, it.id, it.title) }
            }
            if (mdb) {
                // MDBList lists are read only when that account is connected, and their numeric
                // ids become strings.
                runCatching { personalListsRepository.mdbListLibraryLists() }.getOrNull().orEmpty()
                    .mapTo(lists) { WatchlistSourceItem.TrackerList(TrackerLibraryProvider.MDBLIST, it.id.toString(), it.title) }
            }
            // WeTrakr lists are read on every refresh, with their ids prefixed "list:".
            runCatching { personalListsRepository.weTrakrLibraryLists() }.getOrNull().orEmpty()
                .mapTo(lists) { WatchlistSourceItem.TrackerList(TrackerLibraryProvider.WETRAKR, "list:${it.id}", it.name) }
            // If a newer refresh cancelled this job during the reads, it stops here before
            // changing the sources.
            ensureActive()
            if (lists.isNotEmpty()) {
                // Appended after the default list, in the order Trakt, MDBList, WeTrakr.
                currentTrackerLists = currentTrackerLists + lists
                updateAvailableSources()
            }
        }
    }

    /**
     * The job of the personal-list read started by the latest refresh.
     */
    private var trackerListsJob: Job? = null

    /** Full TMDB details of tracker titles, in their order; a title that can't be read stays as it is. */
    suspend fun hydrateTrackerItems(items: List<MediaItem>): List<MediaItem> =
        coroutineScope { WatchlistViewModelHydrateTrackerItemsClosure2(items, this@WatchlistViewModel).invoke(this) }

    /**
     * The profile's saved catalogs as sources: those with their own items (not built-in rows, not
     * collections), which the library pages through MediaRepository.
     */
    @JvmName("updateAvailableCatalogSources")
    fun updateAvailableSources(catalogs: List<CatalogConfig>) {
        // Keeps standard catalogs that are either user-made or preinstalled with a source URL. The
        // JvmName is needed because both overloads take a List and would otherwise share one JVM
        // signature after erasure.
        currentCatalogs = catalogs.filter { it.kind == CatalogKind.STANDARD && (!it.isPreinstalled() || !it.sourceUrl.isNullOrBlank()) }
        updateAvailableSources()
    }

    /** The menu's sources: tracker lists first, then saved catalogs, then home server libraries. */
    fun updateAvailableSources(catalogs: List<HomeServerCatalogCandidate> = currentHomeCatalogs) {
        // The default argument reuses the last home libraries, so callers that only change
        // trackers or catalogs keep them in the rebuilt list.
        currentHomeCatalogs = catalogs
        // MyWatchlist always comes first, followed by tracker lists, catalogs and home server
        // libraries.
        val sources: List<WatchlistSourceItem> = listOf(WatchlistSourceItem.MyWatchlist) + currentTrackerLists +
            currentCatalogs.map { WatchlistSourceItem.Catalog(it) } + catalogs.map { WatchlistSourceItem.HomeServer(it) }
        val state = _uiState.value
        // The selection survives when its id is still listed; otherwise it falls back to the first
        // source.
        val selected = state.selectedSourceId?.takeIf { id -> sources.any { it.id == id } }
            ?: sources.firstOrNull()?.id
        _uiState.value = state.copy(availableSources = sources, selectedSourceId = selected)
        if (selected == null) {
            _uiState.value = _uiState.value.copy(isLoading = false, movies = emptyList(), tvShows = emptyList())
        } else if (selected != state.selectedSourceId || sourceItemsCache[selected] == null) {
            loadActiveSourceItems(false)
        }
    }

    /** Server kinds with a usable connection, in the kinds' declaration order. */
    fun updateHomeLibraryState(availableKinds: List<HomeServerKind>, movieCatalogs: List<HomeServerCatalogCandidate>) {
        // Keeps only the kinds that have at least one movie catalog of that kind.
        val kinds = availableKinds.filter { kind -> movieCatalogs.any { it.kind == kind } }
            .sortedWith(WatchlistViewModelUpdateHomeLibraryStateInlinedSortedByClosure())
        _uiState.value = _uiState.value.copy(homeServerKinds = kinds)
    }

    fun selectSource(sourceId: String) {
        // Choosing the source already shown does nothing, so this never refreshes it.
        if (_uiState.value.selectedSourceId == sourceId) return
        // The error and the load-more flag are cleared before the new source loads, so the old
        // source's state does not show over it.
        _uiState.value = _uiState.value.copy(selectedSourceId = sourceId, error = null, isLoadingMore = false)
        loadActiveSourceItems(false)
    }

    /**
     * Null when nothing is selected or the selected id is no longer listed.
     */
    private fun activeSource(): WatchlistSourceItem? {
        val state = _uiState.value
        return state.availableSources.firstOrNull { it.id == state.selectedSourceId }
    }

    /** Shows the selected source from its cache, or loads it (again when [forceRefresh]). */
    fun loadActiveSourceItems(forceRefresh: Boolean) {
        val source = activeSource() ?: return
        val cached = sourceItemsCache[source.id]
        // On a cache hit the titles are published with the stored hasMore, and no request is made.
        if (cached != null && !forceRefresh) {
            publish(cached, sourcePageStates[source.id]?.hasMore ?: false)
            return
        }
        // Both jobs are cancelled so that a late page of the previous source does not keep
        // running.
        sourceLoadJob?.cancel()
        sourceLoadMoreJob?.cancel()
        _uiState.value = _uiState.value.copy(isLoading = true, isLoadingMore = false, error = null)
        // Results are cached by source id even after a switch; the shown branches publish only
        // while their source is still selected.
        sourceLoadJob = viewModelScope.launch {
            when (source) {
                WatchlistSourceItem.MyWatchlist -> {
                    // The stored watchlist is put in display order and given progress before it is
                    // cached.
                    val items = enrichWithPlaybackProgress(watchlistDisplayOrder(watchlistRepository.getLocalWatchlistItems()))
                    sourceItemsCache[source.id] = items
                    if (_uiState.value.selectedSourceId == source.id) {
                        publish(items, false)
                        fetchLogos(items)
                    }
                }
                is WatchlistSourceItem.TrackerList ->
                    WatchlistViewModelLoadActiveSourceItemsClosure5(source, this@WatchlistViewModel, forceRefresh, source.id).invoke(this)
                is WatchlistSourceItem.HomeServer -> {
                    // Paging restarts at offset 0 and the cache is emptied before the first page.
                    sourcePageStates[source.id] = SourcePageState(hasMore = true, nextOffset = 0)
                    sourceItemsCache[source.id] = emptyList()
                    loadHomeServerPage(source, emptyList(), SourcePageState(hasMore = true, nextOffset = 0))
                }
                is WatchlistSourceItem.Catalog -> {
                    sourcePageStates[source.id] = SourcePageState(hasMore = true, nextOffset = 0)
                    sourceItemsCache[source.id] = emptyList()
                    // Catalogs load their first page through the same closure that load-more uses,
                    // starting at offset 0.
                    WatchlistViewModelLoadMoreActiveSourceClosure(source, this@WatchlistViewModel, SourcePageState(hasMore = true, nextOffset = 0), emptyList(), source.id).invoke(this)
                    // Clears the loading flag once that closure returns, if the catalog is still
                    // selected.
                    if (_uiState.value.selectedSourceId == source.id) _uiState.value = _uiState.value.copy(isLoading = false)
                }
                else -> publish(emptyList(), false)
            }
        }
    }

    /**
     * Splits the titles by type, so a title of any other type ends up in neither list. Clears the
     * error and the loading flag but leaves isLoadingMore as it is.
     */
    private fun publish(items: List<MediaItem>, hasMore: Boolean) {
        _uiState.value = _uiState.value.copy(
            isLoading = false,
            movies = items.filter { it.mediaType == MediaType.MOVIE },
            tvShows = items.filter { it.mediaType == MediaType.TV },
            error = null,
            hasMoreActiveSourceItems = hasMore,
        )
    }

    /** The message for a tracker list that failed to load. */
    fun trackerLoadError(provider: TrackerLibraryProvider, error: Throwable): String = when {
        // Auth errors are checked first for any provider, with the reconnect case before the plain
        // one.
        error is TraktAuthUnavailable && error.reconnectRequired -> context.getString(R.string.trakt_reconnect_required)
        error is TraktAuthUnavailable -> context.getString(R.string.trakt_not_authenticated)
        // Other Trakt failures get a fixed message; other providers show the exception's message,
        // or a generic one when it has none.
        provider == TrackerLibraryProvider.TRAKT -> context.getString(R.string.watchlist_error_load_trakt)
        else -> error.message ?: context.getString(R.string.lib_unavailable)
    }

    /** Next page of a home server library. */
    fun loadMoreLibrary() {
        // Pages only home server libraries, whereas loadMoreActiveSource also pages catalogs.
        if (activeSource() is WatchlistSourceItem.HomeServer) loadMoreActiveSource()
    }

    /** Next page of the selected source; tracker lists load whole, so only paged sources page. */
    fun loadMoreActiveSource() {
        val source = activeSource() ?: return
        // Tracker lists and the watchlist load whole, so only these two kinds page.
        if (source !is WatchlistSourceItem.HomeServer && source !is WatchlistSourceItem.Catalog) return
        val pageState = sourcePageStates[source.id] ?: return
        // Skips while a page is loading, after paging has ended, or while a load-more job is still
        // active.
        if (pageState.isLoading || !pageState.hasMore || sourceLoadMoreJob?.isActive == true) return
        // Marked as loading before the launch, so a second call in between returns at the check
        // above.
        sourcePageStates[source.id] = pageState.copy(isLoading = true)
        _uiState.value = _uiState.value.copy(isLoadingMore = true)
        // A snapshot of the titles so far; the new page is merged onto it.
        val current = sourceItemsCache[source.id].orEmpty()
        sourceLoadMoreJob = viewModelScope.launch(
            block = WatchlistViewModelLoadMoreActiveSourceClosure(source, this, pageState, current, source.id)
        )
    }

    /**
     * Used for the first page with an empty list and offset 0. It updates the cache and page state
     * even when another source is now selected, but changes the screen only for the selected one.
     */
    private suspend fun loadHomeServerPage(
        source: WatchlistSourceItem.HomeServer,
        currentItems: List<MediaItem>,
        pageState: SourcePageState
    ) {
        val cacheKey = source.id
        val page = try {
            // Asks for 60 titles a page from the saved offset, most recently added first, with
            // propagateErrors set.
            homeServerRepository.loadCatalogItems(
                sourceRef = source.candidate.sourceRef,
                offset = pageState.nextOffset,
                limit = 60,
                sort = HomeServerLibrarySort.RECENTLY_ADDED,
                propagateErrors = true
            )
        } catch (error: Exception) {
            if (error is CancellationException) throw error
            // The old offset stays, so a later load-more retries the same page.
            sourcePageStates[cacheKey] = pageState.copy(isLoading = false)
            if (_uiState.value.selectedSourceId == cacheKey) {
                // The error fills the screen only when there are no titles yet; with titles shown,
                // the earlier error stays and only the toast reports the failure.
                val message = error.message ?: context.getString(R.string.homeserver_connection_failed)
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    error = if (currentItems.isEmpty()) message else _uiState.value.error,
                    toastMessage = message,
                    toastType = ToastType.ERROR,
                    isLoadingMore = false
                )
            }
            return
        }
        // Titles are told apart by home server item id, type and TMDB id, and page titles already
        // held are skipped.
        val existing = currentItems.mapTo(hashSetOf()) { "${it.homeServerItemId}:${it.mediaType}:${it.id}" }
        val merged = currentItems + page.items.filter { "${it.homeServerItemId}:${it.mediaType}:${it.id}" !in existing }
        // Cached even when another source is selected, so switching back shows the page.
        sourceItemsCache[cacheKey] = merged
        // The server's next offset, or else the old offset plus the page size: offset 60 plus a
        // page of 60 gives 120.
        val nextOffset = page.nextOffset ?: (pageState.nextOffset + page.items.size)
        // An offset that did not move on ends paging, so a server repeating a page cannot loop.
        val hasMore = page.hasMore && nextOffset > pageState.nextOffset
        // The new state has isLoading false by default, which releases the load-more guard.
        sourcePageStates[cacheKey] = SourcePageState(hasMore = hasMore, nextOffset = nextOffset)
        if (_uiState.value.selectedSourceId == cacheKey) {
            // publish leaves isLoadingMore alone, so it is cleared in a second write.
            publish(merged, hasMore)
            _uiState.value = _uiState.value.copy(isLoadingMore = false)
        }
    }

    /** Fetches the TMDB logos of [items] that have none yet. */
    fun fetchLogos(items: List<MediaItem>) {
        // Home server titles are skipped. logoRequests.add inside the filter marks each key as
        // asked for, so repeated calls fetch each title's logo once.
        val missing = items.filter { it.homeServerItemId == null && logoRequests.add(watchlistLogoKey(it)) }
        if (missing.isEmpty()) return
        // The missing logos are fetched one after another in a single coroutine.
        viewModelScope.launch { missing.forEach { loadLogo(it) } }
    }

    /** Logos for the cards coming into view. */
    fun prefetchLogos(items: List<MediaItem>) = fetchLogos(items)

    /** The logo of one card. */
    suspend fun ensureLogo(item: MediaItem) {
        // The same guard as fetchLogos, but the load runs in the caller's coroutine.
        if (item.homeServerItemId != null || !logoRequests.add(watchlistLogoKey(item))) return
        loadLogo(item)
    }

    private suspend fun loadLogo(item: MediaItem) {
        val url = try {
            mediaRepository.getLogoUrl(item.mediaType, item.id)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // A failed fetch frees its key so a later call can retry.
            logoRequests.remove(watchlistLogoKey(item))
            null
        } ?: return
        // A new map is written so that the StateFlow emits the change.
        _logos.value = _logos.value + (watchlistLogoKey(item) to url)
    }

    /** Remembers the focused index of a section, so the screen can come back to it. */
    fun saveFocusState(section: Int, index: Int) {
        focusStates[section] = index
    }

    /**
     * Returns 0 when the section was never saved.
     */
    fun savedFocusIndex(section: Int): Int = focusStates[section] ?: 0

    fun dismissToast() {
        // Only the message is cleared; toastType keeps its last value.
        _uiState.value = _uiState.value.copy(toastMessage = null)
    }

    companion object {
        /** Home server library types the library lists: those that hold movies or shows. */
        val BROWSABLE_LIBRARY_TYPES = setOf(
            "movies", "movie", "film", "films", "tvshows", "tvshow", "series", "show", "shows", "tv"
        )
    }
}

/** Key of an item's logo: its media type and TMDB id. */
fun watchlistLogoKey(item: MediaItem): String = "${item.mediaType.name}:${item.id}"
