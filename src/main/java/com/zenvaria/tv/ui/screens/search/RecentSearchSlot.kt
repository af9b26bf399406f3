package com.zenvaria.tv.ui.screens.search

/** One slot of the recent-searches row: either a past query or the clear entry. */
sealed interface RecentSearchSlot {
    /**
     * Queries with the same text compare equal.
     */
    data class Query(val query: String) : RecentSearchSlot

    /**
     * There is a single clear entry, and it carries no data.
     */
    data object Clear : RecentSearchSlot
}
