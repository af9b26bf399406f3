/*
 * Loads everything the details page of a movie or show shows, keeps it in one `DetailsUiState`
 * flow, and acts on the page's buttons. `loadDetails` sets `currentMediaId`/`currentMediaType`
 * first and then starts the parts of the load in parallel inside one supervisor scope. Each part
 * writes its result through `updateState`, which drops it once another title has been opened. The
 * source picker uses its own counter, `streamRequestId`: several sources (add-ons, home servers,
 * IPTV VOD, plugins, Telegram) merge into one stream list, and results from an older lookup are
 * dropped. The watchlist, the watched marks, stream prefetch and the person modal each run in
 * their own coroutines on `viewModelScope`. They read the current title once at the start and
 * check it again before touching the page.
 */
package com.zenvaria.tv.ui.screens.details

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.ui.components.PersonalListPicker
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TraktComment
import com.zenvaria.tv.data.api.YouTubeSearchApi
import com.zenvaria.tv.data.model.AnimeStructuringStyle
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PersonDetails
import com.zenvaria.tv.data.model.Review
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.IdleReturnCoordinator
import com.zenvaria.tv.data.repository.StreamIntegrationRepository
import com.zenvaria.tv.data.repository.providerScopedStreamIdentity
import com.zenvaria.tv.data.model.StreamIntegrationType
import com.zenvaria.tv.core.plugin.PluginManager
import java.util.concurrent.atomic.AtomicReference
import com.zenvaria.tv.data.repository.MdbListRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.repository.sync.RemoteSyncManager
import com.zenvaria.tv.network.NetworkMonitor
import com.zenvaria.tv.util.DeviceType
import com.zenvaria.tv.util.detectDeviceType
import kotlinx.coroutines.awaitAll
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.util.AnimeMapper
import com.zenvaria.tv.util.AnimeSeasonStructure
import com.zenvaria.tv.util.animeEpisodesForDisplay
import com.zenvaria.tv.util.settingsDataStore
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

/**
 * Details page of a movie or show: loads the title and everything around it (cast, similar titles,
 * collection, reviews, seasons and episodes with watched state) and works out what the play
 * button starts.
 *
 * Every background result is tagged with the request (id and type) that started it and is dropped
 * when another title has been opened since.
 */
