package com.zenvaria.tv.ui.screens.details

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.R
import com.zenvaria.tv.data.api.TraktComment
import com.zenvaria.tv.data.api.YouTubeKidsCorpus
import com.zenvaria.tv.data.api.YouTubeSearchApi
import com.zenvaria.tv.data.model.AnimeStructuringStyle
import com.zenvaria.tv.data.model.Addon
import com.zenvaria.tv.data.model.Episode
import com.zenvaria.tv.data.model.EpisodeIdentity
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.model.MediaType
import com.zenvaria.tv.data.model.PersonDetails
import com.zenvaria.tv.data.model.Review
import com.zenvaria.tv.data.model.StreamSource
import com.zenvaria.tv.data.repository.CatalogRepository
import com.zenvaria.tv.data.repository.IdleReturnCoordinator
import com.zenvaria.tv.data.repository.MdbListRepository
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.PersonalListsRepository
import com.zenvaria.tv.data.repository.ProfileManager
import com.zenvaria.tv.data.repository.StreamIntegrationRepository
import com.zenvaria.tv.data.repository.StreamRepository
import com.zenvaria.tv.data.repository.TraktRepository
import com.zenvaria.tv.data.repository.WatchHistoryRepository
import com.zenvaria.tv.data.repository.WatchlistRepository
import com.zenvaria.tv.data.repository.YouTubeSource
import com.zenvaria.tv.core.plugin.PluginManager
import com.zenvaria.tv.network.NetworkMonitor
import com.zenvaria.tv.network.TmdbPriorityDispatcher
import com.zenvaria.tv.ui.components.PersonalListPicker
import com.zenvaria.tv.ui.screens.home.ToastType
import com.zenvaria.tv.util.AnimeMapper
import com.zenvaria.tv.util.AnimeSeasonStructure
import com.zenvaria.tv.util.animeEpisodesForDisplay
import com.zenvaria.tv.util.settingsDataStore
import dagger.Lazy
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Details page of a movie or show: loads the title and everything around it (cast, similar titles,
 * collection, reviews, services, ratings, seasons and episodes with watched state), works out what
 * the play button starts, resolves streams, and marks episodes and seasons watched.
 *
 * Every background result is tagged with the request (id and type) that started it and is dropped
 * when another title has been opened since.
 */
