/*
 * Drives the home screen. The init block wires flows from the profile, settings, IPTV, sync
 * services and the saved catalog list into one HomeUiState flow, then starts the first load.
 * loadHomeData bumps loadHomeRequestId and builds the rows either all at once (TV) or row by row
 * (phone); each asynchronous result is compared with that id, so an older load cannot overwrite a
 * newer one. Beside the rows it keeps caches of logos, hero details and paging in concurrent maps,
 * because network work runs on the IO dispatcher while state is written from the main thread. Rows
 * and continue watching are also stored as JSON per profile, to be shown first on the next start.
 */
package com.zenvaria.tv.ui.screens.home

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import coil.Coil
import coil.request.ImageRequest
import com.zenvaria.tv.R
import com.zenvaria.tv.data.model.CatalogConfig
import com.zenvaria.tv.data.model.CatalogKind
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.IptvChannel
import com.zenvaria.tv.data.model.IptvNowNext
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.CloudSyncCoordinator
import com.zenvaria.tv.data.repository.CloudSyncRepository
import com.zenvaria.tv.data.repository.ContinueWatchingItem
import com.zenvaria.tv.data.repository.IptvRepository
import com.zenvaria.tv.data.repository.ResolvedIptvChannelPolicy
import com.zenvaria.tv.data.repository.StalkerPortalSupport
import com.zenvaria.tv.data.repository.KidsContentFilter
import com.zenvaria.tv.data.repository.LauncherContinueWatchingRepository
import com.zenvaria.tv.data.repository.MdbListRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.TraktSyncService
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.repository.sync.RemoteSyncManager
import com.zenvaria.tv.network.IptvAccountUsage
import com.zenvaria.tv.network.IptvProviderAccount
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import com.zenvaria.tv.updater.ApkDownloader
import com.zenvaria.tv.updater.ApkInstallWorker
import com.zenvaria.tv.updater.AppUpdateRepository
import com.zenvaria.tv.updater.UpdatePreferences
import com.zenvaria.tv.updater.UpdateStatus
import com.zenvaria.tv.updater.UpdateStatusManager
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.detectDeviceType
import com.zenvaria.tv.util.settingsDataStore
import com.zenvaria.tv.util.traktDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * The home screen's rows: the active profile's saved catalogs, each filled from its source, in
 * the saved order, with a hero title. Reloads when the profile's catalogs change.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val mediaRepository: MediaRepository,
    val catalogRepository: CatalogRepository,
    val profileManager: ProfileManager,
    val iptvRepository: IptvRepository,
    val traktRepository: TraktRepository,
    val watchlistRepository: WatchlistRepository,
    val remoteSyncManager: RemoteSyncManager,
    val watchHistoryRepository: WatchHistoryRepository,
    val cloudSyncRepository: CloudSyncRepository,
    val mdbListRepository: MdbListRepository,
    val launcherContinueWatchingRepository: LauncherContinueWatchingRepository,
    val kidsContentFilter: KidsContentFilter,
    val tmdbPriorityDispatcher: TmdbPriorityDispatcher,
    val updateStatusManager: UpdateStatusManager,
    val appUpdateRepository: AppUpdateRepository,
    val apkDownloader: ApkDownloader,
    val updatePreferences: UpdatePreferences,
    val personalListsRepository: PersonalListsRepository,
    val traktSyncService: TraktSyncService,
    val cloudSyncCoordinator: CloudSyncCoordinator,
) : ViewModel() {

    /**
     * Every writer replaces the whole state with copy() built from the current value. Fields that
     * a copy does not name therefore keep what they held.
     */
    internal val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    /** The Kids filter of the active profile; home shows only the titles it allows. */
    val kidsFilterState: StateFlow<KidsContentFilter.State> = kidsContentFilter.state

    /** The rows as shown under [kids]: titles it refuses are left out, and rows left empty go. */
    fun visibleCategories(categories: List<Category>, kids: KidsContentFilter.State): List<Category> =
        kidsContentFilter.filterCategories(categories, kids)

    /** Id of the newest home load; the results of an older one are dropped. */
    @Volatile
    internal var loadHomeRequestId = 0L

    /** How far each row (by id) is loaded, and where its next page starts. */
    class CategoryPaginationState(
        var loadedCount: Int,
        var hasMore: Boolean,
        var nextOffset: Int? = null,
    )

    /** The saved catalogs the last load read; null before it read them. */
    @Volatile
    private var lastSavedCatalogs: List<CatalogConfig>? = null

    /**
     * Keyed by row id. Built-in rows get a fresh entry after each TV load, while custom rows set
     * theirs as their pages arrive. The phone load compares entries by object identity to tell
     * whether it produced a row.
     */
    internal val categoryPaginationStates = ConcurrentHashMap<String, CategoryPaginationState>()

    /** One custom row loads at a time on a low-RAM device, two otherwise. */
    val isLowRamDevice: Boolean =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.isLowRamDevice == true

    /** Rows whose next page is being loaded. */
    private val categoriesLoadingMore = ConcurrentHashMap.newKeySet<String>()

    /** The content language and IPTV-favorites setting of the last profile settings seen; null before the first. */
    @Volatile
    internal var observedContentLanguage: String? = null

    @Volatile
    internal var observedIptvFavoritesOnHome: Boolean? = null

    /** The hero trailer request on its way, and the title (type:id) it is for. */
    internal var heroTrailerJob: Job? = null
    /**
     * A new request's "type:id" key is compared with this one. The same key returns early, so
     * focusing the same hero again does not restart its trailer lookup.
     */
    internal var heroTrailerRequestKey: String? = null

    /** The continue watching row's titles as last shown, and when (elapsed realtime) they were read. */
    @Volatile
    internal var lastContinueWatchingItems: List<MediaItem> = emptyList()

    /**
     * A value of 0 means continue watching was never read, and the next read is never skipped.
     * Otherwise a read within 30 s is skipped unless forced: with the last read at 100 000 ms, a
     * call at 120 000 ms is skipped and one at 131 000 ms runs.
     */
    @Volatile
    internal var lastContinueWatchingUpdateMs = 0L

    /** When (wall clock) each title ("type:id") was dismissed from continue watching here. */
    internal val dismissedContinueWatchingAt = ConcurrentHashMap<String, Long>()

    /** The profile whose watchlist the home row shows; null while the row is off. */
    @Volatile
    internal var homeWatchlistProfileId: String? = null

    /**
     * Holds the watchlist row's titles. Each emission rebuilds that row in the UI state through
     * the collector in observeHomeWatchlist.
     */
    internal val _homeWatchlistItems = MutableStateFlow<List<MediaItem>>(emptyList())

    /** Asks the home watchlist row to read the remote watchlist again (at most once a minute). */
    internal val homeWatchlistRefreshes = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /** The profile the shown rows are for; null before the first. */
    @Volatile
    internal var activeRuntimeProfileId: String? = null

    /** Counts the changes of where continue watching comes from ([HomeTrackingState]). */
    @Volatile
    internal var homeTrackingRevision = 0

    /** The continue watching read on its way; a newer one replaces it. */
    private var continueWatchingFetchJob: Job? = null

    /** Where home's network reads run. */
    internal val networkDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * The watched lookup (watched movie ids, started show ids) of the last badge pass, when
     * (elapsed realtime) it ran, and the rows it wrote, which the badge collector then skips.
     */
    @Volatile
    internal var lastWatchedBadgesLookup: Pair<Set<Int>, Set<Int>>? = null

    /**
     * Stays 0 until the first badge pass. refreshWatchedBadges passes whether it is non-zero when
     * it picks the pause before a pass.
     */
    @Volatile
    internal var lastWatchedBadgesRefreshMs = 0L

    @Volatile
    internal var lastWatchedBadgesCategories: List<Category>? = null

    /** The badge pass waiting or running; a newer request replaces it. */
    private var watchedBadgesJob: Job? = null

    /** The quiet notice of a new release (when updates are told quietly); null when there is none. */
    internal val _quietUpdateNotice = MutableStateFlow<String?>(null)
    val quietUpdateNotice: StateFlow<String?> = _quietUpdateNotice.asStateFlow()

    /** When (elapsed realtime) home started, and the hero update waiting or running. */
    private val startedAtMs = SystemClock.elapsedRealtime()
    /**
     * Each updateHeroItem cancels this job, so only the last title that got focus becomes the
     * hero.
     */
    private var heroUpdateJob: Job? = null

    /** The favorite channels row's guide refresh that waits. */
    private var favoriteTvEpgRefreshJob: Job? = null

    /** The update check on its way. */
    private var updateCheckJob: Job? = null

    /** IMDb ratings of the cards by "<mediaType>_<id>" (e.g. "MOVIE_603" to "8.7"). */
    val cardImdbRatings: SnapshotStateMap<String, String> = mutableStateMapOf()

    /**
     * The hero titles' textless art: "<mediaType>_<id>:poster" and ":backdrop" hold image
     * addresses, ":checked" marks a title already looked up.
     */
    val heroTextlessArt: SnapshotStateMap<String, String> = mutableStateMapOf()

    /** The title logos the cards show, by "<mediaType>_<id>"; written on the main thread. */
    val cardLogoUrls: SnapshotStateMap<String, String> = mutableStateMapOf()

    /** The title logos found so far, by "<mediaType>_<id>"; the cards get them in batches. */
    private val logoCache = ConcurrentHashMap<String, String>()

    /** Logo keys whose lookup is under way; a key is asked for once at a time. */
    internal val logoFetchInFlight: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /** The background logo pass of each row (by index) under way. */
    internal val preloadCategoryJobs = ConcurrentHashMap<Int, Job>()

    /** The publish of the logo cache to the cards that waits, and the backdrop warm-up that waits for idle. */
    private var logoCachePublishJob: Job? = null
    /**
     * Each scheduleIdleBackdropPreload cancels and replaces this job, which restarts the idle
     * wait.
     */
    private var idleBackdropPreloadJob: Job? = null

    /**
     * The hero details read so far (by [heroDetailsKey]), the titles whose details are being read,
     * and how many of those reads run at once.
     */
    internal val heroDetailsCache = ConcurrentHashMap<String, HeroDetailsSnapshot>()
    /**
     * A key is added before its read starts and removed in finally. A failed or cancelled read
     * therefore lets the title be read again later.
     */
    internal val heroDetailsFetchInFlight: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Property initializers run top to bottom, and isLowRamDevice is declared above, so its value
     * is already set when this runs. Reading one permit or two depends on that order.
     */
    internal val heroDetailsPrefetchSemaphore = Semaphore(if (isLowRamDevice) 1 else 2)

    /** How many titles of the focused row, of another row, and how many backdrops of a row are warmed ahead. */
    internal val prioritizedLogoPrefetchItems = if (isLowRamDevice) 6 else 12
    internal val incrementalLogoPrefetchItems = if (isLowRamDevice) 3 else 6
    internal val incrementalBackdropPrefetchItems = if (isLowRamDevice) 1 else 3

    /** Rows whose logos the screen looks up first (the focused row and the two below it). */
    internal val initialLogoPrefetchRows = 3

    /**
     * The collectors start in this order. loadHomeData runs before the cache read below, so the
     * cache restore can tell whether a newer load has begun since.
     */
    init {
        // The profile's home settings: the content language (a change reloads the rows) and the trailer preview.
        viewModelScope.launch {
            observeHomeProfilePreferences(profileManager.activeProfileId, context.settingsDataStore.data)
                .collect(HomeViewModelClosure9x1(this@HomeViewModel))
        }
        // Other IPTV sources mean other channels: the favorite channels row is built anew.
        viewModelScope.launch {
            // drop(1) skips the config that is current at subscription, which the first load
            // already reads; only later source changes rebuild the favorite row.
            // distinctUntilChanged ignores emissions whose derived key did not change.
            HomeViewModelInvokeSuspendInlinedMapClosure7x1(iptvRepository.observeConfig()).distinctUntilChanged().drop(1)
                .collect { key -> HomeViewModelClosure7x2(this@HomeViewModel).invoke(key) }
        }
        // A later change of the favorite channels updates their row; the first list is the one the load reads.
        viewModelScope.launch {
            val onFavorites = HomeViewModelClosure8x1(this@HomeViewModel)
            iptvRepository.observeFavoriteChannels().drop(1).collect { ids -> onFavorites(ids) }
        }
        observeHomeWatchlist()
        // The IPTV movie and series lists are read ahead, so a title's VOD sources come from the cache.
        viewModelScope.launch(networkDispatcher, block = HomeViewModelClosure19x1(this@HomeViewModel))
        // A profile whose Trakt or MDBList sign-in needs renewing, or whose Trakt sync has been
        // paused for an hour, is told once.
        viewModelScope.launch {
            HomeViewModelInvokeSuspendInlinedFilterClosure2x1(traktRepository.connection).collect(HomeViewModelClosure2x2(this@HomeViewModel))
        }
        // collectLatest cancels a handler that is still running when a new pause state arrives.
        viewModelScope.launch { traktRepository.syncPause.collectLatest(HomeViewModelClosure3x1(this@HomeViewModel)) }
        viewModelScope.launch {
            HomeViewModelInvokeSuspendInlinedFilterClosure4x1(mdbListRepository.getConnection()).collect(HomeViewModelClosure4x2(this@HomeViewModel))
        }
        // New rows get their watched badges: at once from the last lookup, then from a fresh pass.
        viewModelScope.launch(block = HomeViewModelClosure5(this@HomeViewModel))
        // loadHomeData increments loadHomeRequestId before it starts any coroutine. The value read
        // just below is therefore this first load's id.
        loadHomeData()
        // The rows of the last load come back from the cache while the first load runs.
        val firstRequestId = loadHomeRequestId
        viewModelScope.launch {
            val cached = readCategoriesCache()
            val hero = chooseInitialHero(cached)
            // The cached rows apply only while no newer load has begun and the cache is not empty.
            // A refresh or a profile switch in the meantime leaves them unused.
            if (cached.isNotEmpty() && firstRequestId == loadHomeRequestId) {
                withContext(
                    Dispatchers.Main.immediate,
                    HomeViewModelClosure17x1(this@HomeViewModel, cached, hero, hero?.let { getCachedLogo("${it.mediaType}_${it.id}") })
                )
            }
        }
        // A change of the catalogs approved for the profile (Kids mode) reloads the rows.
        viewModelScope.launch {
            // distinctUntilChanged drops combined values equal to the previous one. The collector
            // gets a fresh AtomicReference holding null, which is its own state across emissions.
            combine(profileManager.activeProfileId, context.settingsDataStore.data, HomeViewModelClosure25x1())
                .distinctUntilChanged()
                .collect(HomeViewModelClosure25x2(AtomicReference(null), this@HomeViewModel))
        }
        // The update state becomes home's banner and dialog; a silent check looks for a newer release.
        viewModelScope.launch { updateStatusManager.status.collect(HomeViewModelClosure26x1(this@HomeViewModel, AtomicReference(null))) }
        // A check that is already running makes this call return at once, so the startup check and
        // a manual check never run together.
        checkForAppUpdates(silent = true)
        // A change of where continue watching comes from (sync provider, read mode, sign-ins) reads it again.
        viewModelScope.launch {
            // drop(1) skips the state that is current at subscription. The profile collector below
            // already reads continue watching for the first profile.
            observeHomeTrackingState(profileManager.activeProfileId, context.settingsDataStore.data, context.traktDataStore.data)
                .drop(1)
                .collect(HomeViewModelClosure20x1(this@HomeViewModel))
        }
        // The first profile reads its continue watching at once; a switch to another resets the rows and reloads.
        viewModelScope.launch { profileManager.currentProfileId.collect(HomeViewModelClosure6x1(this@HomeViewModel)) }
        // A completed Trakt sync reads continue watching again; the state of the cloud pushes is kept.
        viewModelScope.launch { traktSyncService.syncStatus.collect(HomeViewModelClosure21x1(this@HomeViewModel)) }
        viewModelScope.launch { cloudSyncCoordinator.status.collect(HomeViewModelClosure15x1(this@HomeViewModel)) }
        // Each saved or removed continue watching entry of the profile changes the row at once.
        viewModelScope.launch { traktRepository.continueWatchingUpdates.collect(HomeViewModelClosure13x1(this@HomeViewModel)) }
        // A change of one of the profile's lists reloads the rows of its provider's lists.
        viewModelScope.launch { personalListsRepository.changes.collect(HomeViewModelClosure1x1(this@HomeViewModel)) }
        // Only a list other than the one the last load read (a new profile's defaults included) reloads.
        viewModelScope.launch {
            // lastSavedCatalogs is null until a load has read the saved list, so emissions before
            // then are ignored.
            catalogRepository.observeCatalogs()
                .filter { catalogs -> lastSavedCatalogs.let { it != null && it != catalogs } }
                .collect(HomeViewModelClosure24x1(this@HomeViewModel))
        }
    }

    /**
     * Loads the rows of the saved catalogs. Rows already shown stay until the new ones arrive;
     * a load that gives no rows leaves an error.
     */
    fun loadHomeData() {
        // The pre-increment makes this load the newest one. Later steps, and every closure given
        // requestId, compare it with loadHomeRequestId and give up once a newer load exists.
        val requestId = ++loadHomeRequestId
        // With no rows shown the screen shows loading, as on a cold start. With rows shown it only
        // marks a refresh, so those rows stay visible.
        _uiState.value = _uiState.value.copy(
            isLoading = _uiState.value.categories.isEmpty(),
            isRefreshing = _uiState.value.categories.isNotEmpty(),
        )
        // Flags the load when no row has come after a while.
        viewModelScope.launch(block = HomeViewModelLoadMobileHomeDataProgressiveClosure6(requestId, this))
        // The continue watching row is read once the catalog rows have had their start.
        viewModelScope.launch(block = HomeViewModelLoadHomeDataClosure1x16(requestId, this))
        // A phone shows each row as soon as its catalog's first page comes.
        if (detectDeviceType(context) == DeviceType.PHONE) {
            // The phone returns here, so the TV code below never runs for it. The two launches
            // above run on both kinds of device.
            loadMobileHomeDataProgressive(requestId)
            return
        }
        viewModelScope.launch {
            val savedCatalogs = loadSavedCatalogs()
            // Recorded before any row arrives, so updateMobileCategoryRow, paging and the catalogs
            // collector all see the list this load uses.
            lastSavedCatalogs = savedCatalogs
            // The favorite IPTV channels are a row while the profile shows them on home; when the
            // sources can't be read the row shown keeps the channels still favorite.
            val storedFavoriteIds = HomeViewModelLoadHomeDataStoredFavoriteIdsClosure1x1(this@HomeViewModel).invoke(this)
            // With no stored favorites, or with the setting off, the IPTV sources are not read at
            // all.
            val favoriteTvOutcome = if (storedFavoriteIds.isEmpty() || !iptvFavoritesShownOnHome()) {
                FavoriteTvOutcome.Empty
            } else {
                try {
                    buildFavoriteTvCategory()?.let { FavoriteTvOutcome.Available(it) } ?: FavoriteTvOutcome.Empty
                } catch (e: Exception) {
                    // CancellationException is itself an Exception, so it is rethrown to let the
                    // load's cancellation pass. Otherwise it would be taken for unreadable
                    // sources.
                    if (e is CancellationException) throw e
                    FavoriteTvOutcome.Unavailable
                }
            }
            // The rows of the saved catalogs: the built-in rows show first, with the continue
            // watching list kept from the last read, while add-on and list catalogs load beside them.
            val loadedFreshCatalogRows = AtomicReference<Boolean?>(null)
            // Continue watching and the watchlist row are set apart, because no catalog load
            // produces them. withLiveRows later puts them back ahead of the fresh rows.
            val currentBaseCategories = _uiState.value.categories.filterNot { it.id == "continue_watching" || it.id == HOME_WATCHLIST_ROW_ID }
            val cachedContinueWatching = readContinueWatchingCache()
            // coroutineScope returns only after every child the builder started has finished, so
            // the list is complete here. A failing child cancels its siblings and the failure is
            // rethrown from this point.
            val categories = coroutineScope {
                HomeViewModelLoadHomeDataCategoriesClosure1x1(
                    savedCatalogs, this@HomeViewModel, loadedFreshCatalogRows, cachedContinueWatching,
                    currentBaseCategories, requestId, favoriteTvOutcome, storedFavoriteIds
                ).invoke(this)
            }
            // Add-on, list and recommendation rows set their paging as they came.
            val customIds = savedCatalogs.filter { isCustomCatalogConfig(it) || isWeTrakrRecommendationRow(it.id) }.mapTo(HashSet()) { it.id }
            // Only the Available outcome gives a row. Empty and Unavailable both give null here.
            val favoriteTvRow = (favoriteTvOutcome as? FavoriteTvOutcome.Available)?.category
            // The favorite channels row, when not saved, comes last.
            val rows = categories + listOfNotNull(favoriteTvRow?.takeIf { row -> savedCatalogs.none { it.id == row.id } })
            // Null when every row is empty or holds only placeholders; the early display is then
            // skipped.
            val hero = chooseInitialHero(rows)
            // The rows show at once, merged into those on screen in the saved order.
            if (hero != null) {
                withContext(
                    Dispatchers.Main.immediate,
                    HomeViewModelLoadHomeDataCategoriesClosure1x1x3(requestId, this@HomeViewModel, rows, savedCatalogs, hero)
                )
            }
            // From here on a newer load owns the state. This load then neither reports an error
            // nor replaces the rows.
            if (requestId != loadHomeRequestId) return@launch
            // A load that gave no row of its own (only the rows already shown) failed.
            if (rows.isEmpty() || loadedFreshCatalogRows.get() != true || rows.all { row -> currentBaseCategories.any { it === row } }) {
                // Rows already shown stay; the error tells of the failed load.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isRefreshing = false,
                    isLoadError = _uiState.value.categories.isEmpty(),
                    error = context.getString(R.string.home_failed_load_content),
                )
            } else {
                // Then they replace them, so the rows of removed catalogs go. The hero stays while
                // its title is still in a row.
                val shownHero = _uiState.value.heroItem?.takeIf { shown ->
                    rows.any { row -> row.items.any { it.id == shown.id && it.mediaType == shown.mediaType } }
                } ?: hero
                // Each row holds the first page of its catalog; a custom row's paging was set as it came.
                rows.filterNot { it.id in customIds }.forEach { row ->
                    categoryPaginationStates[row.id] = CategoryPaginationState(row.items.size, hasMore = true, nextOffset = FIRST_PAGE + 1)
                }
                // The favorite channels row reads its guide again a while after it came.
                favoriteTvEpgRefreshJob?.cancel()
                // The guide refresh starts only for a favorite_tv row. The previous refresh was
                // cancelled just above either way, so a load without that row leaves none running.
                rows.firstOrNull { it.id == "favorite_tv" }?.let { favTvCat ->
                    favoriteTvEpgRefreshJob = viewModelScope.launch(block = HomeViewModelLoadHomeDataClosure1x15(this@HomeViewModel, favTvCat))
                }
                // categoryHasMoreMap reads the paging set above. Built-in rows give true, custom
                // rows give what their pages reported, and a row without an entry counts as having
                // more.
                _uiState.value = _uiState.value.copy(
                    isLoading = false,
                    isRefreshing = false,
                    isLoadError = false,
                    categories = withLiveRows(rows),
                    error = null,
                    heroItem = shownHero,
                    categoryHasMoreMap = rows.associate { it.id to (categoryPaginationStates[it.id]?.hasMore ?: true) },
                )
                // Set only on a successful load, so a failed load never overwrites these fallback
                // rows.
                lastResolvedBaseCategories = rows
                // Sets isContentReady only if this is still the newest load.
                markHomeDataLoadSuccessful(requestId)
                // The rows are kept for the next start.
                viewModelScope.launch(networkDispatcher, block = HomeViewModelLoadHomeDataClosure1x12(this@HomeViewModel, AtomicReference(_uiState.value.categories)))
                // The logos of the rows below the first ones the screen looks up are looked up a row at a time.
                viewModelScope.launch(block = HomeViewModelLoadHomeDataClosure1x13(this@HomeViewModel, AtomicReference(_uiState.value.categories)))
            }
        }
    }

    /**
     * The phone's load [requestId]: rows of catalogs no longer saved go, the continue watching and
     * favorite channels rows show first, then each saved catalog's row as its first page comes (at
     * most two add-on and list catalogs at a time); a load that gave no row leaves an error.
     */
    private fun loadMobileHomeDataProgressive(requestId: Long) {
        viewModelScope.launch {
            val savedCatalogs = loadSavedCatalogs()
            lastSavedCatalogs = savedCatalogs
            // Checked after the saved list is read, because that read suspends and a newer load
            // may have started meanwhile.
            if (requestId != loadHomeRequestId) return@launch
            // Rows of removed catalogs go before any new row arrives, so a stale row never sits
            // among fresh ones.
            _uiState.value = _uiState.value.copy(categories = dropCategoriesMissingFromSavedCatalogs(_uiState.value.categories, savedCatalogs))
            val cached = readContinueWatchingCache()
            // An empty cache adds no continue watching row here, and whatever row is shown stays.
            if (cached.isNotEmpty()) {
                // Built under the id continue_watching, which every other path uses to filter and
                // replace this row.
                val cwCat = Category(id = "continue_watching", title = context.getString(R.string.continue_watching), items = cached.map { it.toMediaItem(context) })
                withContext(Dispatchers.Main.immediate, HomeViewModelLoadMobileHomeDataProgressiveClosure2x1(requestId, this@HomeViewModel, cwCat))
            }
            val storedFavoriteIds = HomeViewModelLoadHomeDataStoredFavoriteIdsClosure1x1(this@HomeViewModel).invoke(this)
            // The same gate as the TV load: with no favorites, or with the setting off, the result
            // is null and the sources are not read.
            val favCat = if (storedFavoriteIds.isEmpty() || !iptvFavoritesShownOnHome()) null else try {
                buildFavoriteTvCategory()
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                // When the sources fail, the row already shown (if any) is used again, so a brief
                // failure does not blank the channels.
                _uiState.value.categories.firstOrNull { it.id == "favorite_tv" }
            }
            if (favCat != null) {
                withContext(Dispatchers.Main.immediate, HomeViewModelLoadMobileHomeDataProgressiveClosure3x1(requestId, this@HomeViewModel, favCat))
                // The favorite channels row reads its guide again a while after it came.
                favoriteTvEpgRefreshJob?.cancel()
                favoriteTvEpgRefreshJob = viewModelScope.launch(block = HomeViewModelLoadHomeDataClosure1x15(this@HomeViewModel, favCat))
            } else if (requestId == loadHomeRequestId) {
                // Only the newest load removes the row. An old load that finishes late therefore
                // cannot drop a row that a newer load added.
                _uiState.value = _uiState.value.copy(categories = _uiState.value.categories.filterNot { it.id == "favorite_tv" })
            }
            // Limits how many custom catalog rows load at once. With 1 permit on a low-RAM device,
            // a second add-on row waits for the first; built-in rows are not given the gate and
            // never wait.
            val rowGate = Semaphore(if (isLowRamDevice) 1 else 2)
            // A row that comes sets its paging anew: the load gave a row of its own.
            val pagingBefore = HashMap(categoryPaginationStates)
            // Collection rails and tiles are shown by other screens, and favorite_tv was handled
            // above, so none of them starts a row job.
            val rowJobs = savedCatalogs.filterNot { isCollectionRailConfig(it) || isCollectionTileConfig(it) || it.id == "favorite_tv" }.map { config ->
                if (isCustomCatalogConfig(config)) {
                    // Each job runs on the IO dispatcher as a child of this coroutine, so
                    // cancelling the load cancels every row job.
                    launch(networkDispatcher, block = HomeViewModelLoadMobileHomeDataProgressiveClosure5x1(rowGate, this@HomeViewModel, config, requestId))
                } else {
                    launch(networkDispatcher, block = HomeViewModelLoadMobileHomeDataProgressiveClosure4x1(config, this@HomeViewModel, requestId))
                }
            }
            // Waits for every row job, so success is judged on the whole set.
            rowJobs.joinAll()
            if (requestId != loadHomeRequestId) return@launch
            // A row counts as produced when its paging entry exists and is a different object from
            // the one in the snapshot taken before the jobs. An entry replaced by
            // updateMobileCategoryRow passes; one left untouched or removed does not.
            val gaveRows = savedCatalogs.any { config -> categoryPaginationStates[config.id].let { it != null && it !== pagingBefore[config.id] } }
            // Rows already shown stay; the error tells of a load that gave none.
            _uiState.value = if (gaveRows) {
                _uiState.value.copy(isLoading = false, isRefreshing = false, isLoadError = false, error = null)
            } else {
                // isLoadError is set only when no row is shown at all. A screen that still has old
                // rows keeps them, together with the error text.
                _uiState.value.copy(
                    isLoading = false,
                    isRefreshing = false,
                    isLoadError = _uiState.value.categories.isEmpty(),
                    error = context.getString(R.string.home_failed_load_content),
                )
            }
        }
    }

    /**
     * Focus rests on the title [itemIndex] of the row [rowIndex] ([category] when given, else the
     * row shown there): its logo is looked up first, then those of the titles around it.
     */
    fun onFocusChanged(rowIndex: Int, itemIndex: Int, prioritize: Boolean = false, category: Category? = null) {
        // A given category wins over the index, so a caller holding a filtered list can pass the
        // exact row. An index beyond the rows returns at once.
        val row = category ?: _uiState.value.categories.getOrNull(rowIndex) ?: return
        // Collection rows show tiles that open collections, so they get no logo or detail reads.
        if (row.id.startsWith("collection_row_")) return
        // Null when the index is out of range, when the card is a placeholder or a channel, or
        // when its logo is already cached. Only the prefetches at the end then run.
        val focused = row.items.getOrNull(itemIndex)
            ?.takeIf { isActionableMediaItem(it) && !isIptvItem(it) && !hasCachedLogo("${it.mediaType}_${it.id}") }
        // add returns false when the key is already in flight, so two quick focus events on one
        // card start a single lookup.
        if (focused != null && logoFetchInFlight.add("${focused.mediaType}_${focused.id}")) {
            viewModelScope.launch {
                val logoJobs = listOf(focused).map { item ->
                    async(networkDispatcher, block = HomeViewModelOnFocusChangedLogoJobsClosure1x1x1(item, this@HomeViewModel))
                }
                // Each job yields a key and url pair, or null when no logo was found. The nulls
                // are dropped and the pairs become the map.
                val resolved = logoJobs.awaitAll().filterNotNull().toMap()
                if (resolved.isNotEmpty()) {
                    // The publish is scheduled only when the cache changed. With prioritize it
                    // happens at once instead of after the 150 ms wait that gathers logos.
                    if (putCachedLogos(resolved)) scheduleLogoCachePublish(prioritizeVisible = prioritize)
                    preloadLogoImages(resolved.values.toList())
                }
            }
        }
        // These run on every focus change, whether or not the focused card's own logo was looked
        // up above.
        prefetchLogosAroundCategoryPosition(row, itemIndex)
        prefetchHeroDetailsForFocusWindow(row, itemIndex)
    }

    /**
     * Reads ahead the hero details of the titles around [position] in [category] that have none
     * yet, and warms the network logos they name.
     */
    fun prefetchHeroDetailsForFocusWindow(category: Category, position: Int) {
        // The window spans 2 cards before and 4 after: focus at 5 covers indexes 3 to 9. Focus at
        // 1 starts at 0 and covers 0 to 6, so near the start of a row fewer cards come before the
        // focused one.
        val from = (position - LOGO_WINDOW_BEFORE).coerceAtLeast(0)
        val itemsToLoad = category.items.drop(from).take(LOGO_WINDOW_BEFORE + LOGO_WINDOW_AFTER + 1).filter { item ->
            item.id > 0 && !item.isHomeServer && !item.isAddonNative && isActionableMediaItem(item) && !isIptvItem(item) &&
                getCachedHeroDetailsSnapshot(item)?.fullyLoaded != true && heroDetailsFetchInFlight.add(heroDetailsKey(item))
        }
        if (itemsToLoad.isEmpty()) return
        viewModelScope.launch {
            // coroutineScope returns only once every read the closure started has finished, so all
            // the logos are known before they are warmed.
            val providerLogoUrls = coroutineScope { HomeViewModelPrefetchHeroDetailsForFocusWindowProviderLogoUrlsClosure(itemsToLoad, this@HomeViewModel).invoke(this) }
            if (providerLogoUrls.isNotEmpty()) preloadLogoImages(providerLogoUrls)
        }
    }

    /** The key of [item] in [heroDetailsCache]. */
    fun heroDetailsKey(item: MediaItem): String = "${item.mediaType}_${item.id}"

    fun getCachedHeroDetailsSnapshot(item: MediaItem): HeroDetailsSnapshot? = heroDetailsCache[heroDetailsKey(item)]

    /**
     * Reads the full details of [item] and the logo of its network (a series' own, else its first
     * streaming service's) side by side; null when neither came.
     */
    suspend fun loadHeroDetailsSnapshot(item: MediaItem): HeroDetailsSnapshot? = coroutineScope {
        // Both reads start before either is awaited, so the call takes as long as the slower read,
        // not the two together.
        val detailsDeferred = async(block = HomeViewModelLoadHeroDetailsSnapshotDetailsDeferredClosure2x1(item, this@HomeViewModel))
        val providerLogoDeferred = async(block = HomeViewModelLoadHeroDetailsSnapshotProviderLogoDeferredClosure2x1(this@HomeViewModel, item))
        val details = detailsDeferred.await()
        val providerLogo = providerLogoDeferred.await()
        // The network logo of the details wins, and the provider logo fills in when the details
        // have none.
        val networkLogo = details?.primaryNetworkLogo ?: providerLogo
        // fullyLoaded is true only when details came. A snapshot holding only a logo is cached but
        // counts as not loaded, so both the focus prefetch and scheduleHeroDetailsFetch read the
        // title again later.
        if (details == null && networkLogo == null) null else HeroDetailsSnapshot(details, networkLogo, fullyLoaded = details != null)
    }

    /** The logo of the first streaming service offering the title in the content language's region; null when none or unread. */
    suspend fun resolvePrimaryNetworkLogo(mediaType: MediaType, mediaId: Int): String? = try {
        // The region is the part after the first hyphen of the content language: "en-US" gives
        // "US". A language without a hyphen, such as "en", gives an empty region.
        val region = mediaRepository.getContentLanguage().substringAfter('-', "")
        // Services without a logo are skipped, and the first one that has a logo is taken.
        mediaRepository.getStreamingServices(mediaType, mediaId, region).services.firstNotNullOfOrNull { it.logoUrl }
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        null
    }

    /** [item] with what [snapshot] read of it: overview, dates, ratings, length, art it lacks, genres and network logo. */
    fun withHeroDetails(item: MediaItem, snapshot: HeroDetailsSnapshot): MediaItem {
        // When only a logo was read, the item keeps everything else. A null logo in the snapshot
        // keeps the item's own logo.
        val details = snapshot.details ?: return item.copy(primaryNetworkLogo = snapshot.primaryNetworkLogo ?: item.primaryNetworkLogo)
        // Text, dates and ratings prefer the details unless those are blank. The image and the
        // backdrop prefer the item's own and only fill gaps. For example, a blank item overview
        // takes the details' overview, while an item poster that is set stays.
        return item.copy(
            overview = details.overview.ifBlank { item.overview },
            year = details.year.ifBlank { item.year },
            releaseDate = details.releaseDate.ifBlank { item.releaseDate },
            tmdbRating = details.tmdbRating.ifBlank { item.tmdbRating },
            duration = details.duration.ifBlank { item.duration },
            image = item.image.ifBlank { details.image },
            backdrop = item.backdrop ?: details.backdrop,
            genreIds = details.genreIds.ifEmpty { item.genreIds },
            totalEpisodes = details.totalEpisodes ?: item.totalEpisodes,
            primaryNetworkLogo = snapshot.primaryNetworkLogo ?: item.primaryNetworkLogo,
        )
    }

    /**
     * The title [item] as the view-all page previews it, with its hero details (read once, then
     * from the cache); titles not from TMDB stay as they are.
     */
    suspend fun loadViewAllPreview(item: MediaItem): MediaItem =
        withContext(networkDispatcher) { HomeViewModelLoadViewAllPreviewClosure2(item, this@HomeViewModel).invoke(this) }

    /** Looks up the logos of the titles just before and after [position] in [category] that have none yet. */
    fun prefetchLogosAroundCategoryPosition(category: Category, position: Int) {
        val from = (position - LOGO_WINDOW_BEFORE).coerceAtLeast(0)
        val itemsToLoad = category.items.drop(from).take(LOGO_WINDOW_BEFORE + LOGO_WINDOW_AFTER + 1).filter { item ->
            val key = "${item.mediaType}_${item.id}"
            // The in-flight add comes last, so a key is claimed only by a title that passed every
            // other check. A skipped title is never left marked as in flight.
            isActionableMediaItem(item) && !isIptvItem(item) && !hasCachedLogo(key) && logoFetchInFlight.add(key)
        }
        if (itemsToLoad.isEmpty()) return
        viewModelScope.launch(block = HomeViewModelPrefetchLogosAroundCategoryPositionClosure(itemsToLoad, this))
    }

    /**
     * Looks up the logos of the first titles of the row [categoryIndex] ([category] when given)
     * and warms its backdrops; [force] marks the row on screen, whose pass goes first and is not
     * held back by one under way.
     */
    fun preloadLogosForCategory(categoryIndex: Int, force: Boolean = false, category: Category? = null) {
        // A non-forced pass is dropped while an earlier pass for the same row still runs. A forced
        // pass always starts.
        if (!force && preloadCategoryJobs[categoryIndex]?.isActive == true) return
        val targetJob = viewModelScope.launch(block = HomeViewModelPreloadLogosForCategoryTargetJobClosure(force, this, category, categoryIndex))
        // Forced jobs are not recorded, so they neither block nor replace the tracked pass of
        // their row.
        if (!force) preloadCategoryJobs[categoryIndex] = targetJob
    }

    /** The logo found for [key] ("<mediaType>_<id>"); null when none was. */
    fun getCachedLogo(key: String): String? = logoCache[key]

    fun hasCachedLogo(key: String): Boolean = logoCache.containsKey(key)

    fun putCachedLogo(key: String, logoUrl: String) {
        logoCache[key] = logoUrl
    }

    /** Adds [logos] to the cache; true when one of them was new or changed. */
    fun putCachedLogos(logos: Map<String, String>): Boolean {
        var changed = false
        // put returns the previous value, so any difference from the new url means the key was new
        // or changed. An unchanged url leaves changed false, and the caller then schedules no
        // publish.
        logos.forEach { (key, url) -> if (logoCache.put(key, url) != url) changed = true }
        return changed
    }

    /**
     * Hands the logo cache to the cards: at once for the row on screen ([prioritizeVisible]),
     * else after a short wait that gathers the logos found meanwhile.
     */
    fun scheduleLogoCachePublish(prioritizeVisible: Boolean = false) {
        // A delayed publish that is already waiting copies the cache only when it fires, so it
        // also takes in logos found since; a second non-priority request therefore returns. A
        // priority request cancels that publish and publishes now.
        if (!prioritizeVisible && logoCachePublishJob?.isActive == true) return
        logoCachePublishJob?.cancel()
        logoCachePublishJob = viewModelScope.launch {
            delay(if (prioritizeVisible) 0L else LOGO_PUBLISH_DELAY_MS)
            // The copy is taken after the wait, so logos added during it are included, and the
            // cards get a fixed snapshot instead of the live map.
            withContext(Dispatchers.Main.immediate, HomeViewModelClosure16x1(this@HomeViewModel, HashMap(logoCache)))
        }
    }

    /** The cards' logos become [logos]. */
    fun replaceCardLogoState(logos: Map<String, String>) {
        // Keys absent from the new map are removed first, so the cards' map ends equal to logos.
        cardLogoUrls.keys.retainAll(logos.keys)
        // Only new or changed entries are written, so a card whose logo stayed the same sees no
        // state change.
        logos.forEach { (key, url) -> if (cardLogoUrls[key] != url) cardLogoUrls[key] = url }
    }

    /** Loads the images of [urls] (at most [limit]) into the image cache ahead of their cards. */
    fun preloadLogoImages(urls: List<String>, limit: Int = urls.size) {
        val imageLoader = Coil.imageLoader(context)
        // Blank urls are dropped and duplicates merged before the limit applies, so limit counts
        // distinct images. enqueue returns at once, and Coil loads the images in the background.
        urls.filter { it.isNotBlank() }.distinct().take(limit).forEach { url -> imageLoader.enqueue(ImageRequest.Builder(context).data(url).build()) }
    }

    /** Warms the backdrops [urls] once home has been idle a moment; a newer request replaces this one. */
    fun scheduleIdleBackdropPreload(urls: List<String>) {
        if (urls.isEmpty()) return
        // Each call restarts the 1.5 s wait, so warming happens only once requests have stopped
        // for that long.
        idleBackdropPreloadJob?.cancel()
        idleBackdropPreloadJob = viewModelScope.launch {
            delay(IDLE_BACKDROP_DELAY_MS)
            preloadLogoImages(urls)
        }
    }

    /** The channel id of a live channel card; null for other cards. */
    fun getIptvChannelId(item: MediaItem): String? =
        item.status?.takeIf { it.startsWith("iptv:") }?.removePrefix("iptv:")?.takeIf { it.isNotBlank() }

    /**
     * Builds the favorite channels row again with the programmes on now and puts it in the place
     * of the one shown ([force]: asked for, not timed); with no such row shown nothing changes.
     */
    suspend fun refreshFavoriteTvEpg(force: Boolean = false) {
        // When the closure gives no row, this returns early and the row shown stays as it is.
        val fresh = coroutineScope { HomeViewModelRefreshFavoriteTvEpgFreshCategoryClosure1x1(this@HomeViewModel).invoke(this) } ?: return
        // The title shown is kept, so a guide refresh never renames the row. With no row shown,
        // the fresh title is used.
        val shownTitle = _uiState.value.categories.firstOrNull { it.id == "favorite_tv" }?.title ?: fresh.title
        withContext(Dispatchers.Main.immediate, HomeViewModelRefreshFavoriteTvEpgClosure1x2(this, fresh.copy(title = shownTitle), force))
    }

    /** Whether [item] is a title that opens (no loading placeholder). */
    fun isActionableMediaItem(item: MediaItem): Boolean = !item.isPlaceholder

    /** Whether [item] is a live channel card ("iptv:<channel id>" as its status). */
    fun isIptvItem(item: MediaItem): Boolean = item.status?.startsWith("iptv:") == true

    /**
     * Looks up, in the background, the textless art and the IMDb ratings of the titles [items]
     * the hero may show; titles looked up already are skipped.
     */
    fun preloadImdbRatingsForHeroItems(items: List<MediaItem>) {
        // Two separate jobs on the IO dispatcher; neither waits for the other.
        viewModelScope.launch(networkDispatcher, block = HomeViewModelPreloadImdbRatingsForHeroItemsClosure(items, this))
        viewModelScope.launch(networkDispatcher, block = HomeViewModelPreloadImdbRatingsForHeroItemsClosure2(items, this))
    }

    /**
     * Asks the update server for a newer release; a newer one shows the update dialog (or the
     * quiet notice). Unless [silent], the check shows its progress and a toast when there is none
     * or it fails.
     */
    fun checkForAppUpdates(silent: Boolean = false) {
        // While a check is already running, this call is dropped together with its silent flag.
        if (updateCheckJob?.isActive == true) return
        updateCheckJob = viewModelScope.launch(block = HomeViewModelCheckForAppUpdatesClosure(silent, this))
    }

    /** Downloads the release on offer; once it is in, the dialog offers its install. */
    fun downloadAppUpdate() {
        // Both an offered update and a failed one carry the release, so a failed download can be
        // tried again. Any other status does nothing.
        val update = when (val status = _uiState.value.appUpdateStatus) {
            is UpdateStatus.UpdateAvailable -> status.update
            is UpdateStatus.Failure -> status.update
            else -> null
        } ?: return
        viewModelScope.launch {
            // Downloading is published before the file work starts, so the dialog leaves the offer
            // state at once.
            updateStatusManager.updateStatus(UpdateStatus.Downloading(null, update))
            // The file is named after the release tag and placed under cache/updates, so each
            // release has its own file.
            val dest = File(File(context.cacheDir, "updates"), "update-${update.tag}.apk")
            // The Result decides the next status. Success moves to ReadyToInstall with the file's
            // path; failure moves to Failure with the error message (or a localized fallback) and
            // the same release, so it can be tried again.
            withContext(Dispatchers.IO, HomeViewModelDownloadAppUpdateResultClosure1x1(this@HomeViewModel, update, dest))
                .onSuccess { file -> updateStatusManager.updateStatus(UpdateStatus.ReadyToInstall(file.absolutePath, update)) }
                .onFailure { error ->
                    updateStatusManager.updateStatus(UpdateStatus.Failure(error.message ?: context.getString(R.string.update_download_failed), update))
                }
        }
    }

    /**
     * Installs the downloaded release: a package signed with another key is refused with its
     * message; without the permission to install packages its system page opens first.
     */
    fun installAppUpdateOrRequestPermission() {
        // Only a downloaded release can be installed; any other status returns.
        val status = _uiState.value.appUpdateStatus as? UpdateStatus.ReadyToInstall ?: return
        val apkFile = File(status.apkPath)
        viewModelScope.launch {
            // The package is checked on the IO dispatcher. A non-null message stops the install
            // and becomes a Failure that keeps the release.
            val conflict = withContext(Dispatchers.IO, HomeViewModelInstallAppUpdateOrRequestPermissionConflictMsgClosure2x1(this@HomeViewModel, apkFile))
            if (conflict != null) {
                updateStatusManager.updateStatus(UpdateStatus.Failure(conflict, status.update))
                return@launch
            }
            // Without the user's permission to install packages, this call waits for the
            // permission state and opens the settings page for this package, then ends. Installing
            // needs a later call.
            if (!context.packageManager.canRequestPackageInstalls()) {
                updateStatusManager.awaitInstallPermission()
                // FLAG_ACTIVITY_NEW_TASK is required because this is the application context, not
                // an activity.
                context.startActivity(
                    Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
                return@launch
            }
            // Installing is published before the worker is queued, with its preparation at 0.
            updateStatusManager.updateStatus(UpdateStatus.Installing(status.update, preparing = 0f, apkPath = status.apkPath))
            ApkInstallWorker.enqueue(context, apkFile)
        }
    }

    /** Closes the update dialog; [ignoreRelease] keeps this release from being offered again this session. */
    fun dismissAppUpdateDialog(ignoreRelease: Boolean = false) {
        // Only an offered release can be ignored; the status manager holds its tag for the
        // session.
        if (ignoreRelease) (_uiState.value.appUpdateStatus as? UpdateStatus.UpdateAvailable)?.let { updateStatusManager.sessionIgnoredTag = it.update.tag }
        _uiState.value = _uiState.value.copy(showAppUpdateDialog = false)
    }

    /** [rows] with the continue watching and watchlist rows now shown, which no catalog load gives. */
    private fun withLiveRows(rows: List<Category>): List<Category> {
        // filter keeps zero or one continue watching row as a list and puts it ahead of the
        // catalog rows. withHomeWatchlistRow then places the watchlist row.
        val continueWatching = _uiState.value.categories.filter { it.id == "continue_watching" }
        return withHomeWatchlistRow(continueWatching + rows, _homeWatchlistItems.value, homeWatchlistProfileId != null)
    }

    /**
     * The home watchlist row follows the profile's "watchlist on home" setting and its watchlist:
     * each (profile, on) state reads the stored list, then the remote one (see
     * [HomeViewModelObserveHomeWatchlistClosure1x3]); the row sits below continue watching.
     */
    private fun observeHomeWatchlist() {
        viewModelScope.launch {
            val toState = HomeViewModelObserveHomeWatchlistClosure1x1()
            // distinctUntilChanged ignores settings changes that leave the derived state the same.
            // collectLatest cancels a watchlist read still running when the state changes.
            combine(profileManager.activeProfileId, context.settingsDataStore.data) { id, prefs -> toState(id, prefs) }
                .distinctUntilChanged()
                .onEach(HomeViewModelObserveHomeWatchlistClosure1x2(this@HomeViewModel))
                .collectLatest(HomeViewModelObserveHomeWatchlistClosure1x3(this@HomeViewModel))
        }
        viewModelScope.launch {
            // Every change of the items rebuilds the row against the current categories. A null
            // homeWatchlistProfileId tells withHomeWatchlistRow that the row is off.
            _homeWatchlistItems.collect { items ->
                _uiState.value = _uiState.value.copy(
                    categories = withHomeWatchlistRow(_uiState.value.categories, items, homeWatchlistProfileId != null)
                )
            }
        }
    }

    /** Reads the continue watching row anew, in place of a read on its way. */
    fun launchContinueWatchingFetch() {
        // Cancelling first means at most one read runs, and the newest request wins.
        continueWatchingFetchJob?.cancel()
        continueWatchingFetchJob = viewModelScope.launch(block = HomeViewModelLaunchContinueWatchingFetchClosure1x1(this))
    }

    /** Forgets what was shown for the previous profile: its rows, paging, hero and continue watching. */
    fun resetProfileRuntimeState(profileId: String) {
        // Set first, so work that checks the active profile from now on sees the new one.
        activeRuntimeProfileId = profileId
        continueWatchingFetchJob?.cancel()
        lastContinueWatchingItems = emptyList()
        lastContinueWatchingUpdateMs = 0L
        // Dismissals belong to a profile here, so they go with the switch.
        dismissedContinueWatchingAt.clear()
        categoryPaginationStates.clear()
        heroTrailerJob?.cancel()
        heroTrailerRequestKey = null
        // Rows, hero and trailer are cleared together, so no card of the old profile shows while
        // the new one loads.
        _uiState.value = _uiState.value.copy(categories = emptyList(), heroItem = null, heroTrailerUrl = null)
    }

    /** Key of a title in [dismissedContinueWatchingAt]. */
    fun continueWatchingKey(mediaType: MediaType, id: Int): String = "${mediaType.name.lowercase()}:$id"

    /**
     * Reads the profile's continue watching list (newest first) into the first row; a title
     * dismissed here after its last progress stays out. A read within
     * [CONTINUE_WATCHING_REFRESH_MS] of the last is skipped unless [force]; with
     * [replaceWhenNonEmpty] an empty read leaves the row shown. No titles, no row.
     */
    /**
     * [items] checked against their seasons (each season read once; with [cacheOnly] only those
     * already read): an episode not aired yet goes, and one without a title gets the season's.
     */
    suspend fun sanitizeContinueWatchingItems(items: List<ContinueWatchingItem>, cacheOnly: Boolean = false): List<ContinueWatchingItem> {
        // The seasons map is keyed by the pair of show id and season number, and it is filled on
        // the IO dispatcher.
        val seasons = withContext(networkDispatcher) {
            HomeViewModelSanitizeContinueWatchingItemsSeasonsClosure2x1(items, cacheOnly, this@HomeViewModel).invoke(this)
        }
        // An item without a season passes null. A null result from
        // validatedContinueWatchingEpisode drops the item through mapNotNull.
        return items.mapNotNull { item -> validatedContinueWatchingEpisode(item, item.season?.let { seasons[item.id to it] }) }
    }

    suspend fun refreshContinueWatchingOnly(force: Boolean = false, replaceWhenNonEmpty: Boolean = false) {
        // Elapsed realtime does not follow wall-clock changes, so changing the clock cannot
        // shorten or stretch the 30 s window.
        val startedAt = SystemClock.elapsedRealtime()
        // Skipped only when the call is not forced, a read happened before (a non-zero time) and
        // less than 30 s have passed.
        if (!force && lastContinueWatchingUpdateMs != 0L && startedAt - lastContinueWatchingUpdateMs < CONTINUE_WATCHING_REFRESH_MS) return
        val stored = try {
            traktRepository.loadLocalContinueWatching()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            // A failed read of the stored list leaves the row and its timestamp as they are, so
            // the next call tries again at once.
            return
        }
        // Dismissal filtering runs after sanitizing. A title dismissed at time T comes back only
        // when its entry was updated after T, for example by progress saved later than the
        // dismissal.
        val resolved = sanitizeContinueWatchingItems(stored).filter { entry ->
            val dismissedAt = dismissedContinueWatchingAt[continueWatchingKey(entry.mediaType, entry.id)]
            dismissedAt == null || entry.updatedAtMs > dismissedAt
        }
        val items = resolved.map { it.toMediaItem(context) }
        // With replaceWhenNonEmpty, an empty read never clears a row that had titles. It also
        // returns before anything is stored or timed.
        if (items.isEmpty() && replaceWhenNonEmpty && lastContinueWatchingItems.isNotEmpty()) return
        // The list is kept for the next load, which shows it before it is read again.
        viewModelScope.launch(networkDispatcher, block = HomeViewModelRefreshContinueWatchingOnlyClosure1x1(this, resolved))
        // An empty list removes the row outright and records when it was read.
        if (items.isEmpty()) {
            lastContinueWatchingItems = items
            lastContinueWatchingUpdateMs = SystemClock.elapsedRealtime()
            _uiState.value = _uiState.value.copy(categories = _uiState.value.categories.filterNot { it.id == "continue_watching" })
            return
        }
        val row = Category(id = "continue_watching", title = context.getString(R.string.continue_watching), items = items)
        val first = items.first()
        // The first title's logo is read from the cache before the switch to the main thread.
        withContext(Dispatchers.Main.immediate, HomeViewModelClosure18x2(first, this, getCachedLogo("${first.mediaType}_${first.id}"), row))
    }

    /** Content is ready once load [requestId], still the latest, has given rows. */
    fun markHomeDataLoadSuccessful(requestId: Long) {
        // The id is compared with the latest one, so an outdated load cannot mark content ready.
        // Once true, this method never resets it.
        if (requestId == loadHomeRequestId && !_uiState.value.isContentReady) {
            _uiState.value = _uiState.value.copy(isContentReady = true)
        }
    }

    /** Whether a catalog row with real titles is shown (the continue watching and watchlist rows aside). */
    fun hasRealBaseCategories(): Boolean = _uiState.value.categories.any { row ->
        row.id != "continue_watching" && row.id != HOME_WATCHLIST_ROW_ID && row.items.any { !it.isPlaceholder }
    }

    /** The file that keeps the rows last shown for [profileId]. */
    private fun categoriesCacheFile(profileId: String): File = File(File(context.cacheDir, "home"), "categories_$profileId.json")

    /**
     * Keeps the catalog rows of [categories] (not continue watching or the watchlist, no
     * placeholders) as the active profile's rows for the next start.
     */
    suspend fun persistCategoriesCache(categories: List<Category>) {
        // Placeholders are stripped first, then rows left empty are dropped, so a row holding only
        // loading cards is not stored.
        val rows = categories
            .filter { it.id != "continue_watching" && it.id != HOME_WATCHLIST_ROW_ID }
            .map { row -> row.copy(items = row.items.filterNot { it.isPlaceholder }) }
            .filter { it.items.isNotEmpty() }
        // The profile id is read when the call runs. Rows handed in after a switch are stored
        // under whichever profile is active then.
        val file = categoriesCacheFile(profileManager.getProfileId())
        withContext(Dispatchers.IO) {
            file.parentFile?.mkdirs()
            // The whole list is rewritten each time, and an IO failure propagates to the caller.
            file.writeText(Gson().toJson(rows))
        }
    }

    /** The rows [persistCategoriesCache] kept for the active profile; empty when there are none or they can't be read. */
    suspend fun readCategoriesCache(): List<Category> {
        val file = categoriesCacheFile(profileManager.getProfileId())
        return withContext(Dispatchers.IO) {
            // runCatching turns a missing or corrupt file into null, and orEmpty turns that into
            // an empty list. The TypeToken gives Gson the list's element type.
            runCatching { Gson().fromJson<List<Category>>(file.readText(), object : TypeToken<List<Category>>() {}.type) }.getOrNull().orEmpty()
        }
    }

    /** The saved catalogs (a new profile gets the defaults); the stored ones, or the defaults, when that fails. */
    private suspend fun loadSavedCatalogs(): List<CatalogConfig> = try {
        // Three levels: the ensured defaults, then the stored catalogs, then the built-in defaults
        // alone. Each level rethrows cancellation.
        catalogRepository.ensurePreinstalledDefaults(mediaRepository.getDefaultCatalogConfigs())
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        try {
            catalogRepository.getCatalogs()
        } catch (e2: Exception) {
            if (e2 is CancellationException) throw e2
            mediaRepository.getDefaultCatalogConfigs()
        }
    }

    /**
     * Loads the next page of the row [categoryId] once focus is within [NEXT_PAGE_THRESHOLD]
     * cards of its end, unless the row has no more or a page is on its way. Titles already in the
     * row are not added twice; a failed page is asked again on the next move.
     */
    fun maybeLoadNextPageForCategory(categoryId: String, itemIndex: Int) {
        // A row without a paging entry never pages.
        val pagination = categoryPaginationStates[categoryId] ?: return
        val row = _uiState.value.categories.firstOrNull { it.id == categoryId } ?: return
        // Under the Kids filter [itemIndex] counts the shown cards; a row that shows too few loads on.
        val kids = kidsFilterState.value
        // Maps the index of a shown card under the Kids filter back to an index in the unfiltered
        // items.
        val rawIndex = KidsPaging.rawIndex(row.items, kids, itemIndex, NEXT_PAGE_THRESHOLD)
        val needsMore = KidsPaging.needsMore(row.items, kids, NEXT_PAGE_THRESHOLD + 1)
        // With a threshold of 5 and 20 items loaded, focus at raw index 14 returns, while 15 or
        // more goes on to load. A row that the filter leaves too short loads anyway.
        if (!pagination.hasMore || (rawIndex < row.items.size - NEXT_PAGE_THRESHOLD && !needsMore)) return
        // add fails while a page for this row is already being fetched, so at most one page per
        // row is on its way.
        if (!categoriesLoadingMore.add(categoryId)) return
        // The load id is read now and passed along with the page, so the page can be tied to the
        // load it was asked under.
        val requestId = loadHomeRequestId
        viewModelScope.launch {
            try {
                // The source's own offset wins; without one, the count loaded so far is where the
                // next page starts.
                val nextPage = pagination.nextOffset ?: pagination.loadedCount
                // Only a custom catalog of the last list read goes to the custom page loader;
                // every other row goes through the closure.
                val customConfig = lastSavedCatalogs?.firstOrNull { it.id == categoryId }?.takeIf(::isCustomCatalogConfig)
                val result = withContext(Dispatchers.IO) {
                    if (customConfig != null) {
                        mediaRepository.loadCustomCatalogPage(customConfig, nextPage, catalogInitialLimit(customConfig))
                    } else {
                        HomeViewModelLoadNextPageForCategoryResultClosure2x1(this@HomeViewModel, categoryId, nextPage).invoke()
                    }
                }
                // The row is read again after the fetch because it may have changed or gone
                // meanwhile. A row that is gone drops the page.
                val realItems = (_uiState.value.categories.firstOrNull { it.id == categoryId } ?: return@launch)
                    .items.filterNot { it.isPlaceholder }
                val known = realItems.mapTo(HashSet()) { it.mediaType to it.id }
                // known.add also serves as the duplicate test, so a title already in the row, or
                // repeated within the page, is dropped. A page of 20 with 3 titles already shown
                // adds 17.
                val uniqueNewItems = result.items.filter { known.add(it.mediaType to it.id) }
                // The source's offset when given, else this position plus the items the page
                // returned, for example 20 + 20 = 40. Duplicates count here, since they were
                // fetched.
                pagination.nextOffset = result.nextOffset ?: (nextPage + result.items.size)
                withContext(
                    Dispatchers.Main.immediate,
                    HomeViewModelLoadNextPageForCategoryClosure2x2(requestId, this@HomeViewModel, pagination, realItems, uniqueNewItems, result, categoryId)
                )
            } catch (e: Exception) {
                // Any other failure is swallowed. The finally still frees the row, so the next
                // focus move can try again.
                if (e is CancellationException) throw e
            } finally {
                categoriesLoadingMore.remove(categoryId)
            }
        }
    }

    /** The ids of the profile's favorite IPTV channels as stored, without reading the sources. */
    suspend fun readStoredFavoriteChannelIds(): List<String> = iptvRepository.observeFavoriteChannels().first()

    /** Whether the active profile shows its favorite IPTV channels as a home row. */
    private suspend fun iptvFavoritesShownOnHome(): Boolean =
        readHomeProfilePreferences(context.settingsDataStore.data.first(), profileManager.getProfileId()).iptvFavoritesOnHome

    /**
     * The "favorite_tv" row: the favorite channels of the live TV sources, in the order they were
     * favorited, each with the programme on now; null when none of them is in the sources. With
     * [reloadChannels] the sources' channels are read anew rather than from the cache.
     */
    suspend fun buildFavoriteTvCategory(reloadChannels: Boolean = false): Category? {
        // Network guide reads are off, so the programme shown comes from what the repository
        // already holds.
        val snapshot = iptvRepository.loadSnapshot(forcePlaylistReload = reloadChannels, allowNetworkEpgFetch = false)
        val channelsById = snapshot.channels.associateBy { it.id }
        // Going through the favorites rather than the channels keeps the favorite order. A
        // favorite missing from the sources is skipped.
        val items = snapshot.favoriteChannels.mapNotNull { id ->
            channelsById[id]?.let { channel -> favoriteChannelItem(channel, snapshot.nowNext[id]) }
        }
        // With no matching channel there is no row at all, rather than an empty one.
        if (items.isEmpty()) return null
        return Category(id = "favorite_tv", title = context.getString(R.string.home_favorite_tv), items = items)
    }

    /**
     * The favorite channels are now [ids]: their row drops the ones no longer favorite at once,
     * and is built again when a new one is among them (while the profile shows them on home).
     */
    suspend fun onFavoriteChannelsChanged(ids: List<String>) {
        // The channel ids shown come from the cards' status with the "iptv:" prefix removed.
        val shown = _uiState.value.categories.firstOrNull { it.id == "favorite_tv" }?.items
            ?.mapNotNull { it.status?.removePrefix("iptv:") }.orEmpty()
        // Removals apply at once, without reading the sources.
        _uiState.value = _uiState.value.copy(categories = pruneFavoriteTvRow(_uiState.value.categories, ids))
        // Only an id that is not shown yet needs a rebuild. Shown [a, b] and new [a] returns after
        // pruning, while new [a, c] rebuilds; an empty list also returns, since all() is true on
        // an empty list.
        if (ids.all { it in shown } || !iptvFavoritesShownOnHome()) return
        // A null row leaves the pruned row in place.
        val row = HomeViewModelRefreshFavoriteTvEpgFreshCategoryClosure1x1(this).invoke(viewModelScope) ?: return
        updateMobileCategoryRow("favorite_tv", row, hasMore = false, nextOffset = null)
    }

    /** A live channel as a card: its name, the programme on now, and "iptv:<channel id>" as its status. */
    /**
     * Builds the favorite channels row anew from the channels of the IPTV sources now saved;
     * without a favorite among them (or when they can't be read) the row goes.
     */
    suspend fun rebuildFavoriteTvAfterSourceChange() {
        // reloadChannels forces a fresh read, because the set of sources changed.
        val row = if (iptvFavoritesShownOnHome()) {
            try {
                buildFavoriteTvCategory(reloadChannels = true)
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                null
            }
        } else {
            null
        }
        // No row means removal. That covers the setting being off, a failed read, or no favorite
        // among the new sources.
        if (row == null) {
            _uiState.value = _uiState.value.copy(categories = _uiState.value.categories.filterNot { it.id == "favorite_tv" })
        } else {
            updateMobileCategoryRow("favorite_tv", row, hasMore = false, nextOffset = null)
        }
    }

    /**
     * The card id is the hashCode of the channel id, which favoriteChannelOf matches back. The
     * real channel id travels in status.
     */
    private fun favoriteChannelItem(channel: IptvChannel, nowNext: IptvNowNext?): MediaItem = MediaItem(
        id = channel.id.hashCode(),
        title = channel.name,
        subtitle = nowNext?.now?.title.orEmpty(),
        overview = "Live TV",
        mediaType = MediaType.TV,
        status = "iptv:${channel.id}",
    )

    /** The favourite channel whose live card has the id [id] (its channel id's hash); null if none. */
    private suspend fun favoriteChannelOf(id: Int): IptvChannel? {
        val snapshot = iptvRepository.loadSnapshot(allowNetworkEpgFetch = false)
        // Both the hash and membership in the favorites must match, so a channel that is not a
        // favorite is never returned.
        return snapshot.channels.firstOrNull { it.id.hashCode() == id && it.id in snapshot.favoriteChannels }
    }

    /**
     * Whether the hero may preview the live card [id] and how its stream counts against its
     * provider: a favourite channel of a saved source with a clear stream (the preview's source
     * carries no DRM).
     */
    suspend fun iptvPreviewPolicy(id: Int): ResolvedIptvChannelPolicy {
        val channel = favoriteChannelOf(id)
        // The second value is null when no favorite matched. The first is true only for a match
        // that has no DRM info.
        return ResolvedIptvChannelPolicy(channel != null && channel.drmInfo == null, channel?.let { iptvRepository.streamPolicyFor(it) })
    }

    /** The favourite channel of the live card [id] with the address its stream plays from (a portal's link). */
    suspend fun iptvPreviewChannel(id: Int): IptvChannel? {
        val channel = favoriteChannelOf(id) ?: return null
        // A channel that is not from a portal plays from its stored address as it is.
        if (StalkerPortalSupport.portalIdFromChannelId(channel.id) == null) return channel
        // A portal channel needs its address resolved first; a failed resolution gives null, and
        // then there is no preview.
        return iptvRepository.resolveStalkerStreamUrl(channel.id, channel.streamUrl)?.let { channel.copy(streamUrl = it) }
    }

    /** The connections the Xtream [account] has in use, as its panel's user_info answers; unknown counts stay null. */
    suspend fun iptvAccountUsage(account: IptvProviderAccount): IptvAccountUsage = withContext(networkDispatcher) {
        val config = iptvRepository.observeConfig().first()
        // The candidates are the main playlist address and each extra playlist's address, keeping
        // those that give Xtream credentials. The account must be of the Xtream kind, and its id
        // must equal the base address and user joined by "|".
        val creds = (listOf(config.m3uUrl) + config.playlists.map { it.m3uUrl }).mapNotNull { iptvRepository.xtreamCredentialsOf(it) }
            .firstOrNull { account.kind == IptvProviderAccount.Kind.XTREAM && "${it.baseUrl}|${it.username}" == account.id }
            ?: return@withContext IptvAccountUsage(null, null)
        // Reached only for the credentials that matched; otherwise both counts stay unknown.
        iptvRepository.xtreamAccountUsage(creds)
    }

    /** A saved catalog whose row is not built in: not preinstalled, or one with its own address. */
    fun isCustomCatalogConfig(config: CatalogConfig): Boolean =
        !config.isPreinstalled() || !config.sourceUrl.isNullOrBlank()

    /** The top 10 rows show ten titles and never page. */
    fun isHardCappedTop10Catalog(catalogId: String): Boolean = catalogId in TOP10_CATALOG_IDS

    /** [category] cut to ten titles when it is a top 10 row. */
    fun withTop10CapIfNeeded(category: Category): Category =
        if (isHardCappedTop10Catalog(category.id) && category.items.size > TOP10_LIMIT) category.copy(items = category.items.take(TOP10_LIMIT)) else category

    /** How many titles the first (and each next) page of the custom catalog [config] asks for. */
    fun catalogInitialLimit(config: CatalogConfig): Int =
        if (isHardCappedTop10Catalog(config.id)) TOP10_LIMIT else CUSTOM_PAGE_SIZE

    /**
     * Shows the row [category] of the saved catalog [configId] at once, in its saved place
     * (replacing the one shown), and keeps where its next page starts.
     */
    fun updateMobileCategoryRow(configId: String, category: Category, hasMore: Boolean = false, nextOffset: Int? = null) {
        // Without an offset an add-on or list row goes on after its titles, a built-in row at its second page.
        val custom = lastSavedCatalogs?.firstOrNull { it.id == configId }?.let(::isCustomCatalogConfig) == true
        // With no offset given, a custom row goes on after its items (20 items give 20) and a
        // built-in row goes on at page 2.
        categoryPaginationStates[configId] = CategoryPaginationState(category.items.size, hasMore, nextOffset ?: if (custom) category.items.size else FIRST_PAGE + 1)
        val current = _uiState.value
        // The old copy of this row goes, the new one is added, and the list is sorted by the order
        // of the saved catalogs.
        val categories = orderCategoriesBySavedCatalogs(
            current.categories.filterNot { it.id == configId } + category,
            lastSavedCatalogs.orEmpty()
        )
        // A hero that is already set stays. Only when none is set does the first real title of the
        // first row with one become the hero.
        _uiState.value = current.copy(
            isLoading = false,
            categories = categories,
            heroItem = current.heroItem ?: chooseInitialHero(categories),
            categoryHasMoreMap = current.categoryHasMoreMap + (configId to hasMore),
        )
    }

    /** The first title of the first row that has one; null when no row has items. */
    fun chooseInitialHero(rows: List<Category>): MediaItem? =
        rows.firstNotNullOfOrNull { row -> row.items.firstOrNull { !it.isPlaceholder } }

    /**
     * Shows [item] as the hero (after a pause while [fastScrolling]) with its logo, looked up when
     * not known yet, and reads its details.
     */
    fun updateHeroItem(item: MediaItem, fastScrolling: Boolean = false) {
        // Each call cancels the previous one. While scrolling fast, only a title held for 250 ms
        // becomes the hero; at normal speed it shows at once.
        heroUpdateJob?.cancel()
        val debounceMs = if (fastScrolling) HERO_FAST_SCROLL_DEBOUNCE_MS else 0L
        heroUpdateJob = viewModelScope.launch(
            block = HomeViewModelUpdateHeroItemClosure(debounceMs, this, "${item.mediaType}_${item.id}", item, fastScrolling)
        )
    }

    /**
     * Shows [item] (with the details read of it) as the hero with [cachedLogo], and asks for its
     * trailer, textless art and IMDb rating.
     */
    fun performHeroUpdate(item: MediaItem, cachedLogo: String?) {
        // A cached details snapshot fills in the card before it is shown.
        val shown = getCachedHeroDetailsSnapshot(item)?.let { withHeroDetails(item, it) } ?: item
        val state = _uiState.value
        // The state is written only when the hero or its logo differs, so collectors see no change
        // that is not one.
        if (state.heroItem != shown || state.heroLogoUrl != cachedLogo) {
            _uiState.value = state.copy(heroItem = shown, heroLogoUrl = cachedLogo)
        }
        // The trailer and rating requests run even when the state did not change; the trailer
        // request returns early by itself for the same title.
        requestHeroTrailer(item)
        preloadImdbRatingsForHeroItems(listOf(item))
    }

    /** Whether home is in its first moments, when artwork and details wait behind the rows. */
    fun isStartupSettling(): Boolean = SystemClock.elapsedRealtime() - startedAtMs < STARTUP_SETTLE_MS

    /**
     * Reads the hero details of [item] (after a pause while [fastScrolling] or settling) unless
     * read already; the hero, while still [item], shows them.
     */
    fun scheduleHeroDetailsFetch(item: MediaItem, fastScrolling: Boolean) {
        // Only titles with a positive id that are not from a home server or an add-on, and are
        // neither a placeholder nor a channel, are read.
        if (item.id <= 0 || item.isHomeServer || item.isAddonNative || !isActionableMediaItem(item) || isIptvItem(item)) return
        if (getCachedHeroDetailsSnapshot(item)?.fullyLoaded == true) return
        val key = heroDetailsKey(item)
        // Claims the key. A title already being read, here or by the focus prefetch, returns.
        if (!heroDetailsFetchInFlight.add(key)) return
        viewModelScope.launch {
            try {
                // The 600 ms wait lets fast scrolling or startup work go first.
                if (fastScrolling || isStartupSettling()) delay(HERO_DETAILS_DELAY_MS)
                val snapshot = withContext(networkDispatcher) {
                    // The read runs under the dispatcher's DEFERRED permit on the network
                    // dispatcher. A null snapshot ends the job without caching anything.
                    tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.DEFERRED) { loadHeroDetailsSnapshot(item) }
                } ?: return@launch
                // Cached even when the hero has moved on, so focusing the title again uses it.
                heroDetailsCache[key] = snapshot
                val hero = _uiState.value.heroItem
                // Matched on id and type, because the hero may have changed during the read.
                if (hero != null && hero.id == item.id && hero.mediaType == item.mediaType) {
                    _uiState.value = _uiState.value.copy(heroItem = withHeroDetails(hero, snapshot))
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
            } finally {
                // Released in finally, so a cancelled or failed read does not block later ones.
                heroDetailsFetchInFlight.remove(key)
            }
        }
    }

    /** Fills in what the hero shows beyond its card: its trailer. */
    fun hydrateHeroDetailsIfNeeded(item: MediaItem) = requestHeroTrailer(item)

    /**
     * Asks TMDB for the trailer of the hero [item] once focus rests on it, while trailers play on
     * their own; its key becomes [HomeUiState.heroTrailerUrl]. A newer hero's request replaces
     * this one; a title not from TMDB has none.
     */
    fun requestHeroTrailer(item: MediaItem) {
        // With autoplay off, or for a title that is not from TMDB, any request is cancelled and
        // the key cleared. The url is reset only if one is set.
        if (!_uiState.value.trailerAutoPlay || item.isPlaceholder || item.isAddonNative || item.isHomeServer) {
            heroTrailerJob?.cancel()
            heroTrailerRequestKey = null
            if (_uiState.value.heroTrailerUrl != null) _uiState.value = _uiState.value.copy(heroTrailerUrl = null)
            return
        }
        val requestKey = "${item.mediaType}:${item.id}"
        // The same title as the current or last request returns and keeps its trailer.
        if (requestKey == heroTrailerRequestKey) return
        heroTrailerJob?.cancel()
        heroTrailerRequestKey = requestKey
        // The old trailer is cleared at once, so it does not play under the new hero.
        _uiState.value = _uiState.value.copy(heroTrailerUrl = null)
        heroTrailerJob = viewModelScope.launch {
            val trailerKey = try {
                withContext(Dispatchers.IO) {
                    // The 300 ms wait is inside the job, so a new hero within that time cancels
                    // the job before any network call.
                    delay(HERO_TRAILER_DEBOUNCE_MS)
                    HomeViewModelRequestHeroTrailerTrailerKeyClosure2x1(this@HomeViewModel, item).invoke(this)
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                null
            }
            // Written only while the key is still this request's, so a result that arrives after a
            // newer request is dropped. Null means no trailer.
            if (heroTrailerRequestKey == requestKey) _uiState.value = _uiState.value.copy(heroTrailerUrl = trailerKey)
        }
    }

    /**
     * Reads the profile's watched history and marks the rows' watched movies and started shows,
     * after a pause (a shorter one when [quick] and a pass has run); a newer request replaces it.
     */
    fun refreshWatchedBadges(quick: Boolean = false) {
        watchedBadgesJob?.cancel()
        // The pause depends on quick, on whether a pass has run before, and on the device's RAM
        // class.
        val passDelayMs = watchedBadgesPassDelayMs(quick, lastWatchedBadgesRefreshMs != 0L, isLowRamDevice)
        // The profile id is read when the request is made and is handed to the pass.
        watchedBadgesJob = viewModelScope.launch(
            block = HomeViewModelRefreshWatchedBadgesClosure(false, passDelayMs, this, profileManager.getProfileIdSync())
        )
    }

    /** A badge pass at once, after a title was marked watched or unwatched here. */
    fun refreshWatchedBadgesAfterMark() {
        watchedBadgesJob?.cancel()
        watchedBadgesJob = viewModelScope.launch(
            block = HomeViewModelRefreshWatchedBadgesClosure(true, 0L, this, profileManager.getProfileIdSync())
        )
    }

    /** Hides the toast shown. */
    fun dismissToast() {
        _uiState.value = _uiState.value.copy(toastMessage = null)
    }

    /** Context menu: marks a movie, or a show's next episode, watched. */
    fun markWatched(item: MediaItem) {
        viewModelScope.launch(block = HomeViewModelMarkWatchedClosure(item, this))
    }

    /** Context menu: a watched movie becomes unwatched; else as [markWatched]. */
    fun toggleWatched(item: MediaItem) {
        viewModelScope.launch(block = HomeViewModelToggleWatchedClosure(item, this))
    }

    /** Context menu: takes the title out of continue watching here, in the history and on the synced services. */
    fun removeFromContinueWatching(item: MediaItem) {
        viewModelScope.launch(block = HomeViewModelRemoveFromContinueWatchingClosure(item, this))
    }

    /** Drops [item] from the continue watching row (and the row once empty) and from the stored list. */
    suspend fun removeFromContinueWatchingRow(item: MediaItem) {
        // Cards are matched by id alone, and a row left empty is removed.
        val categories = _uiState.value.categories.map { category ->
            if (category.id == "continue_watching") category.copy(items = category.items.filterNot { it.id == item.id }) else category
        }.filterNot { it.id == "continue_watching" && it.items.isEmpty() }
        _uiState.value = _uiState.value.copy(categories = categories)
        lastContinueWatchingItems = lastContinueWatchingItems.filterNot { it.id == item.id }
        // The stored list is updated after the screen, so the card is gone before the storage work
        // runs.
        traktRepository.removeFromContinueWatchingCache(item.id, null, null, item.mediaType)
    }

    /**
     * After the show's episode [seasonNumber]x[episodeNumber] was marked watched, stores the
     * episode that follows it (in this season or the first of the next) as where the show
     * continues; with none left the show leaves the stored continue watching list.
     */
    suspend fun persistFollowingEpisodePointer(item: MediaItem, seasonNumber: Int, episodeNumber: Int) {
        // The next episode of the same season is the lowest-numbered one above the watched one:
        // watching 3 of episodes 1 to 10 gives 4.
        val following = mediaRepository.getSeasonEpisodes(item.id, seasonNumber)
            .filter { it.tmdbEpisodeNumber > episodeNumber }
            .minByOrNull { it.tmdbEpisodeNumber }
            ?: try {
                // The next season is read only when this season has nothing left. Its lowest
                // episode is taken, and a failed read gives null.
                mediaRepository.getSeasonEpisodes(item.id, seasonNumber + 1).minByOrNull { it.tmdbEpisodeNumber }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                null
            }
        // No following episode means the show leaves the stored list, as after the last season's
        // finale.
        if (following == null) {
            traktRepository.removeFromContinueWatchingCache(item.id, null, null, MediaType.TV)
            return
        }
        // The pointer starts at zero progress. It keeps both numberings: the one used to look the
        // episode up and the one shown to the user.
        traktRepository.saveLocalContinueWatching(
            mediaType = MediaType.TV,
            mediaId = item.id,
            title = item.title,
            poster = item.image.takeIf { it.isNotBlank() },
            backdrop = item.backdrop,
            season = following.tmdbSeasonNumber,
            episode = following.tmdbEpisodeNumber,
            displaySeason = following.seasonNumber,
            displayEpisode = following.episodeNumber,
            episodeTitle = following.name.takeIf { it.isNotBlank() },
            progressPercent = 0,
            positionSeconds = 0L,
            durationSeconds = 0L
        )
    }

    /** Drops what was read in the old content language, so the reload reads it anew. */
    fun invalidateContentLanguageCaches() {
        // The trailer key is cleared too, so the next hero request is not skipped as a repeat and
        // fetches again in the new language.
        mediaRepository.clearContentLanguageCaches()
        heroTrailerJob?.cancel()
        heroTrailerRequestKey = null
    }

    companion object {
        /** Profiles already told (in this process) that Trakt or MDBList needs reconnecting, or that Trakt sync is paused. */
        val traktReconnectNoticeShown: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val traktPauseNoticeShown: MutableSet<String> = ConcurrentHashMap.newKeySet()
        val mdbListReconnectNoticeShown: MutableSet<String> = ConcurrentHashMap.newKeySet()

        /** getHomeCategories gives the first page of each row. */
        private const val FIRST_PAGE = 1

        /** Cards before a row's end at which its next page is loaded. */
        private const val NEXT_PAGE_THRESHOLD = 5

        /** Titles a custom catalog's page asks for. */
        private const val CUSTOM_PAGE_SIZE = 20

        /**
         * Used both to cut a top 10 row and as the page size its catalog asks for.
         */
        private const val TOP10_LIMIT = 10

        /** How long focus rests on a hero before its trailer is asked for. */
        private const val HERO_TRAILER_DEBOUNCE_MS = 300L

        /** A continue watching read this soon after the last one is skipped unless forced. */
        private const val CONTINUE_WATCHING_REFRESH_MS = 30_000L

        /** How long the hero waits while the user scrolls fast, and how long its details wait then (or while home settles). */
        private const val HERO_FAST_SCROLL_DEBOUNCE_MS = 250L
        private const val HERO_DETAILS_DELAY_MS = 600L

        /** How long home settles after it starts. */
        private const val STARTUP_SETTLE_MS = 3_000L

        /** Titles before and after the focused one whose logos are looked up. */
        private const val LOGO_WINDOW_BEFORE = 2
        private const val LOGO_WINDOW_AFTER = 4

        /** How long found logos gather before the cards get them. */
        private const val LOGO_PUBLISH_DELAY_MS = 150L

        /** How long home rests before a row's backdrops are warmed. */
        private const val IDLE_BACKDROP_DELAY_MS = 1_500L

        /**
         * Catalog ids are matched exactly; only these two rows are capped.
         */
        private val TOP10_CATALOG_IDS = setOf("top10_movies_today", "top10_shows_today")
    }

    // load paths
    /** Where [persistContinueWatchingCache] keeps the continue watching list of [profileId]. */
    private fun continueWatchingCacheFile(profileId: String): File = File(File(context.cacheDir, "home"), "continue_watching_$profileId.json")

    /** Keeps [items] as the active profile's continue watching list for the next load. */
    suspend fun persistContinueWatchingCache(items: List<ContinueWatchingItem>) {
        // Like the rows cache, one file per profile under cache/home, rewritten whole; an IO
        // failure propagates to the caller.
        val file = continueWatchingCacheFile(profileManager.getProfileId())
        withContext(Dispatchers.IO) {
            file.parentFile?.mkdirs()
            file.writeText(Gson().toJson(items))
        }
    }

    /** The list [persistContinueWatchingCache] kept for the active profile; empty when there is none or it can't be read. */
    suspend fun readContinueWatchingCache(): List<ContinueWatchingItem> {
        val file = continueWatchingCacheFile(profileManager.getProfileId())
        return withContext(Dispatchers.IO) {
            // A missing or unreadable file gives an empty list.
            runCatching { Gson().fromJson<List<ContinueWatchingItem>>(file.readText(), object : TypeToken<List<ContinueWatchingItem>>() {}.type) }.getOrNull().orEmpty()
        }
    }

    /** How long home still settles after its start; 0 once settled. */
    private fun startupSettleRemainingMs(): Long =
        (STARTUP_SETTLE_MS - (SystemClock.elapsedRealtime() - startedAtMs)).coerceAtLeast(0L)

    /** Loads the images of [urls] once home has settled after its start. */
    fun scheduleStartupImageWarmup(urls: List<String>) {
        viewModelScope.launch {
            // Once home has settled, the remaining time is 0 and the delay returns at once.
            // Started 1 s ago, it waits 2 s.
            delay(startupSettleRemainingMs())
            preloadLogoImages(urls)
        }
    }

    /** Fills in the hero [item] once home has settled after its start, while it is still the hero. */
    fun scheduleStartupHeroHydration(item: MediaItem) {
        viewModelScope.launch {
            delay(startupSettleRemainingMs())
            val hero = _uiState.value.heroItem
            // Fills in the hero only if it is still this title after the wait; otherwise nothing
            // happens.
            if (hero != null && hero.id == item.id && hero.mediaType == item.mediaType) hydrateHeroDetailsIfNeeded(hero)
        }
    }

    /**
     * Reads the rows of the saved catalogs of [provider]'s lists again (one of its lists
     * changed); what comes after a newer load or a profile switch is dropped.
     */
    fun reloadRowsFor(provider: PersonalListsRepository.Provider) {
        // The profile and the load id are read now and handed to each result, so a result can be
        // checked with isCurrentReload.
        val profileId = profileManager.getProfileIdSync()
        val requestId = loadHomeRequestId
        // The catalog's source type and the provider are matched by their enum constant names.
        // Each matching catalog reloads on its own.
        lastSavedCatalogs.orEmpty().filter { it.sourceType.name == provider.name }.forEach { catalog ->
            viewModelScope.launch {
                val page = try {
                    // Reloads from position 0 with the catalog's first page size.
                    withContext(networkDispatcher) { mediaRepository.loadCustomCatalogPage(catalog, 0, catalogInitialLimit(catalog)) }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    // A failed page leaves that row as it is.
                    return@launch
                }
                withContext(Dispatchers.Main.immediate, HomeViewModelReloadRowsForClosure1x1(this@HomeViewModel, catalog, page, profileId, requestId))
            }
        }
    }

    /** What the favorite channels row of a load is: built, none, or unknown (the sources couldn't be read). */
    sealed class FavoriteTvOutcome {
        class Available(val category: Category) : FavoriteTvOutcome()
        object Empty : FavoriteTvOutcome()
        object Unavailable : FavoriteTvOutcome()
    }

    /** Rows of sports events on home; the load merges them like the catalog rows. */
    internal val _sportsHomeRows = MutableStateFlow<List<Category>>(emptyList())

    /** The catalog rows of the last load that gave rows; a load with none falls back on them. */
    @Volatile
    internal var lastResolvedBaseCategories: List<Category> = emptyList()

    /** How many preinstalled catalogs with their own address the load waits for; the rest load after it. */
    internal val initialMdblistCatalogCount = 2

    /** Whether [category] holds a title that opens (not only loading placeholders). */
    fun hasRealItems(category: Category): Boolean = category.items.any { !it.isPlaceholder }

    /** A rail of collections, shown by the collection screens rather than as a row. */
    fun isCollectionRailConfig(config: CatalogConfig): Boolean = config.kind == CatalogKind.COLLECTION_RAIL

    /** A collection of tiles, shown by the collection screens rather than as a row. */
    fun isCollectionTileConfig(config: CatalogConfig): Boolean = config.kind == CatalogKind.COLLECTION

    /** Whether a row reload started for [profileId] during load [requestId] still applies. */
    fun isCurrentReload(profileId: String, requestId: Long): Boolean =
        requestId == loadHomeRequestId && profileId == profileManager.getProfileIdSync()

    // home screen
    /**
     * Asks the cloud account for data changed on another device (local changes since the last pull
     * are kept); home reloads when something was restored.
     */
    suspend fun checkForRemoteCloudChange() {
        // Only a RESTORED result reloads home; any other result leaves it as it is.
        if (cloudSyncRepository.pullFromCloud(force = false) == CloudSyncRepository.RestoreResult.RESTORED) loadHomeData()
    }

    // row layers
    /** A collection tile (it opens a collection, not a title). */
    fun isCollectionItem(item: MediaItem): Boolean = item.collectionGroup != null || item.collectionTileShape != null

    /** A sports card of the sports rows (it opens the sports hub or a locked event). */
    fun isSportsHomeItem(item: MediaItem): Boolean =
        com.zenvaria.tv.data.model.SportsAddonCapabilities.let { it.isSportsHomeStatus(item.status) || it.isSportsLockedStatus(item.status) }
}
