/*
 * Lists the sort choices of the discover grid, each with a label resource and one sort_by value
 * per media type. loadDiscoverGrid sends these as sortBy and tvSortBy. Only POPULAR counts as no
 * filter in hasGridFilters.
 */
package com.zenvaria.tv.ui.screens.search

import androidx.annotation.StringRes
import com.zenvaria.tv.R

/** The order of the discover grid, as TMDB's sort_by for movies and for series. */
enum class SortOption(@StringRes val label: Int, val movieSort: String, val tvSort: String) {
    /**
     * The default sort: choosing it leaves the grid filters unset.
     */
    POPULAR(R.string.search_sort_popular, "popularity.desc", "popularity.desc"),
    TOP_RATED(R.string.search_sort_top_rated, "vote_average.desc", "vote_average.desc"),
    /**
     * Series have no primary release date, so newest sorts them by first air date.
     */
    NEWEST(R.string.search_sort_newest, "primary_release_date.desc", "first_air_date.desc"),
}