@HiltViewModel
class DetailsViewModel @Inject constructor(
    @ApplicationContext val context: Context,
    val mediaRepository: MediaRepository,
    val traktRepository: TraktRepository,
    val mdbListRepository: MdbListRepository,
    val watchHistoryRepository: WatchHistoryRepository,
    val watchlistRepository: WatchlistRepository,
    val catalogRepository: Lazy<CatalogRepository>?,
    val streamRepository: StreamRepository,
    val streamIntegrationRepository: StreamIntegrationRepository,
    val pluginManager: PluginManager,
    val idleReturnCoordinator: IdleReturnCoordinator,
    val networkMonitor: NetworkMonitor,
    val tmdbPriorityDispatcher: TmdbPriorityDispatcher,
    val youTubeSearchApi: YouTubeSearchApi,
    val animeMapper: AnimeMapper,
    val profileManager: ProfileManager,
    personalListsRepository: PersonalListsRepository
) : ViewModel() {

    /** Id pair a tmdb/external-id lookup gives for a title. */
    data class ExternalIds(val imdbId: String?, val tvdbId: Int?)

    /**
     * Watchlist state the user asked for ([wanted]) and the one last saved ([saved]); [version]
     * grows with each change so a late load result can tell it is stale.
     */
    class WatchlistSaveState {
        @Volatile var version: Long = 0L
        @Volatile var saved: Boolean = false
        @Volatile var wanted: Boolean = false
        @Volatile var pending: Boolean = false
    }

    /** A Telegram search for the streams of one title (and episode). */
    data class TelegramSearchRequest(
        val requestId: Long,
        val mediaType: MediaType,
        val tmdbId: Int,
        val season: Int?,
        val episode: Int?
    )

    /** A YouTube search for a full video of one title, matched against [names]. */
    data class YouTubeSourceRequest(
        val requestId: Long,
        val mediaType: MediaType,
        val tmdbId: Int,
        val query: String,
        val names: List<String?>
    )

    internal val _uiState = MutableStateFlow(DetailsUiState())
    val uiState: StateFlow<DetailsUiState> = _uiState.asStateFlow()

    private val _person = MutableStateFlow<PersonDetails?>(null)
    /** The person shown in the person modal, null while closed or loading. */
    val person: StateFlow<PersonDetails?> = _person.asStateFlow()

    /** "Add to list" picker of this page. */
    val listPicker = PersonalListPicker(viewModelScope, personalListsRepository, context, ::onResult)

    var currentMediaId: Int = 0
        internal set
    var currentMediaType: MediaType = MediaType.MOVIE
        internal set
    @Volatile internal var initialLoadComplete = false
    @Volatile internal var animeSeasonStructure: AnimeSeasonStructure? = null
    @Volatile internal var seasonLoadRequestedSeason: Int? = null
    @Volatile internal var appliedIdleSyncRevision: Long = 0L
    @Volatile internal var pendingPrefetchImdbId: String? = null
    internal var prefetchDwellJob: Job? = null
    internal var homeServerAppendJob: Job? = null
    internal var vodAppendJob: Job? = null

    private val watchlistSaveState = WatchlistSaveState()
    private val streamRequestId = AtomicLong(0L)
    private val pendingStreamSources = mutableSetOf<Job>()
    private var loadJob: Job? = null
    private var seasonJob: Job? = null
    private var streamsJob: Job? = null
    private var refreshJob: Job? = null
    private var prefetchJob: Job? = null
    private var prewarmJob: Job? = null

    // ===== Loading =====

    /**
     * Opens a title. [initialSeason]/[initialEpisode] come from the route (a launcher or the player
     * asking for one episode) and win over the resume point.
     */
    fun loadDetails(mediaType: MediaType, mediaId: Int, initialSeason: Int? = null, initialEpisode: Int? = null) {
        loadJob?.cancel()
        seasonJob?.cancel()
        streamsJob?.cancel()
        cancelStreamPrefetch()
        currentMediaId = mediaId
        currentMediaType = mediaType
        initialLoadComplete = false
        animeSeasonStructure = null
        seasonLoadRequestedSeason = null
        val requestMediaId = mediaId
        val requestMediaType = mediaType
        val hasExplicitEpisodeTarget = initialSeason != null && initialEpisode != null
        _uiState.value = DetailsUiState(item = mediaRepository.getCachedItem(mediaType, mediaId))
        loadJob = viewModelScope.launch {
            val itemDeferred = async(block = DetailsViewModelLoadDetailsItemDeferredClosure1x1(this@DetailsViewModel, mediaType, mediaId))
            val logoDeferred = async(block = DetailsViewModelLoadDetailsLogoDeferredClosure1x1(this@DetailsViewModel, mediaType, mediaId))
            val resumeDeferred = async(block = DetailsViewModelLoadDetailsResumeDeferredClosure1x1(this@DetailsViewModel, mediaId, mediaType, initialSeason, initialEpisode))
            val watchlistVersionAtLoad = watchlistSaveState.version
            val watchlistPendingAtLoad = watchlistSaveState.pending
            val watchlistDeferred = async(block = DetailsViewModelLoadDetailsWatchlistDeferredClosure1x1(this@DetailsViewModel, mediaType, mediaId))
            val externalIdsDeferred = async { loadDetailsPart("external ids") { resolveExternalIds(mediaType, mediaId) } }
            val seasonProgressDeferred = if (mediaType == MediaType.TV) {
                async(block = DetailsViewModelLoadDetailsSeasonProgressDeferredClosure1x1(this@DetailsViewModel, mediaId))
            } else {
                null
            }

            val item = itemDeferred.await()
            if (item == null) {
                updateState(requestMediaId, requestMediaType) {
                    it.copy(
                        isLoading = false,
                        error = context.getString(R.string.details_error_load_failed),
                        errorToastType = ToastType.ERROR
                    )
                }
                initialLoadComplete = true
                return@launch
            }
            mediaRepository.cacheItem(item)
            val logoUrl = runCatching { logoDeferred.await() }.getOrNull()
            val totalSeasons = if (mediaType == MediaType.TV) {
                runCatching { mediaRepository.getSeasonCount(mediaId) }.getOrDefault(1).coerceAtLeast(1)
            } else {
                0
            }
            val baseState = _uiState.value.copy(
                item = item,
                logoUrl = logoUrl,
                isLoading = false,
                totalSeasons = totalSeasons,
                playLabel = if (mediaType == MediaType.TV) context.getString(R.string.play_start_s1e1) else null
            )
            updateState(requestMediaId, requestMediaType) { baseState }

            // Anime with Kitsu entries splitting a TMDB season gets display seasons.
            if (mediaType == MediaType.TV && isAnimeStructured(item)) {
                val structure = runCatching { buildAnimeSeasonStructure(item, externalIdsDeferred.await()) }.getOrNull()
                if (structure != null && isCurrentRequest(requestMediaId, requestMediaType)) {
                    animeSeasonStructure = structure
                    updateState(requestMediaId, requestMediaType) { it.copy(totalSeasons = structure.seasons.keys.maxOrNull() ?: it.totalSeasons) }
                    launch(block = DetailsViewModelLoadDetailsClosure1x2(structure, this@DetailsViewModel, mediaId, requestMediaId, requestMediaType))
                }
            }

            val seasonToLoad = initialSeason ?: runCatching { resumeDeferred.await() }.getOrNull()?.season ?: 1
            seasonLoadRequestedSeason = seasonToLoad
            val episodesDeferred = if (mediaType == MediaType.TV) {
                updateState(requestMediaId, requestMediaType) { it.copy(selectedSeason = seasonToLoad, isLoadingEpisodes = true) }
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

            launch(block = DetailsViewModelLoadDetailsClosure1x6(this@DetailsViewModel, mediaType, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x8(this@DetailsViewModel, mediaType, mediaId, initialSeason, initialEpisode, externalIdsDeferred, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x11(this@DetailsViewModel, mediaType, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x12(this@DetailsViewModel, mediaType, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x13(externalIdsDeferred, this@DetailsViewModel, mediaType, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x14(mediaType, this@DetailsViewModel, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x15(this@DetailsViewModel, mediaType, mediaId, requestMediaId, requestMediaType))
            launch(block = DetailsViewModelLoadDetailsClosure1x17(watchlistSaveState, watchlistVersionAtLoad, watchlistPendingAtLoad, this@DetailsViewModel, mediaType, mediaId, watchlistDeferred, requestMediaId, requestMediaType))
            if (mediaType == MediaType.TV) {
                launch(block = DetailsViewModelLoadDetailsClosure1x18(this@DetailsViewModel, initialSeason, initialEpisode, mediaType, baseState, seasonProgressDeferred, mediaId, resumeDeferred, requestMediaId, requestMediaType))
                launch(block = DetailsViewModelLoadDetailsClosure1x16(initialSeason, initialEpisode, this@DetailsViewModel, mediaId, episodesDeferred, resumeDeferred, hasExplicitEpisodeTarget, requestMediaId, requestMediaType))
                launch(block = DetailsViewModelLoadDetailsClosure1x20(baseState, item, initialSeason, seasonToLoad, initialEpisode, this@DetailsViewModel, mediaId, externalIdsDeferred, resumeDeferred, episodesDeferred))
                if (animeSeasonStructure == null) {
                    launch(block = DetailsViewModelLoadDetailsClosure1x3(totalSeasons, seasonToLoad, this@DetailsViewModel, mediaId, requestMediaId, requestMediaType))
                }
            } else {
                launch(block = DetailsViewModelLoadDetailsClosure1x7(this@DetailsViewModel, mediaId, requestMediaId, requestMediaType))
                initialLoadComplete = true
            }
            launch(block = DetailsViewModelLoadDetailsClosure1x19(initialSeason, initialEpisode, mediaType, this@DetailsViewModel, resumeDeferred, requestMediaId, requestMediaType, seasonProgressDeferred))
        }
    }

    /** Selects a season and loads its episodes; a newer selection drops an older result. */
    fun loadSeason(seasonNumber: Int) {
        seasonJob?.cancel()
        seasonLoadRequestedSeason = seasonNumber
        _uiState.value = _uiState.value.copy(selectedSeason = seasonNumber, isLoadingEpisodes = true)
        seasonJob = viewModelScope.launch(block = DetailsViewModelLoadSeasonClosure(animeSeasonStructure, this, seasonNumber))
    }

    /** Episodes of an anime display season, gathered from the TMDB ranges it covers. */
    internal suspend fun loadAnimeDisplaySeason(mediaId: Int, season: Int, structure: AnimeSeasonStructure): List<Episode> {
        val ranges = structure.seasons[season].orEmpty()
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
        val isAnime = item != null && animeMapper.isAnimeContent(mediaId, item.genreIds, item.originalLanguage.orEmpty())
        return animeEpisodesForDisplay(episodes, animeStructuringStyle(), isAnime, seasonNumber)
    }

    internal fun prefetchAdjacentSeasons(mediaId: Int, season: Int, totalSeasons: Int) {
        val seasons = listOf(season + 1, season - 1).filter { it in 1..totalSeasons }
            .filter { animeSeasonStructure != null || mediaRepository.peekCachedSeasonEpisodes(mediaId, it) == null }
        if (seasons.isEmpty()) return
        viewModelScope.launch(block = DetailsViewModelPrefetchAdjacentSeasonsClosure(seasons, animeSeasonStructure, this, mediaId))
    }

    private suspend fun isAnimeStructured(item: MediaItem): Boolean =
        animeStructuringStyle() != AnimeStructuringStyle.STANDARD &&
            animeMapper.isAnimeContent(item.id, item.genreIds, item.originalLanguage.orEmpty())

    /** The profile's anime numbering setting; an unknown or missing value is STANDARD. */
    private suspend fun animeStructuringStyle(): AnimeStructuringStyle {
        val stored = runCatching {
            context.settingsDataStore.data.first()[profileManager.profileStringKey(ANIME_STRUCTURING_KEY)]
        }.getOrNull()
        return AnimeStructuringStyle.entries.firstOrNull { it.name == stored } ?: AnimeStructuringStyle.STANDARD
    }

    /** Display seasons of season 1 split along Kitsu's entries, when Kitsu knows the show. */
    private suspend fun buildAnimeSeasonStructure(item: MediaItem, ids: ExternalIds?): AnimeSeasonStructure? {
        val tvdbId = ids?.tvdbId ?: return null
        val kitsuId = animeMapper.kitsuIdForMapping("thetvdb/series", tvdbId.toString()) ?: return null
        val episodeCount = mediaRepository.getSeasonEpisodes(item.id, 1).size
        if (episodeCount == 0) return null
        return animeMapper.seasonStructure(kitsuId, tmdbSeason = 1, tmdbEpisodeCount = episodeCount)
    }

    internal suspend fun resolveExternalIds(mediaType: MediaType, mediaId: Int): ExternalIds {
        val ids = mediaRepository.getExternalIds(mediaType, mediaId)
        return ExternalIds(ids.imdbId?.takeIf { it.isNotBlank() }, ids.tvdbId)
    }

    // ===== Progress and play target =====

    internal suspend fun fetchSeasonProgress(mediaId: Int): SeasonProgressResult =
        SeasonProgressResult(traktRepository.getSeasonProgress(mediaId))

    /**
     * Resume point from the watch history (and Trakt playback); for a TV show opened on one
     * episode only that episode's progress counts.
     */
    internal suspend fun fetchResumeInfo(
        mediaId: Int,
        mediaType: MediaType,
        initialSeason: Int? = null,
        initialEpisode: Int? = null
    ): ResumeInfo? {
        val history = fetchResumeInfoFromHistoryOnly(mediaId, mediaType, initialSeason, initialEpisode)
        if (history != null) return history
        val playback = runCatching { traktRepository.getPlaybackProgress(mediaType, mediaId) }.getOrNull() ?: return null
        if (initialSeason != null && initialEpisode != null &&
            (playback.season != initialSeason || playback.episode != initialEpisode)
        ) return null
        return resumeInfoOf(mediaType, playback.season, playback.episode, playback.positionMs)
    }

    internal suspend fun fetchResumeInfoFromHistoryOnly(
        mediaId: Int,
        mediaType: MediaType,
        initialSeason: Int? = null,
        initialEpisode: Int? = null
    ): ResumeInfo? {
        val entry = watchHistoryRepository.getProgress(mediaType, mediaId, initialSeason, initialEpisode) ?: return null
        if (entry.positionMs <= 0L) return null
        return resumeInfoOf(mediaType, entry.season, entry.episode, entry.positionMs)
    }

    private fun resumeInfoOf(mediaType: MediaType, season: Int?, episode: Int?, positionMs: Long): ResumeInfo {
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
        if (resume != null) return PlayTarget(resume.season, resume.episode, resume.label, resume.positionMs)
        if (mediaType != MediaType.TV) return null
        val started = seasonResult?.progress.orEmpty().toSortedMap()
            .entries.firstOrNull { (season, progress) -> season > 0 && progress.first in 1 until progress.second }
        return if (started != null) {
            val episode = started.value.first + 1
            PlayTarget(started.key, episode, context.getString(R.string.continue_season_episode, started.key, episode), null)
        } else {
            PlayTarget(1, 1, context.getString(R.string.play_start_s1e1), null)
        }
    }

    /** First unwatched episode after the last watched one, from Trakt's "show_tmdb:" keys. */
    internal suspend fun deriveNextUnwatchedPlayTarget(tmdbId: Int, watched: Set<String>): PlayTarget? {
        val last = watched.mapNotNull { key ->
            val parts = key.removePrefix("show_tmdb:$tmdbId:").split(':')
            if (!key.startsWith("show_tmdb:$tmdbId:") || parts.size != 2) null
            else parts[0].toIntOrNull()?.let { s -> parts[1].toIntOrNull()?.let { e -> s to e } }
        }.filter { it.first > 0 }.maxWithOrNull(compareBy({ it.first }, { it.second })) ?: return null
        val sameSeason = runCatching { mediaRepository.getSeasonEpisodes(tmdbId, last.first) }.getOrDefault(emptyList())
        val next = sameSeason.firstOrNull { it.episodeNumber > last.second }
            ?: runCatching { mediaRepository.getSeasonEpisodes(tmdbId, last.first + 1) }.getOrDefault(emptyList()).firstOrNull()
            ?: return null
        return PlayTarget(
            next.seasonNumber,
            next.episodeNumber,
            context.getString(R.string.continue_season_episode, next.seasonNumber, next.episodeNumber),
            null
        )
    }

    internal suspend fun fetchEpisodePlaybackProgress(mediaId: Int, episodes: List<Episode>): Map<EpisodeIdentity, EpisodePlaybackProgress> {
        if (episodes.isEmpty()) return emptyMap()
        val entries = runCatching { watchHistoryRepository.getEpisodeProgress(mediaId) }.getOrDefault(emptyList())
        return episodes.mapNotNull { episode ->
            entries.firstOrNull { it.season == episode.tmdbSeasonNumber && it.episode == episode.tmdbEpisodeNumber }
                ?.takeIf { it.positionMs > 0L }
                ?.let { episode.identity to EpisodePlaybackProgress(it.positionMs, it.durationMs) }
        }.toMap()
    }

    internal fun refreshEpisodePlaybackProgress(episodes: List<Episode> = _uiState.value.episodes) {
        val mediaId = currentMediaId
        viewModelScope.launch {
            val progress = fetchEpisodePlaybackProgress(mediaId, episodes)
            if (currentMediaId == mediaId) _uiState.value = _uiState.value.copy(episodeProgress = progress)
        }
    }

    /**
     * Re-reads progress after the player closes. A full refresh (after an idle sync brought new
     * progress) also re-reads the resume point from every source and reports a failure.
     */
    fun refreshAfterPlayerReturn(useFullResume: Boolean = false) {
        val tmdbId = currentMediaId
        if (tmdbId <= 0) return
        val revision = idleReturnCoordinator.syncCompleted.value
        refreshJob?.cancel()
        if (useFullResume) _uiState.value = _uiState.value.copy(isRefreshingProgress = true)
        refreshJob = viewModelScope.launch(block = DetailsViewModelRefreshAfterPlayerReturnClosure2(useFullResume, this, tmdbId, currentMediaType, revision))
    }

    // ===== Watched state =====

    /** Marks every episode of the selected season watched (locally, then on Trakt in one call). */
    fun markSeasonWatched() {
        val state = _uiState.value
        val episodes = state.episodes.filter { !it.isWatched }
        if (episodes.isEmpty()) return
        viewModelScope.launch {
            val results = coroutineScope {
                episodes.map { ep -> async(block = DetailsViewModelMarkSeasonWatchedClosure1x5x2x1(this@DetailsViewModel, ep)) }.awaitAll()
            }
            val synced = runCatching {
                episodes.groupBy { it.tmdbSeasonNumber }.all { (season, group) ->
                    traktRepository.addSeasonToHistory(currentMediaId, season, group.map { it.tmdbEpisodeNumber })
                }
            }.getOrDefault(false)
            val ok = synced || results.none { it.isFailure }
            if (ok) applyWatched(episodes, watched = true)
            showToast(
                context.getString(if (ok) R.string.details_season_marked_watched else R.string.details_failed_mark_season_watched),
                if (ok) ToastType.SUCCESS else ToastType.ERROR
            )
        }
    }

    /** Marks the given (or every watched) episode of the selected season unwatched. */
    fun markSeasonUnwatched() {
        val episodes = _uiState.value.episodes.filter { it.isWatched }
        if (episodes.isEmpty()) return
        viewModelScope.launch {
            val ok = coroutineScope {
                episodes.groupBy { it.tmdbSeasonNumber }.map { (season, group) ->
                    async(block = DetailsViewModelMarkSeasonUnwatchedGroupResultsClosure1x1x1(group, this@DetailsViewModel, season))
                }.awaitAll()
            }.all { it }
            if (ok) applyWatched(episodes, watched = false)
            showToast(
                context.getString(if (ok) R.string.details_season_marked_unwatched else R.string.details_failed_mark_season_unwatched),
                if (ok) ToastType.SUCCESS else ToastType.ERROR
            )
        }
    }

    /** Marks one episode watched locally without a Trakt round trip per episode. */
    fun markEpisodeWatched(season: Int, episode: Int) {
        viewModelScope.launch {
            val result = coroutineScope { DetailsViewModelMarkSeasonWatchedClosure1x3x1(this@DetailsViewModel, season, episode)(this) }
            if (result.isSuccess) {
                applyWatched(_uiState.value.episodes.filter { it.tmdbSeasonNumber == season && it.tmdbEpisodeNumber == episode }, true)
            }
        }
    }

    private fun applyWatched(changed: List<Episode>, watched: Boolean) {
        val keys = changed.map { it.identity }.toSet()
        val state = _uiState.value
        val episodes = state.episodes.map { if (it.identity in keys) it.copy(isWatched = watched) else it }
        _uiState.value = state.copy(
            episodes = episodes,
            seasonProgress = state.seasonProgress + (state.selectedSeason to (episodes.count { it.isWatched } to episodes.size))
        )
    }

    // ===== Watchlist, lists and YouTube items =====

    /** Flips the watchlist flag at once and saves it; a failed save flips it back. */
    fun toggleWatchlist() {
        val item = _uiState.value.item ?: return
        val wanted = !_uiState.value.inWatchlist
        watchlistSaveState.version++
        watchlistSaveState.wanted = wanted
        watchlistSaveState.pending = true
        _uiState.value = _uiState.value.copy(inWatchlist = wanted)
        viewModelScope.launch {
            val ok = runCatching {
                if (wanted) watchlistRepository.addToWatchlist(item) else watchlistRepository.removeFromWatchlist(item.mediaType, item.id)
                true
            }.getOrDefault(false)
            watchlistSaveState.pending = false
            if (ok) {
                watchlistSaveState.saved = wanted
            } else if (currentMediaId == item.id && currentMediaType == item.mediaType) {
                _uiState.value = _uiState.value.copy(inWatchlist = watchlistSaveState.saved)
            }
            showToast(
                context.getString(
                    when {
                        !ok -> R.string.details_failed_update_watchlist
                        wanted -> R.string.added_to_watchlist
                        else -> R.string.watchlist_toast_removed
                    }
                ),
                if (ok) ToastType.SUCCESS else ToastType.ERROR
            )
        }
    }

    /** Opens the "add to list" picker for the current title. */
    fun openListPicker() {
        _uiState.value.item?.let(listPicker::open)
    }

    /** Id of the YouTube video a saved YouTube title stands for, or null for TMDB titles. */
    internal fun youTubeVideoIdOf(mediaType: MediaType, mediaId: Int): String? =
        mediaRepository.getCachedItem(mediaType, mediaId)?.addonNativeId
            ?.takeIf { it.startsWith(YOUTUBE_ID_PREFIX) }
            ?.removePrefix(YOUTUBE_ID_PREFIX)

    internal suspend fun englishTitleOf(mediaType: MediaType, tmdbId: Int): String? =
        runCatching { mediaRepository.getEnglishTitle(mediaType, tmdbId) }.getOrNull()

    // ===== Reviews =====

    /**
     * TMDB reviews and Trakt comments of a title: reviews (not short comments) first, then the most
     * liked, the best rated and the newest; spoilers are left out.
     */
    internal suspend fun loadCommunityReviews(mediaType: MediaType, mediaId: Int, imdbId: String?): List<Review> = coroutineScope {
        val tmdb = async { runCatching { loadFilteredTmdbReviews(mediaType, mediaId) }.getOrDefault(emptyList()) }
        val trakt = async {
            runCatching { traktRepository.getComments(mediaType, mediaId, imdbId) }.getOrDefault(emptyList()).toFilteredCommunityReviews()
        }
        (trakt.await() + tmdb.await()).distinctBy { it.id }
    }

    private suspend fun loadFilteredTmdbReviews(mediaType: MediaType, mediaId: Int): List<Review> =
        mediaRepository.getReviews(mediaType, mediaId)
            .filter { matchesReview(it) }
            .sortedWith(
                DetailsViewModelLoadFilteredTmdbReviewsInlinedThenByDescendingClosure(
                    DetailsViewModelLoadFilteredTmdbReviewsInlinedCompareByDescendingClosure<Review>()
                )
            )
            .map { handleReview(it) }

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

    private fun matchesReview(review: Review): Boolean = review.content.isNotBlank() && !review.hasSpoiler

    private fun handleReview(review: Review): Review = review.copy(content = review.content.trim())

    private fun matchesComment(comment: TraktComment): Boolean = !comment.spoiler && comment.comment.isNotBlank()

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
        _person.value = null
        viewModelScope.launch {
            _person.value = runCatching {
                tmdbPriorityDispatcher.withPermit(TmdbPriorityDispatcher.Priority.IMMEDIATE) {
                    mediaRepository.getPersonDetails(personId)
                }
            }.getOrNull()
            if (_person.value == null) showToast(context.getString(R.string.details_error_load_failed), ToastType.ERROR)
        }
    }

    fun closePerson() {
        _person.value = null
    }

    // ===== Streams =====

    /**
     * Resolves the streams of the movie or of one episode (TMDB numbers) from add-ons, plugins,
     * home servers and IPTV VOD, each source appending to the list as it answers.
     */
    fun loadStreams(season: Int? = null, episode: Int? = null) {
        streamsJob?.cancel()
        synchronized(pendingStreamSources) { pendingStreamSources.clear() }
        val requestId = streamRequestId.incrementAndGet()
        val requestMediaId = currentMediaId
        val requestMediaType = currentMediaType
        val canonicalSeason = if (requestMediaType == MediaType.MOVIE) null else season
        val canonicalEpisode = if (requestMediaType == MediaType.MOVIE) null else episode
        _uiState.value = _uiState.value.copy(streams = emptyList(), streamsLoading = true, loadedAddons = 0, totalAddons = 0, notices = emptyList())
        streamsJob = viewModelScope.launch {
            val imdbId = AtomicReference(_uiState.value.imdbId)
            DetailsViewModelLoadStreamsClosure2x1(imdbId, this@DetailsViewModel, requestId, requestMediaType, requestMediaId)(this)
            if (!isCurrentRequest(requestId, requestMediaType, requestMediaId)) return@launch
            val pluginScraperJob = AtomicReference<Job?>(null)
            pluginScraperJob.set(launch(block = DetailsViewModelLoadStreamsClosure2x4(this@DetailsViewModel, requestMediaId, requestMediaType, canonicalSeason, canonicalEpisode, requestId)).also(::trackSource))
            homeServerAppendJob = launch(block = DetailsViewModelLoadStreamsClosure2x2(this@DetailsViewModel, imdbId, canonicalSeason, canonicalEpisode, requestId, requestMediaType, requestMediaId)).also(::trackSource)
            vodAppendJob = launch(block = DetailsViewModelLoadStreamsClosure2x3(this@DetailsViewModel, imdbId, canonicalSeason, canonicalEpisode, requestId, requestMediaType, requestMediaId)).also(::trackSource)
            val hasHomeServerConnections = runCatching { streamRepository.hasHomeServerConnections() }.getOrDefault(false)
            val hasIptvVodProviders = runCatching { streamRepository.hasIptvVodProviders() }.getOrDefault(false)
            val item = _uiState.value.item
            if (requestMediaType == MediaType.MOVIE) {
                streamRepository.resolveMovieStreamsProgressive(
                    imdbId = imdbId.get(),
                    title = item?.title ?: "",
                    year = item?.year?.toIntOrNull(),
                    nativeType = mediaRepository.addonNativeType(requestMediaId)
                ).collect(DetailsViewModelLoadStreamsResultClosure2x2(this@DetailsViewModel, requestId, pluginScraperJob, hasHomeServerConnections, hasIptvVodProviders, requestMediaId, requestMediaType))
            } else {
                streamRepository.resolveEpisodeStreamsProgressive(
                    imdbId = imdbId.get(),
                    season = canonicalSeason ?: 1,
                    episode = canonicalEpisode ?: 1,
                    tmdbId = requestMediaId,
                    tvdbId = _uiState.value.tvdbId,
                    genreIds = item?.genreIds ?: emptyList(),
                    originalLanguage = item?.originalLanguage,
                    showTitle = item?.title ?: "",
                    nextRelevantAirDate = null,
                    nativeType = mediaRepository.addonNativeType(requestMediaId)
                ).collect(DetailsViewModelLoadStreamsResultClosure2x4(this@DetailsViewModel, pluginScraperJob, hasHomeServerConnections, hasIptvVodProviders, requestId, requestMediaType, requestMediaId))
            }
            stopStreamSpinnerIfNothingLeft(null)
        }
    }

    private fun trackSource(job: Job) {
        synchronized(pendingStreamSources) { pendingStreamSources += job }
    }

    internal fun isCurrentRequest(mediaId: Int, mediaType: MediaType): Boolean =
        currentMediaId == mediaId && currentMediaType == mediaType

    internal fun isCurrentRequest(requestId: Long, mediaType: MediaType, mediaId: Int): Boolean =
        streamRequestId.get() == requestId && isCurrentRequest(mediaId, mediaType)

    /**
     * Ends the stream spinner once no source is still running; [sourceToken] is the job of the
     * source that just finished, which no longer counts.
     */
    internal fun stopStreamSpinnerIfNothingLeft(sourceToken: Job?) {
        val stillRunning = synchronized(pendingStreamSources) {
            if (sourceToken != null) pendingStreamSources -= sourceToken
            pendingStreamSources.removeAll { !it.isActive }
            pendingStreamSources.isNotEmpty()
        }
        if (!stillRunning) _uiState.value = _uiState.value.copy(streamsLoading = false)
    }

    internal suspend fun appendHomeServerSourcesInBackground(
        targetImdbId: String?,
        season: Int?,
        episode: Int?,
        waitForPreparationMs: Long,
        requestId: Long,
        mediaType: MediaType,
        mediaId: Int
    ) {
        val title = _uiState.value.item?.title ?: ""
        val sources = if (mediaType == MediaType.MOVIE) {
            streamRepository.resolveMovieHomeServerSources(targetImdbId, title, _uiState.value.item?.year?.toIntOrNull(), mediaId, waitForPreparationMs)
        } else {
            streamRepository.resolveEpisodeHomeServerSources(
                imdbId = targetImdbId,
                season = season ?: 1,
                episode = episode ?: 1,
                showTitle = title,
                showTmdbId = mediaId,
                showTvdbId = _uiState.value.tvdbId,
                timeoutMs = waitForPreparationMs
            )
        }
        appendSupplementalStreams(sources, requestId, mediaType, mediaId)
    }

    internal suspend fun appendVodSourceInBackground(
        imdbId: String?,
        canonicalSeason: Int?,
        canonicalEpisode: Int?,
        timeoutMs: Long,
        requestId: Long,
        requestMediaType: MediaType,
        requestMediaId: Int
    ) {
        val item = _uiState.value.item ?: return
        val sources = if (requestMediaType == MediaType.MOVIE) {
            streamRepository.resolveMovieVod(imdbId, item.title, requestMediaId, item.originalTitle, timeoutMs)
        } else {
            streamRepository.resolveEpisodeVod(imdbId, canonicalSeason ?: 1, canonicalEpisode ?: 1, item.title, requestMediaId, item.originalTitle, timeoutMs)
        }
        appendSupplementalStreams(sources, requestId, requestMediaType, requestMediaId)
    }

    private fun appendSupplementalStreams(sources: List<StreamSource>, requestId: Long, mediaType: MediaType, mediaId: Int) {
        if (sources.isEmpty() || !isCurrentRequest(requestId, mediaType, mediaId)) return
        val state = _uiState.value
        val merged = sortPlayableStreamsFirst((state.streams + sources).distinctBy { com.zenvaria.tv.data.repository.providerScopedStreamIdentity(it) })
        _uiState.value = state.copy(streams = merged, streamsLoading = false)
        prewarmVisibleStreams(merged)
    }

    /** Merges what a Telegram search found, if the search still belongs to the shown streams. */
    internal fun mergeTelegramStreams(request: TelegramSearchRequest, releases: List<StreamSource>) {
        appendSupplementalStreams(releases, request.requestId, request.mediaType, request.tmdbId)
    }

    /** Searches YouTube for a full video of the title and adds what matches as streams. */
    fun searchYouTubeSourceNow(corpus: YouTubeKidsCorpus) {
        val item = _uiState.value.item ?: return
        val query = YouTubeSource.query(
            currentMediaType, item.title, item.year.toIntOrNull(), _uiState.value.playTmdbSeason, _uiState.value.playTmdbEpisode
        ) ?: return
        val request = YouTubeSourceRequest(streamRequestId.get(), currentMediaType, currentMediaId, query, listOf(item.title, item.originalTitle))
        viewModelScope.launch {
            val found = runCatching { coroutineScope { DetailsViewModelSearchYouTubeSourceNowFoundClosure1x1(request, corpus, this@DetailsViewModel)(this) } }
                .getOrDefault(emptyList())
            appendSupplementalStreams(found, request.requestId, request.mediaType, request.tmdbId)
        }
    }

    /** Playable (direct URL) streams first, keeping each group's order. */
    internal fun sortPlayableStreamsFirst(streams: List<StreamSource>): List<StreamSource> =
        streams.sortedBy { if (it.url.isNullOrBlank()) 1 else 0 }

    /** Warms the connections of the first streams the user is likely to pick. */
    internal fun prewarmVisibleStreams(streams: List<StreamSource>) {
        val first = streams.firstOrNull() ?: return
        prewarmStreamsAround(streams, first)
    }

    fun prewarmStreamsAround(streams: List<StreamSource>, stream: StreamSource) {
        prewarmJob?.cancel()
        prewarmJob = viewModelScope.launch(block = DetailsViewModelPrewarmStreamsAroundClosure(streams, stream, this))
    }

    /**
     * Starts a stream prefetch after the user has stayed on the title for a moment; opening another
     * title or leaving the screen cancels it.
     */
    internal fun scheduleStreamPrefetch(imdbId: String, season: Int?, episode: Int?) {
        prefetchDwellJob?.cancel()
        pendingPrefetchImdbId = imdbId
        val isTv = context.resources.configuration.uiMode and android.content.res.Configuration.UI_MODE_TYPE_MASK ==
            android.content.res.Configuration.UI_MODE_TYPE_TELEVISION
        prefetchDwellJob = viewModelScope.launch(
            block = DetailsViewModelScheduleStreamPrefetchClosure(PREFETCH_DWELL_MS, this, currentMediaId, currentMediaType, imdbId, isTv, season, episode)
        )
    }

    internal fun prefetchStreamsInBackground(imdbId: String, season: Int?, episode: Int?) {
        prefetchJob?.cancel()
        prefetchJob = viewModelScope.launch(
            block = DetailsViewModelPrefetchStreamsInBackgroundClosure(currentMediaType, this, imdbId, season, episode, currentMediaId)
        )
    }

    fun cancelStreamPrefetch() {
        prefetchDwellJob?.cancel()
        prefetchDwellJob = null
        pendingPrefetchImdbId = null
        prefetchJob?.cancel()
        prefetchJob = null
    }

    // ===== State helpers =====

    internal fun updateState(requestMediaId: Int, requestMediaType: MediaType, transform: (DetailsUiState) -> DetailsUiState) {
        if (!isCurrentRequest(requestMediaId, requestMediaType)) return
        synchronized(_uiState) { _uiState.value = transform(_uiState.value) }
    }

    /** [updateState] for the initial load's results. */
    internal fun updateLoadDetailsState(requestMediaId: Int, requestMediaType: MediaType, transform: (DetailsUiState) -> DetailsUiState) =
        updateState(requestMediaId, requestMediaType, transform)

    fun showToast(message: String, type: ToastType) {
        _uiState.value = _uiState.value.copy(toastMessage = message, toastType = type)
    }

    fun clearToast() {
        _uiState.value = _uiState.value.copy(toastMessage = null, error = null, errorToastType = null)
    }

    private fun onResult(message: String, ok: Boolean) {
        showToast(message, if (ok) ToastType.SUCCESS else ToastType.ERROR)
    }

    override fun onCleared() {
        cancelStreamPrefetch()
        super.onCleared()
    }

    companion object {
        private const val PREFETCH_DWELL_MS = 1_500L
        private const val YOUTUBE_ID_PREFIX = "yt:"
        private const val ANIME_STRUCTURING_KEY = "anime_episode_structuring"
    }
}

/** A stream that no add-on answer carries (home server, IPTV VOD, plugin, Telegram, YouTube). */
internal fun isSupplementalStream(stream: StreamSource): Boolean =
    stream.addonId.isBlank() || stream.addonId.startsWith("homeserver") || stream.addonId.startsWith("iptv") ||
        stream.addonId.startsWith("plugin") || stream.addonId.startsWith("telegram") || stream.addonId.startsWith("youtube")

/** An add-on whose manifest offers streams. */
internal fun isVodStreamingAddon(addon: Addon): Boolean =
    addon.manifest?.resources.orEmpty().any { it.name == "stream" }

/** Whether any stream source is set up, so an empty result can say why. */
internal fun hasAnyStreamProvider(installedVodAddonCount: Int, hasConnections: Boolean, hasIptvVodProviders: Boolean): Boolean =
    installedVodAddonCount > 0 || hasConnections || hasIptvVodProviders

internal fun logDetailsLoadFailure(what: String, error: Throwable) {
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
    return episodes.indexOfFirst {
        (it.tmdbSeasonNumber == identity.tmdbSeason && it.tmdbEpisodeNumber == identity.tmdbEpisode) ||
            (it.seasonNumber == identity.displaySeason && it.episodeNumber == identity.displayEpisode)
    }.takeIf { it >= 0 }
}