@HiltViewModel
class DetailsViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val mediaRepository: MediaRepository,
    val traktRepository: TraktRepository,
    val watchHistoryRepository: WatchHistoryRepository,
    val tmdbPriorityDispatcher: TmdbPriorityDispatcher,
    val animeMapper: AnimeMapper,
    val profileManager: ProfileManager,
    val personalListsRepository: PersonalListsRepository,
    val streamRepository: StreamRepository,
    val watchlistRepository: WatchlistRepository,
    val mdbListRepository: MdbListRepository,
    val networkMonitor: NetworkMonitor,
    val catalogRepository: dagger.Lazy<CatalogRepository>?,
    val idleReturnCoordinator: IdleReturnCoordinator,
    val pluginManager: PluginManager,
    val streamIntegrationRepository: StreamIntegrationRepository,
    val youTubeSearchApi: YouTubeSearchApi,
    val remoteSyncManager: RemoteSyncManager
) : ViewModel() {

    /**
     * The watchlist flag of the open title: [saved] is what the store holds, [wanted] what the
     * user last asked for; [version] grows with each change so a load started before it is dropped.
     */
    class WatchlistSaveState {
        /**
         * Raised by `toggleWatchlist` before its save starts. `loadDetails` reads this and
         * `isPending` before starting its watchlist lookup and hands both to the block that
         * applies the result.
         */
        @Volatile var version: Long = 0L
        /**
         * Set to the requested value only after the store call returns without throwing. A failed
         * save copies this value back into `wanted`.
         */
        @Volatile var saved: Boolean = false
        @Volatile var wanted: Boolean = false
        /**
         * True while a toggle's save is still running. For example, `saved` = false and `wanted` =
         * true while an add is in flight.
         */
        val isPending: Boolean get() = saved != wanted
    }

    /**
     * One instance lives as long as the view model. `loadDetails` does not replace it, so
     * `version` keeps growing across titles.
     */
    internal val watchlistSaveState = WatchlistSaveState()

    /** The imdb id whose stream prefetch waits out its dwell; null when none waits. */
    @Volatile internal var pendingPrefetchImdbId: String? = null
    /**
     * Replaced by each `scheduleStreamPrefetch` call and nulled by `cancelStreamPrefetch`. At most
     * one dwell waits at a time.
     */
    internal var prefetchDwellJob: Job? = null
    private var prefetchJob: Job? = null

    /** The idle-return sync revision whose progress this page has shown; 0 before any. */
    @Volatile internal var appliedIdleSyncRevision: Long = 0L
    /**
     * Only one post-player refresh runs. A newer return cancels the one still in flight.
     */
    private var refreshJob: Job? = null

    /** Id pair a tmdb/external-id lookup gives for a title. */
    data class ExternalIds(val imdbId: String?, val tvdbId: Int?)

    /** The "add to list" picker of this page; each change ends in a toast. */
    val listPicker = PersonalListPicker(viewModelScope, personalListsRepository, context) { message, ok ->
        showToast(message, if (ok) ToastType.SUCCESS else ToastType.ERROR)
    }

    /**
     * Written from many coroutines. Updates that merge into the current value (`updateState`, the
     * stream appends) do so inside `synchronized(_uiState)` so concurrent merges do not overwrite
     * each other. The plain `copy` assignments elsewhere do not take the lock.
     */
    internal val _uiState = MutableStateFlow(DetailsUiState())
    val uiState: StateFlow<DetailsUiState> = _uiState.asStateFlow()

    /**
     * Kept apart from `_uiState` so opening or closing a person never touches the details state.
     */
    private val _person = MutableStateFlow<PersonDetails?>(null)
    /** The person shown in the person modal, null while closed or loading. */
    val person: StateFlow<PersonDetails?> = _person.asStateFlow()

    /**
     * Together with `currentMediaType`, this is the key every background result is checked
     * against. Only this view model's code writes it (internal setter).
     */
    var currentMediaId: Int = 0
        internal set
    var currentMediaType: MediaType = MediaType.MOVIE
        internal set
    /**
     * False from the start of a load. It is set true here when the item fails and for movies once
     * their parts are launched; for shows, later steps set it.
     */
    @Volatile internal var initialLoadComplete = false
    /**
     * The display-season split of the open anime title. `loadDetails` clears it first so a new
     * title never reuses the previous title's split.
     */
    @Volatile internal var animeSeasonStructure: AnimeSeasonStructure? = null
    /**
     * The season most recently asked for, by `loadDetails` or `loadSeason`.
     */
    @Volatile internal var seasonLoadRequestedSeason: Int? = null

    /**
     * Cancelling this cancels the whole supervisor scope of the load and every part launched in
     * it.
     */
    private var loadJob: Job? = null
    private var seasonJob: Job? = null

    // ===== Loading =====

    /**
     * Opens a title. [initialSeason]/[initialEpisode] come from the route (a launcher or the player
     * asking for one episode) and win over the resume point.
     */
    fun loadDetails(mediaType: MediaType, mediaId: Int, initialSeason: Int? = null, initialEpisode: Int? = null) {
        // The earlier title's jobs and prefetch are stopped before the ids switch. From then on,
        // any result that still arrives carries the old id and fails `isCurrentRequest`.
        loadJob?.cancel()
        seasonJob?.cancel()
        cancelStreamPrefetch()
        currentMediaId = mediaId
        currentMediaType = mediaType
        initialLoadComplete = false
        animeSeasonStructure = null
        seasonLoadRequestedSeason = null
        // Copies captured by every block below. They are compared with
        // `currentMediaId`/`currentMediaType` before anything is written.
        val requestMediaId = mediaId
        val requestMediaType = mediaType
        // Only a season with an episode counts as an explicit target. A season alone still lets
        // the resume point pick the episode.
        val hasExplicitEpisodeTarget = initialSeason != null && initialEpisode != null
        // A fresh state wipes everything from the previous title. The cached item, when there is
        // one, lets the page draw the title at once while the full item loads.
        _uiState.value = DetailsUiState(item = mediaRepository.getCachedItem(mediaType, mediaId))
        // A part that fails (a missing logo, say) must not cancel the rest of the load.
        loadJob = viewModelScope.launch { supervisorScope {
            // Item, logo, resume point, external ids, watchlist flag and (for shows) season
            // progress all start at once. The code below awaits only what it needs, in order.
            val itemDeferred = async(block = DetailsViewModelLoadDetailsItemDeferredClosure1x1(this@DetailsViewModel, mediaType, mediaId))
            val logoDeferred = async(block = DetailsViewModelLoadDetailsLogoDeferredClosure1x1(this@DetailsViewModel, mediaType, mediaId))
            val resumeDeferred = async(block = DetailsViewModelLoadDetailsResumeDeferredClosure1x1(this@DetailsViewModel, mediaId, mediaType, initialSeason, initialEpisode))
            val externalIdsDeferred = async { loadDetailsPart("external ids") { resolveExternalIds(mediaType, mediaId) } }
            // Taken before the watchlist lookup starts. A toggle made while that lookup runs
            // raises `version` past this snapshot.
            val watchlistVersionAtLoad = watchlistSaveState.version
            val watchlistPendingAtLoad = watchlistSaveState.isPending
            val watchlistDeferred = async(block = DetailsViewModelLoadDetailsWatchlistDeferredClosure1x1(this@DetailsViewModel, mediaType, mediaId))
            // Season progress exists only for shows. For movies this stays null and the blocks
            // that take it get null.
            val seasonProgressDeferred = if (mediaType == MediaType.TV) {
                async(block = DetailsViewModelLoadDetailsSeasonProgressDeferredClosure1x1(this@DetailsViewModel, mediaId))
            } else {
                null
            }

            // The item is the one part whose failure ends the load. Every other part may fail and
            // leave its field empty.
            val item = itemDeferred.await()
            // Without an item, the page shows the load error and the load counts as finished. No
            // later part is launched.
            if (item == null) {
                updateState(requestMediaId, requestMediaType) {
                    it.copy(
                        isLoading = false,
                        error = context.getString(R.string.details_error_load_failed),
                        errorToastType = ToastType.ERROR
                    )
                }
                initialLoadComplete = true
                return@supervisorScope
            }
            mediaRepository.cacheItem(item)
            // In a supervisor scope, awaiting a failed child rethrows its error. `runCatching`
            // turns that into a null logo instead of ending the load.
            val logoUrl = runCatching { logoDeferred.await() }.getOrNull()
            // For shows, a failed count gives 1 and a count of 0 is raised to 1, so the season row
            // always has at least season 1. Movies get 0.
            val totalSeasons = if (mediaType == MediaType.TV) {
                runCatching { mediaRepository.getSeasonCount(mediaId) }.getOrDefault(1).coerceAtLeast(1)
            } else {
                0
            }
            val ids = runCatching { externalIdsDeferred.await() }.getOrNull()
            // Built from the state as it is now and handed to the TV blocks below. It is not
            // written to `_uiState` itself.
            val baseState = _uiState.value.copy(
                item = item,
                logoUrl = logoUrl,
                isLoading = false,
                imdbId = ids?.imdbId,
                tvdbId = ids?.tvdbId,
                totalSeasons = totalSeasons,
                playLabel = if (mediaType == MediaType.TV) context.getString(R.string.play_start_s1e1) else null
            )
            updateState(requestMediaId, requestMediaType) {
                it.copy(
                    item = item,
                    logoUrl = logoUrl,
                    isLoading = false,
                    imdbId = ids?.imdbId,
                    tvdbId = ids?.tvdbId,
                    totalSeasons = totalSeasons,
                    playLabel = if (mediaType == MediaType.TV) context.getString(R.string.play_start_s1e1) else null
                )
            }

            // Anime with Kitsu entries splitting a TMDB season gets display seasons.
            if (mediaType == MediaType.TV && isAnimeStructured(item)) {
                // Any failure while building the split leaves the show with its plain TMDB
                // seasons.
                val structure = runCatching { buildAnimeSeasonStructure(item, ids) }.getOrNull()
                // The shared field belongs to whichever title is open, so it is stored only while
                // this request is still current.
                if (structure != null && isCurrentRequest(requestMediaId, requestMediaType)) {
                    animeSeasonStructure = structure
                    // The season count becomes the highest display season. For example, display
                    // keys {1, 2, 3} give 3. An empty split keeps the count already shown.
                    updateState(requestMediaId, requestMediaType) { it.copy(totalSeasons = structure.seasons.keys.maxOrNull() ?: it.totalSeasons) }
                    launch(block = DetailsViewModelLoadDetailsClosure1x2(structure, this@DetailsViewModel, mediaId, requestMediaId, requestMediaType))
                }
            }

            // The route's season wins, then the resume point's season, then 1. For example, no
            // route season and a resume at S2E5 loads season 2. A failed resume lookup falls
            // through to 1.
            val seasonToLoad = initialSeason ?: runCatching { resumeDeferred.await() }.getOrNull()?.season ?: 1
            seasonLoadRequestedSeason = seasonToLoad
            val episodesDeferred = if (mediaType == MediaType.TV) {
                updateState(requestMediaId, requestMediaType) { it.copy(selectedSeason = seasonToLoad, isLoadingEpisodes = true) }
                // Reads the field inside the coroutine, after the split above has been stored, so
                // an anime show loads a display season, not the plain TMDB one.
                async {
                    val structure = animeSeasonStructure
                    val episodes = if (structure != null) {
                        loadAnimeDisplaySeason(mediaId, seasonToLoad, structure)
                    } else {
                        normalizeAnimeEpisodesForDisplay(mediaId, seasonToLoad, item, mediaRepository.getSeasonEpisodes(mediaId, seasonToLoad))
                    }
                    updateState(requestMediaId, requestMediaType) { it.copy(isLoadingEpisodes = false) }
                    episodes
                }
            } else {
                null
            }

            // The remaining parts run as children of the supervisor scope. Cancelling `loadJob`
            // stops them all, while one failing leaves the others running. Each block receives the
            // request pair to check before it writes.
            launch(block = DetailsViewModelLoadDetailsClosure1x17(watchlistSaveState, watchlistVersionAtLoad, watchlistPendingAtLoad, this@DetailsViewModel, mediaType, mediaId, watchlistDeferred, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x6(this@DetailsViewModel, mediaType, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x8(this@DetailsViewModel, mediaType, mediaId, initialSeason, initialEpisode, externalIdsDeferred, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x11(this@DetailsViewModel, mediaType, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x12(this@DetailsViewModel, mediaType, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x13(externalIdsDeferred, this@DetailsViewModel, mediaType, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x14(mediaType, this@DetailsViewModel, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x15(this@DetailsViewModel, mediaType, mediaId, requestMediaId, requestMediaType))
            // These blocks need the episode list, the season progress or the resume point, which
            // only shows have. Movies instead count as loaded here.
            if (mediaType == MediaType.TV) {
                launch(block = DetailsViewModelLoadDetailsClosure1x18(this@DetailsViewModel, initialSeason, initialEpisode, mediaType, baseState, seasonProgressDeferred, mediaId, resumeDeferred, requestMediaId, requestMediaType))
                launch(block = DetailsViewModelLoadDetailsClosure1x16(initialSeason, initialEpisode, this@DetailsViewModel, mediaId, episodesDeferred, resumeDeferred, hasExplicitEpisodeTarget, requestMediaId, requestMediaType))
                launch(block = DetailsViewModelLoadDetailsClosure1x20(baseState, item, initialSeason, seasonToLoad, initialEpisode, this@DetailsViewModel, mediaId, externalIdsDeferred, resumeDeferred, episodesDeferred))
                // The block launched next runs only for shows without an anime split.
                if (animeSeasonStructure == null) {
                    launch(block = DetailsViewModelLoadDetailsClosure1x3(totalSeasons, seasonToLoad, this@DetailsViewModel, mediaId, requestMediaId, requestMediaType))
                }
            } else {
                initialLoadComplete = true
            }
            launch(block = DetailsViewModelLoadDetailsClosure1x19(initialSeason, initialEpisode, mediaType, this@DetailsViewModel, resumeDeferred, requestMediaId, requestMediaType, seasonProgressDeferred))
        } }
    }

    /** Selects a season and loads its episodes; a newer selection drops an older result. */
    fun loadSeason(seasonNumber: Int) {
        // A season tapped before the previous one finished loading cancels it, so the older list
        // never lands over the newer selection.
        seasonJob?.cancel()
        seasonLoadRequestedSeason = seasonNumber
        // Written directly, not through `updateState`, since `seasonNumber` belongs to whichever
        // title is open now.
        _uiState.value = _uiState.value.copy(selectedSeason = seasonNumber, isLoadingEpisodes = true)
        // The split is read here, at call time, and passed into the block.
        seasonJob = viewModelScope.launch(block = DetailsViewModelLoadSeasonClosure(animeSeasonStructure, this, seasonNumber))
    }

    /** Episodes of an anime display season, gathered from the TMDB ranges it covers. */
    internal suspend fun loadAnimeDisplaySeason(mediaId: Int, season: Int, structure: AnimeSeasonStructure): List<Episode> {
        // A display season missing from the split gives no ranges and therefore an empty episode
        // list.
        val ranges = structure.seasons[season].orEmpty()
        // Ranges are read in their stored order, each keeping only its episode span. For example,
        // a range of TMDB season 1, episodes 13..24, contributes those twelve episodes, renumbered
        // by their identity. An episode the split has no identity for is dropped.
        return ranges.flatMap { range ->
            mediaRepository.getSeasonEpisodes(mediaId, range.tmdbSeason)
                .filter { it.episodeNumber in range.firstEpisode..range.lastEpisode }
        }.mapNotNull { episode ->
            structure.identityForTmdb(episode.seasonNumber, episode.episodeNumber)?.let { identity ->
                episode.copy(seasonNumber = identity.displaySeason, episodeNumber = identity.displayEpisode, identity = identity)
            }
        }
    }

    /** Renumbers anime episodes of a plain season for display, following the chosen style. */
    internal suspend fun normalizeAnimeEpisodesForDisplay(
        mediaId: Int,
        seasonNumber: Int,
        item: MediaItem?,
        episodes: List<Episode>
    ): List<Episode> {
        // Without an item, the episodes are treated as not anime.
        val isAnime = item != null && animeMapper.isAnimeContent(mediaId, item.genreIds, item.originalLanguage.orEmpty())
        return animeEpisodesForDisplay(episodes, animeStructuringStyle(), isAnime, seasonNumber)
    }

    internal fun prefetchAdjacentSeasons(mediaId: Int, season: Int, totalSeasons: Int) {
        // Only the direct neighbours that exist are taken. For example, season 3 of 5 gives [4,
        // 2], and season 1 of 1 gives none. With an anime split they are always fetched; otherwise
        // only seasons not already cached.
        val seasons = listOf(season + 1, season - 1).filter { it in 1..totalSeasons }
            .filter { animeSeasonStructure != null || mediaRepository.peekCachedSeasonEpisodes(mediaId, it) == null }
        if (seasons.isEmpty()) return
        viewModelScope.launch(block = DetailsViewModelPrefetchAdjacentSeasonsClosure(seasons, animeSeasonStructure, this, mediaId))
    }

    /**
     * The style is checked first. With STANDARD, the anime lookup is skipped altogether.
     */
    private suspend fun isAnimeStructured(item: MediaItem): Boolean =
        animeStructuringStyle() != AnimeStructuringStyle.STANDARD &&
            animeMapper.isAnimeContent(item.id, item.genreIds, item.originalLanguage.orEmpty())

    /** The profile's anime numbering setting; an unknown or missing value is STANDARD. */
    private suspend fun animeStructuringStyle(): AnimeStructuringStyle {
        // The key is scoped to the active profile. A failed read counts as no value.
        val stored = runCatching {
            context.settingsDataStore.data.first()[profileManager.profileStringKey(ANIME_STRUCTURING_KEY)]
        }.getOrNull()
        // Matches the enum name exactly. Any other stored text, or none, gives STANDARD.
        return AnimeStructuringStyle.entries.firstOrNull { it.name == stored } ?: AnimeStructuringStyle.STANDARD
    }

    /** Display seasons of season 1 split along Kitsu's entries, when Kitsu knows the show. */
    private suspend fun buildAnimeSeasonStructure(item: MediaItem, ids: ExternalIds?): AnimeSeasonStructure? {
        // The split needs a TVDB id, a Kitsu id mapped from it, and a non-empty TMDB season 1.
        // Missing any one gives null and plain seasons.
        val tvdbId = ids?.tvdbId ?: return null
        val kitsuId = animeMapper.kitsuIdForMapping("thetvdb/series", tvdbId.toString()) ?: return null
        val episodeCount = mediaRepository.getSeasonEpisodes(item.id, 1).size
        if (episodeCount == 0) return null
        return animeMapper.seasonStructure(kitsuId, tmdbSeason = 1, tmdbEpisodeCount = episodeCount)
    }

    internal suspend fun resolveExternalIds(mediaType: MediaType, mediaId: Int): ExternalIds {
        val ids = mediaRepository.getExternalIds(mediaType, mediaId)
        // A blank IMDb id is turned into null, so callers only have to check for null.
        return ExternalIds(ids.imdbId?.takeIf { it.isNotBlank() }, ids.tvdbId)
    }

    // ===== Progress and play target =====

    /**
     * Resume point from the watch history; for a TV show opened on one episode only that
     * episode's progress counts.
     */
    internal suspend fun fetchResumeInfo(
        mediaId: Int,
        mediaType: MediaType,
        initialSeason: Int? = null,
        initialEpisode: Int? = null
    ): ResumeInfo? {
        // The first record for this show id and type ("tv" or "movie", in any case) is used. When
        // the route names an episode, only that episode's record counts. With no match, the
        // device's own history is asked instead.
        val entry = watchHistoryRepository.getContinueWatching().firstOrNull { record ->
            record.show_tmdb_id == mediaId &&
                record.media_type.equals(if (mediaType == MediaType.TV) "tv" else "movie", ignoreCase = true) &&
                (initialSeason == null || initialEpisode == null ||
                    (record.season == initialSeason && record.episode == initialEpisode))
        } ?: return fetchResumeInfoFromHistoryOnly(mediaId, mediaType, initialSeason, initialEpisode)
        // Seconds become milliseconds; for example, 754 s is 754000 ms. A matched entry at 0 gives
        // no resume point and does not fall back to the device history.
        val positionMs = entry.position_seconds * 1000L
        if (positionMs <= 0L) return null
        return resumeInfoOf(mediaType, entry.season, entry.episode, positionMs)
    }

    /**
     * Resume point from this device's own playback history (the progress the player saved here),
     * without asking the account; same episode rule as [fetchResumeInfo].
     */
    internal suspend fun fetchResumeInfoFromHistoryOnly(
        mediaId: Int,
        mediaType: MediaType,
        initialSeason: Int? = null,
        initialEpisode: Int? = null
    ): ResumeInfo? {
        // A failure reading the device history counts as an empty history.
        val entry = runCatching { traktRepository.loadLocalContinueWatching() }.getOrDefault(emptyList()).firstOrNull {
            it.id == mediaId && it.mediaType == mediaType &&
                (initialSeason == null || initialEpisode == null || (it.season == initialSeason && it.episode == initialEpisode))
        } ?: return null
        // Same rule as the account lookup: a position of 0 or less means no resume point.
        val positionMs = entry.resumePositionSeconds * 1000L
        if (positionMs <= 0L) return null
        return resumeInfoOf(mediaType, entry.season, entry.episode, positionMs)
    }

    /**
     * The episode after the last one of [watched] ("show_tmdb:<id>:<season>:<episode>" keys), by
     * TMDB's episode counts; S1E1 when none is watched, null when the last aired one is.
     */
    internal suspend fun deriveNextUnwatchedPlayTarget(tmdbId: Int, watched: Set<String>): PlayTarget? {
        // For example, with `tmdbId` 42, "show_tmdb:42:2:7" gives (2, 7). A key of another show is
        // left unchanged by `removePrefix` and is skipped. Season 0 is ignored. The latest pair is
        // chosen by season, then episode.
        val last = watched.mapNotNull { key ->
            val parts = key.removePrefix("show_tmdb:$tmdbId:").takeIf { it != key }?.split(':') ?: return@mapNotNull null
            val season = parts.getOrNull(0)?.toIntOrNull() ?: return@mapNotNull null
            val episode = parts.getOrNull(1)?.toIntOrNull() ?: return@mapNotNull null
            (season to episode).takeIf { season > 0 }
        }.maxWithOrNull(compareBy({ it.first }, { it.second }))
            ?: return PlayTarget(1, 1, context.getString(R.string.play_start_s1e1), null)
        // Counts that fail to load give an empty map, which makes every key below 0, so a known
        // last episode then gives null.
        val counts = runCatching { mediaRepository.getSeasonEpisodeCounts(tmdbId) }.getOrDefault(emptyMap())
        // With last (2, 7) and counts {2: 10, 3: 8}, the target is S2E8. With last (2, 10) it is
        // S3E1. With last (3, 8) and no season 4 it is null.
        val (season, episode) = when {
            last.second < (counts[last.first] ?: 0) -> last.first to last.second + 1
            (counts[last.first + 1] ?: 0) > 0 -> last.first + 1 to 1
            else -> return null
        }
        return PlayTarget(season, episode, context.getString(R.string.continue_season_episode, season, episode), null)
    }

    /**
     * Back from the player: watched marks, the resume point and episode progress are read again.
     * After an idle return's cloud pull that this page has not shown yet, the full resume lookup
     * runs (bounded, an error toast when it fails); otherwise this device's history is enough.
     */
    fun refreshAfterPlayerReturn() {
        val tmdbId = currentMediaId
        val mediaType = currentMediaType
        // A revision above the one this page has shown means an idle-return cloud pull finished
        // since the page last applied one.
        val revision = idleReturnCoordinator.syncCompleted.value
        val useFullResume = revision > appliedIdleSyncRevision
        // The progress spinner shows only on the full path. The device-only refresh is quick
        // enough to run silently.
        if (useFullResume) _uiState.value = _uiState.value.copy(isRefreshingProgress = true)
        refreshJob?.cancel()
        // The block receives the revision read above, so it works with the value seen at the start
        // of this refresh.
        refreshJob = viewModelScope.launch(block = DetailsViewModelRefreshAfterPlayerReturnClosure2(useFullResume, this, tmdbId, mediaType, revision))
    }

    private fun resumeInfoOf(mediaType: MediaType, season: Int?, episode: Int?, positionMs: Long): ResumeInfo {
        // The season and episode appear in the label only for a show with both numbers. Movies,
        // and shows missing either number, get the plain continue label.
        val label = if (mediaType == MediaType.TV && season != null && episode != null) {
            context.getString(R.string.continue_season_episode, season, episode)
        } else {
            context.getString(R.string.continue_label)
        }
        return ResumeInfo(season, episode, positionMs, label)
    }

    /**
     * The play button's target: the resume point when there is one, else (for a show) the first
     * season not fully watched, else the start.
     */
    internal fun buildPlayTarget(mediaType: MediaType, seasonResult: SeasonProgressResult?, resume: ResumeInfo?): PlayTarget? {
        // A resume point always wins and carries its playback position. Every target derived below
        // starts from the beginning (null position).
        if (resume != null) return PlayTarget(resume.season, resume.episode, resume.label, resume.positionMs)
        if (mediaType != MediaType.TV) return null
        // Seasons are sorted so the lowest started one wins, and season 0 is skipped. "Started"
        // means 1 ≤ watched < total. For example, {1: (10, 10), 2: (3, 8)} picks season 2 and then
        // episode 4, assuming the watched ones came first.
        val started = seasonResult?.progress.orEmpty().toSortedMap()
            .entries.firstOrNull { (season, progress) -> season > 0 && progress.first in 1 until progress.second }
        return if (started != null) {
            val episode = started.value.first + 1
            PlayTarget(started.key, episode, context.getString(R.string.continue_season_episode, started.key, episode), null)
        } else {
            // No season partly watched (none started, or all complete) gives S1E1.
            PlayTarget(1, 1, context.getString(R.string.play_start_s1e1), null)
        }
    }

    /**
     * (watched, total) episodes of each regular season: the totals from TMDB, the watched ones from
     * the account's Trakt history (none without a Trakt account).
     */
    internal suspend fun fetchSeasonProgress(mediaId: Int): SeasonProgressResult {
        // A failure loading TMDB's counts propagates to the caller. Only the watched sets below
        // fall back to empty.
        val totals = mediaRepository.getSeasonEpisodeCounts(mediaId)
        // The account's and the device's watched keys are joined as a set, so an episode in both
        // counts once.
        val watched = runCatching { traktRepository.getWatchedEpisodesForShow(mediaId) }.getOrDefault(emptySet()) +
            runCatching { traktRepository.getLocalWatchedEpisodesForShow(mediaId) }.getOrDefault(emptySet())
        // "show_tmdb:42:3:5" gives season 3. A key of another show keeps its prefix, so its first
        // part is not a number and it is dropped. Watched counts are capped at the total, for
        // example 12 keys against 10 episodes give (10, 10), and seasons missing from the totals
        // are ignored.
        val watchedBySeason = watched.mapNotNull { it.removePrefix("show_tmdb:$mediaId:").substringBefore(':').toIntOrNull() }
            .groupingBy { it }.eachCount()
        return SeasonProgressResult(totals.mapValues { (season, total) -> (watchedBySeason[season] ?: 0).coerceAtMost(total) to total })
    }

    internal suspend fun fetchEpisodePlaybackProgress(mediaId: Int, episodes: List<Episode>): Map<EpisodeIdentity, EpisodePlaybackProgress> {
        if (episodes.isEmpty()) return emptyMap()
        val entries = runCatching { watchHistoryRepository.getContinueWatching() }.getOrDefault(emptyList())
            .filter { it.show_tmdb_id == mediaId && it.season != null && it.episode != null }
        // Episodes are matched by TMDB numbers, so renumbered anime episodes still find their
        // records. The first matching record wins, a position of 0 is ignored, seconds become
        // milliseconds, and results are keyed by identity.
        return episodes.mapNotNull { episode ->
            entries.firstOrNull { it.season == episode.tmdbSeasonNumber && it.episode == episode.tmdbEpisodeNumber }
                ?.takeIf { it.position_seconds > 0L }
                ?.let { episode.identity to EpisodePlaybackProgress(it.position_seconds * 1000L, it.duration_seconds * 1000L) }
        }.toMap()
    }

    /**
     * The default list is read when the call is made, not when the fetch finishes.
     */
    internal fun refreshEpisodePlaybackProgress(episodes: List<Episode> = _uiState.value.episodes) {
        val mediaId = currentMediaId
        viewModelScope.launch {
            val progress = fetchEpisodePlaybackProgress(mediaId, episodes)
            // The result is dropped if another id has been opened meanwhile. The media type is not
            // compared here.
            if (currentMediaId == mediaId) _uiState.value = _uiState.value.copy(episodeProgress = progress)
        }
    }

    /** The video id when the title is a saved YouTube video (a YouTube add-on card), else null. */
    fun youTubeVideoIdOf(mediaType: MediaType, mediaId: Int): String? =
        mediaRepository.getCachedItem(mediaType, mediaId)
            ?.takeIf { it.addonNativeAddonId == YOUTUBE_ADDON_ID }
            ?.addonNativeId?.takeIf { it.isNotBlank() }

    // ===== Watchlist =====

    /**
     * Puts the open title on the profile's watchlist, or takes it off when the user last put it on,
     * then hands the change to the connected trackers. The page shows the wanted flag at once; a
     * failed save shows the saved flag again and says so, as does a tracker that refused the change.
     */
    fun toggleWatchlist() {
        // Before the item has loaded there is nothing to save, so a tap does nothing.
        val item = _uiState.value.item ?: return
        val mediaType = currentMediaType
        val mediaId = currentMediaId
        // Flips the last requested value rather than the shown or saved one, so quick repeated
        // taps alternate add, remove, add.
        val add = !watchlistSaveState.wanted
        watchlistSaveState.wanted = add
        // Raised before the save starts, so a details load already running treats its own
        // watchlist result as outdated.
        watchlistSaveState.version++
        updateState(mediaId, mediaType) { it.copy(inWatchlist = add) }
        viewModelScope.launch {
            try {
                if (add) watchlistRepository.addToWatchlist(item) else watchlistRepository.removeFromWatchlist(mediaType, mediaId)
            } catch (e: Exception) {
                // Cancellation must pass on, or a cancelled scope would be shown as a failed save
                // and undo the flag.
                if (e is CancellationException) throw e
                Log.w("DetailsViewModel", "Watchlist save failed", e)
                // Back to the last value the store accepted. Both the request and the page show it
                // again.
                watchlistSaveState.wanted = watchlistSaveState.saved
                updateState(mediaId, mediaType) { it.copy(inWatchlist = watchlistSaveState.saved) }
                if (isCurrentRequest(mediaId, mediaType)) showToast(context.getString(R.string.details_failed_update_watchlist), ToastType.ERROR)
                return@launch
            }
            // The store has accepted the change. The trackers are asked only after this, and a
            // tracker failure does not undo it.
            watchlistSaveState.saved = add
            val isAnime = animeMapper.isAnimeContent(mediaId, item.genreIds, item.originalLanguage.orEmpty())
            val synced = if (add) remoteSyncManager.addToWatchlist(mediaType, mediaId, isAnime)
                else remoteSyncManager.removeFromWatchlist(mediaType, mediaId, isAnime)
            if (!isCurrentRequest(mediaId, mediaType)) return@launch
            when {
                // The tracker failure toast appears only when some tracker is set up to receive
                // writes. A successful removal shows no toast.
                !synced && remoteSyncManager.hasWriteTargets() -> showToast(
                    context.getString(if (add) R.string.details_failed_trakt_watchlist_add else R.string.details_failed_trakt_watchlist_remove),
                    ToastType.ERROR
                )
                add -> showToast(context.getString(R.string.added_to_watchlist), ToastType.SUCCESS)
            }
        }
    }

    // ===== Watched marks =====

    /**
     * Marks every episode of [season] watched: Trakt (when connected) gets the season in one
     * call, then each episode is stored as watched here; the season's progress is read again.
     */
    fun markSeasonWatched(season: Int) {
        val mediaId = currentMediaId
        val mediaType = currentMediaType
        viewModelScope.launch {
            // Read inside the coroutine, so the state at run time decides whether the loaded list
            // is reused.
            val episodes = seasonEpisodesFor(season)
            // Without a loaded list the season's episode count from TMDB numbers them.
            val total = if (episodes.isEmpty()) _uiState.value.seasonProgress[season]?.second ?: 0 else 0
            // Waits for every local mark. Each one yields a `Result`, so one failure does not stop
            // the others.
            val results = coroutineScope {
                episodes.map { async(block = DetailsViewModelMarkSeasonWatchedClosure1x5x2x1(this@DetailsViewModel, it)) }.awaitAll() +
                    (1..total).map { async(block = DetailsViewModelMarkSeasonWatchedClosure1x3x1(this@DetailsViewModel, season, it)) }.awaitAll()
            }
            // One Trakt call per TMDB season (an anime display season may span two).
            val byTmdbSeason = if (episodes.isNotEmpty()) {
                // A display season covering TMDB seasons 1 and 2 makes two groups and so two Trakt
                // calls. Without a list, the requested season is sent as it stands.
                episodes.groupBy({ it.tmdbSeasonNumber }, { it.tmdbEpisodeNumber })
            } else {
                mapOf(season to (1..total).toList())
            }
            val traktSynced = byTmdbSeason.map { (tmdbSeason, numbers) ->
                runCatching { traktRepository.addSeasonToHistory(mediaId, tmdbSeason, numbers) }.getOrDefault(false)
            }.all { it }
            // Success is judged only on the local marks.
            val ok = results.none { it.isFailure }
            if (!isCurrentRequest(mediaId, mediaType)) return@launch
            showToast(
                context.getString(if (ok) R.string.details_season_marked_watched else R.string.details_failed_mark_season_watched),
                if (ok) ToastType.SUCCESS else ToastType.ERROR
            )
            if (ok && !traktSynced) Log.i("DetailsViewModel", "Season $season marked watched here only (no Trakt)")
            // Progress is read again so the season row shows the new counts.
            launch(block = DetailsViewModelLoadDetailsClosure1x7(this@DetailsViewModel, mediaId, mediaId, mediaType))
        }
    }

    /**
     * Marks every episode of [season] unwatched: one Trakt removal for the season's episodes,
     * then each episode here (asking Trakt per episode only when the batch failed).
     */
    fun markSeasonUnwatched(season: Int) {
        val mediaId = currentMediaId
        val mediaType = currentMediaType
        viewModelScope.launch {
            val episodes = seasonEpisodesFor(season)
            val ok = coroutineScope {
                // Episodes are grouped by TMDB season from their identity. The season counts as
                // done only when every group's block returns true.
                episodes.groupBy { it.identity.tmdbSeason }.map { (tmdbSeason, group) ->
                    async(block = DetailsViewModelMarkSeasonUnwatchedGroupResultsClosure1x1x1(group, this@DetailsViewModel, tmdbSeason))
                }.awaitAll().all { it }
            }
            if (!isCurrentRequest(mediaId, mediaType)) return@launch
            showToast(
                context.getString(if (ok) R.string.details_season_marked_unwatched else R.string.details_failed_mark_season_unwatched),
                if (ok) ToastType.SUCCESS else ToastType.ERROR
            )
            // Progress is read again, as after marking a season watched.
            launch(block = DetailsViewModelLoadDetailsClosure1x7(this@DetailsViewModel, mediaId, mediaId, mediaType))
        }
    }

    /** A season's long press: a fully watched season becomes unwatched, any other watched. */
    fun toggleSeasonWatched(season: Int) {
        val progress = _uiState.value.seasonProgress[season]
        // Fully watched means a known total above 0 that the watched count reaches. Unknown
        // progress or a total of 0 marks the season watched.
        if (progress != null && progress.second > 0 && progress.first >= progress.second) {
            markSeasonUnwatched(season)
        } else {
            markSeasonWatched(season)
        }
    }

    /** The episodes of display season [season]: the loaded list when it is that season. */
    private suspend fun seasonEpisodesFor(season: Int): List<Episode> {
        val state = _uiState.value
        // The loaded list is reused only when it is that season and not empty. Otherwise it is
        // fetched again, through the anime split when there is one.
        if (state.selectedSeason == season && state.episodes.isNotEmpty()) return state.episodes
        val structure = animeSeasonStructure
        return if (structure != null) loadAnimeDisplaySeason(currentMediaId, season, structure)
        else mediaRepository.getSeasonEpisodes(currentMediaId, season)
    }

    // ===== Stream prefetch =====

    /**
     * Starts looking up the title's streams once the page has been open for a moment, so the
     * play button finds them ready; a newer title or schedule replaces this one. Away from a TV,
     * nothing is fetched on a cellular network or offline.
     */
    fun scheduleStreamPrefetch(imdbId: String, season: Int?, episode: Int?) {
        prefetchDwellJob?.cancel()
        pendingPrefetchImdbId = imdbId
        // The device type is read once, now, and handed to the waiting block along with the id,
        // type and dwell time.
        val isTv = detectDeviceType(context) == DeviceType.TV
        prefetchDwellJob = viewModelScope.launch(
            block = DetailsViewModelScheduleStreamPrefetchClosure(
                STREAM_PREFETCH_DWELL_MS, this, currentMediaId, currentMediaType, imdbId, isTv, season, episode
            )
        )
    }

    /** Resolves the title's (or the episode's) streams in the background and warms the first ones. */
    internal fun prefetchStreamsInBackground(imdbId: String?, season: Int?, episode: Int?) {
        // Only one background lookup runs. A new one cancels the last before launching with the
        // title's current id and type.
        prefetchJob?.cancel()
        prefetchJob = viewModelScope.launch(
            block = DetailsViewModelPrefetchStreamsInBackgroundClosure(currentMediaType, this, imdbId, season, episode, currentMediaId)
        )
    }

    /** Stops a waiting or running prefetch (the page closed or another title opened). */
    fun cancelStreamPrefetch() {
        // Clearing `pendingPrefetchImdbId` too tells the page that no prefetch waits any more.
        prefetchDwellJob?.cancel()
        prefetchDwellJob = null
        pendingPrefetchImdbId = null
        prefetchJob?.cancel()
        prefetchJob = null
    }

    /** Gets the first [PREWARM_VISIBLE_LIMIT] streams ready for playback. */
    internal fun prewarmVisibleStreams(streams: List<StreamSource>) {
        // Only streams the repository can warm without side effects are kept, at most
        // `PREWARM_VISIBLE_LIMIT` of them.
        val candidates = streams.filter { streamRepository.canPrewarmWithoutSideEffects(it) }.take(PREWARM_VISIBLE_LIMIT)
        if (candidates.isEmpty()) return
        viewModelScope.launch {
            // Warming is best effort. Any failure is swallowed.
            runCatching { streamRepository.prewarmStreamsForPlayback(candidates, candidates.size) }
        }
    }

    /** Gets [stream] and the two after it in [streams] ready, e.g. when the user focuses it. */
    fun prewarmStreamsAround(streams: List<StreamSource>, stream: StreamSource) {
        viewModelScope.launch(block = DetailsViewModelPrewarmStreamsAroundClosure(streams, stream, this))
    }

    /** Streams that play directly (an http(s) URL) before torrents, otherwise in their order. */
    internal fun sortPlayableStreamsFirst(streams: List<StreamSource>): List<StreamSource> =
        streams.sortedBy { if (streamRepository.canPrewarmWithoutSideEffects(it)) 0 else 1 }

    // ===== Streams on the page =====

    /** Tags the stream lookup on screen; a newer lookup (or title) makes older results stale. */
    @Volatile internal var streamRequestId: Long = 0L
    /**
     * True from the start of `loadStreams` until its progressive flow ends. While it is set, the
     * spinner stays on whatever the other sources do.
     */
    @Volatile private var primaryStreamsPending = false
    private var streamsJob: Job? = null
    private var pluginJob: Job? = null
    /**
     * Kept so `stopStreamSpinnerIfNothingLeft` can see whether these sources still run.
     */
    internal var homeServerAppendJob: Job? = null
    internal var vodAppendJob: Job? = null

    /** Whether [requestId] is still the stream lookup on screen, for the same title. */
    internal fun isCurrentRequest(requestId: Long, mediaType: MediaType, mediaId: Int): Boolean =
        requestId == streamRequestId && isCurrentRequest(mediaId, mediaType)

    /**
     * Looks up the streams of the title (or of the episode, by TMDB numbers; the play target's
     * when not given) for the source picker: the add-ons and Telegram as they answer, the home
     * servers' files and the plugin scrapers beside them.
     */
    fun loadStreams(season: Int? = null, episode: Int? = null, forceRefresh: Boolean = false) {
        // Every source of the previous lookup is cancelled before the new one starts.
        streamsJob?.cancel()
        homeServerAppendJob?.cancel()
        vodAppendJob?.cancel()
        pluginJob?.cancel()
        // The new id is current at once. Anything already tagged with an older id fails
        // `isCurrentRequest` from here on.
        val requestId = ++streamRequestId
        val requestMediaId = currentMediaId
        val requestMediaType = currentMediaType
        val state = _uiState.value
        val isMovie = requestMediaType == MediaType.MOVIE
        // Movies have no episode. For a show, the argument wins, then the play target's TMDB
        // numbers, then 1. For example, no argument and `playTmdbSeason` 2 gives season 2.
        val canonicalSeason = if (isMovie) null else season ?: state.playTmdbSeason ?: 1
        val canonicalEpisode = if (isMovie) null else episode ?: state.playTmdbEpisode ?: 1
        primaryStreamsPending = true
        // Streams, subtitles and notices of the previous lookup are cleared before any new result
        // arrives.
        _uiState.value = state.copy(
            streams = emptyList(), streamsLoading = true, loadedAddons = 0, totalAddons = 0,
            subtitles = emptyList(), notices = emptyList(), hasStreamProvider = true
        )
        streamsJob = viewModelScope.launch {
            // Starts from the id the page holds. The blocks below receive this reference and read
            // it with `get()`, so all of them see the same id.
            val imdbId = AtomicReference(state.imdbId)
            // Invoked in place, not launched, so it completes before any source below starts. The
            // request is then checked again.
            DetailsViewModelLoadStreamsClosure2x1(imdbId, this@DetailsViewModel, requestId, requestMediaType, requestMediaId)(this)
            if (!isCurrentRequest(requestId, requestMediaType, requestMediaId)) return@launch
            // Home servers join only when that integration type has enabled providers and there
            // are live connections. A failure asking counts as none.
            val hasHomeServerConnections = streamIntegrationRepository.enabledProviderIds(StreamIntegrationType.HOME_SERVER) != emptySet<String>() &&
                runCatching { streamRepository.homeServerRepository.currentConnections().isNotEmpty() }.getOrDefault(false)
            // VOD joins on the same terms: enabled IPTV VOD providers, and the repository
            // reporting that it has some.
            val hasIptvVodProviders = streamIntegrationRepository.enabledProviderIds(StreamIntegrationType.IPTV_VOD) != emptySet<String>() &&
                runCatching { streamRepository.iptvRepository.hasVodProviders() }.getOrDefault(false)
            // Handed to the result collectors so they can reach the plugin job.
            val pluginScraperJob = AtomicReference<Job?>(null)
            if (hasIptvVodProviders) {
                vodAppendJob = launch(
                    block = DetailsViewModelLoadStreamsClosure2x3(this@DetailsViewModel, imdbId, canonicalSeason, canonicalEpisode, requestId, requestMediaType, requestMediaId)
                )
            }
            if (hasHomeServerConnections) {
                homeServerAppendJob = launch(
                    block = DetailsViewModelLoadStreamsClosure2x2(this@DetailsViewModel, imdbId, canonicalSeason, canonicalEpisode, requestId, requestMediaType, requestMediaId)
                )
            }
            // Plugin scrapers always run, unlike the home-server and VOD appends above.
            pluginJob = launch(
                block = DetailsViewModelLoadStreamsClosure2x4(this@DetailsViewModel, requestMediaId, requestMediaType, canonicalSeason, canonicalEpisode, requestId)
            ).also { pluginScraperJob.set(it) }
            // Read after the appends are launched, so it is the latest item the page holds.
            val item = _uiState.value.item
            try {
                if (isMovie) {
                    streamRepository.resolveMovieStreamsProgressive(
                        imdbId = imdbId.get(),
                        title = item?.title.orEmpty(),
                        year = item?.year?.toIntOrNull(),
                        nativeType = mediaRepository.addonNativeType(requestMediaId),
                        forceRefresh = forceRefresh
                    ).collect(
                        DetailsViewModelLoadStreamsResultClosure2x2(
                            this@DetailsViewModel, requestId, pluginScraperJob, hasHomeServerConnections, hasIptvVodProviders, requestMediaId, requestMediaType
                        )
                    )
                } else {
                    streamRepository.resolveEpisodeStreamsProgressive(
                        imdbId = imdbId.get(),
                        season = canonicalSeason ?: 1,
                        episode = canonicalEpisode ?: 1,
                        tmdbId = requestMediaId,
                        tvdbId = _uiState.value.tvdbId,
                        genreIds = item?.genreIds.orEmpty(),
                        originalLanguage = item?.originalLanguage,
                        showTitle = item?.title.orEmpty(),
                        nextRelevantAirDate = _uiState.value.episodes
                            .firstOrNull { it.tmdbSeasonNumber == canonicalSeason && it.tmdbEpisodeNumber == canonicalEpisode }
                            ?.airDate?.takeIf { it.isNotBlank() },
                        nativeType = mediaRepository.addonNativeType(requestMediaId),
                        forceRefresh = forceRefresh
                    ).collect(
                        DetailsViewModelLoadStreamsResultClosure2x4(
                            this@DetailsViewModel, pluginScraperJob, hasHomeServerConnections, hasIptvVodProviders, requestId, requestMediaType, requestMediaId
                        )
                    )
                }
            } finally {
                // Runs on completion, error or cancellation. Only the current lookup clears the
                // flag and may end the spinner, passing its own job so it is not counted as still
                // running.
                if (isCurrentRequest(requestId, requestMediaType, requestMediaId)) {
                    primaryStreamsPending = false
                    stopStreamSpinnerIfNothingLeft(coroutineContext[Job])
                }
            }
        }
    }

    /**
     * Adds the home servers' files of the title (or episode) to the streams on screen, waiting at
     * most [waitForPreparationMs] for the servers.
     */
    internal suspend fun appendHomeServerSourcesInBackground(
        targetImdbId: String?,
        season: Int?,
        episode: Int?,
        waitForPreparationMs: Long,
        requestId: Long,
        mediaType: MediaType,
        mediaId: Int
    ) {
        val item = _uiState.value.item
        // A show without both episode numbers finds nothing, so no home-server call is made.
        val found = if (mediaType == MediaType.MOVIE) {
            streamRepository.resolveMovieHomeServerSources(targetImdbId, item?.title.orEmpty(), item?.year?.toIntOrNull(), mediaId, waitForPreparationMs)
        } else if (season != null && episode != null) {
            streamRepository.resolveEpisodeHomeServerSources(targetImdbId, item?.title.orEmpty(), season, episode, mediaId, _uiState.value.tvdbId, waitForPreparationMs)
        } else {
            emptyList()
        }
        // Nothing found, or a newer lookup or title on screen, leaves the list as it is.
        if (found.isEmpty() || !isCurrentRequest(requestId, mediaType, mediaId)) return
        // `distinctBy` keeps the first copy, so a stream already on screen stays and a duplicate
        // is dropped. Directly playable streams are then moved to the front.
        synchronized(_uiState) {
            val state = _uiState.value
            _uiState.value = state.copy(
                streams = sortPlayableStreamsFirst((state.streams + found).distinctBy { providerScopedStreamIdentity(it) })
            )
        }
    }

    /** A YouTube search for a title's video sources: its [query] and the [names] a video's title must hold. */
    data class YouTubeSourceRequest(val query: String, val mediaType: MediaType, val tmdbId: Int, val names: List<String?>)

    /** The title's English name (TMDB's default language); null when it can't be read. */
    suspend fun englishTitleOf(mediaType: MediaType, tmdbId: Int): String? = runCatching {
        /**
         * A failed lookup or a blank title gives null.
         */
        if (mediaType == MediaType.MOVIE) mediaRepository.getMovieDetails(tmdbId).title else mediaRepository.getTvDetails(tmdbId).title
    }.getOrNull()?.takeIf { it.isNotBlank() }

    /** A Telegram search asked for from the source picker: the stream lookup it belongs to. */
    data class TelegramSearchRequest(val requestId: Long, val mediaType: MediaType, val mediaId: Int)

    /**
     * Searches Telegram now for the title (or the episode, by TMDB numbers) of the stream lookup
     * on screen; what it finds joins the streams as it comes in.
     */
    fun searchTelegramNow(season: Int? = null, episode: Int? = null) {
        val state = _uiState.value
        val item = state.item ?: return
        /**
         * The lookup id is captured now, so results that arrive after a newer `loadStreams` are
         * dropped by `mergeTelegramStreams`.
         */
        val request = TelegramSearchRequest(streamRequestId, currentMediaType, currentMediaId)
        viewModelScope.launch {
            streamRepository.searchTelegramNow(
                request.mediaType, item.title, item.year.toIntOrNull(), state.imdbId, season, episode,
                onFound = DetailsViewModelSearchTelegramNowFoundClosure1x1(this@DetailsViewModel, request)
            )
        }
    }

    /** Adds Telegram [releases] to the streams on screen while [request]'s lookup is still the current one. */
    internal fun mergeTelegramStreams(request: TelegramSearchRequest, releases: List<StreamSource>) {
        // Same rules as the other appends: an empty result or a stale lookup leaves the list
        // unchanged.
        if (releases.isEmpty() || !isCurrentRequest(request.requestId, request.mediaType, request.mediaId)) return
        synchronized(_uiState) {
            val state = _uiState.value
            _uiState.value = state.copy(
                streams = sortPlayableStreamsFirst((state.streams + releases).distinctBy { providerScopedStreamIdentity(it) })
            )
        }
    }

    /**
     * Adds the IPTV providers' VOD files of the title (or episode) to the streams on screen,
     * waiting at most [timeoutMs] for the providers.
     */
    internal suspend fun appendVodSourceInBackground(
        imdbId: String?,
        canonicalSeason: Int?,
        canonicalEpisode: Int?,
        timeoutMs: Long,
        requestId: Long,
        requestMediaType: MediaType,
        requestMediaId: Int
    ) {
        val item = _uiState.value.item
        val found = if (requestMediaType == MediaType.MOVIE) {
            // A show without both episode numbers finds nothing, so no VOD call is made.
            streamRepository.resolveMovieVodSources(item?.title.orEmpty(), item?.year?.toIntOrNull(), imdbId, requestMediaId, item?.originalTitle, timeoutMs = timeoutMs)
        } else if (canonicalSeason != null && canonicalEpisode != null) {
            streamRepository.resolveEpisodeVodSources(item?.title.orEmpty(), canonicalSeason, canonicalEpisode, imdbId, requestMediaId, item?.originalTitle, timeoutMs = timeoutMs)
        } else {
            emptyList()
        }
        if (found.isEmpty() || !isCurrentRequest(requestId, requestMediaType, requestMediaId)) return
        synchronized(_uiState) {
            val state = _uiState.value
            _uiState.value = state.copy(
                streams = sortPlayableStreamsFirst((state.streams + found).distinctBy { providerScopedStreamIdentity(it) })
            )
        }
    }

    /**
     * Ends the streams' spinner once no other source of the lookup (the add-ons, the home servers,
     * the plugins) is still running; [sourceToken] is the job of the source that just ended.
     */
    internal fun stopStreamSpinnerIfNothingLeft(sourceToken: Job?) {
        // Jobs are compared by identity. The caller's own job, still active while it calls, is
        // left out. For example, the home-server append finishing while plugins still run keeps
        // the spinner on.
        val running = listOfNotNull(homeServerAppendJob, vodAppendJob, pluginJob).any { it !== sourceToken && it.isActive }
        // The spinner stops only when the add-on flow has ended and no other source is active.
        if (primaryStreamsPending || running) return
        _uiState.value = _uiState.value.copy(streamsLoading = false)
    }

    // ===== Reviews =====

    /**
     * Trakt comments and TMDB reviews of a title: reviews (not short comments) first, then the
     * most liked, the best rated and the newest; spoilers and empty ones are left out.
     */
    internal suspend fun loadCommunityReviews(mediaType: MediaType, mediaId: Int, imdbId: String?): List<Review> = coroutineScope {
        // Both sources run in parallel. Either one failing just adds nothing.
        val tmdb = async { runCatching { loadFilteredTmdbReviews(mediaType, mediaId) }.getOrDefault(emptyList()) }
        val trakt = async {
            runCatching { traktRepository.getComments(mediaType, imdbId) }.getOrDefault(emptyList()).toFilteredCommunityReviews()
        }
        (trakt.await() + tmdb.await()).distinctBy { it.id }
    }

    /**
     * TMDB reviews are filtered, then sorted by the comparator blocks below, then trimmed.
     */
    private suspend fun loadFilteredTmdbReviews(mediaType: MediaType, mediaId: Int): List<Review> =
        mediaRepository.getReviews(mediaType, mediaId)
            .filter { matchesReview(it) }
            .sortedWith(
                DetailsViewModelLoadFilteredTmdbReviewsInlinedThenByDescendingClosure(
                    DetailsViewModelLoadFilteredTmdbReviewsInlinedCompareByDescendingClosure<Review>()
                )
            )
            .map { handleReview(it) }

    private fun matchesReview(review: Review): Boolean = review.content.isNotBlank() && !review.hasSpoiler

    private fun handleReview(review: Review): Review = review.copy(content = review.content.trim())

    /**
     * Trakt comments are filtered, sorted by the chained comparator blocks, and then turned into
     * `Review` entries.
     */
    private fun List<TraktComment>.toFilteredCommunityReviews(): List<Review> =
        filter { matchesComment(it) }
            .sortedWith(
                DetailsViewModelToFilteredCommunityReviewsInlinedThenByDescendingClosure3(
                    DetailsViewModelToFilteredCommunityReviewsInlinedThenByDescendingClosure2(
                        DetailsViewModelToFilteredCommunityReviewsInlinedThenByDescendingClosure(
                            DetailsViewModelToFilteredCommunityReviewsInlinedCompareByDescendingClosure()
                        )
                    )
                )
            )
            .map { handleComment(it) }

    private fun matchesComment(comment: TraktComment): Boolean = !comment.spoiler && comment.comment.isNotBlank()

    /**
     * The "trakt:" prefix sets these ids apart from ids that do not start with it. A missing user
     * gives an empty author, and a missing rating stays null.
     */
    private fun handleComment(comment: TraktComment): Review = Review(
        id = "trakt:${comment.id}",
        author = comment.user?.username.orEmpty(),
        content = comment.comment.trim(),
        rating = comment.userStats?.rating?.toFloat(),
        createdAt = comment.createdAt.orEmpty(),
        source = "Trakt",
        likes = comment.likes
    )

    // ===== Person modal =====

    fun openPerson(personId: Int) {
        // Cleared first, so the modal shows loading instead of the previously opened person.
        _person.value = null
        viewModelScope.launch {
            _person.value = runCatching {
                // The request takes the dispatcher's IMMEDIATE permit.
                tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.IMMEDIATE) {
                    mediaRepository.getPersonDetails(personId)
                }
            }.getOrNull()
            // Any failure leaves the modal empty and shows the load error toast. Nothing here
            // checks whether the modal was closed meanwhile.
            if (_person.value == null) showToast(context.getString(R.string.details_error_load_failed), ToastType.ERROR)
        }
    }

    fun closePerson() {
        _person.value = null
    }

    // ===== State helpers =====

    internal fun isCurrentRequest(mediaId: Int, mediaType: MediaType): Boolean =
        currentMediaId == mediaId && currentMediaType == mediaType

    /**
     * The request is checked outside the lock, then the transform runs on the latest value inside
     * it. The transform must not block, since every merge waits on the same lock.
     */
    internal fun updateState(requestMediaId: Int, requestMediaType: MediaType, transform: (DetailsUiState) -> DetailsUiState) {
        if (!isCurrentRequest(requestMediaId, requestMediaType)) return
        synchronized(_uiState) { _uiState.value = transform(_uiState.value) }
    }

    /** [updateState] for the initial load's results. */
    internal fun updateLoadDetailsState(requestMediaId: Int, requestMediaType: MediaType, transform: (DetailsUiState) -> DetailsUiState) =
        updateState(requestMediaId, requestMediaType, transform)

    /**
     * Not tied to a request: callers check `isCurrentRequest` first when the toast belongs to one
     * title.
     */
    fun showToast(message: String, type: ToastType) {
        _uiState.value = _uiState.value.copy(toastMessage = message, toastType = type)
    }

    fun clearToast() {
        // Clears the load error along with the toast, since both are shown as a toast.
        _uiState.value = _uiState.value.copy(toastMessage = null, error = null, errorToastType = null)
    }

    companion object {
        /**
         * Scoped to the profile by `profileStringKey` before being read from the settings store.
         */
        private const val ANIME_STRUCTURING_KEY = "anime_episode_structuring"
        private const val YOUTUBE_ADDON_ID = "arvio_youtube"
        /** How long a page stays open before its streams are looked up. */
        internal const val STREAM_PREFETCH_DWELL_MS = 1_500L
        /**
         * Bounds how many streams `prewarmVisibleStreams` warms at once.
         */
        private const val PREWARM_VISIBLE_LIMIT = 2
    }
}

internal fun logDetailsLoadFailure(what: String, error: Throwable) {
    // A cancelled part is expected whenever another title opens, so it is not logged.
    if (error is CancellationException) return
    Log.w("DetailsViewModel", "Details $what failed: ${error.message}")
}

/** Runs one part of the details load; a failure is logged and gives null, cancellation passes. */
internal suspend fun <T> loadDetailsPart(what: String, block: suspend () -> T): T? = try {
    block()
} catch (e: CancellationException) {
    throw e
} catch (e: Exception) {
    logDetailsLoadFailure(what, e)
    null
}

/** Index of the episode with [identity] (display or TMDB numbers), or null when absent. */
internal fun detailEpisodeReturnIndex(episodes: List<Episode>, identity: EpisodeIdentity?): Int? {
    if (identity == null) return null
    // An episode matches on either its TMDB pair or its display pair, so an identity saved under
    // either numbering finds it. No match gives -1, which becomes null.
    return episodes.indexOfFirst {
        (it.tmdbSeasonNumber == identity.tmdbSeason && it.tmdbEpisodeNumber == identity.tmdbEpisode) ||
            (it.seasonNumber == identity.displaySeason && it.episodeNumber == identity.displayEpisode)
    }.takeIf { it >= 0 }
}
