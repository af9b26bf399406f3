/*
 * Drives the search screen. A typed query runs a cancellable search job whose ranked titles,
 * people rows, native hits and logos are written into one SearchUiState flow. Filter changes
 * reload either the discover rows or the filtered grid. Every filter setter goes through
 * applyFilter, which updates the state before reloadDiscover reads it. Search, smart search,
 * discover rows and grid each hold one Job that the next call cancels. Results are marked watched
 * through watchedMatcher, which reads the watched cache of traktRepository. Recent searches live
 * in Compose snapshot state rather than in the flow.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenvaria.tv.data.api.YouTubeKidsCorpus
import com.zenvaria.tv.data.api.YouTubeSearchApi
import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem
import com.zenvaria.tv.data.repository.MediaRepository
import com.zenvaria.tv.data.repository.PersonMediaSearchResult
import com.zenvaria.tv.data.repository.TraktRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext

/**
 * Search and discover: TMDB title and people search with logos for the top cards, the five
 * discover rows for the chosen type and genres, the smart search and the YouTube row.
 */
@HiltViewModel
class SearchViewModel @Inject constructor(
    val mediaRepository: MediaRepository,
    private val youTubeSearchApi: YouTubeSearchApi,
    val traktRepository: TraktRepository,
) : ViewModel() {

    /** One discover page: [genres] as TMDB's with_genres, dates as the release window. */
    data class DiscoverRequest(
        val type: DiscoverType,
        val genres: String,
        val sortBy: String,
        val minVotes: Int,
        val page: Int = 1,
        val dateFrom: String? = null,
        val dateTo: String? = null,
        val minRating: Double? = null,
        val maxRating: Double? = null,
        val language: String? = null,
        val certification: String? = null,
        val tvSortBy: String = sortBy,
    )

    /** A parsed smart search: titles like [similarTo], or a discover by type, genre and sort. */
    data class SmartQuery(
        val type: DiscoverType = DiscoverType.ALL,
        val genreId: String? = null,
        val sort: String = "popularity.desc",
        val minVotes: Int = 0,
        val similarTo: String? = null,
    )

    /**
     * Internal rather than private, so other code in this module can write it; the screen collects
     * only the read-only uiState.
     */
    internal val _uiState = MutableStateFlow(SearchUiState())
    val uiState: StateFlow<SearchUiState> = _uiState.asStateFlow()

    /** The ranked results of the current query, merged with native hits as they arrive. */
    internal var cachedSuggestionResults: List<MediaItem> = emptyList()
    /**
     * People rows built from people whose known-for titles came back with the search; emptied at
     * the start of each search.
     */
    internal var cachedPeopleResults: List<Category> = emptyList()

    /** People of the current query whose known-for titles came back empty. */
    internal var peopleNeedingCredits: List<PersonMediaSearchResult> = emptyList()

    /** Queries that found something, newest first; read by the screen, so held as snapshot state. */
    internal var recentSearches: List<String> by mutableStateOf(emptyList())

    /**
     * Shared by search and executeSmartSearch, so starting either one cancels the other's pending
     * work.
     */
    private var searchJob: Job? = null
    /**
     * Cancelled by every loadDiscoverRows call, so only the last type and genre choice writes its
     * rows.
     */
    private var discoverJob: Job? = null
    /**
     * Cancelled by loadDiscoverGrid and by reloadDiscover when the grid filters are gone, so an
     * old grid never lands over the rows.
     */
    private var gridJob: Job? = null

    fun updateQuery(query: String) {
        // The query is stored as typed; only the search gets the trimmed form, and searchYouTube
        // trims it again when comparing.
        _uiState.update { it.copy(query = query) }
        if (query.isBlank()) {
            // A blank query stops the running search, so its late results cannot refill the lists
            // cleared next.
            searchJob?.cancel()
            _uiState.update {
                it.copy(
                    isLoading = false, results = emptyList(), movieResults = emptyList(),
                    tvResults = emptyList(), personResults = emptyList()
                )
            }
        } else {
            // Surrounding whitespace is dropped, so "  dune " and "dune" search the same text.
            // Each change still starts a new search that cancels the last.
            search(query.trim())
        }
    }

    /** Searches [query]: titles ranked first, then people rows, native hits and logos for the top cards. */
    fun search(query: String) {
        // Cancelling first and emptying both caches keeps hits of the previous query from being
        // merged into this one.
        searchJob?.cancel()
        cachedSuggestionResults = emptyList()
        cachedPeopleResults = emptyList()
        // Logos of the previous query are dropped at once, and isAiSearch goes false so the screen
        // leaves the smart search results.
        _uiState.update { it.copy(isLoading = true, isAiSearch = false, cardLogoUrls = emptyMap()) }
        searchJob = viewModelScope.launch {
            try {
                // Fetching runs on IO and ranking on Default. Both throw CancellationException if
                // this job is cancelled in between.
                val response = withContext(Dispatchers.IO, SearchViewModelSearchResponseClosure1x1(this@SearchViewModel, query))
                val sorted = withContext(Dispatchers.Default, SearchViewModelSearchSortedClosure1x1(query, response))
                cachedSuggestionResults = sorted
                // People whose known-for list is empty get their credits fetched afterwards.
                val (withItems, withoutItems) = response.people.partition { it.items.isNotEmpty() }
                peopleNeedingCredits = withoutItems
                cachedPeopleResults = withItems.map { person ->
                    Category("person_${person.personId}", person.name, person.items.distinctBy { it.mediaType to it.id })
                }
                // One matcher marks both the title list and the people rows, so they agree on the
                // same cache reads.
                val matcher = watchedMatcher()
                val marked = markWatched(sorted, matcher)
                _uiState.update { state ->
                    state.copy(
                        isLoading = peopleNeedingCredits.isNotEmpty(),
                        results = marked,
                        movieResults = marked.filter { it.mediaType == com.zenvaria.tv.data.model.MediaType.MOVIE },
                        tvResults = marked.filter { it.mediaType == com.zenvaria.tv.data.model.MediaType.TV },
                        personResults = markWatchedRows(cachedPeopleResults, matcher)
                    )
                }
                // Only a query that found titles or people becomes a recent search; a query with
                // no hits leaves the list unchanged.
                if (sorted.isNotEmpty() || cachedPeopleResults.isNotEmpty()) savePendingRecentSearch(query)
                // Native add-on hits join when they come; a failing add-on search only leaves them out.
                val nativeResults = async(Dispatchers.IO) {
                    try {
                        SearchViewModelSearchNativeResultsClosure1x1(this@SearchViewModel, query)(this)
                    } catch (e: CancellationException) {
                        // Cancellation is passed on, so a newer search stops this fetch instead of
                        // having it turned into an empty list.
                        throw e
                    } catch (e: Exception) {
                        EMPTY_MEDIA_ITEMS
                    }
                }
                // Only the first LOGO_CARDS (12) ranked titles go on. They travel with a Semaphore
                // of LOGO_SLOTS (4) permits, the deferred native hits and the query.
                SearchViewModelSearchClosure1x6(sorted.take(LOGO_CARDS), nativeResults, query, this@SearchViewModel, Semaphore(LOGO_SLOTS))
                    .invoke(this)
            } catch (e: CancellationException) {
                // A cancelled search must not touch the state. The search that cancelled it has
                // already set its own loading flag, which the branch below would clear.
                throw e
            } catch (e: Exception) {
                // Any other failure only ends the spinner, leaving whatever lists were already
                // shown.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /** Runs the YouTube (or YouTube Kids) search for the current query and shows its videos as a row. */
    fun searchYouTube(corpus: YouTubeKidsCorpus = YouTubeKidsCorpus.NONE) {
        val query = _uiState.value.query.trim()
        // An empty query never reaches the API, and the row keeps its last state.
        if (query.isEmpty()) return
        // The row switches to LOADING for this query and loses its old videos at once.
        _uiState.update { it.copy(youTube = YouTubeSearch(query, YouTubeSearchStatus.LOADING)) }
        viewModelScope.launch {
            val search = SearchViewModelSearchYouTubeResultVideosClosure2x1(youTubeSearchApi)
            val result = try {
                // Each video becomes a MediaItem whose id is the hash of the video id, with the
                // full id kept in addonNativeId. A missing channel, duration or thumbnail becomes
                // an empty string.
                val videos = search(query, corpus).map { video ->
                    MediaItem(
                        id = video.id.hashCode(),
                        title = video.title,
                        subtitle = video.channel.orEmpty(),
                        duration = video.duration.orEmpty(),
                        image = video.thumbnail.orEmpty(),
                        addonNativeId = video.id,
                        addonNativeAddonId = "arvio_youtube",
                    )
                }
                YouTubeSearch(query, YouTubeSearchStatus.LOADED, videos)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                YouTubeSearch(query, YouTubeSearchStatus.FAILED)
            }
            // The result is dropped if the query changed while the search ran, so a slow answer
            // for "cats" never lands under "dogs".
            _uiState.update { state -> if (state.query.trim() == query) state.copy(youTube = result) else state }
        }
    }

    /** Loads the five discover rows for the selected type and genres. */
    fun loadDiscoverRows() {
        discoverJob?.cancel()
        _uiState.update { it.copy(isDiscoverLoading = true) }
        // The state is read after isDiscoverLoading is set, so the closure gets the current type
        // and genres as one snapshot.
        discoverJob = viewModelScope.launch(block = SearchViewModelLoadDiscoverRowsClosure(_uiState.value, this))
    }

    fun selectType(type: DiscoverType) {
        _uiState.update { it.copy(selectedType = type) }
        reloadDiscover()
    }

    fun toggleGenre(genre: Genre) {
        _uiState.update { state ->
            val genres = if (genre in state.selectedGenres) state.selectedGenres - genre else state.selectedGenres + genre
            state.copy(selectedGenres = genres)
        }
        reloadDiscover()
    }

    /**
     * Each setter here only changes one field and leaves the reload to applyFilter.
     */
    fun setMatchAllGenres(matchAll: Boolean) = applyFilter { it.copy(matchAllGenres = matchAll) }
    fun selectSort(sort: SortOption) = applyFilter { it.copy(sort = sort) }
    fun setRating(rating: RatingFilter) = applyFilter { it.copy(rating = rating) }

    /** A decade replaces an exact year; picking the chosen decade again clears it. */
    fun selectDecade(decade: Decade) = applyFilter { it.copy(decade = if (it.decade == decade) null else decade, year = null) }
    /**
     * Setting a year clears the decade; clearing the year with null keeps the decade as it was.
     */
    fun selectYear(year: Int?) = applyFilter { it.copy(year = year, decade = if (year != null) null else it.decade) }
    fun selectCertification(certification: String?) = applyFilter { it.copy(certification = certification) }
    fun selectLanguage(language: String?) = applyFilter { it.copy(language = language) }
    fun toggleHideWatched() = applyFilter { it.copy(hideWatched = !it.hideWatched) }

    /** Back to all types, no genres and no grid filters. */
    fun clearFilters() = applyFilter {
        it.copy(
            selectedType = DiscoverType.ALL, selectedGenres = emptyList(), matchAllGenres = false,
            sort = SortOption.POPULAR, rating = RatingFilter(), decade = null, year = null,
            certification = null, language = null, hideWatched = false
        )
    }

    /**
     * The state changes first, so reloadDiscover decides between grid and rows on the new filters.
     */
    private fun applyFilter(change: (SearchUiState) -> SearchUiState) {
        _uiState.update(change)
        reloadDiscover()
    }

    /** With grid filters the filtered grid loads; without them the rows. */
    private fun reloadDiscover() {
        // Without grid filters, matchAllGenres, type and genre changes all reload the rows.
        if (_uiState.value.hasGridFilters) loadDiscoverGrid() else {
            // Leaving grid mode cancels the grid load and empties its list and flags, so the rows
            // show without a stale grid or error tile.
            gridJob?.cancel()
            _uiState.update { it.copy(discoverGridItems = emptyList(), isGridLoading = false, gridLoadFailed = false) }
            loadDiscoverRows()
        }
    }

    /** The first page of titles under every filter; watched titles left out when asked. */
    fun loadDiscoverGrid() {
        gridJob?.cancel()
        // The filters are read once before the flags change. The update below touches only flags,
        // so the request and hideWatched come from the same state.
        val state = _uiState.value
        // A new load clears an earlier failure and pause.
        _uiState.update { it.copy(isGridLoading = true, gridLoadFailed = false, gridScanPaused = false) }
        gridJob = viewModelScope.launch {
            try {
                val window = state.releaseWindow
                // Movies and series get their own sort keys from SortOption. With no minimum votes
                // the request asks for 0, and without a year or decade both dates stay null.
                val request = DiscoverRequest(
                    type = state.selectedType,
                    genres = genresParam(state.selectedGenres, state.matchAllGenres),
                    sortBy = state.sort.movieSort,
                    tvSortBy = state.sort.tvSort,
                    minVotes = state.rating.minVotes ?: 0,
                    dateFrom = window?.from,
                    dateTo = window?.to,
                    minRating = state.rating.min,
                    maxRating = state.rating.max,
                    language = state.language,
                    certification = state.certification,
                )
                val items = withContext(Dispatchers.IO) { fetchDiscoverPage(request) }
                val marked = markWatched(items, watchedMatcher())
                // With hideWatched on, only items the matcher marked unwatched stay, so the grid
                // can show fewer titles than the page returned.
                _uiState.update {
                    it.copy(
                        discoverGridItems = if (state.hideWatched) marked.filterNot { item -> item.isWatched } else marked,
                        isGridLoading = false
                    )
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // The failure flag lets the screen offer retryDiscoverGrid; items already in the
                // grid are kept.
                _uiState.update { it.copy(isGridLoading = false, gridLoadFailed = true) }
            }
        }
    }

    /** Runs a parsed smart search and shows its titles as the AI results. */
    fun executeSmartSearch(sq: SmartQuery) {
        // This also cancels a running title search, since both share searchJob.
        searchJob?.cancel()
        // isAiSearch makes the screen show aiResults; the title result lists are left as they
        // were.
        _uiState.update { it.copy(isLoading = true, isAiSearch = true) }
        searchJob = viewModelScope.launch {
            val items = try {
                withContext(Dispatchers.IO, SearchViewModelExecuteSmartSearchItemsClosure1x1(sq, this@SearchViewModel))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failed smart search shows an empty result rather than an error.
                EMPTY_MEDIA_ITEMS
            }
            _uiState.update { it.copy(isLoading = false, aiResults = markWatched(items, watchedMatcher())) }
        }
    }

    /**
     * The row id comes from the title: "Top Rated" becomes "discover_top_rated".
     */
    internal suspend fun buildRow(title: String, request: DiscoverRequest): Category =
        Category("discover_${title.lowercase().replace(' ', '_')}", title, fetchDiscoverPage(request))

    /** One discover page of [DiscoverRequest.type]; for all types, movies and series fetched together and interleaved. */
    internal suspend fun fetchDiscoverPage(request: DiscoverRequest): List<MediaItem> {
        // The mapping is done once and shared by the series branches; movies always get the genres
        // unchanged.
        val tvGenres = mapMovieGenresToTvGenres(request.genres)
        return when (request.type) {
            DiscoverType.MOVIES -> discoverMoviesFor(request, request.genres)
            DiscoverType.TV_SHOWS -> discoverTvFor(request, tvGenres)
            // Anime adds the animation genre to the mapped series genres; discoverTvFor adds the
            // keyword.
            DiscoverType.ANIME -> discoverTvFor(request, buildAnimeGenre(tvGenres))
            // coroutineScope waits for both fetches. If one fails, the other is cancelled and the
            // failure reaches the caller.
            DiscoverType.ALL -> coroutineScope {
                val movies = async(block = SearchViewModelFetchDiscoverPageMClosure2x1(this@SearchViewModel, request, request.genres))
                val tv = async(block = SearchViewModelFetchDiscoverPageTClosure2x1(this@SearchViewModel, request, tvGenres))
                // Movies take the even places and series the odd ones until one list runs out.
                interleave(movies.await(), tv.await())
            }
        }
    }

    /**
     * Only the movie call gets a certification. Series use tvSortBy and, for anime, the keyword.
     */
    internal suspend fun discoverMoviesFor(request: DiscoverRequest, movieGenres: String?): List<MediaItem> =
        mediaRepository.discoverMovies(
            movieGenres, request.sortBy, request.minVotes, request.page,
            dateFrom = request.dateFrom, dateTo = request.dateTo,
            minRating = request.minRating, maxRating = request.maxRating,
            originalLanguage = request.language, certification = request.certification
        )

    /** Anime is series in the animation genre with TMDB's "anime" keyword. */
    internal suspend fun discoverTvFor(request: DiscoverRequest, tvGenres: String?): List<MediaItem> =
        mediaRepository.discoverTv(
            tvGenres, request.tvSortBy, request.minVotes, request.page,
            keywords = if (request.type == DiscoverType.ANIME) ANIME_KEYWORD else null,
            dateFrom = request.dateFrom, dateTo = request.dateTo,
            minRating = request.minRating, maxRating = request.maxRating,
            originalLanguage = request.language
        )

    /**
     * TMDB series have combined genres where movies have separate ones: action and adventure
     * become "Action & Adventure", science fiction and fantasy "Sci-Fi & Fantasy", war "War &
     * Politics". Separators are kept; a genre met twice is listed once.
     */
    internal fun mapMovieGenresToTvGenres(genres: String?): String? {
        // Null and blank input are returned exactly as given.
        if (genres.isNullOrBlank()) return genres
        // One separator is used for the whole output. For example, "28,12|99" becomes "10759|99",
        // because both mapped ids are equal and distinct keeps the first.
        val separator = if ('|' in genres) "|" else ","
        return genres.split(',', '|')
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .map { MOVIE_TO_TV_GENRES[it] ?: it }
            .distinct()
            .joinToString(separator)
    }

    /** Adds the animation genre to [tvGenres] (all of them must match), unless it is there already. */
    internal fun buildAnimeGenre(tvGenres: String?): String {
        val ids = tvGenres.orEmpty().split(',', '|').map { it.trim() }.filter { it.isNotEmpty() }
        // If the animation id is already among the ids, the input comes back unchanged, with null
        // turned into an empty string.
        if (ANIMATION_GENRE in ids) return tvGenres.orEmpty()
        // The id is prefixed with a comma: "10759" becomes "16,10759", and null or blank gives the
        // animation id alone.
        return if (tvGenres.isNullOrBlank()) ANIMATION_GENRE else "$ANIMATION_GENRE,$tvGenres"
    }

    /** a1, b1, a2, b2 ...; the rest of the longer list follows. */
    internal fun interleave(first: List<MediaItem>, second: List<MediaItem>): List<MediaItem> {
        val out = ArrayList<MediaItem>(first.size + second.size)
        // For example, [a1, a2, a3] and [b1] give a1, b1, a2, a3.
        for (i in 0 until maxOf(first.size, second.size)) {
            first.getOrNull(i)?.let(out::add)
            second.getOrNull(i)?.let(out::add)
        }
        return out
    }

    /** Whether an item counts as watched in the watched cache; add-on titles, whose ids are not TMDB's, keep their own mark. */
    internal fun watchedMatcher(): (MediaItem) -> Boolean = { item ->
        when {
            // Add-on items are never looked up in the cache, so their existing flag is returned as
            // it stands.
            item.isAddonNative -> item.isWatched
            // A movie counts once it is watched; anything else counts as soon as any of its
            // episodes has been watched.
            item.mediaType == com.zenvaria.tv.data.model.MediaType.MOVIE -> traktRepository.isMovieWatched(item.id)
            else -> traktRepository.hasWatchedEpisodes(item.id)
        }
    }

    /** Fills the watched cache of the active profile, then marks every list of the state again. */
    fun refreshWatchedMarks() {
        viewModelScope.launch {
            try {
                // This fills the cache off the main thread before any list is marked again.
                withContext(Dispatchers.IO, SearchViewModelRefreshWatchedMarksClosure1x1(this@SearchViewModel))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // If filling the cache fails, the current marks stay as they were.
                return@launch
            }
            // The matcher is built after the cache is filled, so the new marking reads the new
            // data.
            SearchViewModelRefreshWatchedMarksClosure1x3(this@SearchViewModel, watchedMatcher()).invoke(this)
        }
    }

    internal fun markWatched(items: List<MediaItem>, isWatched: (MediaItem) -> Boolean): List<MediaItem> =
        items.map { item ->
            val watched = isWatched(item)
            // Unchanged items are returned as the same instance; only items whose flag differs are
            // copied.
            if (item.isWatched == watched) item else item.copy(isWatched = watched)
        }

    internal fun markWatchedRows(rows: List<Category>, isWatched: (MediaItem) -> Boolean): List<Category> =
        rows.map { it.copy(items = markWatched(it.items, isWatched)) }

    fun clearRecentSearches() {
        recentSearches = emptyList()
    }

    /** The retry tile after a stopped discover grid: loads it again. */
    fun retryDiscoverGrid() = loadDiscoverGrid()

    /** Puts [query] first in the recent searches, once. */
    internal fun savePendingRecentSearch(query: String) {
        // Whitespace-only queries are ignored.
        val trimmed = query.trim()
        if (trimmed.isEmpty()) return
        // Matching is case-insensitive and the newest spelling wins: with ["Dune", "alien"], "
        // ALIEN " gives ["ALIEN", "Dune"]. The list is cut to MAX_RECENT_SEARCHES (10).
        recentSearches = (listOf(trimmed) + recentSearches.filterNot { it.equals(trimmed, ignoreCase = true) })
            .take(MAX_RECENT_SEARCHES)
    }

    private companion object {
        /**
         * How many top-ranked search results are passed on for logos.
         */
        const val LOGO_CARDS = 12
        /**
         * Permits of the Semaphore handed to the logo step in search.
         */
        const val LOGO_SLOTS = 4
        const val MAX_RECENT_SEARCHES = 10
        const val ANIMATION_GENRE = "16"
        const val ANIME_KEYWORD = "210024"
        val MOVIE_TO_TV_GENRES = mapOf(
            "28" to "10759", "12" to "10759", "878" to "10765", "14" to "10765", "10752" to "10768"
        )
    }
}

/**
 * The shared empty list returned when a native or smart search fails.
 */
internal val EMPTY_MEDIA_ITEMS: List<MediaItem> = emptyList()

/**
 * Orders search hits for [query]: exact title matches first, then titles starting with it, then
 * titles containing it, each group in TMDB's order.
 */
internal fun rankSearchResults(query: String, items: List<MediaItem>): List<MediaItem> {
    val q = query.trim().lowercase()
    // A blank query keeps the given order untouched.
    if (q.isEmpty()) return items
    // The original index is the second key, so items within one group keep their incoming order.
    // For "dune": "The Dune Saga", "Dune: Part Two", "Arrakis", "Dune" become "Dune", "Dune: Part
    // Two", "The Dune Saga", "Arrakis".
    return items.withIndex().sortedWith(compareBy({ (_, item) ->
        val title = item.title.lowercase()
        when {
            title == q -> 0
            title.startsWith(q) -> 1
            q in title -> 2
            else -> 3
        }
    }, { it.index })).map { it.value }
}
