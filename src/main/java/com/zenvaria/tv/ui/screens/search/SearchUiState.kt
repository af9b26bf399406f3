/*
 * Holds everything the search and discover screen draws from as one immutable snapshot.
 * SearchViewModel replaces it through copy inside MutableStateFlow.update. The filter fields
 * decide which discover view is shown: hasGridFilters switches from the genre rows to one filtered
 * grid, and releaseWindow turns the year or decade into the date range of a discover request. The
 * YouTube row keeps its own query and status, so a late answer can be checked against the query it
 * was run for.
 */
package com.zenvaria.tv.ui.screens.search

import com.zenvaria.tv.data.model.Category
import com.zenvaria.tv.data.model.MediaItem

/** The YouTube search last run, for [query]. */
data class YouTubeSearch(
    val query: String = "",
    val status: YouTubeSearchStatus = YouTubeSearchStatus.IDLE,
    val videos: List<MediaItem> = emptyList(),
)

/**
 * State of the search screen: the query and its results (all, movies, series, people rows), the
 * discover rows under the filters, the smart search results and the logos found for the cards,
 * keyed "<mediaType>_<id>".
 */
data class SearchUiState(
    val query: String = "",
    val isLoading: Boolean = false,
    val results: List<MediaItem> = emptyList(),
    val movieResults: List<MediaItem> = emptyList(),
    val tvResults: List<MediaItem> = emptyList(),
    val personResults: List<Category> = emptyList(),
    val cardLogoUrls: Map<String, String> = emptyMap(),
    val isAiSearch: Boolean = false,
    val aiResults: List<MediaItem> = emptyList(),
    val youTube: YouTubeSearch = YouTubeSearch(),
    val selectedType: DiscoverType = DiscoverType.ALL,
    val selectedGenres: List<Genre> = emptyList(),
    val matchAllGenres: Boolean = false,
    val discoverCategories: List<Category> = emptyList(),
    val isDiscoverLoading: Boolean = false,
    val discoverLogoUrls: Map<String, String> = emptyMap(),
    val discoverGridItems: List<MediaItem> = emptyList(),
    val gridLoadFailed: Boolean = false,
    val gridScanPaused: Boolean = false,
    val isGridLoading: Boolean = false,
    val sort: SortOption = SortOption.POPULAR,
    val rating: RatingFilter = RatingFilter(),
    val decade: Decade? = null,
    val year: Int? = null,
    val certification: String? = null,
    val language: String? = null,
    val hideWatched: Boolean = false,
) {
    /** Filters beyond type and genres: with any of them set, discover shows one filtered grid instead of its rows. */
    val hasGridFilters: Boolean
        get() = sort != SortOption.POPULAR || rating.isSet() || decade != null || year != null ||
            certification != null || language != null || hideWatched

    /**
     * Unlike hasGridFilters, this also counts a chosen type or genre. matchAllGenres on its own
     * counts for neither, so with no genres it leaves this false.
     */
    val hasAnyFilter: Boolean get() = hasGridFilters || selectedGenres.isNotEmpty() || selectedType != DiscoverType.ALL

    /** The release window of the chosen year, else of the chosen decade. */
    val releaseWindow: ReleaseWindow?
        get() = when {
            // The year wins over the decade: for year 1994 the window is 1994-01-01 to 1994-12-31.
            // The view model's selectors never leave both set, so this order only matters for a
            // state built by hand.
            year != null -> ReleaseWindow("$year-01-01", "$year-12-31")
            // Dates come from the decade's start and end years, so the window runs from January 1
            // of the first year to December 31 of the last.
            decade != null -> ReleaseWindow("${decade.start}-01-01", "${decade.end}-12-31")
            else -> null
        }
}
